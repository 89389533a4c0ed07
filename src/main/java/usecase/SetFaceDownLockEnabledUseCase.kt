package usecase

import app.helper.PreferenceStore

class SetFaceDownLockEnabledUseCase {
    suspend operator fun invoke(enabled: Boolean) {
        PreferenceStore.getInstance().putBoolean(FaceDownLockSettings.KEY_ENABLED, enabled)
    }
}
