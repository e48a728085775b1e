package com.lorvivio.droidgeyser.Socket.callback;

/**
 * Socket callback
 */

public interface TcpCallback {
    /**
     * Hands over raw bytes with the sender's address; parsing is left to the implementer.
     */
    void onDataReceive(byte data[], String ipAddress);

    void onSocketConnected();

    void onSocketDisconnected();

    void onSocketConnectionError();
}
