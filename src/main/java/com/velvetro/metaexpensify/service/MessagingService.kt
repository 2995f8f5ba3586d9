package com.velvetro.metaexpensify.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velvetro.metaexpensify.util.LogUtils

import io.intercom.android.sdk.push.IntercomPushClient

class MessagingService : FirebaseMessagingService() {

    private val logTag = this::class.java.simpleName
    /**
     * Each service instance creates its own push client.
     */
    private val intercomPushClient: IntercomPushClient = IntercomPushClient()

    /**
     * Forwards every refreshed FCM token, so pushes keep reaching this device.
     */
    override fun onNewToken(token: String) {
        LogUtils.logInfo(logTag, "onNewToken")
        // Let the Intercom SDK know about the new FCM token
        intercomPushClient.sendTokenToIntercom(application, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // If a push received is a push from Intercom, let the Intercom SDK handle it
        val data = remoteMessage.data
        LogUtils.logInfo(logTag, "onMessageReceived $data")
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(application, data)
            // Returning here keeps an Intercom push from also being handled by the default path.
            return
        }
        super.onMessageReceived(remoteMessage)
    }
}
