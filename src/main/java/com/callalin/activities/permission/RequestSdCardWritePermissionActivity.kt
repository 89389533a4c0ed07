/*
 * Shows an explanation layout whose OK button opens the system folder picker. A chosen folder has
 * its access taken through SneakerUtils and is returned as the result's data URI. Cancelling the
 * picker closes the screen without setting a result.
 */
package com.callalin.activities.permission

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.helper.SneakerUtils
import com.zenvaro.terence.sneaker.R

/** Explains why the vault needs to write to the SD card, then asks for the card's folder. */
class RequestSdCardWritePermissionActivity : AppCompatActivity() {

    private val pickTree = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // SneakerUtils.takeUriPermission gets the URI before the URI is returned to the
            // caller.
            SneakerUtils.takeUriPermission(this, uri)
            setResult(RESULT_OK, Intent().setData(uri))
        }
        // finish runs on both paths, so a cancelled picker ends this screen with the default
        // canceled result.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_sdcard_write)
        // Passing null to launch opens the picker with no starting folder.
        requireViewById<Button>(R.id.btn_ok).setOnClickListener { pickTree.launch(null) }
    }
}
