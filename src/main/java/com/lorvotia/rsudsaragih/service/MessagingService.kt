/*
 * Handles each incoming push message in two steps: it writes the message's type and data entries
 * to SessionPref, then builds and posts a notification on one channel. The title and body come
 * from the data map first, then from the message's notification part.
 */
package com.lorvotia.rsudsaragih.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.local.SessionPref
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity

/**
 * Receives the server's push messages. A message's data holds its "type" (news, fasilitas,
 * pembatalan, appointment) and "data" (the item as JSON); both are kept in the session, and the
 * notification opens MbiActivity, whose onResume sends the user to that item.
 */
class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val sessionPref = SessionPref.instance(this)
        // Only a message with a type entry overwrites the stored values; a type without data
        // stores sessionPref.KOSONG, so the earlier item's JSON is replaced too.
        data["type"]?.let {
            sessionPref.typeNotif(it)
            sessionPref.dataNotif(data["data"] ?: sessionPref.KOSONG)
        }

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only on API 26 and up, and re-creating an existing channel
        // keeps the importance the user set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.channelNotif), NotificationManager.IMPORTANCE_HIGH))
        }
        val intent = Intent(this, MbiActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; FLAG_IMMUTABLE is required from API 31.
        val pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(data["title"] ?: remoteMessage.notification?.title ?: getString(R.string.app_name))
            .setContentText(data["body"] ?: remoteMessage.notification?.body)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        // The id is the current time in milliseconds cut to Int, so each message normally gets its
        // own id and does not replace earlier ones.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    companion object {
        const val CHANNEL = "rsudsaragih"
    }
}
