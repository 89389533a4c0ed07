/*
 * Lets the user choose an album password and returns only its digest, leaving the caller to store
 * it. Both album-lock screens share AlbumPasswordForm: each passes a submit lambda that returns
 * true once it has accepted the password and finished the activity, or false to show its error
 * message. The companion digest keeps setting and checking on the same hashing.
 */
package com.callalin.lock.dir

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
 * Sets an album's password (extras lock_directory_id, lock_directory_name). The result carries
 * lock_dir_password: the SHA-512 hex digest the album keeps in dir_password.
 */
class DirectoryLockSetActivity : BaseComposeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("lock_directory_name").orEmpty()
        setContent {
            AppSurface {
                AlbumPasswordForm(stringResource(R.string.album_password_new, name), R.string.album_password_too_short) { password ->
                    if (password.length < 4) return@AlbumPasswordForm false
                    // The extra's name is the same one DirectoryLockActivity reads as its expected
                    // value.
                    setResult(RESULT_OK, Intent().putExtra("lock_dir_password", digest(password)))
                    finish()
                    true
                }
            }
        }
    }

    /**
     * toByteArray defaults to UTF-8, so a password gives the same 128-character hex string on both
     * screens.
     */
    companion object {
        /** The album password as it is kept and compared: SHA-512, lower-case hex. */
        fun digest(password: String): String =
            MessageDigest.getInstance("SHA-512").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

/**
 * The password prompt of both album-lock screens. [submit] answers whether the password was
 * taken; when it was not, [errorRes] shows under the field until the password changes.
 */
@Composable
internal fun AlbumPasswordForm(prompt: String, @StringRes errorRes: Int, submit: (String) -> Boolean) {
    // Plain remember, so the typed password and the error flag are lost if the activity is
    // recreated.
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(prompt)
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; error = false },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            isError = error,
            modifier = Modifier.testTag("album_password"),
        )
        if (error) Text(stringResource(errorRes))
        // submit runs on each tap; a true result has already finished the activity, a false one
        // sets error, which shows the message and marks the field red.
        Button(onClick = { error = !submit(password) }) { Text(stringResource(R.string.ok)) }
    }
}
