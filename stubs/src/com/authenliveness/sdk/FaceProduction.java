package com.authenliveness.sdk;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the AuthenLiveness face SDK, which drives the phone's camera for the liveness check
 * (a device SDK). There is no vendor licence here: the licence check always refuses, so no check runs.
 */
public class FaceProduction {
    public static final int SUCCESS = 0;
    public static final int LICENSE_REFUSED = -1;

    /** flag: 110 passed, 100-109 failed; face: the face as JPEG, or null. */
    public interface LivenessCallback {
        void onResult(int flag, byte[] face);
    }

    public FaceProduction(Context context) {
    }

    /** Loads and checks the licence file at licPath. Always refuses here. */
    public int init(String licPath) {
        return LICENSE_REFUSED;
    }

    /** Activates a licence for the account and writes it to licPath. Always refuses here. */
    public int activate(String userName, String password, String licPath) {
        return LICENSE_REFUSED;
    }

    /** Runs the check with the camera after a successful init; never reached here. */
    public void startLiveness(List<Integer> orders, int degree, int timeOut, int retry, int jump,
                              LivenessCallback callback) {
    }
}
