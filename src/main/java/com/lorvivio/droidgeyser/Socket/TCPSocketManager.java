package com.lorvivio.droidgeyser.Socket;

import com.lorvivio.droidgeyser.Socket.callback.TcpCallback;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * One TCP connection to the heater's access point (ConstantUtils.SOFTAP_IP, ConstantUtils.PORT),
 * run on a background thread. Callbacks come on that thread: onSocketConnected once connected,
 * onDataReceive for each read with the bytes and the same as uppercase hex, onSocketDisconnected
 * when the heater closes the connection, onSocketConnectionError a second after a failed connect.
 * Ending the connection with endSocketConnection gives no callback. Start, send and end are safe
 * to repeat.
 */
public class TCPSocketManager {

    private final TcpCallback callback;
    private volatile Socket socket;

    public TCPSocketManager(TcpCallback callback) {
        this.callback = callback;
    }

    /** Connects in the background, unless already connected or connecting. */
    public synchronized void startSocketConnection() {
        if (socket != null) {
            return;
        }
        final Socket current = new Socket();
        socket = current;
        background(new Runnable() {
            @Override
            public void run() {
                connectAndRead(current);
            }
        });
    }

    /** Writes the frame given as hex text in the background; does nothing while not connected. */
    public void sendData(final String packetHex) {
        final Socket current = socket;
        if (current == null) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (current) {
                        current.getOutputStream().write(toBytes(packetHex));
                        current.getOutputStream().flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Closes the connection. */
    public synchronized void endSocketConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    private void connectAndRead(Socket current) {
        try {
            current.connect(new InetSocketAddress(ConstantUtils.SOFTAP_IP, Integer.parseInt(ConstantUtils.PORT)));
        } catch (IOException e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            if (release(current)) {
                callback.onSocketConnectionError();
            }
            return;
        }
        callback.onSocketConnected();
        try {
            InputStream in = current.getInputStream();
            byte[] buffer = new byte[250];
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] data = Arrays.copyOf(buffer, n);
                callback.onDataReceive(data, toHex(data));
            }
        } catch (IOException e) {
            // closed by endSocketConnection, or lost
        }
        if (release(current)) {
            callback.onSocketDisconnected();
        }
    }

    /** Closes and forgets a socket that endSocketConnection has not already ended; false if it had. */
    private synchronized boolean release(Socket current) {
        if (socket != current) {
            return false;
        }
        try {
            current.close();
        } catch (IOException ignored) {
        }
        socket = null;
        return true;
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "TCPSocketManager");
        thread.setDaemon(true);
        thread.start();
    }

    static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static byte[] toBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
