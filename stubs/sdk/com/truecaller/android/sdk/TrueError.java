// Stand-in for the Truecaller SDK, which no registry here serves: only what LoginActivity calls.
package com.truecaller.android.sdk;

/** Why a profile could not be shared. */
public class TrueError {
    /** The Truecaller app is not on this device. */
    public static final int ERROR_TYPE_NOT_USABLE = 1;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
