/*
 * Builds a plain vertical list of label-and-value TextViews in code from the HiddenFileInfo passed
 * in the intent. It closes at once when that extra is missing or has another type.
 */
package com.callalin.activities.setting

import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.callalin.provider.domain.HiddenFileInfo
import com.zenvaro.terence.sneaker.R
import java.util.Date

/** Shows a hidden file's details (extra "file_path", the HiddenFileInfo): name, size, date, format, origin. */
class FileInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null for a missing or differently typed extra, and the next check turns that
        // into finish.
        val info = intent.getSerializableExtra("file_path") as? HiddenFileInfo
        if (info == null) {
            finish()
            return
        }
        setTitle(R.string.file_info)
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        // Converts 16dp to pixels, for example 16 × 2.625 = 42 at density 2.625. Rows use half of
        // this above and below.
        val pad = (16 * resources.displayMetrics.density).toInt()
        list.setPadding(pad, pad, pad, pad)
        // created_time is a string. When it parses as a Long it is treated as epoch milliseconds
        // and shown as a localized date. A non-numeric value falls back to the raw text in the
        // list below.
        val created = info.created_time?.toLongOrNull()?.let { DateFormat.getDateFormat(this).format(Date(it)) }
        listOf(
            R.string.file_info_name to info.fileName,
            R.string.file_info_size to Formatter.formatFileSize(this, info.fileSize),
            R.string.file_info_date to (created ?: info.created_time),
            R.string.file_info_format to info.format,
            R.string.file_info_origin to info.src_path,
        ).forEach { (label, value) ->
            val row = TextView(this)
            // Each label resource is a format string that takes the value. A null value becomes an
            // empty string rather than "null".
            row.text = getString(label, value ?: "")
            row.setPadding(0, pad / 2, 0, pad / 2)
            list.addView(row)
        }
        setContentView(list)
    }
}
