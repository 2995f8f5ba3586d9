// Stand-in for Firebase's instance ID (see FirebaseInstanceId.java).
package com.google.firebase.iid;

public interface InstanceIdResult {
  String getId();

  String getToken();
}
