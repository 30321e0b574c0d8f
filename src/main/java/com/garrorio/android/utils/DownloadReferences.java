/*
 * Pairs a long download reference with a completion flag that starts false.
 */
package com.garrorio.android.utils;

class DownloadReferences {
    long iReference;
    boolean bCompleted;

    DownloadReferences(long iReference) {
        this.iReference = iReference;
        this.bCompleted = false;
    }
}
