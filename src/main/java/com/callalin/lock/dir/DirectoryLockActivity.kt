/*
 * Reads the album name and expected digest from the intent, digests the typed password with
 * DirectoryLockSetActivity.digest and compares the two; a match returns RESULT_OK and finishes, a
 * mismatch makes AlbumPasswordForm show the wrong-password message.
 */
package com.callalin.lock.dir

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.ui.res.stringResource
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
        // Trimmed and lower-cased to fit the lower-case hex digest; a missing extra becomes empty,
        // which no digest equals, so every password then fails.
        val expected = intent.getStringExtra("lock_dir_password").orEmpty().trim().lowercase()
        setContent {
            AppSurface {
                AlbumPasswordForm(stringResource(R.string.album_password_enter, name), R.string.album_password_wrong) { password ->
                    val given = DirectoryLockSetActivity.digest(password)
                    if (!MessageDigest.isEqual(given.toByteArray(), expected.toByteArray())) return@AlbumPasswordForm false
                    setResult(RESULT_OK)
                    finish()
                    true
                }
            }
        }
    }
}
