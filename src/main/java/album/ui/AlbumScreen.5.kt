package album.ui

import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import app.ui.state.AlbumUiState
import com.callalin.lock.app.SyncState
import com.callalin.provider.domain.DirectoryInfo
import data.AddressPair
import options.AlbumMode

// Small accessors that read and write the Compose state cells used by the album screen.

fun getAlbumMode(state: MutableState<AlbumMode>): AlbumMode = readAlbumMode(state)

/**
 * This takes a read-only State, so the ui state can be read here but not replaced.
 */
private fun readUiState(state: State<AlbumUiState>): AlbumUiState = state.value

fun setAlbumMode(state: MutableState<AlbumMode>, value: AlbumMode) {
    writeAlbumMode(state, value)
}

private fun readDirectory(state: MutableState<DirectoryInfo?>): DirectoryInfo? = state.value

fun getSourceUri(state: MutableState<Uri?>): Uri? = readSourceUri(state)

/**
 * Passing null clears the directory, and every reader must handle that case.
 */
private fun writeDirectory(state: MutableState<DirectoryInfo?>, value: DirectoryInfo?) {
    state.value = value
}

fun setSourceUri(state: MutableState<Uri?>, value: Uri?) {
    writeSourceUri(state, value)
}

private fun readVisibility(state: MutableState<Boolean>): Boolean = state.value

fun getTargetUri(state: MutableState<Uri?>): Uri? = readTargetUri(state)

private fun writeVisibility(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setTargetUri(state: MutableState<Uri?>, value: Uri?) {
    writeTargetUri(state, value)
}

private fun readExpanded(state: MutableState<Boolean>): Boolean = state.value

fun isSelecting(state: MutableState<Boolean>): Boolean = readSelecting(state)

private fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setSelecting(state: MutableState<Boolean>, value: Boolean) {
    writeSelecting(state, value)
}

private fun readAddressPair(state: MutableState<AddressPair>): AddressPair = state.value

fun getCount(state: MutableIntState): Int = readCount(state)

/**
 * Readers are notified only when a new pair is assigned here; changes made inside the object
 * already held are not seen by this cell.
 */
private fun writeAddressPair(state: MutableState<AddressPair>, value: AddressPair) {
    state.value = value
}

fun setCount(state: MutableIntState, value: Int) {
    writeCount(state, value)
}

private fun writeConfirming(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setRenaming(state: MutableState<Boolean>, value: Boolean) {
    writeRenaming(state, value)
}

private fun readAlbumMode(state: MutableState<AlbumMode>): AlbumMode = state.value

fun getIntState(state: MutableIntState): Int = readIntState(state)

private fun writeAlbumMode(state: MutableState<AlbumMode>, value: AlbumMode) {
    state.value = value
}

fun setIntState(state: MutableIntState, value: Int) {
    writeIntState(state, value)
}

private fun readSourceUri(state: MutableState<Uri?>): Uri? = state.value

fun getBooleanState(state: MutableState<Boolean>): Boolean = readBooleanState(state)

private fun readPicking(state: MutableState<Boolean>): Boolean = state.value

fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    writeBooleanState(state, value)
}

/**
 * Passing null clears the source URI.
 */
private fun writeSourceUri(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

fun updateBoolean(state: MutableState<Boolean>, value: Boolean) {
    updateBooleanState(state, value)
}

private fun readTargetUri(state: MutableState<Uri?>): Uri? = state.value

fun isMenuShown(state: MutableState<Boolean>): Boolean = readMenuState(state)

/**
 * Passing null clears the target URI.
 */
private fun writeTargetUri(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

fun setMenuShown(state: MutableState<Boolean>, value: Boolean) {
    assignMenuState(state, value)
}

private fun readSelecting(state: MutableState<Boolean>): Boolean = state.value

fun isDialogShown(state: MutableState<Boolean>): Boolean = readDialogState(state)

private fun writeSelecting(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setDialogShown(state: MutableState<Boolean>, value: Boolean) {
    writeDialogState(state, value)
}

/**
 * intValue reads the primitive Int directly, so the count is not boxed as it would be through a
 * generic State.
 */
private fun readCount(state: MutableIntState): Int = state.intValue

fun getSyncState(state: State<SyncState>): SyncState = readSyncState(state)

/**
 * Assigning intValue goes through the snapshot system, so composables that read this count are
 * scheduled to recompose.
 */
private fun writeCount(state: MutableIntState, value: Int) {
    state.intValue = value
}

fun getTextFieldValue(state: MutableState<TextFieldValue>): TextFieldValue = readTextFieldValue(state)

private fun writeRenaming(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * A TextFieldValue holds the selection and composition range along with the text, so pass the
 * whole value received from the field to keep the cursor where the user left it.
 */
fun setTextFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    writeTextFieldValue(state, value)
}
