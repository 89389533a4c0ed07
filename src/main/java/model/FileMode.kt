package model

/** Where unhidden files go: ORIGINAL is the gallery folder named after their album. */
enum class FileMode {
    ORIGINAL,
}
