package com.lorvivio.droidgeyser.Socket.callback;

/**
 * Socket callback
 */

public interface TcpCallback {
    /**
     * Hands over raw bytes and the same as uppercase hex; parsing is left to the implementer.
     */
    void onDataReceive(byte data[], String hex);

    void onSocketConnected();

    void onSocketDisconnected();

    void onSocketConnectionError();
}
