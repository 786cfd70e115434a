/*
 * Receives the server timestamp, or -1 when the request fails.
 */
package com.torlavio.noiseapp.libraries;

public interface RecordingVerifierListener {
    void didReceiveServerTimestamp(long timestamp);
}
