/*
 * Serves a small HTTP/1.1 site over raw sockets that lets browsers on the local network list
 * albums and files, view thumbnails and media, and upload or download files. start() binds the
 * first free port from PORTS and runs an accept thread that hands each socket to a fixed pool,
 * where handleClient parses one request, routes it by path and always closes the connection.
 * Catalog lookups, lock checks and imports go to catalog, while image bytes come from files
 * supplied by thumbs. Slow jobs run inside runTracked, so isBusy() can report current or recent
 * activity.
 */
package app.thumbnail

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject

// LAN photo browser over HTTP: albums and files come from [catalog],
// thumbnails and covers from [thumbs], and the HTML page from [page].
internal class LanPhotoServer(
    private val catalog: HiddenAlbumStore,
    private val thumbs: LanThumbnailCache,
    private val page: String,
    private val pageLanguage: () -> String,
) {
    /**
     * Set by start() and closed by stop(); closing it makes the blocked accept() throw, which lets
     * the accept loop end.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Checked by the accept loop on every pass, and again after accept() fails, so stop() can end
     * the loop.
     */
    private val running = AtomicBoolean(false)
    /**
     * Number of runTracked blocks running right now, across all worker threads.
     */
    private val activeCount = AtomicInteger(0)
    /**
     * System.nanoTime() when the last tracked block finished; 0 means nothing has finished yet,
     * and isBusy() treats it that way.
     */
    private val lastActiveNanos = AtomicLong(0)
    /**
     * Only MAX_CONNECTIONS requests are handled at once; any further accepted sockets wait in the
     * pool's queue until a worker frees up.
     */
    private val executor = Executors.newFixedThreadPool(MAX_CONNECTIONS)

    /**
     * Emits both the quoted filename and the RFC 5987 filename* form. For example, "my photo.jpg"
     * gives filename="my_photo.jpg" and filename*=UTF-8''my%20photo.jpg.
     */
    private fun contentDisposition(download: Boolean, name: String): String {
        val disposition = if (download) "attachment" else "inline"
        // Any character other than a letter, digit, dot, underscore or hyphen becomes '_'. This
        // keeps quotes and separators out of the quoted header value, and a name that ends up
        // blank falls back to "file".
        val ascii = name.mapIndexed { index, ch ->
            if (ch.isLetterOrDigit() || ch == '.' || ch == '_' || ch == '-') ch else '_'
        }.joinToString("").ifBlank { "file" }
        // URLEncoder uses form encoding, which turns a space into '+', so each '+' is replaced
        // with %20 to get the percent form that filename* expects.
        val encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20")
        return "Content-Disposition: $disposition; filename=\"$ascii\"; filename*=UTF-8''$encoded"
    }

    /**
     * A malformed escape such as "%ZZ" makes the decoder throw, and that case yields "" so routing
     * and parameters see an empty value instead of an error.
     */
    private fun urlDecode(value: String): String = try {
        URLDecoder.decode(value, "UTF-8")
    } catch (_: Exception) {
        ""
    }

    // Tracks in-flight work so isBusy() reports activity. Counted (not
    // boolean): several requests can run at once.
    private inline fun <T> runTracked(block: () -> T): T {
        activeCount.incrementAndGet()
        try {
            return block()
        } finally {
            // Set in finally so that a block that throws still counts as activity and still lowers
            // the counter.
            lastActiveNanos.set(System.nanoTime())
            activeCount.decrementAndGet()
        }
    }

    /**
     * Busy while any tracked block runs, and for 15 seconds after the last one ended. Untracked
     * requests, such as thumbnails, covers and listings, do not count.
     */
    fun isBusy(): Boolean {
        if (activeCount.get() > 0) return true
        val last = lastActiveNanos.get()
        // 15_000_000_000 ns is 15 seconds. Subtracting nanoTime values stays correct even if the
        // raw counter wraps.
        return last != 0L && System.nanoTime() - last < 15_000_000_000L
    }

    // bindAddress null binds every interface; tests pass the loopback address.
    fun start(bindAddress: InetAddress? = null): Int {
        // Keeps the most recent bind failure so the caller sees why the last candidate port
        // failed.
        var lastError: Exception? = null
        for (candidate in PORTS) {
            val socket = ServerSocket()
            try {
                // Must be set before bind, otherwise it has no effect on the bind.
                socket.reuseAddress = true
                socket.bind(InetSocketAddress(bindAddress, candidate))
                serverSocket = socket
                running.set(true)
                Thread(
                    { acceptLoop(socket) },
                    "lan-browse"
                ).apply {
                    isDaemon = true
                    start()
                }
                // Returns the port actually bound, which matters for the final candidate 0, where
                // the system chooses the port.
                return socket.localPort
            } catch (error: Exception) {
                lastError = error
                // The failed socket is closed before the next port is tried so it does not leak.
                runCatching { socket.close() }
            }
        }
        // Reached only if every candidate, including 0, failed to bind.
        throw lastError ?: IllegalStateException("no port")
    }

    private fun acceptLoop(server: ServerSocket) {
        while (running.get()) {
            try {
                // Blocks until a client connects. After stop() closes the server socket, this
                // throws and the catch below ends the loop.
                val socket = server.accept()
                executor.execute {
                    // Exceptions from one request are swallowed so a broken client cannot kill the
                    // pool thread.
                    try {
                        handleClient(socket)
                    } catch (_: Exception) {
                    }
                }
            } catch (_: Exception) {
                // While still running, accept failures are ignored and the loop accepts again.
                if (!running.get()) break
            }
        }
    }

    fun stop() {
        running.set(false)
        runCatching { serverSocket?.close() }
        // Interrupts the workers and drops any queued sockets.
        executor.shutdownNow()
    }

    private fun handleClient(socket: Socket) {
        // use closes the socket on every return path, so each connection carries exactly one
        // request, which matches the Connection: close header sent with every response.
        socket.use {
            // The 10-second timeout bounds the header read and small body reads; some routes below
            // replace it.
            socket.soTimeout = SOCKET_TIMEOUT_MS
            val stream = socket.getInputStream()
            // A header block that is cut off or larger than 16 KiB returns null, and the
            // connection closes without any response.
            val headerText = readHeaderBlock(stream) ?: return
            val lines = headerText.split("\r\n")
            val request = lines.firstOrNull().orEmpty()
            val parts = request.split(" ")
            val method = parts.getOrNull(0) ?: return
            val target = parts.getOrNull(1) ?: return
            if (method != "GET" && method != "POST") {
                sendResponse(socket, 405, "Method Not Allowed", "text/plain; charset=utf-8", "Method Not Allowed")
                return
            }

            val headers = parseHeaders(lines)
            // The path is percent-decoded before routing, so keys taken from /thumb/, /cover/ and
            // /media/ arrive decoded. A malformed escape makes the path "" and leads to a 404.
            val path = urlDecode(target.substringBefore('?'))
            val query = target.substringAfter('?', "")

            // Upload streams the request body into an album.
            if (method == "POST" && path == "/api/upload") {
                // Upload bodies skip the MAX_BODY_BYTES check because the catalog reads them
                // straight from the socket stream. A missing or non-numeric length is passed on as
                // 0.
                val contentLength = headers["content-length"]?.toLongOrNull() ?: 0L
                // Large files can take longer than the normal 10 seconds between reads.
                socket.soTimeout = UPLOAD_TIMEOUT_MS
                val result = runTracked {
                    catalog.importFile(
                        stream,
                        contentLength,
                        queryParam(query, "name"),
                        queryParam(query, "path"),
                        queryParam(query, "album"),
                        queryParam(query, "albumName"),
                    )
                }
                if (result.ok) {
                    sendResponse(socket, 200, "", "application/json; charset=utf-8", """{"ok":true}""")
                } else {
                    // Only letters of the error text are kept before it goes inside the JSON
                    // string, so quotes or backslashes cannot break the JSON. For example,
                    // "disk_full" becomes "diskfull", and an empty result becomes "failed".
                    val err = result.error.filter { it.isLetter() }.ifBlank { "failed" }
                    sendResponse(
                        socket,
                        400,
                        "Bad Request",
                        "application/json; charset=utf-8",
                        """{"ok":false,"error":"$err"}""",
                    )
                }
                return
            }

            // Bodies of requests other than uploads are limited to MAX_BODY_BYTES.
            val contentLength = headers["content-length"]?.toLongOrNull() ?: 0L
            // Checked before reading, so an oversized declared body is refused without reading any
            // of it.
            if (contentLength > MAX_BODY_BYTES) {
                sendResponse(socket, 413, "Payload Too Large", "text/plain; charset=utf-8", "Payload Too Large")
                return
            }
            val body = if (method == "POST" && contentLength > 0) {
                // The cap above keeps the length within Int range. Only POST bodies are read; a
                // GET body, if any, is left unread.
                readBody(stream, contentLength.toInt())
            } else {
                ""
            }

            when {
                path == "/" || path == "/index.html" ->
                    sendResponse(socket, 200, "", "text/html; charset=utf-8", renderIndex())
                path == "/api/albums" -> {
                    val parent = queryParam(query, "parent")
                    // A locked parent's sub-albums aren't listed.
                    if (parent.isNotBlank() &&
                        catalog.getAlbumState(parent) == HiddenAlbumStore.AlbumState.Locked
                    ) {
                        sendResponse(
                            socket,
                            401,
                            "Unauthorized",
                            "application/json; charset=utf-8",
                            """{"error":"locked"}""",
                        )
                        return
                    }
                    // A null result from the catalog is reported as 404.
                    val json = catalog.listAlbumsJson(parent)
                    if (json == null) {
                        sendResponse(
                            socket,
                            404,
                            "Not Found",
                            "application/json; charset=utf-8",
                            """{"error":"not_found"}""",
                        )
                    } else {
                        sendResponse(socket, 200, "", "application/json; charset=utf-8", json)
                    }
                }
                path == "/api/files" -> {
                    val album = queryParam(query, "album")
                    // A locked album's file list isn't revealed.
                    if (catalog.getAlbumState(album) == HiddenAlbumStore.AlbumState.Locked) {
                        sendResponse(
                            socket,
                            401,
                            "Unauthorized",
                            "application/json; charset=utf-8",
                            """{"error":"locked"}""",
                        )
                        return
                    }
                    val json = catalog.listFilesJson(album)
                    if (json == null) {
                        sendResponse(
                            socket,
                            404,
                            "Not Found",
                            "application/json; charset=utf-8",
                            """{"error":"not_found"}""",
                        )
                    } else {
                        sendResponse(socket, 200, "", "application/json; charset=utf-8", json)
                    }
                }
                path == "/api/unlock" && method == "POST" -> {
                    val album = queryParam(query, "album")
                    // The body carries a 128-character hex digest of the password.
                    val digest = body.trim().lowercase().filter { it in '0'..'9' || it in 'a'..'f' }
                    val ok = digest.length == 128 && catalog.verifyAlbumDigest(album, digest)
                    // Failure still returns status 200; the client reads the outcome from the ok
                    // field.
                    sendResponse(
                        socket,
                        200,
                        "",
                        "application/json; charset=utf-8",
                        if (ok) """{"ok":true}""" else """{"ok":false}""",
                    )
                }
                path == "/api/prepare" -> {
                    // A timeout of 0 means no read timeout, because resolving the file may take a
                    // long time.
                    socket.soTimeout = 0
                    val key = queryParam(query, "id")
                    // Resolves the entry and reports its name.
                    val file = runTracked { catalog.downloadFile(key) }
                    val json = if (file == null) {
                        """{"ok":false}"""
                    } else {
                        JSONObject().put("ok", true).put("name", file.name).toString()
                    }
                    sendResponse(socket, 200, "", "application/json; charset=utf-8", json)
                }
                path == "/download" && (method == "GET" || method == "POST") -> {
                    socket.soTimeout = 0
                    val idsParam =
                        if (method == "POST") queryParam(body, "ids") else queryParam(query, "ids")
                    // Blank items are dropped, repeats are removed in first-seen order, and the
                    // list is capped. For example, "a, b,,a" becomes [a, b].
                    val ids = idsParam
                        .split(',')
                        .map { it.trim() }
                        .filter { it.isNotEmpty() }
                        .distinct()
                        .take(MAX_ZIP_ENTRIES)
                    runTracked { sendZipArchive(socket, ids) }
                }
                path.startsWith("/thumb/") -> {
                    val key = path.removePrefix("/thumb/")
                    val thumb = thumbs.getFileThumbnail(key)
                    if (thumb == null) {
                        sendResponse(socket, 404, "Not Found", "text/plain; charset=utf-8", "Not Found")
                    } else {
                        // Thumbnails use sendCachedFile's default browser cache of one day.
                        sendCachedFile(socket, thumb, "image/jpeg")
                    }
                }
                path.startsWith("/cover/") -> {
                    val albumId = path.removePrefix("/cover/")
                    val cover = thumbs.getAlbumCover(albumId)
                    if (cover == null) {
                        sendResponse(socket, 404, "Not Found", "text/plain; charset=utf-8", "Not Found")
                    } else {
                        // Covers are sent with no-cache, so the browser revalidates them.
                        sendCachedFile(socket, cover, "image/jpeg", "no-cache")
                    }
                }
                path.startsWith("/media/") -> {
                    // There is no read timeout while a possibly large file is streamed.
                    socket.soTimeout = 0
                    val key = path.removePrefix("/media/")
                    runTracked {
                        val file = catalog.downloadFile(key)
                        if (file == null) {
                            sendResponse(socket, 404, "Not Found", "text/plain; charset=utf-8", "Not Found")
                        } else {
                            sendFileRange(
                                socket,
                                file.file,
                                file.mime,
                                file.name,
                                queryParam(query, "download") == "1",
                                headers["range"],
                            )
                        }
                    }
                }
                else -> sendResponse(socket, 404, "Not Found", "text/plain; charset=utf-8", "Not Found")
            }
        }
    }

    private fun renderIndex(): String {
        // Only letters and hyphens may go into the page. For example, "pt-BR" stays as it is,
        // "en_US" becomes "enUS", and an empty result becomes "en".
        val lang = pageLanguage().filter { it.isLetter() || it == '-' }.ifBlank { "en" }
        return page.replace("__APP_LANG__", lang)
    }

    // Builds raw response headers; the body is written separately.
    private fun buildHeaders(
        code: Int,
        statusText: String,
        contentType: String,
        length: Long,
        headers: List<String>,
    ): ByteArray {
        val head = buildString {
            // Callers pass "" as the status text for 200, which leaves the status line as
            // "HTTP/1.1 200 " with an empty reason phrase.
            append("HTTP/1.1 ").append(code).append(' ').append(statusText).append("\r\n")
            append("Content-Type: ").append(contentType).append("\r\n")
            append("Content-Length: ").append(length).append("\r\n")
            append("Connection: close\r\n")
            append("X-Content-Type-Options: nosniff\r\n")
            // Callers can replace the default no-store by passing their own Cache-Control line,
            // and the check keeps the header from being sent twice.
            if (headers.none { it.startsWith("Cache-Control") }) {
                append("Cache-Control: no-store\r\n")
            }
            for (header in headers) append(header).append("\r\n")
            append("\r\n")
        }
        return head.toByteArray(Charsets.UTF_8)
    }

    private fun parseHeaders(lines: List<String>): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        // Index 0 holds the request line and is skipped. The blank lines left by splitting the
        // closing CRLF CRLF are skipped below.
        for (i in 1 until lines.size) {
            val line = lines[i]
            if (line.isEmpty()) continue
            val idx = line.indexOf(':')
            if (idx > 0) {
                // Names are lowercased, so lookups must use lowercase keys. A repeated header
                // keeps its last value.
                map[line.substring(0, idx).trim().lowercase()] = line.substring(idx + 1).trim()
            }
        }
        return map
    }

    /**
     * Returns the first matching pair's value, so "a=1&a=2" gives "1". A key with no '=' or no
     * match gives "".
     */
    private fun queryParam(query: String, name: String): String {
        for (part in query.split('&')) {
            val kv = part.split('=', limit = 2)
            if (urlDecode(kv.getOrNull(0).orEmpty()) == name) {
                return urlDecode(kv.getOrNull(1).orEmpty())
            }
        }
        return ""
    }

    private fun readBody(stream: InputStream, length: Int): String {
        val buffer = ByteArray(length)
        var read = 0
        while (read < length) {
            val count = stream.read(buffer, read, length - read)
            // If the stream ends early, the String holds only the bytes that actually arrived.
            if (count < 0) break
            read += count
        }
        return String(buffer, 0, read, Charsets.UTF_8)
    }

    private fun readHeaderBlock(stream: InputStream): String? {
        val builder = ByteArrayOutputStream()
        val limit = 16384
        val marker = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte(), '\r'.code.toByte(), '\n'.code.toByte())
        var matched = 0
        // The header block is limited to 16384 bytes; reaching the limit without a blank line
        // returns null.
        while (builder.size() < limit) {
            val next = stream.read()
            if (next < 0) return null
            builder.write(next)
            // matched counts how many bytes of CRLF CRLF have arrived in a row.
            if (next.toByte() == marker[matched]) {
                matched++
                if (matched == marker.size) {
                    return builder.toString(Charsets.UTF_8.name())
                }
            } else {
                // On a mismatch, a '\r' may start a new terminator, so it counts as 1 match
                // instead of 0.
                matched = if (next.toByte() == marker[0]) 1 else 0
            }
        }
        return null
    }

    private fun sendResponse(
        socket: Socket,
        code: Int,
        statusText: String,
        contentType: String,
        body: String,
        headers: List<String> = emptyList(),
    ) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        val out = socket.getOutputStream()
        out.write(buildHeaders(code, statusText, contentType, bytes.size.toLong(), headers))
        out.write(bytes)
        out.flush()
    }

    private fun sendCachedFile(
        socket: Socket,
        file: File,
        contentType: String,
        cacheControl: String = "private, max-age=86400",
    ) {
        // The whole file is read into memory, which is acceptable for thumbnails and covers.
        val bytes = file.readBytes()
        val out = socket.getOutputStream()
        out.write(buildHeaders(200, "", contentType, bytes.size.toLong(), listOf("Cache-Control: $cacheControl")))
        out.write(bytes)
        out.flush()
    }

    // Makes a ZIP entry path unique by numbering the file name on a clash;
    // empty, "." and ".." segments are dropped.
    private fun uniquePath(path: String, used: MutableSet<String>): String {
        // Dropping "." and ".." keeps every entry inside the archive root. For example,
        // "../a/./b.jpg" becomes "a/b.jpg".
        val segments = path.split('/').filter { it.isNotBlank() && it != "." && it != ".." }
        val dirOnly = segments.dropLast(1)
        val dir = if (dirOnly.isEmpty()) "" else dirOnly.joinToString("/")
        val name = segments.lastOrNull()?.ifBlank { null } ?: "file"
        var candidate = if (dir.isEmpty()) name else "$dir/$name"
        var n = 2
        // The set records every path already emitted in this archive, so add() failing means a
        // clash. A second "a/b.jpg" becomes "a/b (2).jpg", and a third becomes "a/b (3).jpg".
        while (!used.add(candidate)) {
            val dot = name.lastIndexOf('.')
            // The number goes before the last extension. A name whose only dot is at index 0, such
            // as ".hidden", gets it at the end: ".hidden (2)".
            val renamed = if (dot > 0) {
                name.substring(0, dot) + " (" + n + ")" + name.substring(dot)
            } else {
                "$name ($n)"
            }
            candidate = if (dir.isEmpty()) renamed else "$dir/$renamed"
            n++
        }
        return candidate
    }

    // Streams the selected entries as a ZIP with chunked transfer encoding,
    // so the total size never needs to be known up front.
    private fun sendZipArchive(socket: Socket, ids: List<String>) {
        // Ids that the catalog cannot resolve are skipped silently. A 404 is sent only when none
        // of them resolve.
        val entries = ArrayList<ServableFile>(ids.size)
        for (id in ids) {
            catalog.downloadFile(id)?.let { entries.add(it) }
        }
        if (entries.isEmpty()) {
            sendResponse(socket, 404, "Not Found", "text/plain; charset=utf-8", "Not Found")
            return
        }

        // Once these headers are written, a later failure cannot change the status; the exception
        // reaches handleClient's catch, and the connection is closed.
        val out = socket.getOutputStream()
        out.write(
            (
                "HTTP/1.1 200 OK\r\n" +
                    "Content-Type: application/zip\r\n" +
                    "Transfer-Encoding: chunked\r\n" +
                    contentDisposition(true, "photos.zip") + "\r\n" +
                    "Connection: close\r\n" +
                    "Cache-Control: no-store\r\n" +
                    "X-Content-Type-Options: nosniff\r\n\r\n"
                ).toByteArray(Charsets.UTF_8),
        )

        // Closing the ZipOutputStream writes the archive's central directory and also closes the
        // chunked stream it wraps.
        ZipOutputStream(ChunkedOutputStream(out)).use { zip ->
            val used = HashSet<String>()
            for (file in entries) {
                val path = uniquePath(file.entryPath, used)
                zip.putNextEntry(ZipEntry(path))
                file.file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    private fun sendFileRange(
        socket: Socket,
        file: File,
        contentType: String,
        name: String,
        download: Boolean,
        rangeHeader: String?,
    ) {
        val total = file.length()
        val range = parseRange(rangeHeader, total)
        if (range is ByteRange.Invalid) {
            sendResponse(
                socket,
                416,
                "Range Not Satisfiable",
                "text/plain; charset=utf-8",
                "Range Not Satisfiable",
                listOf("Content-Range: bytes */$total"),
            )
            return
        }

        val start: Long
        val end: Long
        val code: Int
        val statusText: String
        if (range is ByteRange.Partial) {
            start = range.start
            end = range.end
            code = 206
            statusText = "Partial Content"
        } else {
            start = 0L
            // An empty file gives start 0, end 0 and length 0, so only the headers are sent.
            end = if (total == 0L) 0L else total - 1
            code = 200
            statusText = ""
        }
        // Both ends are inclusive. For example, bytes 100-199 of a 1000-byte file give length 100
        // and "Content-Range: bytes 100-199/1000".
        val length = if (total == 0L) 0L else end - start + 1

        val headers = mutableListOf(
            "Accept-Ranges: bytes",
            contentDisposition(download, name),
            "Cache-Control: private, max-age=300",
        )
        if (code == 206) {
            headers += "Content-Range: bytes $start-$end/$total"
        }

        val out = socket.getOutputStream()
        out.write(buildHeaders(code, statusText, contentType, length, headers))
        if (length == 0L) {
            out.flush()
            return
        }

        FileInputStream(file).channel.use { channel ->
            channel.position(start)
            val buffer = ByteBuffer.allocate(64 * 1024)
            var remaining = length
            while (remaining > 0) {
                buffer.clear()
                // Each read is limited to the bytes still owed, so no more than length bytes are
                // ever sent. For example, 100 bytes remaining limits one read of the 64 KiB buffer
                // to 100.
                buffer.limit(minOf(buffer.capacity().toLong(), remaining).toInt())
                val read = channel.read(buffer)
                // If the file shrinks while being sent, the loop stops early, and the client
                // receives fewer bytes than Content-Length announced.
                if (read <= 0) break
                out.write(buffer.array(), 0, read)
                remaining -= read
            }
        }
        out.flush()
    }

    private companion object {
        const val SOCKET_TIMEOUT_MS = 10_000
        /**
         * 512 KiB, which applies to every request body except uploads.
         */
        const val MAX_BODY_BYTES = 512 * 1024L
        // Read timeout while an upload body streams in.
        const val UPLOAD_TIMEOUT_MS = 120_000
        /**
         * Also the size of the worker pool, so at most four requests are handled at the same time.
         */
        const val MAX_CONNECTIONS = 4
        /**
         * Caps how many distinct ids a single /download request can put into one archive.
         */
        const val MAX_ZIP_ENTRIES = 5000
        // Tried in order; 0 takes any free port when all of these are taken.
        val PORTS = intArrayOf(8080, 8888, 8090, 9090, 0)
    }
}
