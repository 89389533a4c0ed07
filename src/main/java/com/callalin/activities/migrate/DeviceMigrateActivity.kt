package com.callalin.activities.migrate

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.callalin.activities.base.setPlainContent
import com.zenvaro.terence.sneaker.R

/** Move to a new phone (functions tab and the welcome page): how the vault goes with a backup. */
class DeviceMigrateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPlainContent(R.string.device_migrate, R.string.device_migrate_desc)
    }
}
