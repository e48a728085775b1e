// Stand-in for the water heater hardware (written for this project, not the maker's firmware).
package heater;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The heater's network side on 127.0.0.1: a TCP server answering 7E frames on kept-open
 * connections, and a UDP socket answering "3030" discovery probes. Frames arrive as raw bytes;
 * Heaters.handle answers them. Threads are daemons.
 */
public class DeviceServer {

    private final ServerSocket server;
    private final DatagramSocket udp;
    private final List<Socket> clients = new ArrayList<>();

    private DeviceServer(ServerSocket server, DatagramSocket udp) {
        this.server = server;
        this.udp = udp;
    }

    public static DeviceServer start(int tcpPort, int udpPort) {
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(loopback, tcpPort));
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
            final DeviceServer device = new DeviceServer(server, udp);
            daemon(new Runnable() {
                @Override
                public void run() {
                    device.accept();
                }
            });
            daemon(new Runnable() {
                @Override
                public void run() {
                    device.answerProbes();
                }
            });
            return device;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Closes the listening sockets and every open connection. */
    public void stop() {
        close(server);
        udp.close();
        synchronized (clients) {
            for (Socket client : clients) {
                close(client);
            }
            clients.clear();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers each frame of each read, one reply write per frame. A 7E frame is 3 + LEN bytes; an
     * 8F keep-alive's length byte counts the whole frame. A frame cut short by the end of the read
     * is taken as it is.
     */
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                int i = 0;
                while (i < n) {
                    int size = n - i;
                    if ((buffer[i] & 0xFF) == 0x7E && n - i >= 3) {
                        size = 3 + ((buffer[i + 1] & 0xFF) << 8 | (buffer[i + 2] & 0xFF));
                    } else if ((buffer[i] & 0xFF) == 0x8F && n - i >= 2) {
                        size = Math.max(buffer[i + 1] & 0xFF, 1);
                    }
                    size = Math.min(size, n - i);
                    String reply = Heaters.handle(hex(buffer, i, size));
                    if (reply != null) {
                        out.write(bytes(reply));
                        out.flush();
                    }
                    i += size;
                }
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            close(client);
            synchronized (clients) {
                clients.remove(client);
            }
        }
    }

    private void answerProbes() {
        byte[] buffer = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                udp.receive(probe);
                String reply = Heaters.handle(hex(buffer, 0, probe.getLength()));
                if (reply != null) {
                    byte[] data = bytes(reply);
                    udp.send(new DatagramPacket(data, data.length, probe.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "heater-device");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static String hex(byte[] data, int offset, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            hex.append(String.format("%02X", data[i]));
        }
        return hex.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
