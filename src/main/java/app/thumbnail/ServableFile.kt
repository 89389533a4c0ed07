package app.thumbnail

import java.io.File

/**
 * A file the LAN server may send: the local copy, the name shown to the browser, its MIME type
 * and its path inside a ZIP download (album chain, source folder, name).
 */
class ServableFile(
    val file: File,
    val name: String,
    val mime: String,
    val entryPath: String,
)
