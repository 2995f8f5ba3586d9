// Stand-in for the Intercom support SDK (see Intercom.java).
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
  void onCountUpdate(int count);
}
