package com.callalin.activities.lan

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.callalin.activities.base.setPlainContent
import com.zenvaro.terence.sneaker.R

/** Browse on a computer (functions tab). A placeholder so the functions tab compiles: the screen itself comes with the LAN browse issue. */
class LanBrowseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPlainContent(R.string.lan_browse_entry)
    }
}
