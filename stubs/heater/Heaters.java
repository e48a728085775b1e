// Stand-in for the water heater hardware (written for this project, not the maker's firmware).
package heater;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The simulated heaters, one per MAC, and the device protocol they answer. A frame is 7E, LEN
 * (2 bytes counting the bytes after this 3-byte header), MAC (6), SEQ (4), TYPE (2), then op in a
 * request or status in a reply (00 ok, 01 failed), then payload. handle is the one place frames
 * are answered, for the TCP and UDP server and for the cloud's /geyser/packet alike.
 */
public class Heaters {

    /** Address the heater reports in its 3030 discovery reply: the stand-in runs on loopback. */
    static final String OWN_ADDRESS = "7F000001";

    private static final String EMPTY_SLOT = "00000000000000";
    private static final Map<String, Heater> HEATERS = new HashMap<>();

    /** One heater's state. A test may set the fields directly. */
    public static class Heater {
        public boolean on;
        /** Minutes of the timer set by the last on command, 0 for none. */
        public int timer;
        /** Wall-clock millis when the timer was set. */
        public long timerStart;
        public int setTemperature = 65;
        public int currentTemperature = 25;
        /** 0 for none, else the code the app shows (0xE2 to 0xE5). */
        public int errorCode;
        /** 32 slots of 7-byte records as 14 hex digits: day mask (00 = empty), HHMM in ASCII, duration, temperature. */
        public String[] schedules = new String[32];
        /** The heater's clock minus the wall clock, in millis. */
        public long clockOffset;
        public String ssid = "", password = "";
        /** Out of the cloud's reach: the cloud refuses packets for it (the local network still reaches it). */
        public boolean offline;

        public Heater() {
            for (int i = 0; i < schedules.length; i++) {
                schedules[i] = EMPTY_SLOT;
            }
        }

        /** Minutes left on a running timer, rounded up; a timer that has run out turns the heater off. */
        public int remainingMinutes() {
            if (!on || timer == 0) {
                return 0;
            }
            long left = timer * 60000L - (System.currentTimeMillis() - timerStart);
            if (left <= 0) {
                on = false;
                return 0;
            }
            return (int) ((left + 59999) / 60000);
        }
    }

    /** The heater with this MAC (12 hex digits, any case), made with default state on first use. */
    public static synchronized Heater get(String mac) {
        String key = mac.toUpperCase();
        Heater heater = HEATERS.get(key);
        if (heater == null) {
            heater = new Heater();
            HEATERS.put(key, heater);
        }
        return heater;
    }

    /** Forgets every heater. */
    public static synchronized void reset() {
        HEATERS.clear();
    }

    /**
     * Answers one request frame given as hex text (any case) with the reply frame as uppercase hex
     * text, or null when no reply is due (the "8F" keep-alive or anything not a 7E frame).
     */
    public static synchronized String handle(String requestHex) {
        String request = requestHex.toUpperCase();
        if (!request.startsWith("7E") || request.length() < 30) {
            return null;
        }
        String mac = request.substring(6, 18);
        String seq = request.substring(18, 26);
        String type = request.substring(26, 30);
        String op = request.length() >= 32 ? request.substring(30, 32) : "";
        String data = request.length() > 32 ? request.substring(32) : "";
        Heater heater = get(mac);
        try {
            switch (type) {
                case "3030":
                    // Discovery: no status byte, just the heater's IPv4 address.
                    return frame(mac + seq + type + OWN_ADDRESS);
                case "2000":
                    return reply(mac, seq, type, true, status(heater));
                case "2001":
                    StringBuilder records = new StringBuilder();
                    for (String slot : heater.schedules) {
                        records.append(slot);
                    }
                    return reply(mac, seq, type, true, records.toString());
                case "1000":
                    return reply(mac, seq, type, onOff(heater, op, data), "");
                case "1001":
                    return reply(mac, seq, type, schedule(heater, op, data), "");
                case "1002":
                    if (op.equals("01")) {
                        return reply(mac, seq, type, true, ascii(clock(heater)));
                    }
                    heater.clockOffset = parseClock(text(data.substring(0, 28))) - System.currentTimeMillis();
                    return reply(mac, seq, type, true, "");
                case "1003":
                    // SSID 32 bytes, authentication, encryption, passphrase 64 bytes, zero padded.
                    heater.ssid = text(data.substring(0, 64));
                    heater.password = text(data.substring(68, Math.min(data.length(), 196)));
                    return reply(mac, seq, type, true, "");
                case "1005":
                    HEATERS.put(mac, new Heater());
                    return reply(mac, seq, type, true, "");
                case "1006":
                    // Access-point parameters: accepted, nothing this stand-in keeps.
                    return reply(mac, seq, type, true, "");
                default:
                    return reply(mac, seq, type, false, "");
            }
        } catch (RuntimeException | ParseException e) {
            return reply(mac, seq, type, false, "");
        }
    }

    /**
     * Set-timer, set temperature, remaining minutes, current temperature, error code, one byte
     * each. Off reads as set-timer above 0 with 0 remaining. While on, the current temperature
     * moves one degree toward the set temperature after each report.
     */
    private static String status(Heater heater) {
        int remaining = heater.remainingMinutes();
        int setTimer = heater.on ? heater.timer : Math.max(heater.timer, 1);
        String payload = hexByte(setTimer) + hexByte(heater.setTemperature) + hexByte(remaining)
                + hexByte(heater.currentTemperature) + hexByte(heater.errorCode);
        if (heater.on) {
            heater.currentTemperature += Integer.signum(heater.setTemperature - heater.currentTemperature);
        }
        return payload;
    }

    /** Op 01 on, 00 off; data is the timer minutes then the temperature (last byte). */
    private static boolean onOff(Heater heater, String op, String data) {
        if (op.equals("01")) {
            heater.on = true;
            heater.timer = Integer.parseInt(data.substring(0, data.length() - 2), 16);
            heater.timerStart = System.currentTimeMillis();
            heater.setTemperature = Integer.parseInt(data.substring(data.length() - 2), 16);
            return true;
        } else if (op.equals("00")) {
            heater.on = false;
            heater.timer = 0;
            return true;
        }
        return false;
    }

    /**
     * Op 01 adds: day mask, slot id (1..32), HHMM in ASCII, duration, temperature. Op 00 clears:
     * day mask, slot id.
     */
    private static boolean schedule(Heater heater, String op, String data) {
        int id = Integer.parseInt(data.substring(2, 4), 16);
        if (id < 1 || id > 32) {
            return false;
        }
        if (op.equals("01")) {
            int duration = Integer.parseInt(data.substring(12, data.length() - 2), 16);
            heater.schedules[id - 1] = data.substring(0, 2) + data.substring(4, 12) + hexByte(duration)
                    + data.substring(data.length() - 2);
            return true;
        } else if (op.equals("00")) {
            heater.schedules[id - 1] = EMPTY_SLOT;
            return true;
        }
        return false;
    }

    private static String clock(Heater heater) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + heater.clockOffset));
    }

    private static long parseClock(String clock) throws ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(clock).getTime();
    }

    private static String reply(String mac, String seq, String type, boolean ok, String payload) {
        return frame(mac + seq + type + (ok ? "00" : "01") + payload);
    }

    private static String frame(String body) {
        return "7E" + String.format("%04X", body.length() / 2) + body;
    }

    private static String hexByte(int value) {
        return String.format("%02X", value & 0xFF);
    }

    private static String ascii(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(hexByte(b));
        }
        return hex.toString();
    }

    /** Hex text to characters, stopping at the first zero byte of the padding. */
    static String text(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (b == 0) {
                break;
            }
            text.append((char) b);
        }
        return text.toString();
    }
}
