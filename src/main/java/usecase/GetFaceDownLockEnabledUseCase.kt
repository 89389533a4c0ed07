package usecase

import kotlinx.coroutines.flow.Flow

class GetFaceDownLockEnabledUseCase {
    operator fun invoke(): Flow<Boolean> =
        FaceDownLockSettings.watch(FaceDownLockSettings.KEY_ENABLED, FaceDownLockSettings::isEnabled)
}
