package album.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.zenvaro.terence.sneaker.R
import theme.Dimens

/**
 * onConfirm gets the raw text, which may be empty or have spaces. The dialog stays shown until the
 * caller removes it; confirming does not close it.
 */
@Composable
fun CreateAlbumDialog(onDismissRequest: () -> Unit, onConfirm: (String) -> Unit) {
    // TextFieldValue.Saver keeps the typed text and the cursor/selection through configuration
    // changes and process recreation; the field starts empty.
    val text = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { Button(onClick = { onConfirm(text.value.text) }, content = ScreenLambdas.INSTANCE.confirmButtonContent() ) },
        dismissButton = { Button(onClick = onDismissRequest, content = ScreenLambdas.INSTANCE.dismissButtonContent() ) },
        title = ScreenLambdas.INSTANCE.createAlbumTitleContent(),
        text = {
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                label = ScreenLambdas.INSTANCE.albumNameLabelContent(),
                placeholder = ScreenLambdas.INSTANCE.albumNamePlaceholderContent(),
                singleLine = true
            )
        }
    )
}

@Composable
fun PermissionRequestContent(onRequestPermission: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so anything it sets wraps outside the full-size fill and
    // content padding added here.
    Column(
        modifier = modifier.fillMaxSize().padding(Dimens.INSTANCE.contentPadding()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No content description, so screen readers skip the image; the texts below carry the
        // message.
        Image(painter = painterResource(R.drawable.ic_need_permission), contentDescription = null, modifier = Modifier.size(160.dp))
        Spacer(modifier = Modifier.height(Dimens.INSTANCE.imageSpacing()))
        Text(text = stringResource(R.string.storage_permission_required), style = MaterialTheme.typography.headlineSmall, textAlign = androidx.compose.ui.text.style.TextAlign.Center, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
        Spacer(modifier = Modifier.height(Dimens.INSTANCE.titleSpacing()))
        // The hint string takes the app name as its format argument.
        Text(text = stringResource(R.string.home_permission_hint, stringResource(R.string.app_name)), style = MaterialTheme.typography.bodyLarge, textAlign = androidx.compose.ui.text.style.TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.INSTANCE.horizontalPadding()))
        Spacer(modifier = Modifier.height(Dimens.INSTANCE.buttonSpacing()))
        Button(onClick = onRequestPermission, modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.INSTANCE.horizontalPadding()).height(50.dp), shape = RoundedCornerShape(Dimens.INSTANCE.cornerRadius()), content = ScreenLambdas.INSTANCE.permissionButtonContent() )
    }
}

@Composable
fun SectionTitle(title: String, modifier: Modifier = Modifier) {
    // The section padding is added after the caller's modifier, so it sits inside whatever that
    // modifier sets.
    Text(text = title, style = MaterialTheme.typography.titleMedium, modifier = modifier.padding(top = Dimens.INSTANCE.sectionTopPadding(), bottom = Dimens.INSTANCE.sectionBottomPadding()))
}
