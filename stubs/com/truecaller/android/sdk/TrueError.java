// Stand-in for the Truecaller sign-in SDK (not served by any registry here): no Truecaller app is
// ever present, so the SDK is never usable and a profile request fails. Only what this app calls.
package com.truecaller.android.sdk;

public class TrueError {
    public static final int ERROR_TYPE_TRUECALLER_NOT_INSTALLED = 1;
    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
