package usecase

import app.helper.PreferenceStore
import model.FaceDownApp

class SetSelectedFaceDownAppUseCase {
    suspend operator fun invoke(app: FaceDownApp) {
        PreferenceStore.getInstance().putString(FaceDownLockSettings.KEY_APP, app.name)
    }
}
