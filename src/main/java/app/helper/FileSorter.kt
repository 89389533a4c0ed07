/*
 * Orders HiddenFileInfo lists by file name, created time or size, in either direction, chosen by
 * an integer mode, and keeps the chosen mode in PreferenceStore. sortFiles does the work on a copy
 * of the input. sortFilesAsync runs sortFiles on a new thread through sortInBackground and posts
 * the result to the main looper; if sorting throws, it posts the input list instead. The is*Mode
 * predicates group modes in pairs (0–1 name, 2–3 created, 4–5 size, 6–7 last modified), and for 0
 * to 5 the even mode sorts ascending and the odd one descending.
 */
package app.helper

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.callalin.provider.domain.HiddenFileInfo

object FileSorter {
    /**
     * Hands the original, unsorted list to the callback; sortInBackground uses it when sorting
     * throws.
     */
    private fun deliverUnsorted(callback: (List<HiddenFileInfo>) -> Unit, fileList: List<HiddenFileInfo>) {
        callback.invoke(fileList)
    }

    /**
     * This and the other compareWith helpers only forward to the comparator; the direction is
     * already built into the lambda that sortFiles passes in.
     */
    private fun compareWithPathAsc(
        comparator: (HiddenFileInfo, HiddenFileInfo) -> Int,
        first: HiddenFileInfo,
        second: HiddenFileInfo
    ): Int {
        return comparator.invoke(first, second)
    }

    private fun compareWithPathDesc(
        comparator: (HiddenFileInfo, HiddenFileInfo) -> Int,
        first: HiddenFileInfo,
        second: HiddenFileInfo
    ): Int {
        return comparator.invoke(first, second)
    }

    private fun compareWithCreatedAsc(comparator: (HiddenFileInfo, HiddenFileInfo) -> Int, first: HiddenFileInfo, second: HiddenFileInfo): Int {
        return comparator.invoke(first, second)
    }

    private fun compareWithCreatedDesc(comparator: (HiddenFileInfo, HiddenFileInfo) -> Int, first: HiddenFileInfo, second: HiddenFileInfo): Int {
        return comparator.invoke(first, second)
    }

    private fun compareWithSizeAsc(comparator: (HiddenFileInfo, HiddenFileInfo) -> Int, first: HiddenFileInfo, second: HiddenFileInfo): Int {
        return comparator.invoke(first, second)
    }

    private fun compareWithSizeDesc(comparator: (HiddenFileInfo, HiddenFileInfo) -> Int, first: HiddenFileInfo, second: HiddenFileInfo): Int {
        return comparator.invoke(first, second)
    }

    /**
     * Runs on the worker thread started by sortFilesAsync. Any exception, such as a !! failure
     * inside a name comparator, is logged, and the unsorted input is posted instead, so the
     * callback still runs on the main thread.
     */
    private fun sortInBackground(fileList: List<HiddenFileInfo>, sortMode: Int, callback: (List<HiddenFileInfo>) -> Unit) {
        try {

            val sortedList = sortFiles(fileList, sortMode)
            Handler(Looper.getMainLooper()).post(Runnable { deliverSorted(callback, sortedList) })
        }
        catch (e: Exception) {
            SneakerUtils.logMessage("SortUtils", "Error during sorting: " + e.message)
            Handler(Looper.getMainLooper()).post(Runnable { deliverUnsorted(callback, fileList) })
        }
    }

    private fun deliverSorted(callback: (List<HiddenFileInfo>) -> Unit, sortedList: List<HiddenFileInfo>) {
        callback.invoke(sortedList)
    }

    /**
     * In sortFiles, modes 2 and 3 are created time ascending and descending.
     */
    fun isCreatedTimeMode(sortMode: Int): Boolean {
        return sortMode == 2
                || sortMode == 3
    }

    /**
     * Modes 6 and 7 have no branch in sortFiles, so sorting with them keeps the input order.
     */
    fun isLastModifiedMode(sortMode: Int): Boolean {
        return sortMode == 6
                || sortMode == 7
    }

    /**
     * In sortFiles, modes 0 and 1 are natural file-name order, ascending and descending.
     */
    fun isNameMode(sortMode: Int): Boolean {
        return sortMode == 0
                || sortMode == 1
    }

    //Check if the given sort mode is related to size
    fun isSizeMode(sortMode: Int): Boolean {
        return sortMode == 4 || sortMode == 5
    }

    //Reads saved sort mode from PreferenceStore with fallback default
    fun getSortMode(sortMode: Int): Int {
        // The argument is returned only when nothing is stored under the key; setSortMode writes
        // the same key.
        return PreferenceStore.getInstance().getInt("directory_detail_sort_mode", sortMode)
    }

    //Simple natural comparison for strings with numbers
    fun compareNatural(s1: String, s2: String): Int {
        // Returns negative, zero or positive like a Comparator, with one index per string.
        // Example: "file10" vs "file9" match on "file"; then the digit runs "10" and "9" have 2
        // and 1 digits, so the result is 1 and file9 sorts first.
        val len1 = s1.length
        val len2 = s2.length
        var i = 0
        var j = 0

        // When either string runs out, the leftover lengths decide: "ab" vs "abc" gives 0 - 1 =
        // -1, so the prefix sorts first.
        while (i < len1 && j < len2) {
            val c1 = s1[i]
            val c2 = s2[j]

            // Both digits? treat as number chunks
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                // skip leading zeros
                var startI = i
                while (startI < len1 && s1[startI] == '0') {
                    startI++
                }
                var startJ = j
                while (startJ < len2 && s2[startJ] == '0') {
                    startJ++
                }

                // Each run stops at the first non-digit, so endI - startI counts only the digits
                // after the leading zeros.
                var endI = startI
                while (endI < len1 && Character.isDigit(s1[endI])) {
                    endI++
                }
                var endJ = startJ
                while (endJ < len2 && Character.isDigit(s2[endJ])) {
                    endJ++
                }

                val numLenI = endI - startI
                val numLenJ = endJ - startJ
                // Longer number = bigger
                if (numLenI != numLenJ) {
                    // Once leading zeros are gone, more digits means a larger value; nothing is
                    // parsed, so runs of any length work without overflow.
                    return numLenI - numLenJ
                }

                // Same length, compare digit by digit
                var di = startI
                var dj = startJ
                while (di < endI) {
                    if (s1[di] != s2[dj]) {
                        // Runs of equal length are ordered by their first differing digit: "123"
                        // vs "129" returns '3' - '9' = -6.
                        return s1[di] - s2[dj]
                    }
                    di++
                    dj++
                }

                // If leading zeros differ, shorter ones (fewer leading zeros) come first
                val zeroDiff = (startI - i) - (startJ - j)
                if (zeroDiff != 0) {
                    // Example: "a01" vs "a1" have equal values, but startI - i is 1 and startJ - j
                    // is 0, so the result is 1 and "a1" comes first.
                    return zeroDiff
                }

                // All else equal, we consumed these numeric chunks
                i = endI
                j = endJ
            }
            else {
                // Otherwise compare as lowercase letters
                val lc1 = Character.toLowerCase(c1)
                val lc2 = Character.toLowerCase(c2)
                // A digit facing a non-digit also lands here and is compared as a character, so
                // "a1" sorts before "ab" because '1' is below 'b'. Letter case is ignored.
                if (lc1 != lc2) {
                    return lc1 - lc2
                }
                i++
                j++
            }
        }

        // If one string is a prefix of the other, shorter first
        return len1 - i - (len2 - j)
    }

    fun setSortMode(sortMode: Int) {
        // Saves the mode under the key that getSortMode reads.
        PreferenceStore.getInstance().putInt("directory_detail_sort_mode", sortMode)
    }

    //Sorts a list of HiddenFileInfo objects according to the specified mode
    fun sortFiles(fileList: List<HiddenFileInfo>, sortMode: Int): List<HiddenFileInfo> {
        // Empty input returns a new empty list, not the caller's instance.
        if (fileList.isEmpty()) {
            return listOf()
        }

        // Sorting a copy leaves the caller's list unchanged; sortWith is stable, so items with
        // equal keys keep their input order.
        val sortedList = ArrayList(fileList)
        // A mode with no branch, such as 6 or 7, returns the copy in input order.
        when (sortMode) {
            0 -> {
                // The results of getFileName are forced with !!, so a null name throws
                // NullPointerException out of the sort; sortFilesAsync catches it, but direct
                // callers do not.
                val comparator: (HiddenFileInfo, HiddenFileInfo) -> Int = { first, second ->
                    val nameA =
                        SneakerUtils.getFileName(first.src_path)
                    val nameB =
                        SneakerUtils.getFileName(second.src_path)
                    compareNatural(
                        nameA!!,
                        nameB!!
                    )
                }
                sortedList.sortWith { a, b -> this.compareWithPathAsc(comparator, a, b) }
            }

            1 -> {
                // Same as mode 0 with the names swapped, which gives descending natural order.
                val comparator: (HiddenFileInfo, HiddenFileInfo) -> Int = { first, second ->
                    val nameA =
                        SneakerUtils.getFileName(first.src_path)
                    val nameB =
                        SneakerUtils.getFileName(second.src_path)
                    compareNatural(
                        nameB!!,
                        nameA!!
                    )
                }
                sortedList.sortWith { a, b -> this.compareWithPathDesc(comparator, a, b) }
            }

            2 -> {
                // Empty created_time counts as 0. If first's value fails to parse, both stay 0 and
                // compare equal. If only second's fails, second counts as 0.
                val comparator: (HiddenFileInfo, HiddenFileInfo) -> Int = { first, second ->
                    var timeA = 0L
                    var timeB = 0L
                    try {
                        timeA = if (TextUtils.isEmpty(first.created_time)) 0 else java.lang.Long.parseLong(first.created_time!!)
                        timeB = if (TextUtils.isEmpty(second.created_time)) 0 else java.lang.Long.parseLong(second.created_time!!)
                    }
                    catch (e: NumberFormatException) {
                        SneakerUtils.logMessage("SortUtils", "Error parsing created time: " + e.message)
                    }
                    java.lang.Long.compare(timeA, timeB)
                }
                sortedList.sortWith { a, b -> this.compareWithCreatedAsc(comparator, a, b) }
            }

            3 -> {
                // Parses times the same way as mode 2, with the same result on parse failure, but
                // passes them to Long.compare swapped so the newest comes first.
                val comparator: (HiddenFileInfo, HiddenFileInfo) -> Int = { first, second ->
                    var timeA = 0L
                    var timeB = 0L
                    try {
                        timeA = if (TextUtils.isEmpty(first.created_time)) 0 else java.lang.Long.parseLong(first.created_time!!)
                        timeB = if (TextUtils.isEmpty(second.created_time)) 0 else java.lang.Long.parseLong(second.created_time!!)
                    }
                    catch (e: NumberFormatException) {
                        SneakerUtils.logMessage("SortUtils", "Error parsing created time: " + e.message)
                    }
                    java.lang.Long.compare(timeB, timeA)
                }
                sortedList.sortWith { a, b -> this.compareWithCreatedDesc(comparator, a, b) }
            }

            4 -> {
                // Long.compare orders the sizes without subtracting them, so the result cannot
                // overflow.
                val comparator: (HiddenFileInfo, HiddenFileInfo) -> Int = { first, second ->
                    java.lang.Long.compare(
                        first.fileSize,
                        second.fileSize
                    )
                }
                sortedList.sortWith { a, b -> this.compareWithSizeAsc(comparator, a, b) }
            }

            5 -> {
                val comparator: (HiddenFileInfo, HiddenFileInfo) -> Int = { first, second ->
                    java.lang.Long.compare(
                        second.fileSize,
                        first.fileSize
                    )
                }
                sortedList.sortWith { a, b -> this.compareWithSizeDesc(comparator, a, b) }
            }
        }

        return sortedList
    }

    //Sorts a list of HiddenFileInfo objects asynchronously, then posts the result to the main thread
    fun sortFilesAsync(
        fileList: List<HiddenFileInfo>,
        sortMode: Int,
        callback: (List<HiddenFileInfo>) -> Unit
    ) {
        // For empty input the callback runs at once on the calling thread, not through the main
        // looper, and no thread is started.
        if (fileList.isEmpty()) {
            callback.invoke(listOf())
            return
        }

        // Each call starts its own thread, so the callbacks of overlapping calls may arrive in any
        // order.
        Thread(Runnable { this.sortInBackground(fileList, sortMode, callback) }).start()
    }
}
