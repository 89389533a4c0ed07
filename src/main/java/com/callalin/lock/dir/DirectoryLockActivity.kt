package com.callalin.lock.dir

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.callalin.activities.base.BaseComposeActivity
import com.zenvaro.terence.sneaker.R
import theme.AppSurface
import java.security.MessageDigest

/**
 * Asks for a locked album's password (extras lock_directory_id, lock_directory_name and
 * lock_dir_password, the album's digest) and answers RESULT_OK when it matches.
 */
class DirectoryLockActivity : BaseComposeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("lock_directory_name").orEmpty()
        val expected = intent.getStringExtra("lock_dir_password").orEmpty().trim().lowercase()
        setContent {
            AppSurface {
                var password by remember { mutableStateOf("") }
                var wrong by remember { mutableStateOf(false) }
                Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.album_password_enter, name))
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it; wrong = false },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        isError = wrong,
                        modifier = Modifier.testTag("album_password"),
                    )
                    if (wrong) Text(stringResource(R.string.album_password_wrong))
                    Button(onClick = {
                        val given = DirectoryLockSetActivity.digest(password)
                        if (MessageDigest.isEqual(given.toByteArray(), expected.toByteArray())) {
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            wrong = true
                        }
                    }) { Text(stringResource(R.string.ok)) }
                }
            }
        }
    }
}
