/*
 * Turns the key/value data of a push message into an Intent for either ShowTourActivity or
 * ShowCitiesActivity. It copies the tour id and update message into extras whose keys come from
 * string resources. Notifications calls buildIntent for every message it receives.
 */
package com.fenrano.fenrano.services

import android.content.Context
import android.content.Intent
import com.fenrano.fenrano.R
import com.fenrano.fenrano.activity.ShowCitiesActivity
import com.fenrano.fenrano.activity.ShowTourActivity
import timber.log.Timber

class MessageIntentBuilder{

    companion object {
        public val updateMessageKey = "update_msg"
        public val tourIdKey = "tourID"
    }

    /**
     * A missing or non-String value yields 0. A String that is not numeric makes toLong throw
     * NumberFormatException.
     */
    private fun getTourId(map: Map<String, Any>): Long {
        val tourId: String? = map[MessageIntentBuilder.tourIdKey] as? String
        return tourId?.toLong() ?: 0
    }

    public fun buildIntent(remoteData: Map<String, Any>, context: Context) : Intent {
        val intent: Intent
        // The check for both keys has to come first, because each of the single-key branches below
        // would also match such a message and drop one of the values.
        if (remoteData.containsKey(MessageIntentBuilder.tourIdKey)
               and remoteData.containsKey(MessageIntentBuilder.updateMessageKey)) {
            intent = Intent(context, ShowTourActivity::class.java).apply {
                putExtra(context.getString(R.string.global_key_tour_id),
                        getTourId(remoteData))
                putExtra(context.getString(R.string.global_key_update_msg),
                        remoteData[MessageIntentBuilder.updateMessageKey] as String)
            }
            return intent
        } else if (remoteData.containsKey(MessageIntentBuilder.updateMessageKey)) {
            intent = Intent(context, ShowCitiesActivity::class.java).apply {
                putExtra(context.getString(R.string.global_key_update_msg),
                        remoteData[MessageIntentBuilder.updateMessageKey] as String)
            }
        } else if (remoteData.containsKey(MessageIntentBuilder.tourIdKey)) {
            intent = Intent(context, ShowTourActivity::class.java)
                    .apply {
                        putExtra(context.getString(R.string.global_key_tour_id),
                                getTourId(remoteData))
                    }
            return intent
        } else {
            // Data with neither key still opens ShowCitiesActivity, just without extras.
            Timber.e("We received wrong notification or even an empty one!")
            intent = Intent(context, ShowCitiesActivity::class.java)
        }
        // Only the update-only and empty branches reach this line, since the tour branches return
        // early.
        intent.putExtra(context.getString(R.string.global_sp_is_one_start_key), false)
        return intent
    }
}
