/*
 * Compose screen that explains why the app needs storage access and sends the user to the system
 * setting that grants it. The button builds a "package:" uri for this app and starts a settings
 * intent. The screen itself never checks whether access was granted afterwards.
 */
package app.onboarding.login

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaro.terence.sneaker.R

/** Why file access is needed, and a button to the system setting that grants it. */
@Composable
fun PermissionExplainBody() {
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.ic_need_permission), null, Modifier.size(120.dp))
        Text(stringResource(R.string.dir_detail_storage_title), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.dir_detail_storage_explain))
        Button(onClick = {
            val uri = Uri.parse("package:" + context.packageName)
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 (R), all-files access has its own settings page for this app,
                // the same access FeatureFlagHelper.isWritePermissionGranted checks.
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
            } else {
                // Before Android 11, the app's details page opens, where the storage permission
                // can be turned on.
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
            }
            context.startActivity(intent)
        }) { Text(stringResource(R.string.ok)) }
    }
}
