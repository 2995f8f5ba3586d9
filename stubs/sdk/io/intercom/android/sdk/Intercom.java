// Stand-in for the Intercom support SDK, which can't be had here: only the members the app calls.
// It keeps the user, the attributes, the launcher visibility and the unread count it is told about;
// an Intercom push counts as one unread conversation, and showing the messenger reads them all.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no messenger and sends nothing over the network, unlike the Intercom SDK; displayMessenger
 * sets the visible flag only for a registered user. Listeners are called on a copy of their list,
 * so one may unregister itself while being told.
 */
public class Intercom {
  public enum Visibility { VISIBLE, GONE }

  private static Intercom client;

  private final List<UnreadConversationCountListener> listeners = new ArrayList<>();
  private String userId;
  private boolean registered;
  private UserAttributes userAttributes;
  private Visibility launcherVisibility = Visibility.GONE;
  private int unreadConversationCount;
  private boolean messengerVisible;

  public static synchronized void initialize(Application application, String apiKey, String appId) {
    client = new Intercom();
  }

  public static synchronized Intercom client() {
    if (client == null) {
      throw new IllegalStateException("Intercom.initialize was not called");
    }
    return client;
  }

  public void registerIdentifiedUser(Registration registration) {
    userId = registration.getUserId();
    registered = true;
  }

  public void registerUnidentifiedUser() {
    userId = null;
    registered = true;
  }

  public void logout() {
    userId = null;
    registered = false;
    userAttributes = null;
    messengerVisible = false;
    setUnreadConversationCount(0);
  }

  public void updateUser(UserAttributes attributes) {
    userAttributes = attributes;
  }

  public void setLauncherVisibility(Visibility visibility) {
    launcherVisibility = visibility;
  }

  public void displayMessenger() {
    messengerVisible = registered;
    if (messengerVisible) {
      setUnreadConversationCount(0);
    }
  }

  public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
    listeners.remove(listener);
  }

  public int getUnreadConversationCount() {
    return unreadConversationCount;
  }

  public String getUserId() {
    return userId;
  }

  public UserAttributes getUserAttributes() {
    return userAttributes;
  }

  public Visibility getLauncherVisibility() {
    return launcherVisibility;
  }

  public boolean isMessengerVisible() {
    return messengerVisible;
  }

  void conversationReceived() {
    if (registered) {
      setUnreadConversationCount(unreadConversationCount + 1);
    }
  }

  private void setUnreadConversationCount(int count) {
    unreadConversationCount = count;
    for (UnreadConversationCountListener listener : new ArrayList<>(listeners)) {
      listener.onCountUpdate(count);
    }
  }
}
