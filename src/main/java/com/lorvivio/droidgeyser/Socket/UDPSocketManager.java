package com.lorvivio.droidgeyser.Socket;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lorvivio.droidgeyser.Socket.callback.UdpCallback;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * UDP discovery: sends a probe frame to the broadcast address of the Wi-Fi network of the given
 * WifiManager (DhcpInfo ipAddress | ~netmask) on ConstantUtils.PORT, and hands every datagram
 * that comes back to the callback on a background thread, as bytes and as uppercase hex. Start,
 * send and end are safe to repeat.
 */
public class UDPSocketManager {

    private final UdpCallback callback;
    private final WifiManager wifiManager;
    private volatile DatagramSocket socket;
    private volatile String packetHex;

    public UDPSocketManager(UdpCallback callback, WifiManager wifiManager) {
        this.callback = callback;
        this.wifiManager = wifiManager;
    }

    /** Opens the socket and its listener unless already open, then sends the probe. The context is not needed. */
    public synchronized void startUDPSocketConnection(String packetHex, Context context) {
        this.packetHex = packetHex;
        if (socket == null) {
            try {
                final DatagramSocket current = new DatagramSocket();
                current.setBroadcast(true);
                socket = current;
                background(new Runnable() {
                    @Override
                    public void run() {
                        listen(current);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        sendData();
    }

    /** Sends the probe again in the background; does nothing once ended. */
    public void sendData() {
        final DatagramSocket current = socket;
        final String packet = packetHex;
        if (current == null || packet == null) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = TCPSocketManager.toBytes(packet);
                    current.send(new DatagramPacket(data, data.length, broadcastAddress(),
                            Integer.parseInt(ConstantUtils.PORT)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Closes the socket, which ends the listener. */
    public synchronized void endUDPSocketConnection() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void listen(DatagramSocket current) {
        byte[] buffer = new byte[512];
        while (!current.isClosed()) {
            try {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                current.receive(reply);
                byte[] data = Arrays.copyOf(buffer, reply.getLength());
                callback.onDataReceive(data, TCPSocketManager.toHex(data));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** DhcpInfo holds addresses as little-endian ints: the lowest byte is the first octet. */
    private InetAddress broadcastAddress() throws IOException {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int broadcast = dhcp.ipAddress | ~dhcp.netmask;
        byte[] octets = new byte[4];
        for (int k = 0; k < 4; k++) {
            octets[k] = (byte) (broadcast >> (k * 8));
        }
        return InetAddress.getByAddress(octets);
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "UDPSocketManager");
        thread.setDaemon(true);
        thread.start();
    }
}
