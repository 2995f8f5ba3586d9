// Stand-in for the Intercom support SDK (see Intercom.java): what its push client hands on.
package io.intercom.android.sdk;

public final class IntercomPushes {
  private static String pushToken;

  private IntercomPushes() {
  }

  public static String getPushToken() {
    return pushToken;
  }

  public static void setPushToken(String token) {
    pushToken = token;
  }

  public static void conversationReceived() {
    Intercom.client().conversationReceived();
  }
}
