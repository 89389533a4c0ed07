package cloud

import android.content.Context
import app.helper.PremiumHelper
import app.helper.UserHelper

/** Whether the cloud can be used: a signed-in user, and for syncing albums a super-premium one. */
object CloudAuthChecker {
    @JvmStatic
    fun isSignedIn(context: Context): Boolean = UserHelper.isLoggedIn(context)

    @JvmStatic
    fun isAuthRequired(context: Context): Boolean = !isSignedIn(context)

    @JvmStatic
    fun canSyncToCloud(context: Context): Boolean = isSignedIn(context) && PremiumHelper.isSuperPremium(context)
}
