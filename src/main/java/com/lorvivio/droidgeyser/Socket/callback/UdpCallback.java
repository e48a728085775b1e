package com.lorvivio.droidgeyser.Socket.callback;

/**
 * Socket callback
 */

public interface UdpCallback {
    /**
     * Same contract as the TCP callback: raw bytes plus the same as uppercase hex.
     */
    void onDataReceive(byte[] data, String hex);
}
