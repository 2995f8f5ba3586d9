// Stand-in for the Smartlook session-recording SDK, which isn't served: only the members the app
// calls. It records nothing; it keeps the key, the user properties and the views it is given.
package com.smartlook.sdk.smartlook;

import android.view.View;

import com.smartlook.sdk.smartlook.core.session.model.UserProperties;

import java.util.ArrayList;
import java.util.List;

public final class Smartlook {
  private static String apiKey;
  private static UserProperties userProperties = new UserProperties();
  private static final List<View> whitelistedViews = new ArrayList<>();

  private Smartlook() {
  }

  public static void setupAndStartRecording(String key) {
    apiKey = key;
  }

  public static void setUserProperties(UserProperties properties) {
    userProperties = properties;
  }

  public static UserProperties getUserProperties() {
    return userProperties;
  }

  public static void registerWhitelistedView(View view) {
    whitelistedViews.add(view);
  }
}
