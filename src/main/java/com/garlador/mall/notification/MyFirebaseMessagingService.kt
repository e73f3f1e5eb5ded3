/*
 * Receives Firebase Cloud Messaging pushes and routes them either to Freshchat or to a local
 * system notification. Freshchat pushes are handed to the SDK and followed by a "ToActivityChat"
 * broadcast. Other pushes that carry a notification payload are read from their data map: some are
 * stored in the DBHelper feed, and a notification is posted that opens SplashScreen with the id
 * and type, followed by a "ToActivity" broadcast. handleIntent rebuilds a RemoteMessage from raw
 * receive intents and calls onMessageReceived itself. sendNotification must set badge and
 * notificationManager before setupNotificationChannels reads them.
 */
package com.garlador.mall.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garlador.mall.R
import com.garlador.mall.activities.SplashScreen
import com.garlador.mall.db.DBHelper
import com.garlador.mall.utils.INTENT_DATA

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Must be assigned before setupNotificationChannels runs, since reading an unset lateinit
     * throws.
     */
    private lateinit var notificationManager: NotificationManager
    /**
     * Kept across messages, so a push without a "badge" key reuses the last value, starting from
     * 0.
     */
    private var badge = 0
    lateinit var context: Context
    /**
     * Created per non-Freshchat message in onMessageReceived; sendNotification needs it set first.
     */
    lateinit var dbHelper: DBHelper
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Checked first so chat pushes never reach the local feed or notification.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(this, remoteMessage)
            sendBroadcastFreshChat()
        } else if (remoteMessage.notification != null) {
            dbHelper = DBHelper(this)
            Log.e("Message", "onMessageReceived")
            val data = remoteMessage.data
            Log.d("OLDDebugData", "" + remoteMessage.data.toString())
            Log.e("NotificationObjectData", JSONObject(data).toString())
            Log.e("CheckData", "Data")
            // Values come from the data map, and a missing key becomes the string "null" through
            // toString.
            sendNotification(
                remoteMessage.data["title"].toString(),
                remoteMessage.data["message"].toString(),
                remoteMessage
            )
        }
    }

    private fun sendNotification(title: String, message: String, remoteMessage: RemoteMessage) {
        try {
            val id = remoteMessage.data["id"].toString()
            val notificationType = remoteMessage.data["notification_type"].toString()
            if (remoteMessage.data["badge"] != null) {
                // A non-numeric value such as "abc" throws here, and the catch skips both storing
                // and posting.
                badge = remoteMessage.data["badge"].toString().toInt()
            }
            // Types "1" and "2" are not stored. Any other type, such as "3" or a missing one read
            // as "null", is inserted with "0" as the last argument.
            if (!TextUtils.equals(notificationType, "1") && !TextUtils.equals(notificationType, "2")) {
                dbHelper.insertNotificationFeed(
                    title,
                    message,
                    notificationType,
                    id,
                    "0"
                )
            }
            Log.e("totalCount", badge.toString())
            // Stored in the field because setupNotificationChannels reads it.
            notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id)
            // Channels exist only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupNotificationChannels(NOTIFICATION_CHANNEL_ID)
            }
            val intent = Intent(this, SplashScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            val map: MutableMap<String, String> = HashMap()
            map["DETAIL_ID"] = id
            map["CHECK_FROM"] = "Notification"
            map["NOTIFICATION_TYPE"] = notificationType
            // Copied into a HashMap so the extra is passed as a Serializable.
            intent.putExtra(INTENT_DATA, HashMap(map))
            val contentIntent = PendingIntent
                .getActivity(this, System.currentTimeMillis().toInt(), intent, 0)
            val bitmap =
                BitmapFactory.decodeResource(resources, R.drawable.ic_app_logo)
            val alarmSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val mBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(alarmSound).setNumber(badge)
            val bigTextStyle =
                NotificationCompat.BigTextStyle()
            bigTextStyle.setBigContentTitle(title)
            bigTextStyle.bigText(message)
            mBuilder.setStyle(bigTextStyle)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id 123 makes each new post replace the previous one instead of stacking.
            notificationManager.notify(123, mBuilder.build())
            sendBroadcast()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupNotificationChannels(NOTIFICATION_CHANNEL_ID: String) {
        // Literal strings, not resources, become the visible channel name and description.
        val adminChannelName: CharSequence =
            "notifications_admin_channel_name"
        val adminChannelDescription =
            "notifications_admin_channel_description"
        val adminChannel: NotificationChannel
        // If this id already exists, Android updates only name and description, so the badge
        // choice below applies when the channel is first created.
        adminChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            adminChannelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // For example, badge 5 shows a launcher badge, while badge 0 hides it.
        if (badge != 0) {
            adminChannel.setShowBadge(true)
        } else {
            adminChannel.setShowBadge(false)
        }
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(true)
        notificationManager?.createNotificationChannel(adminChannel)
    }

    override fun handleIntent(intent: Intent) {
        Log.e("OLDDebugData", "handleIntent")
        try {
            // Only a message intent with extras is rebuilt here; any other intent goes to
            // super.handleIntent.
            if (intent.action == "com.google.android.c2dm.intent.RECEIVE" && intent.extras != null) {
                val builder =
                    RemoteMessage.Builder("MyFirebaseMessagingService")
                for (key in intent.extras!!.keySet()) {
                    // Every extra is stringified, so a null value becomes "null".
                    builder.addData(key, intent.extras!!.get(key).toString())
                }
                val dataMessage = builder.build()
                // For these intents super.handleIntent is never called.
                onMessageReceived(dataMessage)
            } else {
                super.handleIntent(intent)
            }
        } catch (e: Exception) {
            // Any exception while rebuilding falls back to the default handling.
            super.handleIntent(intent)
        }
    }

    override fun onNewToken(token: String) {
        // The refreshed token is registered only with Freshchat.
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(refreshedToken: String) {
        val freshchat = Freshchat.getInstance(this)
        freshchat.setPushRegistrationToken(refreshedToken)
    }

    private fun sendBroadcast() {
        val intent = Intent()
        // Sent with only an action, so any receiver registered for "ToActivity" gets it.
        intent.action = "ToActivity"
        sendBroadcast(intent)
    }

    private fun sendBroadcastFreshChat() {
        val intent = Intent()
        // Receivers registered for "ToActivityChat" get this after each Freshchat push.
        intent.action = "ToActivityChat"
        sendBroadcast(intent)
    }
}
