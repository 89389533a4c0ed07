package app.settings

import androidx.navigation.NavController

/**
 * Pops one back-stack entry; popBackStack's Boolean result is dropped, so an empty stack is not
 * reported.
 */
internal class NavigateBackAction(
    private val controller: NavController
) : () -> Unit {
    override fun invoke() {
        controller.popBackStack()
    }
}
