package com.callalin.activities.disguise

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.callalin.activities.sneaker.NewHomeActivity
import com.callalin.lock.app.AppLockManager
import com.zenvaro.terence.sneaker.R

/**
 * The disguise launcher: a small tap game. A long press on its title is the way into the vault,
 * through the lock screen when a PIN is set.
 */
class FlabbyBirdActivity : AppCompatActivity() {

    @OptIn(ExperimentalFoundationApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize(), color = Color(0xFF4FC3F7)) {
                    var score by remember { mutableIntStateOf(0) }
                    Column(
                        Modifier.fillMaxSize().padding(24.dp),
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            stringResource(R.string.flabby_title),
                            style = MaterialTheme.typography.headlineLarge,
                            modifier = Modifier.combinedClickable(onClick = {}, onLongClick = ::enterVault),
                        )
                        Box(
                            Modifier.offset(y = (-(score % 10) * 12).dp).size(48.dp)
                                .background(Color(0xFFFFEB3B), CircleShape),
                        )
                        Text(stringResource(R.string.flabby_score, score), style = MaterialTheme.typography.titleLarge)
                        Button(onClick = { score++ }) { Text(stringResource(R.string.flabby_flap)) }
                    }
                }
            }
        }
    }

    private fun enterVault() {
        if (AppLockManager.isLockRequired()) {
            AppLockManager.launchLockScreen(this, REQUEST_LOCK)
        } else {
            openHome()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOCK && resultCode == RESULT_OK) openHome()
    }

    private fun openHome() {
        startActivity(Intent(this, NewHomeActivity::class.java))
        finish()
    }

    private companion object {
        const val REQUEST_LOCK = 101
    }
}
