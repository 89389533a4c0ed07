package model

/** Where unhidden files go: ORIGINAL puts each file as it was hidden back under DCIM/<album>/. */
enum class FileMode {
    ORIGINAL
}
