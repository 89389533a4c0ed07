package com.callalin.presentation.viewmodels

/** What an item of the functions tab stands for; FunctionViewModel.onItemClick turns it into a UiEvent. */
sealed class FunctionAction {
    data object LockAction : FunctionAction()
    data object HideAction : FunctionAction()
    data object FindBackAction : FunctionAction()
    data object BackupAction : FunctionAction()
    data object LanBrowseAction : FunctionAction()
    data object MigrateAction : FunctionAction()
    data object FaceDownLockAction : FunctionAction()
    data object BreakInAlertAction : FunctionAction()
    data object SettingsAction : FunctionAction()
    data object KnowMoreAction : FunctionAction()
    data object LostNoteAction : FunctionAction()
}
