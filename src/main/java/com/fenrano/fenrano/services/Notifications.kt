/*
 * Receives Firebase Cloud Messaging messages and opens the screen that MessageIntentBuilder picks
 * for each message's data. On Jelly Bean and later it posts a notification whose tap launches that
 * screen. On older versions it starts the activity at once.
 */
package com.fenrano.fenrano.services

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenrano.fenrano.R
import com.fenrano.fenrano.activity.ShowCitiesActivity
import timber.log.Timber

class Notifications : FirebaseMessagingService() {

    companion object {
        /**
         * Every notification is posted with this same id, so a new one replaces the one still
         * shown.
         */
        private val notificationId = 1
    }

    private fun startIntentActivity(intentBuilder: MessageIntentBuilder, message: RemoteMessage) {
        val remoteData = message.data
        val intent = intentBuilder.buildIntent(remoteData, this)
        // A service context starts an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun showNotification(message: RemoteMessage, intentBuilder: MessageIntentBuilder) {
        // A data-only message has no notification payload, and so no title or body.
        val notificationTitle = message.notification?.title
        val notificationBody = message.notification?.body
        val remoteData = message.data
        val intent = intentBuilder.buildIntent(remoteData, this)
        val showUpdateStack = Intent(this, ShowCitiesActivity::class.java)
        // CLEAR_TASK removes any existing task before the two-activity stack is built.
        showUpdateStack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // ShowCitiesActivity is placed below the target activity in the back stack
        val showUpdate = PendingIntent.getActivities(this, 0,
                arrayOf(showUpdateStack, intent), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // Notification.Builder(Context) and setPriority need Jelly Bean, which the TargetApi
        // annotation and the SDK check in onMessageReceived account for.
        val notification = Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
                .setContentIntent(showUpdate)
                .setContentText(notificationBody).build()

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(notificationId, notification)
    }

    /**
     * A null message is ignored, and nothing is shown or started for it.
     */
    override fun onMessageReceived(message: RemoteMessage?) {
        message?.let {
            val intentBuilder = MessageIntentBuilder()
            Timber.d("Message itself -> ${message.data}")
            Timber.d("Message body -> ${message.notification?.body}")
            // Devices below Jelly Bean get no notification; the target activity opens directly
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showNotification(message, intentBuilder)
            } else {
                startIntentActivity(intentBuilder, message)
            }
        }
    }
}
