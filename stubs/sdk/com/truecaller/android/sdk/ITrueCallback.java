// Stand-in for the Truecaller SDK, which no registry here serves: only what LoginActivity calls.
package com.truecaller.android.sdk;

/** Receives the outcome of a profile request. */
public interface ITrueCallback {
    void onSuccessProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);

    void onVerificationRequired(TrueError trueError);
}
