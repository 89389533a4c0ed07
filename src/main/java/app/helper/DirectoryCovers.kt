package app.helper

import com.zenvaro.terence.sneaker.R

/** The placeholder cover an album shows in its detail header, taken in turn by list position. */
object DirectoryCovers {
    private val covers = intArrayOf(R.drawable.ic_dir_cover_0, R.drawable.ic_dir_cover_1, R.drawable.ic_dir_cover_2)

    fun coverIdFor(position: Int): Int = covers[Math.floorMod(position, covers.size)]
}
