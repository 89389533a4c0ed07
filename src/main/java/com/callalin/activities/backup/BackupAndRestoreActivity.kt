package com.callalin.activities.backup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.callalin.activities.base.setPlainContent
import com.zenvaro.terence.sneaker.R

/** Backup and restore (functions tab). A placeholder so the functions tab compiles: the screen itself comes with the backup issue. */
class BackupAndRestoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPlainContent(R.string.backup_and_restore)
    }
}
