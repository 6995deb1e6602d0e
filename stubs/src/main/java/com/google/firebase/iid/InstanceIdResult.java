// Stand-in for Firebase instance id (needs Google's servers): the result of an instance id request.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
