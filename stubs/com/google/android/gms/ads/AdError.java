// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: only the members that AppFileExplorer calls. No ad network is reached.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }
}
