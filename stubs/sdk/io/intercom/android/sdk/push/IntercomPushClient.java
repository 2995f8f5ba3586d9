// Stand-in for the Intercom support SDK's push client (see io/intercom/android/sdk/Intercom.java).
// A push is Intercom's when its data says "receiver": "intercom"; handling one adds an unread
// conversation. The push token is kept for the messenger.
package io.intercom.android.sdk.push;

import android.app.Application;

import io.intercom.android.sdk.IntercomPushes;

import java.util.Map;

public class IntercomPushClient {
  public void sendTokenToIntercom(Application application, String token) {
    IntercomPushes.setPushToken(token);
  }

  public boolean isIntercomPush(Map<String, String> data) {
    return "intercom".equals(data.get("receiver"));
  }

  public void handlePush(Application application, Map<String, String> data) {
    if (isIntercomPush(data)) {
      IntercomPushes.conversationReceived();
    }
  }
}
