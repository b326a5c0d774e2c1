// Stand-in for the Truecaller sign-in SDK (not served by any registry here): no Truecaller app is
// ever present, so the SDK is never usable and a profile request fails. Only what this app calls.
package com.truecaller.android.sdk;

public interface ITrueCallback {
    void onSuccessProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);

    void onVerificationRequired(TrueError trueError);
}
