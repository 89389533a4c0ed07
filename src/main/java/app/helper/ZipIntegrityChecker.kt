package app.helper

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * ZIP file integrity checker
 */
object ZipIntegrityChecker {

    sealed class ValidationResult {
        object Valid : ValidationResult()
        data class Invalid(val reason: String, val detailMessage: String?) : ValidationResult()
    }

    /**
     * Check EOCD (End of Central Directory).
     * Scans the tail of the file from back to front for the EOCD signature (0x06054b50).
     * If the ZIP is truncated, the EOCD will be missing and no signature is found.
     */
    private fun findEocd(file: File): ValidationResult {
        return try {
            RandomAccessFile(file, "r").use { raf ->
                val maxCommentLength = 65535
                val bufferSize = maxCommentLength + 22 // 22 is min EOCD size

                val fileLength = raf.length()
                val readLength = minOf(bufferSize.toLong(), fileLength)
                val startPos = maxOf(0L, fileLength - readLength)
                raf.seek(startPos)

                val buffer = ByteArray(readLength.toInt())
                raf.readFully(buffer)

                // Scan from back to front for EOCD signature
                for (i in buffer.size - 22 downTo 0) {
                    if (buffer[i] == 0x50.toByte() &&
                        buffer[i + 1] == 0x4b.toByte() &&
                        buffer[i + 2] == 0x05.toByte() &&
                        buffer[i + 3] == 0x06.toByte()) {
                        SneakerUtils.logMessage("ZipIntegrityChecker", "Found ZIP EOCD signature")
                        return ValidationResult.Valid
                    }
                }

                ValidationResult.Invalid("Incomplete ZIP file", "Missing End of Central Directory. The file may be truncated.")
            }
        } catch (e: Exception) {
            ValidationResult.Invalid("Failed to check EOCD", e.message ?: "Unknown error")
        }
    }

    /**
     * Validate backup file from URI
     *
     * @param context Application context
     * @param uri URI of backup file
     * @param needDecrypt Unused; the header check accepts both ZIP and encrypted backups
     */
    fun validateBackupUri(context: Context, uri: Uri, needDecrypt: Boolean): ValidationResult {
        // Early size check; -1 while the provider cannot tell the size, which is no sign of an
        // empty file
        var fileSize = -1L
        runCatching {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                fileSize = afd.length
            }
        }

        return try {
            if (fileSize == 0L) {
                return ValidationResult.Invalid("Empty backup file", "File size is 0")
            }

            val inputStream = context.contentResolver.openInputStream(uri)
                ?: return ValidationResult.Invalid("Cannot open file", "Failed to open input stream")

            inputStream.use { stream ->
                val headerResult = checkHeader(stream)
                if (headerResult != null) return headerResult
            }

            SneakerUtils.logMessage("ZipIntegrityChecker", "Backup file header check passed (${fileSize / 1024 / 1024}MB)")
            ValidationResult.Valid
        } catch (e: Exception) {
            ValidationResult.Invalid("Failed to validate file", e.message ?: "Unknown error")
        }
    }

    /**
     * Validate backup file from file path
     *
     * @param filePath Absolute path to backup file
     * @param needDecrypt Unused; the header check accepts both ZIP and encrypted backups
     */
    fun validateBackupPath(filePath: String, needDecrypt: Boolean): ValidationResult {
        return try {
            val file = File(filePath)
            if (!file.exists()) {
                return ValidationResult.Invalid("File not found", "File does not exist: $filePath")
            }

            if (!file.canRead()) {
                return ValidationResult.Invalid("Cannot read file", "File is not readable")
            }

            val fileSize = file.length()
            if (fileSize == 0L) {
                return ValidationResult.Invalid("Empty backup file", "File size is 0")
            }

            // Check EOCD for files larger than 10MB
            val largeFileThreshold = 10 * 1024 * 1024L
            if (fileSize > largeFileThreshold) {
                val eocdResult = findEocd(file)
                if (eocdResult !is ValidationResult.Valid) {
                    return eocdResult
                }
            }

            FileInputStream(file).use { stream ->
                val headerResult = checkHeader(stream)
                if (headerResult != null) return headerResult
            }

            SneakerUtils.logMessage("ZipIntegrityChecker", "Backup file validation passed (${fileSize / 1024 / 1024}MB)")
            ValidationResult.Valid
        } catch (e: Exception) {
            ValidationResult.Invalid("Failed to validate file", e.message ?: "Unknown error")
        }
    }

    /**
     * Check file header for ZIP or encrypted archive signature.
     *
     * @param stream Input stream to read header from
     * @return ValidationResult.Invalid if header is invalid, null if header is valid
     */
    private fun checkHeader(stream: InputStream): ValidationResult? {
        val header = ByteArray(4)
        val read = stream.read(header)
        if (read != 4) {
            return ValidationResult.Invalid("Invalid file", "Cannot read file header")
        }

        // ZIP: 0x50 0x4B (PK)
        val isZip = header[0] == 0x50.toByte() && header[1] == 0x4B.toByte()

        // Encrypted archive (always allowed)
        // 0x53 0x42 0x4B 0x32 (SBK2)
        val isEncryptedArchive = header[0] == 0x53.toByte() &&
                header[1] == 0x42.toByte() &&
                header[2] == 0x4B.toByte() &&
                header[3] == 0x32.toByte()

        if (!isZip && !isEncryptedArchive) {
            return ValidationResult.Invalid("Invalid backup format", "File is not a valid ZIP or encrypted backup")
        }

        return null // Header is valid
    }
}
