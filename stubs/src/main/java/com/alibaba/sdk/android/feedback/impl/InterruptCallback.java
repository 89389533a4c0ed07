/*
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which no registry here
 * serves: only the members the app calls. See FeedbackAPI.
 */
package com.alibaba.sdk.android.feedback.impl;

/** Resumes or cancels a permission request that an interrupt held back. */
public interface InterruptCallback {
    void goOnRequest();

    void stopRequest();
}
