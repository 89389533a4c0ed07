package app.settings

/**
 * The value is fixed when built, so every call passes that same Int.
 */
internal class IntCallbackInvokerAlt(
    private val callback: (Int) -> Unit,
    private val value: Int
) : () -> Unit {
    override operator fun invoke() = callback(value)
}
