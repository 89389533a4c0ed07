/*
 * Nests composable lambdas so each one wraps the one before: the permission explanation goes
 * inside a full-size Surface, which is then handed to ToggleSurface.
 */
package storage.permission.compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.onboarding.login.PermissionExplainBody
import app.ui.components.ToggleSurface

object StoragePermissionLambdas {
    val explainContent: @Composable () -> Unit = {
        PermissionExplainBody()
    }
    /**
     * explainContent is read only when this lambda is composed, so the order of declarations in
     * the object does not matter.
     */
    val surfaceContent: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            content = explainContent
        )
    }
    val toggleContent: @Composable () -> Unit = {
        ToggleSurface(
            content = surfaceContent
        )
    }
}
