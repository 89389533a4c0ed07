/*
 * Serves hidden albums and their files to a web gallery session: it lists album levels and album
 * contents as JSON, opens files from disk or fetches cloud-only ones, and imports uploads into
 * albums. Access is gated by walking each album's parent chain in isAlbumAccessible, which refuses
 * any protected album whose id is not in verifiedAlbumIds. Only verifyAlbumDigest fills that set,
 * so it must succeed before protected albums or their files can be listed, opened or imported
 * into. File lookups go through findVisibleFile, which applies the same gate. Imports run one at a
 * time under a shared lock: copy to a temporary file, move it to its final path, insert a record,
 * then notify listeners on the main thread. A cached id-to-name/parent map feeds served file paths
 * and is cleared whenever albums are listed or created.
 */
package app.thumbnail

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import cloud.CloudAuthChecker
import com.callalin.entity.request.AddDirectoryRequest
import com.callalin.entity.response.ApiResponse
import com.callalin.file.upload.FileSyncManager
import com.callalin.interfaces.ApiCallback
import com.callalin.lock.app.AppLockManager
import com.callalin.provider.domain.DirectoryInfo
import com.callalin.provider.domain.HiddenFileInfo
import crypto.EncryptKeyCipher
import app.directory.DirectoryRepository2
import app.directory.FileDbHelper
import storage.AppDirectories
import files.HiddenFileEvents
import app.api.ApiClient
import storage.FilePathHelper
import app.helper.FileSorter
import app.helper.MediaTypeUtil
import app.helper.PreferenceStore
import app.helper.SelectionHelper
import app.helper.SneakerUtils
import app.helper.UserHelper
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

/**
 * Web gallery access to hidden albums and their files: lists albums and files as JSON, serves
 * local copies (fetching cloud-only files on demand), imports uploads into albums and keeps track
 * of password-protected albums unlocked by a matching digest.
 */
class HiddenAlbumStore(private val context: Context) {

    /**
     * Result of getAlbumState; listAlbumsJson and listFilesJson only go on for Open.
     */
    enum class AlbumState { Open, Missing, Locked }

    private companion object {
        /**
         * Used by mediaKind to classify a file as "image" from its stored format when no image
         * MIME type is available.
         */
        private val IMAGE_EXTENSIONS = setOf(
            "jpg", "jpeg", "jfif", "png", "gif", "webp", "heic", "heif", "avif", "bmp"
        )

        /**
         * Extensions that detectExtension accepts from a raw path and that ensureExtension treats
         * as already present on a name.
         */
        private val KNOWN_EXTENSIONS = IMAGE_EXTENSIONS + setOf(
            "mp4", "mov", "m4v", "3gp", "mkv", "webm", "avi", "ts", "wmv", "flv",
            "mpg", "mpeg", "mp3", "m4a", "aac", "wav", "pdf"
        )

        // Characters no file name may hold: path separators, reserved ones and controls.
        private val UNSAFE_CHARS = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")
    }

    /**
     * Cached view of one album; parentId is null for a top-level album, because blank and "null"
     * parents are mapped to null when the cache is built.
     */
    private data class AlbumNode(val name: String, val parentId: String?)

    /**
     * Whole-map cache filled by getAlbumNode on a miss; volatile so a reset to null by
     * listAlbumsJson or createAlbum is seen by other threads.
     */
    @Volatile
    private var albumNodes: Map<String, AlbumNode>? = null
    /**
     * One monitor per file id, so concurrent downloadFile calls for the same file wait on each
     * other while different files proceed.
     */
    private val fileLocks = ConcurrentHashMap<String, Any>()
    /**
     * Serializes importFile, so space checks, album creation and writes of two uploads never
     * interleave.
     */
    private val lock = Any()
    /**
     * Ids of protected albums unlocked for this instance; only verifyAlbumDigest adds to it and no
     * member here removes ids, so an unlock lasts as long as the instance.
     */
    private val verifiedAlbumIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Checks a digest against the album's saved password digest. Returns true when the album has
     * no password, or when both are 128-character hex strings that match; a matching album is then
     * remembered as unlocked.
     */
    fun verifyAlbumDigest(albumId: String, digest: String): Boolean {
        // An unknown or malformed id yields false, so a missing album can never be marked
        // unlocked.
        val album = findAlbumById(albumId) ?: return false
        // Albums without a password are accepted without being added to the set; isAlbumAccessible
        // lets them through anyway.
        if (!hasPassword(album)) return true
        // Taken from the album row, or re-read from the repository when the row's password is
        // blank.
        val expected = passwordDigestKey(album)
        // Normalized the same way as passwordDigestKey, so an uppercase hex digest still matches.
        val given = digest.trim().lowercase()
        // Both values must be 128 characters; a saved password in any other form, including an
        // empty one on an album flagged isLocked, can never be verified here.
        if (expected.length == 128 && given.length == 128) {
            // Constant-time comparison of the two digests.
            if (!MessageDigest.isEqual(expected.toByteArray(), given.toByteArray())) return false
            // Stores the row's dirId, which equals albumId because findAlbumById matches on dirId.
            verifiedAlbumIds.add(album.dirId)
            return true
        }
        return false
    }

    /**
     * Returns the hidden file record for a photo id, or null when it is missing/soft-deleted
     * or its destination album is not accessible by the current web session.
     */
    fun getFile(fileId: String): HiddenFileInfo? = findVisibleFile(fileId)

    /**
     * Serialized web-gallery file list (JSON array) for one album, sorted by creation time;
     * returns null when the album id is blank or the album is missing or locked.
     */
    fun listFilesJson(albumId: String): String? {
        // Blank ids are refused here even though getAlbumState treats blank as the open root, so
        // the root has no file list.
        if (albumId.isBlank() || getAlbumState(albumId) != AlbumState.Open) return null

        // Files come from the database and are ordered by FileSorter with a fixed mode of 3.
        val files = sortByMode(
            FileDbHelper.getInstance()
                .queryFilesInDir(context.contentResolver, albumId)
        )

        val result = JSONArray()
        for (file in files) {
            val fileId = file.fileId
            // Records without an id, or with an id isValidId rejects, are skipped because openFile
            // and downloadFile could never serve them.
            if (fileId.isNullOrBlank()) continue
            if (!isValidId(fileId)) continue

            val localFile = localFile(file)
            // True only when nothing is on disk and a URL and key are stored, so "available" and
            // "cloud" are never both true.
            val cloudOnly = localFile == null && isCloudOnly(file)
            result.put(JSONObject().apply {
                put("id", fileId)
                put("name", displayName(file))
                // localFile is passed so the MIME check only happens when a copy is on disk.
                put("kind", mediaKind(file, localFile))
                put("available", localFile != null)
                put("cloud", cloudOnly)
                // Size comes from disk when present, otherwise from the stored fileSize.
                put("size", if (localFile != null) localFile.length() else file.fileSize)
            })
        }
        return result.toString()
    }

    /** Opens a servable file for streaming, or null if it's missing or inaccessible. */
    fun openFile(fileId: String): ServableFile? {
        // findVisibleFile enforces a valid id, state 1 and an accessible album chain.
        val file = findVisibleFile(fileId) ?: return null
        // Cloud-only records give null here; downloadFile is the path that fetches them first.
        val local = localFile(file) ?: return null
        // The path is built from the album chain, source folder and display name, e.g. "Trips/Day
        // 1/cam/a.jpg".
        return ServableFile(
            local,
            displayName(file),
            mimeType(file),
            buildAlbumPath(file)
        )
    }

    /** Resolves the local file backing an album file, or null if it isn't on disk. */
    fun resolveLocalFile(file: HiddenFileInfo): File? = localFile(file)

    /**
     * Imports an uploaded stream into a hidden album. Rejects empty/oversized uploads and
     * unsupported formats; returns a structured error code (space/unsupported/album/…) on failure.
     */
    fun importFile(
        input: InputStream,
        fileSize: Long,
        fileName: String,
        relativePath: String,
        albumId: String,
        albumName: String
    ): ImportOutcome {
        // The lock is held for the whole copy, so a large upload blocks every other import until
        // it finishes.
        synchronized(lock) {
            // Uploads are limited to 8 GiB.
            if (fileSize <= 0 || fileSize > 8589934592L) {
                // Zero and negative sizes are also reported with the "space" code.
                return ImportOutcome(false, "space")
            }

            // Keeps only the last path segment with unsafe characters removed, at most 180
            // characters.
            val safeName = sanitizeDisplayName(fileName)
            // A name without a dot, such as "photo", gives an empty extension and so
            // "unsupported".
            val extension = resolveExtension(safeName.substringAfterLast('.', ""))
                ?: return ImportOutcome(false, "unsupported")
            // With a blank albumId the album is looked up by name among top-level albums and
            // created if absent.
            val album = findAlbumByName(albumId, albumName)
                ?: return ImportOutcome(false, "album")
            // A freshly created album has no password and passes; an id naming a protected,
            // unverified album gives "locked".
            if (!isAlbumAccessible(album.dirId)) return ImportOutcome(false, "locked")

            val targetDir = File(AppDirectories.getHiddenFileDir())
            if (!targetDir.exists() && !targetDir.mkdirs()) return ImportOutcome(false, "failed")
            // Free space must exceed the upload size; free space exactly equal to fileSize still
            // gives "space".
            if (targetDir.usableSpace <= fileSize) return ImportOutcome(false, "space")
            // The temporary file sits in the target directory, so moveFile can usually finish with
            // a plain rename.
            val temporaryFile = File(targetDir, "upload_" + SneakerUtils.generateUuid())
            try {
                // copyStream reads exactly fileSize bytes; a shorter stream fails the import.
                if (!copyStream(input, temporaryFile, fileSize)) {
                    return ImportOutcome(false, "failed")
                }
                val saved = saveHiddenFile(
                    temporaryFile,
                    safeName,
                    relativePath,
                    extension,
                    album
                ) ?: return ImportOutcome(false, "failed")
                // Lets the repository react to the album's new content before listeners are told.
                DirectoryRepository2.getInstance().onDirectoryChanged(
                    context.contentResolver,
                    album.dirId
                )
                val importedFiles = listOf(saved)
                // Listeners run later on the main thread, after this method has returned and
                // released the lock.
                Handler(Looper.getMainLooper()).post {
                    notifyHiddenFiles(album, importedFiles)
                }
                return ImportOutcome(true)
            } catch (e: Exception) {
                // Any exception maps to "failed"; the finally block still removes the temporary
                // file.
                return ImportOutcome(false, "failed")
            } finally {
                // After a successful move the temporary file no longer exists, so this only
                // removes leftovers of failed steps.
                if (temporaryFile.exists()) temporaryFile.delete()
            }
        }
    }

    /**
     * State of an album for the web session: a blank id means the root and is open, unknown or
     * malformed ids are missing, and albums whose chain holds a protected, unverified album are
     * locked.
     */
    fun getAlbumState(albumId: String): AlbumState {
        // Checks run from cheapest to costliest: blank, id format, existence, then the ancestor
        // walk.
        if (albumId.isBlank()) return AlbumState.Open
        if (!isValidId(albumId)) return AlbumState.Missing
        if (findAlbumById(albumId) == null) return AlbumState.Missing
        return if (isAlbumAccessible(albumId)) AlbumState.Open else AlbumState.Locked
    }

    /** Looks up an album row by id, or null when the id is malformed or doesn't exist. */
    fun findAlbumById(albumId: String): DirectoryInfo? {
        // Rejecting malformed ids first avoids loading every album just to find no match.
        if (!isValidId(albumId)) return null
        // Loads all albums and scans them, so each lookup costs one full album query.
        return queryAllAlbums().firstOrNull { it.dirId == albumId }
    }

    /**
     * One level of the album tree as a JSON array. With a blank parent this is the top-level
     * albums, sorted by the app's album sort mode; otherwise the direct children of an accessible
     * parent, unsorted. Returns null if the parent isn't accessible or doesn't exist.
     */
    fun listAlbumsJson(parentId: String): String? {
        // Clearing the cache here lets later file paths pick up albums renamed or added since the
        // last listing.
        albumNodes = null
        // A non-blank parent must be Open; a locked or missing parent gives null.
        if (!parentId.isBlank() && getAlbumState(parentId) != AlbumState.Open) return null

        val children = if (parentId.isBlank()) {
            queryRootAlbums()
        } else {
            if (!isValidId(parentId)) return null
            val allAlbums = queryAllAlbums()
            if (allAlbums.isEmpty() || allAlbums.none { it.dirId == parentId }) return null
            DirectoryRepository2.getInstance()
                .querySubDirectories(
                    context.contentResolver,
                    parentId
                )
                .filterNot { it.dirId.isBlank() }
        }

        // Each album's own file count and sub-album count are read separately and also kept for
        // the JSON fields.
        val withCounts = children.map { album ->
            val directCount = FileDbHelper.getInstance().countFiles(context.contentResolver, album.dirId)
            val subCount = DirectoryRepository2.getInstance()
                .getSubdirectoryCount(
                    context.contentResolver,
                    album.dirId
                )
            // Sets fileCount on the returned rows, which sort modes 6 and 7 in sortAlbumList
            // compare.
            album.fileCount = directCount + subCount
            Triple(album, directCount, subCount)
        }
        // Sorting works on DirectoryInfo, so each sorted album is matched back to its counts by
        // dirId.
        val sorted = if (parentId.isBlank()) {
            sortAlbumList(withCounts.map { it.first }).map { a ->
                withCounts.first { it.first.dirId == a.dirId }
            }
        } else withCounts

        val arr = JSONArray()
        for ((album, ownCount, subCount) in sorted) {
            arr.put(JSONObject().apply {
                put("id", album.dirId)
                // Albums without a name are shown by their id.
                put("name", album.directoryName.ifBlank { album.dirId })
                // Reports whether the album has a password, not whether it was unlocked in this
                // session.
                put("locked", hasPassword(album))
                put("files", ownCount)
                put("subCount", subCount)
                put("count", ownCount + subCount)
            })
        }
        return arr.toString()
    }

    /**
     * True when the caller may see an album and all of its ancestors (walking parent_dir_id).
     * Every protected album in the chain must have been unlocked by a verified digest.
     */
    fun isAlbumAccessible(albumId: String?): Boolean {
        // Unlike getAlbumState, a blank id is not treated as the root here and gives false.
        if (albumId.isNullOrBlank() || !isValidId(albumId)) return false

        var id: String? = albumId
        val seen = HashSet<String>()
        var walked = false
        // The seen set ends the walk on a cycle; for A→B→A the second A fails seen.add and the
        // walk stops after A and B passed.
        while (id != null && !id.isBlank() && seen.add(id)) {
            // A missing ancestor makes the whole chain inaccessible.
            val album = findAlbumById(id) ?: return false
            if (hasPassword(album) && !verifiedAlbumIds.contains(album.dirId)) {
                return false
            }
            val parentId = album.parentDirId
            // A stored parent of the text "null" is treated the same as no parent.
            id = if (parentId.isNullOrBlank() || parentId == "null") null else parentId
            walked = true
        }
        return walked
    }

    /**
     * Cover for an album: null when it holds no files, else the locally stored cover path,
     * falling back to the album's cover URL.
     */
    fun getCoverPath(album: DirectoryInfo): String? {
        // Only files directly in the album count, so an album holding files only in sub-albums has
        // no cover.
        val count = FileDbHelper.getInstance().countFiles(context.contentResolver, album.dirId)
        if (count == 0) return null
        val localCover = DirectoryRepository2.getInstance().getCoverPath(
            context.contentResolver, album.dirId
        )
        // The repository's stored cover wins; the album's coverUrl is only a fallback and blank
        // URLs count as none.
        if (!localCover.isNullOrBlank()) return localCover
        return album.coverUrl?.takeIf { !it.isBlank() }
    }

    /** Resolves an accessible file to a local File, downloading it from cloud if needed. */
    fun downloadFile(fileId: String): ServableFile? {
        if (!isValidId(fileId)) return null
        // computeIfAbsent hands every caller for the same id the same monitor object.
        val lock = fileLocks.computeIfAbsent(fileId) { Any() }
        synchronized(lock) {
            // Serve the local copy when it is already on disk
            var file = openFile(fileId)
            if (file != null) return file

            // Local copy missing: fetch from cloud synchronously.
            val fileInfo = findVisibleFile(fileId) ?: return null
            // Without a URL and key there is nothing to fetch.
            if (!isCloudOnly(fileInfo)) return null

            // A stored key that decrypts to blank ends the request before any download starts.
            val encryptKey = EncryptKeyCipher.getInstance().decrypt(fileInfo.encryptKey)
            if (encryptKey.isNullOrBlank()) return null

            // The latch and flag turn the asynchronous sync callback into this blocking call;
            // success is set before countDown, so it is visible after await returns.
            val latch = CountDownLatch(1)
            val success = AtomicBoolean(false)
            FileSyncManager.getInstance().downloadFile(fileInfo, object : SyncCallback {
                override fun onComplete() {
                    success.set(true)
                    latch.countDown()
                }
                override fun onError(code: Int, message: String?) {
                    latch.countDown()
                }
            })

            try {
                // Wait up to 10 minutes for cloud sync
                if (!latch.await(10, TimeUnit.MINUTES)) return null
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so the caller's thread still sees the interruption.
                Thread.currentThread().interrupt()
                return null
            }

            if (!success.get()) return null
            // Reopening repeats the visibility checks, so a completed download that left no file
            // on disk still gives null.
            return openFile(fileId)
        }
    }

    private fun hasPassword(album: DirectoryInfo): Boolean {
        // Either the isLocked flag or a non-blank saved password makes the album protected.
        return album.isLocked || !album.dirPassword.isNullOrBlank()
    }

    /** A file that has a cloud URL and key and can therefore be downloaded. */
    private fun isCloudOnly(file: HiddenFileInfo): Boolean {
        // Checks only the stored fields; callers combine it with localFile returning null.
        return !file.url.isNullOrBlank() && !file.encryptKey.isNullOrBlank()
    }

    private fun isValidId(id: String): Boolean {
        // Ids are 1 to 80 letters, digits, '_' or '-'; isLetterOrDigit also admits non-ASCII
        // letters, and "a/b" or "../x" are rejected.
        return id.length in 1..80 && id.all { it.isLetterOrDigit() || it == '_' || it == '-' }
    }

    private fun mediaKind(file: HiddenFileInfo, localFile: File?): String {
        // The MIME type is only looked up when a copy is on disk; otherwise it is empty and the
        // format check decides.
        val mimeType = localFile?.let { mimeType(file) }.orEmpty()
        // Videos are detected before any MIME check.
        if (SelectionHelper.isVideo(file)) return "video"
        if (mimeType.startsWith("image/")) return "image"
        // e.g. a format ".JPG?x" becomes "jpg" and yields "image".
        val ext = file.format
            ?.lowercase()
            ?.removePrefix(".")
            ?.substringBefore('?')
        return if (ext in IMAGE_EXTENSIONS) "image" else "file"
    }

    private fun resolveExtension(raw: String): String? {
        // e.g. ".JPG." becomes "JPG", then "JPG", "jpg" and "JPG" are tried; the first casing
        // MediaTypeUtil accepts is returned, so upload casing may be kept.
        val trimmed = raw.trim().trim('.')
        if (trimmed.isEmpty()) return null
        return listOf(trimmed, trimmed.lowercase(), trimmed.uppercase())
            .firstOrNull { MediaTypeUtil.isSupportedExtension(it) == true }
    }

    /**
     * The physical file backing a record: its local path when that file exists on disk.
     * Returns null when nothing is on disk (cloud-only).
     */
    private fun localFile(file: HiddenFileInfo): File? {
        val path = file.path ?: return null
        // Both the helper's existence check and isFile must pass, so a directory at the path gives
        // null.
        if (!SneakerUtils.fileExists(File(path))) return null

        return File(path).takeIf { it.isFile }
    }

    private fun mimeType(file: HiddenFileInfo): String {
        val ext = file.format
            ?.lowercase()
            ?.trim()
            ?.removePrefix(".")
            ?.substringBefore('?')
        // A missing format is looked up as an empty extension, which falls through to the defaults
        // below.
        val fromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.orEmpty())
        if (!fromExt.isNullOrBlank()) return fromExt
        // Video records without a known extension are served as "video/mp4".
        return if (SelectionHelper.isVideo(file)) "video/mp4" else "application/octet-stream"
    }

    private fun moveFile(source: File, target: File): Boolean {
        val parent = target.parentFile
        // The target's parent directories are created before any move.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false

        // A successful rename needs no copy; the result only checks that the target is a regular
        // file.
        if (source.renameTo(target)) return target.isFile
        // When rename fails, e.g. across filesystems, the bytes are copied and the source deleted;
        // on this path an empty target also counts as failure.
        return try {
            source.inputStream().use { input ->
                target.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            source.delete()
            target.isFile && target.length() > 0
        } catch (e: Exception) {
            // A partial target is removed; the source stays for the caller to clean up.
            target.delete()
            false
        }
    }

    private fun queryAllAlbums(): List<DirectoryInfo> {
        // Rows with blank ids are dropped so they never match a lookup or enter the cache.
        return DirectoryRepository2.getInstance()
            .queryAllFolder(context.contentResolver)
            .filter { !it.dirId.isBlank() }
    }

    private fun queryRootAlbums(): List<DirectoryInfo> {
        // Same blank-id filter as queryAllAlbums, for the top level only.
        return DirectoryRepository2.getInstance()
            .queryRootFolders(context.contentResolver)
            .filter { !it.dirId.isBlank() }
    }

    private fun sortByMode(files: List<HiddenFileInfo>): List<HiddenFileInfo> {
        if (files.isEmpty()) return files
        // Delegates to FileSorter with a fixed mode of 3.
        return FileSorter.sortFiles(files, 3)
    }

    private fun sortAlbumList(albums: List<DirectoryInfo>): List<DirectoryInfo> {
        if (albums.isEmpty()) return albums
        // Sort mode is read from preferences each call; the default 3 falls into the else branch
        // below.
        val sortMode = PreferenceStore.getInstance()
            .getInt(
                "album_sort_mode", 3
            )
        return albums.toMutableList().apply {
            // 0 sorts by name naturally ascending, 1 descending, 2 oldest first, 6 fewest files
            // first, 7 most files first, any other value newest first.
            when (sortMode) {
                0 -> sortWith { a, b ->
                    FileSorter.compareNatural(
                        a.directoryName,
                        b.directoryName
                    )
                }

                1 -> sortWith { a, b ->
                    FileSorter.compareNatural(
                        b.directoryName,
                        a.directoryName
                    )
                }

                2 -> sortWith { a, b ->
                    val timeA = a.createdDate.toLongOrNull() ?: 0L
                    val timeB = b.createdDate.toLongOrNull() ?: 0L
                    timeA.compareTo(timeB)
                }

                6 -> sortWith { a, b ->
                    a.fileCount.compareTo(b.fileCount)
                }

                7 -> sortWith { a, b ->
                    b.fileCount.compareTo(a.fileCount)
                }

                else -> sortWith { a, b ->
                    val timeA = a.createdDate.toLongOrNull() ?: 0L
                    val timeB = b.createdDate.toLongOrNull() ?: 0L
                    timeB.compareTo(timeA)
                }
            }
        }
    }

    /**
     * Finds the target album of an upload: by id when one is given, otherwise a top-level album
     * with the given name, creating it when none exists.
     */
    private fun findAlbumByName(albumId: String, albumName: String): DirectoryInfo? {
        // A blank id selects by name: the name is sanitized, then matched exactly against trimmed
        // top-level names.
        if (albumId.isBlank()) {
            val name = sanitizeAlbumName(albumName)
            // Names that sanitize to nothing, such as "::" or "..", give null and so the "album"
            // error.
            if (name.isEmpty()) return null
            return queryRootAlbums().firstOrNull { child ->
                child.directoryName.trim() == name
            } ?: createAlbum(name)
        }

        // An explicit id must be valid and existing; no album is created on this path.
        if (!isValidId(albumId)) return null
        return queryAllAlbums().firstOrNull { it.dirId == albumId }
    }

    private fun saveHiddenFile(
        temporaryFile: File,
        originalName: String,
        relativePath: String,
        extension: String,
        album: DirectoryInfo
    ): HiddenFileInfo? {
        // Generates up to six candidate paths, stopping at the first that does not exist yet.
        var finalTarget = File(FilePathHelper.newHiddenFilePath(extension))
        var retry = 0
        while (finalTarget.exists() && retry < 5) {
            finalTarget = File(FilePathHelper.newHiddenFilePath(extension))
            retry++
        }
        // On failure the temporary file is left for importFile to delete.
        if (!moveFile(temporaryFile, finalTarget)) return null

        // e.g. "photo.jpg" with "jpg" stays as is, "photo" becomes "photo.jpg"; the match ignores
        // case.
        val displayName = if (originalName.endsWith(extension, true)) {
            originalName
        } else {
            "$originalName.$extension"
        }
        // e.g. relativePath "Trip/Day1/a.jpg" with name "a.jpg" gives "Trip/Day1", stored as
        // "Computer/Trip/Day1".
        val sourceDir = buildSourceDir(relativePath, originalName)
        val record = HiddenFileInfo().apply {
            fileId = SneakerUtils.generateUuid()
            created_time = System.currentTimeMillis().toString()
            path = finalTarget.absolutePath
            format = extension
            destdir_id = album.dirId
            type = SneakerUtils.classifyHiddenFile(extension.lowercase(), context)
            src_path = FilePathHelper.buildSourcePath("Computer", displayName, extension)
            // sanitizePath later strips this "Computer" prefix when building the served path.
            src_dir = if (sourceDir.length != 0) "Computer/" + sourceDir else "Computer"
            this.fileName = originalName
            fileSize = finalTarget.length()
            // Uploads are stored unencrypted with state 1, the state findVisibleFile requires.
            setEncrypted(false)
            state = 1
            mode = AppLockManager.currentMode()
            if (UserHelper.isLoggedIn(context)) {
                uid = UserHelper.getUiUidText(context)
            }
        }

        // If the record can't be inserted, the moved file is deleted so no orphan stays on disk.
        if (!FileDbHelper.getInstance().insertHiddenFile(
                context.contentResolver, record, true
            )
        ) {
            finalTarget.delete()
            return null
        }
        return record
    }

    private fun passwordDigestKey(album: DirectoryInfo): String {
        // Falls back to the repository when the album object carries no password.
        val saved = album.dirPassword?.trim().orEmpty().ifEmpty {
            DirectoryRepository2.getInstance().queryFolderById(
                context.contentResolver, album.dirId
            )?.dirPassword.orEmpty()
        }
        // Lower-cased and trimmed to match the normalization in verifyAlbumDigest.
        return saved.trim().lowercase()
    }

    private fun detectExtension(file: HiddenFileInfo): String? {
        // Order: the stored format, then the on-disk file name, then path or src_path, where only
        // KNOWN_EXTENSIONS are accepted.
        normalizeExtension(file.format)?.let { return it }
        localFile(file)?.let { local ->
            normalizeExtension(MediaTypeUtil.getExtension(local.absolutePath))?.let { return it }
        }
        listOf(file.path, file.src_path).firstNotNullOfOrNull { path ->
            if (path.isNullOrBlank()) return@firstNotNullOfOrNull null
            normalizeExtension(File(path).extension)
                ?.takeIf { it in KNOWN_EXTENSIONS }
        }?.let { return it }
        return null
    }

    private fun sanitizePath(path: String?): String {
        // Only paths starting with "Computer" count; e.g. "Computer/Trip\\Day1" gives "Trip/Day1"
        // and "Computer/../x" gives "x".
        if (path == null || !path.startsWith("Computer")) return ""
        return path
            .removePrefix("Computer")
            .split('/', '\\')
            .map(::sanitizeSegment)
            .filter { it.isNotBlank() && it != "." && it != ".." }
            .joinToString("/")
    }

    private fun sanitizeSegment(name: String): String {
        // Unsafe characters become '_', then spaces and dots are trimmed, so ".." turns blank and
        // is dropped by callers.
        return name.replace(UNSAFE_CHARS, "_").trim().trim('.')
    }

    private fun getAlbumNode(albumId: String): AlbumNode? {
        // Hits only when the id is cached; a miss rebuilds the whole map, so unknown ids cost a
        // full album query every time.
        albumNodes?.takeIf { it.containsKey(albumId) }?.let { return it[albumId] }
        // Blank and "null" parents are stored as null so the upward walk ends there.
        val cache = queryAllAlbums().associate { album ->
            album.dirId to AlbumNode(album.directoryName, album.parentDirId?.takeIf { parent ->
                !parent.isBlank() && parent != "null"
            })
        }
        albumNodes = cache
        return cache[albumId]
    }

    /**
     * Path of a file as album chain, source directory and file name, each segment sanitized;
     * unnamed albums show as "album".
     */
    private fun buildAlbumPath(file: HiddenFileInfo): String {
        val parts = ArrayList<String>()
        val seen = HashSet<String>()
        var id: String? = file.destdir_id
        val albumChain = ArrayList<String>()
        // Walks upward from the file's album, stopping on a blank id, a repeated id or an album no
        // longer present.
        while (true) {
            if (id == null || id.isBlank() || !seen.add(id)) break
            val node = getAlbumNode(id) ?: break
            val segment = sanitizeSegment(node.name)
            // Inserting at the front turns the upward walk into a root-first chain, e.g. Day 1
            // under Trips gives "Trips/Day 1".
            albumChain.add(0, if (segment.isBlank()) "album" else segment)
            id = node.parentId
        }
        // A file whose album can't be resolved is placed under "album".
        if (albumChain.isEmpty()) {
            albumChain.add("album")
        }
        parts.addAll(albumChain)
        val sourceDir = sanitizePath(file.src_dir)
        if (sourceDir.isNotEmpty()) {
            parts.add(sourceDir)
        }
        // Only the last segment of the display name is used, and a blank result becomes "file".
        val nameSegment = sanitizeSegment(File(displayName(file)).name)
        parts.add(if (nameSegment.isBlank()) "file" else nameSegment)
        return parts.joinToString("/")
    }

    private fun createAlbum(name: String): DirectoryInfo? {
        // New albums are top-level, unlocked, password-free and of type "GALLERY".
        val dirId = SneakerUtils.generateUuid()
        val mode = AppLockManager.currentMode()
        val album = DirectoryInfo(
            directoryName = name,
            dirId = dirId,
            isLocked = false,
            state = 1,
            dirPassword = "",
            directoryType = "GALLERY",
            mode = mode
        )
        if (UserHelper.isLoggedIn(context)) {
            album.uid = UserHelper.getUiUidText(context)
        }
        if (!DirectoryRepository2.getInstance()
                .saveDirectory(context.contentResolver, album, true)
        ) {
            return null
        }
        // Clears the cache so buildAlbumPath sees the new album.
        albumNodes = null
        // Cloud upload runs asynchronously; its outcome doesn't affect the returned album.
        uploadAlbum(album)
        return album
    }

    private fun uploadAlbum(album: DirectoryInfo) {
        // Skipped for signed-out users or when cloud sync is not allowed.
        if (!UserHelper.isLoggedIn(context)) return
        if (!CloudAuthChecker.canSyncToCloud(context)) return

        val request = AddDirectoryRequest().apply {
            coverUrl = album.coverUrl
            directoryName = album.directoryName
            dirId = album.dirId
            fileCount = album.fileCount
            dirPassword = album.dirPassword
            // The lock flag sent is derived from the password, not copied from album.isLocked.
            isLocked = !album.dirPassword.isNullOrEmpty()
            state = 1
            directoryType = album.directoryType
            mode = album.mode
            parentDirId = album.parentDirId
        }

        ApiClient.getApiService().uploadDirectory(request).enqueue(object : ApiCallback<ApiResponse<*>>() {
            override fun onError(code: Int, errorMessage: String) {
                // A failed upload leaves the album local only.
            }

            override fun onSuccess(data: ApiResponse<*>?) {
                // Falls back to the current user's id text when the album has no uid.
                val uid = album.uid?.takeUnless { it.isBlank() }
                    ?: UserHelper.getUiUidText(context)
                // Records in the repository that the album reached the cloud.
                DirectoryRepository2.getInstance().updateDirSyncState(
                    context.contentResolver, album.dirId, uid, 1, false
                )
            }
        })
    }

    private fun notifyHiddenFiles(
        album: DirectoryInfo,
        files: List<HiddenFileInfo>
    ) {
        // Called on the main thread via the Handler post in importFile.
        HiddenFileEvents.getInstance().notifyFilesAdded(album.dirId, files)
    }

    /**
     * Display name of a file: its stored name, else the name of its path, else its id,
     * with a missing extension appended.
     */
    private fun displayName(file: HiddenFileInfo): String {
        val fileName = file.fileName
        // e.g. no stored name and path "/x/abc" give "abc", and ensureExtension may turn it into
        // "abc.jpg".
        var name: String = if (!fileName.isNullOrBlank()) {
            fileName.trim()
        } else {
            val path = file.path
            if (!path.isNullOrBlank()) File(path).name else file.fileId ?: "file"
        }
        // A stored name of only spaces trims to blank and falls back to the id.
        if (name.isBlank()) {
            name = file.fileId ?: "file"
        }
        return ensureExtension(name, file)
    }

    private fun findVisibleFile(fileId: String): HiddenFileInfo? {
        // Rejects malformed ids before touching the database.
        if (!isValidId(fileId)) return null
        val file = FileDbHelper.getInstance()
            .queryHiddenFile(
                context.contentResolver, fileId
            )
            ?: return null
        // Any state other than 1 hides the file.
        if (file.state != 1) return null
        // The file is visible only when its whole album chain is accessible.
        if (!isAlbumAccessible(file.destdir_id)) return null
        return file
    }

    private fun ensureExtension(name: String, file: HiddenFileInfo): String {
        // With no detectable extension the name is returned unchanged.
        val ext = detectExtension(file) ?: return name
        val current = name.substringAfterLast('.', "")
        if (current.equals(ext, true)) return name
        // e.g. "clip.mov" with format "mp4" stays "clip.mov"; "scan.v2" with "pdf" becomes
        // "scan.v2.pdf".
        if (current.lowercase() in KNOWN_EXTENSIONS) return name
        return "$name.$ext"
    }

    private fun normalizeExtension(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        // e.g. "image/JPEG; q" gives "jpeg" and "video.mp4?x=1" gives "mp4"; results must be 1 to
        // 8 letters or digits.
        val ext = raw.trim().lowercase(Locale.ROOT)
            .substringBefore('?')
            .substringBefore(';')
            .substringAfterLast('/')
            .substringAfterLast('.')
            .trim('.')
        return ext.takeIf { it.length in 1..8 && it.all { ch -> ch.isLetterOrDigit() } }
    }

    private fun sanitizeAlbumName(name: String): String {
        // Unsafe characters are removed rather than replaced, e.g. "  My:Album " gives "MyAlbum";
        // names are cut to 40 characters.
        return name
            .trim()
            .replace(UNSAFE_CHARS, "")
            .trim()
            .take(40)
            .trim()
            .takeUnless { it == "." || it == ".." }
            ?: ""
    }

    private fun sanitizeDisplayName(name: String): String {
        // e.g. "C:\\dir\\pic.jpg" gives "pic.jpg"; unsafe characters are removed and the name is
        // cut to 180 characters.
        return name
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .replace(UNSAFE_CHARS, "")
            .trim()
            .take(180)
    }

    /** Sanitized folder part of an upload's relative path, without a trailing file name. */
    private fun buildSourceDir(relativePath: String, fileName: String): String {
        // Dot segments are removed before sanitizing, then segments that sanitize to blank are
        // dropped too.
        val parts = relativePath
            .split('/', '\\')
            .map { it.trim() }
            .filter { it.isNotEmpty() && it != "." && it != ".." }
            .map(::sanitizeSegment)
            .filter { it.isNotBlank() }
        if (parts.isEmpty()) return ""
        // The last segment is dropped only when it equals the file name ignoring case, so a
        // folder-only path like "Trip" is kept whole.
        val skipLast = parts.last().equals(fileName, ignoreCase = true)
        // The 240-character cap applies to the joined string and may cut a segment; a trailing '/'
        // is then trimmed.
        return parts.dropLast(if (skipLast) 1 else 0)
            .joinToString("/")
            .take(240)
            .trim('/')
    }

    private fun copyStream(input: InputStream, output: File, fileSize: Long): Boolean {
        try {
            output.outputStream().use { stream ->
                val buffer = ByteArray(64 * 1024)
                var remaining = fileSize
                while (remaining > 0) {
                    // Each read asks for at most the remaining count, so no more than fileSize
                    // bytes are taken from the stream.
                    val read = input.read(buffer, 0, minOf(
                        buffer.size.toLong(),
                        remaining
                    ).toInt())
                    // Early end of stream means a short upload: the partial file is removed.
                    if (read < 0) {
                        output.delete()
                        return false
                    }
                    stream.write(buffer, 0, read)
                    remaining -= read.toLong()
                }
            }
        } catch (e: Exception) {
            output.delete()
            return false
        }
        // A final length check confirms exactly fileSize bytes reached the file.
        return output.length() == fileSize
    }
}
