/*
 * Shows a rating dialog, an AlertDialog around a whole-star RatingBar, and routes the user by the
 * stars given. Confirm sets the if_rated flag in PreferenceStore and then opens the store comments
 * or the feedback page. Cancel only sets the do_not_show flag.
 */
package com.callalin.wiget.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.helper.FeedbackHelper
import app.helper.PreferenceStore
import app.helper.RateDialogHelper
import app.helper.SneakerUtils
import com.zenvaro.terence.sneaker.R

/**
 * Asks for a rating: four or five stars go to the store's comment page, fewer to the feedback
 * page. Either way the user is not asked again.
 */
class FiveStarRateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The bar takes whole stars and starts at five, so confirming without touching it counts
        // as a five-star rating.
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            stepSize = 1f
            rating = 5f
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.comment_us)
            .setMessage(R.string.rate_us_hint)
            .setView(ratingBar)
            .setPositiveButton(R.string.confirm) { _, _ -> onRated(ratingBar.rating) }
            .setNegativeButton(R.string.cancel) { _, _ -> PreferenceStore.getInstance().putBoolean("do_not_show", true) }
            .create()
    }

    private fun onRated(stars: Float) {
        val activity = requireActivity()
        PreferenceStore.getInstance().putBoolean("if_rated", true)
        // The threshold is four: 4.0 and 5.0 open the store comment page, while lower ratings mark
        // feedback as given and then open the feedback page.
        if (stars >= 4f) {
            SneakerUtils.openMarketComments(activity, activity.packageName, null)
        } else {
            RateDialogHelper.markFeedbackProvided()
            FeedbackHelper.openFeedback(activity)
        }
    }
}
