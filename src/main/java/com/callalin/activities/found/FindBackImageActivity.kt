package com.callalin.activities.found

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.callalin.activities.base.setPlainContent
import com.zenvaro.terence.sneaker.R

/** Find lost photos (functions tab): where deleted photos are kept and how to bring them back. */
class FindBackImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPlainContent(R.string.find_back_photo, R.string.find_back_photo_desc)
    }
}
