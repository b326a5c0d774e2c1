// Stand-in for the Truecaller sign-in SDK (not served by any registry here): no Truecaller app is
// ever present, so the SDK is never usable and a profile request fails. Only what this app calls.
package com.truecaller.android.sdk;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

public class TruecallerSDK {
    private static TruecallerSDK instance;
    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) throw new IllegalStateException("TruecallerSDK.init was not called");
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    public boolean isUsable() {
        return false;
    }

    public void getUserProfile(FragmentActivity activity) {
        // The failure arrives at once inside this call; the real SDK answers only after its
        // consent screen returns.
        scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
    }

    public boolean onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
