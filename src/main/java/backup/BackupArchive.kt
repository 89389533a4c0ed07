/*
 * Turns a backup path or Uri into an open ZipFile and writes single entries into the vault. open
 * reads the first four bytes. An SBK2 file is MAC-checked and decrypted into a temporary
 * backup.zip, a plain ZIP is opened in place, and anything else fails. A Uri is first copied to
 * backup.bin in the same temporary directory and then goes through the path version. restoreFile
 * copies one entry into the hidden-file directory and saves its record in the file database.
 */
package backup

import android.content.Context
import android.net.Uri
import app.helper.ZipValidationCompat
import app.directory.FileDbHelper
import app.helper.MediaTypeUtil
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.HiddenFileInfo
import repository.FileRepository
import storage.AppDirectories
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Opens a backup for the restore engines. A backup is a ZIP archive, either plain or wrapped in an
 * SBK2 encrypted archive:
 *
 *     "SBK2"            4 bytes, the magic
 *     version           1 byte, 1
 *     salt              16 bytes
 *     iv                16 bytes
 *     ciphertext        the ZIP, AES-256/CBC/PKCS5Padding
 *     mac               32 bytes, HMAC-SHA256 over everything before it
 *
 * Both keys come from the backup password by PBKDF2WithHmacSHA256 (salt, 10000 rounds, 512 bits:
 * the first half encrypts, the second signs). The password is the one handed to the engine or,
 * when none is, the setting "sneaker.backup.password".
 *
 * The archive is unpacked into the temporary directory AppDirectories.getDataDirectory, which the
 * restore workers delete afterwards.
 */
internal object BackupArchive {
    private val SBK2_MAGIC = byteArrayOf(0x53, 0x42, 0x4B, 0x32)
    private const val SBK2_VERSION = 1
    private const val MAC_LENGTH = 32

    fun open(context: Context, path: String, password: String?): ZipFile {
        ZipValidationCompat.clearZipPathCallback()
        val file = File(path)
        val magic = ByteArray(4)
        // read holds how many bytes actually came, so a two-byte file can still match the ZIP
        // prefix and an empty file falls through to the error.
        val read = file.inputStream().use { readFully(it, magic) }
        return when {
            read == 4 && magic.contentEquals(SBK2_MAGIC) -> ZipFile(decrypt(context, file, password))
            read >= 2 && magic[0] == 0x50.toByte() && magic[1] == 0x4B.toByte() -> ZipFile(file)
            else -> throw IOException("Invalid magic: not a ZIP or SBK2 backup")
        }
    }

    fun open(context: Context, uri: Uri, password: String?): ZipFile {
        // A copy is needed because the path version reads the file more than once: for the magic,
        // then for the MAC, then for the body.
        val copy = File(tempDir(context), "backup.bin")
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use { src -> copy.outputStream().use { src.copyTo(it) } }
        return open(context, copy.absolutePath, password)
    }

    private fun tempDir(context: Context): File = File(AppDirectories.getDataDirectory(context.packageName))

    private fun decrypt(context: Context, file: File, password: String?): File {
        // A password passed in takes precedence; the system property is read only when none is
        // passed, and an empty value counts as none.
        val secret = password ?: System.getProperty("sneaker.backup.password")
        if (secret.isNullOrEmpty()) throw IOException("Unsupported backup: it is encrypted and no backup password is set")
        val headerLength = 4 + 1 + 16 + 16
        val length = file.length()
        // The smallest valid size is the 37 header bytes plus the 32 MAC bytes, 69 in all;
        // anything shorter cannot hold even an empty ciphertext.
        if (length < headerLength + MAC_LENGTH) throw java.io.EOFException("Unexpected end of the encrypted backup")
        DataInputStream(file.inputStream().buffered()).use { input ->
            val magic = ByteArray(4)
            input.readFully(magic)
            if (!magic.contentEquals(SBK2_MAGIC)) throw IOException("Invalid magic")
            val version = input.readUnsignedByte()
            if (version != SBK2_VERSION) throw IOException("Unsupported backup version: $version")
            val salt = ByteArray(16).also { input.readFully(it) }
            val iv = ByteArray(16).also { input.readFully(it) }
            // One 512-bit PBKDF2 output gives 64 bytes: bytes 0–31 become the AES key and bytes
            // 32–63 the HMAC key.
            val keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(PBEKeySpec(secret.toCharArray(), salt, 10000, 512)).encoded
            // The MAC is checked over the whole file before any byte is decrypted. A wrong
            // password or an altered file therefore fails here with "MAC verification failed", not
            // later as bad padding or a broken ZIP.
            verifyMac(file, length - MAC_LENGTH, SecretKeySpec(keys, 32, 32, "HmacSHA256"))

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keys, 0, 32, "AES"), IvParameterSpec(iv))
            val zip = File(tempDir(context), "backup.zip")
            // input now sits just after the 37-byte header; for a 1069-byte file the limit is 1069
            // − 32 − 37 = 1000 bytes, the ciphertext alone.
            val body = LimitedInputStream(input, length - MAC_LENGTH - headerLength)
            CipherInputStream(body, cipher).use { src -> zip.outputStream().use { src.copyTo(it) } }
            return zip
        }
    }

    /**
     * Opens a second stream from the start of the file, hashes the first signedLength bytes in 64
     * KiB chunks, then reads the 32 stored bytes that follow.
     */
    private fun verifyMac(file: File, signedLength: Long, key: SecretKeySpec) {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(key)
        val stored = ByteArray(MAC_LENGTH)
        file.inputStream().buffered().use { input ->
            val buffer = ByteArray(64 * 1024)
            var left = signedLength
            while (left > 0) {
                val n = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (n < 0) throw java.io.EOFException("Unexpected end of the encrypted backup")
                mac.update(buffer, 0, n)
                left -= n
            }
            if (readFully(input, stored) != MAC_LENGTH) throw java.io.EOFException("Unexpected end of the encrypted backup")
        }
        // MessageDigest.isEqual takes the same time wherever the two arrays first differ.
        if (!MessageDigest.isEqual(mac.doFinal(), stored)) throw IOException("MAC verification failed")
    }

    /**
     * Unlike DataInputStream.readFully, it does not throw at end of stream; it returns the count
     * read, and callers compare that count with the size they need.
     */
    private fun readFully(input: InputStream, buffer: ByteArray): Int {
        var total = 0
        while (total < buffer.size) {
            val n = input.read(buffer, total, buffer.size - total)
            if (n < 0) break
            total += n
        }
        return total
    }

    /** Copies one ZIP entry into the vault as a new hidden file of the album and records it; false when the entry is empty. */
    fun restoreFile(context: Context, zip: ZipFile, entry: ZipEntry, info: HiddenFileInfo): Boolean {
        // A stored format takes precedence; otherwise the name's last extension is lowercased, so
        // "IMG.JPG" gives "jpg" and a name without a dot gives "".
        val ext = info.format ?: info.fileName?.substringAfterLast('.', "")?.lowercase().orEmpty()
        // The copy on disk is named by fileId plus extension, and outputStream truncates, so a
        // file already there under that name is replaced.
        val target = File(AppDirectories.getHiddenFileDir(), info.fileId + if (ext.isEmpty()) "" else ".$ext")
        zip.getInputStream(entry).use { src -> target.outputStream().use { src.copyTo(it) } }
        // An empty entry restores as an empty file; an entry with a non-zero (or unknown, -1) size
        // that produced no bytes is deleted and reported as false.
        if (target.length() == 0L && entry.size != 0L) {
            target.delete()
            return false
        }
        info.path = target.absolutePath
        info.fileSize = target.length()
        info.format = ext
        // Type 0 means unset: a non-empty result from the video-format check marks the file as
        // video, and anything else as image.
        if (info.type == 0) info.type = if (MediaTypeUtil.detectVideoFormat(target.absolutePath).isNotEmpty()) FileRepository.TYPE_VIDEO else FileRepository.TYPE_IMAGE
        if (info.created_time.isNullOrEmpty()) info.created_time = System.currentTimeMillis().toString()
        info.mode = AppLockManager.currentMode()
        info.state = 1
        info.isEncrypted = false
        // The record is saved only after the bytes are on disk and path, size and format describe
        // them.
        FileDbHelper.getInstance().saveFiles(context.contentResolver, listOf(info))
        return true
    }

    /** Reads at most [limit] bytes, so the MAC after the ciphertext is not decrypted. */
    private class LimitedInputStream(private val input: InputStream, private var limit: Long) : InputStream() {
        override fun read(): Int {
            if (limit <= 0) return -1
            val b = input.read()
            if (b >= 0) limit--
            return b
        }

        /**
         * len is capped by what remains, so a 64 KiB request with 10 bytes left reads at most 10;
         * once limit reaches zero, every read reports end of stream and CipherInputStream finishes
         * its padding there.
         */
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (limit <= 0) return -1
            val n = input.read(b, off, minOf(len.toLong(), limit).toInt())
            if (n > 0) limit -= n
            return n
        }
    }
}
