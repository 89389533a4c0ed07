package com.callalin.activities.permission

import android.os.Bundle
import androidx.activity.compose.setContent
import com.callalin.activities.base.BaseComposeActivity
import storage.permission.compose.StoragePermissionLambdas

/** Tells why the app needs file access to export and unhide, and leads to the system setting. */
class StoragePermissionExplainActivity : BaseComposeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = StoragePermissionLambdas.toggleContent)
    }
}
