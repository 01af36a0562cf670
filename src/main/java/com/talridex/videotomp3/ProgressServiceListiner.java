/*
 * Callbacks for conversion progress, finished file numbers and service restarts.
 */
package com.talridex.videotomp3;

public interface ProgressServiceListiner {
    void sendProgress(int progress);
    void finishedConversion(int fileNumber);
    void serviceStartedagain(boolean started);
}
