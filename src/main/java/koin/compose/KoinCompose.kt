/*
 * Holds composition locals for a Koin context and scope, and both default factories throw pd.a_2
 * when no value is provided. rememberKoinScope reads the scope local and catches that exception.
 * It then logs a warning through ensureContext and uses a scope taken from koinContext().
 */
package koin.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember

/**
 * The throwing default makes an unprovided read fail, which is what rememberKoinScope detects.
 */
private val koinContextLocal: ProvidableCompositionLocal<rd.a_2> = compositionLocalOf {
    throw pd.a_2()
}

private fun defaultContext(): rd.a_2 {
    return ge.b_2.a.a().get()
}

fun koinContext(): rd.a_2 = defaultContext()

// Falls back to the default context's root scope when no scope is provided.
@OptIn(InternalComposeApi::class)
@Composable
fun rememberKoinScope(): de.a_2 {
    return currentComposer.run {
        // remember keeps the first result, so the lookup and any fallback warning happen only on
        // the first composition at this call site.
        remember {
            try {
                consume(koinScopeLocal)
            } catch (e: pd.a_2) {
                ensureContext(koinContext())
                koinContext().i().d()
            }
        }
    }
}

private fun logMissingContextWarning(koin: rd.a_2) {
    koin.e().c(
        "[Warning] - No Compose Koin context setup, taking default. " +
                "Use KoinContext(), KoinAndroidContext() or KoinApplication() function to setup or create Koin context and avoid such message.",
    )
}

private val koinScopeLocal: ProvidableCompositionLocal<de.a_2> = compositionLocalOf {
    throw pd.a_2()
}

/**
 * Only logs the warning; it installs nothing and changes no state.
 */
fun ensureContext(koin: rd.a_2) {
    logMissingContextWarning(koin)
}

/**
 * Exposes the otherwise private scope local so a scope can be provided to it.
 */
fun getKoinScopeLocal(): ProvidableCompositionLocal<de.a_2> {
    return koinScopeLocal
}
