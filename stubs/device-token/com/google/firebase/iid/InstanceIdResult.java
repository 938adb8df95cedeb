// Stand-in for the device-token service (Firebase Instance ID), which cannot be had here:
// the result of FirebaseInstanceId.getInstanceId(), holding this install's token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
