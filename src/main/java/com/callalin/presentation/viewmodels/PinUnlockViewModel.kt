/*
 * Checks an entered PIN in a coroutine and reports the result two ways. pinStateFlow goes from
 * Idle to Verifying, then to Unlocked or back to Idle. Error texts travel through a buffered
 * channel that is read as events. A wrong PIN, or an exception during the check, sends a message,
 * resets the state to Idle and starts a separate coroutine that records a failed attempt.
 */
package com.callalin.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaro.terence.sneaker.R
import com.callalin.application.SneakerApplication
import com.callalin.lock.app.AppLockManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import usecase.RecordBreakInAttemptUseCase

/**
 * PIN解除画面の状態とエラーメッセージを管理するViewModel。
 * - 通常のPINとデコイPINを検証する。
 * - 誤ったPINの試行を侵入記録として残す。
 */
class PinUnlockViewModel(
    private val appLockManager: AppLockManager,
    private val recordBreakInAttemptUseCase: RecordBreakInAttemptUseCase,
) : ViewModel() {

    /**
     * Taken from SneakerApplication rather than the constructor, and used both for string lookup
     * and as the argument handed to the recording use case.
     */
    private val application: Application = SneakerApplication.getApplication()

    private val pinState = MutableStateFlow<PinState>(PinState.Idle)

    /**
     * UIが監視するPINの処理状態。
     */
    val pinStateFlow: StateFlow<PinState> = pinState.asStateFlow()

    /**
     * With BUFFERED capacity, send suspends only once the buffer is full. receiveAsFlow hands each
     * message to a single collector, so nothing is replayed to later collectors.
     */
    private val eventChannel = Channel<String>(Channel.BUFFERED)

    /** UIに表示するエラーメッセージを流す。 */
    val events: Flow<String> = eventChannel.receiveAsFlow()

    /**
     * PINを検証し、結果に応じて状態を更新する。
     * 誤ったPINの場合はエラーメッセージを送り、試行を記録する。
     */
    fun verifyPin(pin: String) {
        viewModelScope.launch {
            pinState.value = PinState.Verifying
            // 例外発生時に試行を二重に記録しないためのフラグ
            var attemptRecorded = false
            try {
                when {
                    // Checked first, so a PIN that matches both the regular and the decoy value
                    // unlocks as non-decoy.
                    AppLockManager.isCorrectPin(pin) -> pinState.value = PinState.Unlocked(isDecoy = false)

                    // isDecoyPin runs only when the decoy is enabled, because && short-circuits.
                    AppLockManager.isDecoyEnabled() && AppLockManager.isDecoyPin(pin) -> pinState.value = PinState.Unlocked(isDecoy = true)

                    else -> {
                        eventChannel.send(
                            application.getString(R.string.pin_error_incorrect),
                        )
                        pinState.value = PinState.Idle
                        // Recording runs in its own coroutine, so verification does not wait for
                        // it. Its failures are only logged and never reach the catch below.
                        launchRecordAttempt(false, false)
                        attemptRecorded = true
                    }
                }
            } catch (e: Exception) {
                eventChannel.send(e.message ?: "Failed to verify PIN")
                pinState.value = PinState.Idle
                if (!attemptRecorded) {
                    launchRecordAttempt(false, false)
                }
            }
        }
    }

    /**
     * Both calls in verifyPin pass false, false, so from this class only failed attempts are
     * recorded.
     */
    private fun launchRecordAttempt(success: Boolean, decoy: Boolean) {
        viewModelScope.launch {
            try {
                recordBreakInAttemptUseCase.record(application, success, decoy)
                Log.d("PinUnlockViewModel", "PIN attempt recorded from ViewModel: Success=$success, Decoy=$decoy")
            } catch (e: Exception) {
                Log.e("PinUnlockViewModel", "Failed to record PIN break-in attempt from ViewModel", e)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        eventChannel.close()
    }

    companion object
}
