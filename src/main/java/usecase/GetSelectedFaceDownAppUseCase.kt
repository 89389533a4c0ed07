package usecase

import kotlinx.coroutines.flow.Flow
import model.FaceDownApp

class GetSelectedFaceDownAppUseCase {
    operator fun invoke(): Flow<FaceDownApp> =
        FaceDownLockSettings.watch(FaceDownLockSettings.KEY_APP, FaceDownLockSettings::selectedApp)
}
