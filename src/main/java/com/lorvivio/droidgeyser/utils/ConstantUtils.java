/*
 * App-wide static store in which fixed packet type codes, area names and server settings sit
 * beside mutable fields that screens and services share directly: login state, device and area
 * lists, the selected area, schedule strings, and the device IP and port. Every field is static
 * and many are public and non-final, so any class can change them and later readers see the last
 * write. Two helpers live here: stringToHex turns a string's bytes into lowercase hex and also
 * stores the result in stringToHexDecimal, and wifiCheck looks for a known heater access point and
 * records which name matched in selectedSSID.
 */
package com.lorvivio.droidgeyser.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ConstantUtils {

    private static final String TAG = "ConstantUtils";
    public static final int ON_OFF_PACKET_TYPE = 1000;
    /**
     * Set by User_SharedPreference when a login is committed or a logout runs.
     */
    public static boolean isLoggedIn;
    public static final int GET_IP_PACKET = 3030;
    public static final String SERVER_URL = "https://geyser.example/";
    public static boolean onTimeStamp, offTimeStamp;
    public static String oldIP = "";
    public static String geyserOnPacket, geyserOffPacket;
    public static int REMAINING_DURATION_TIMER, GEYSER_IS_ON;
    /**
     * Both lists start empty and are single shared instances, so any code that mutates or replaces
     * them affects every reader.
     */
    public static ArrayList<Device> devices = new ArrayList<>(), devicesToDisplay = new ArrayList<>();
    public static ArrayList<Area>allArea=new ArrayList<>();
    public static final int WIFI_ROUTER_CONFIG_PACKET_TYPE = 1003;
    public static final int SCHEDULE_PACKET_TYPE = 1001;
    public static final int SERVER_PARAMS_PACKET_TYPE = 1004;
    public static final int RESET_PACKET_TYPE = 1005;
    public static final int TIME_GET_PACKETINCLOUD = 8000;
    public static final int TIME_POST_PACKETINCLOUD = 16000;
    public static final int SET_AP_PARAMETER_PACKET_TYPE = 1006;
    public static String ENCRYPTION = "03", AUTHENTICATION = "04";
    public static final String TOKEN = "token", DEVICE_ADDED = "device added";
    public static String stringToHexDecimal;
    public static final int GET_CURRENT_STATUS_PACKET_TYPE = 2000;
    public static final int GET_CURRENT_SCHEDULE_PACKET_TYPE = 8194;
    public static final int CURRENT_TIME_PACKET_TYPE = 1002;
    public static final int GET_SCHEDUE_PACKET_TYPE = 2001;

    public static final String ISADMIN = "is admin";
    public static final String ISMASTER = "is mater";

    public static String MAC_ID, PASS_PHARSE, PACKET_LENGTH;

    public static final String BEDROOM = "Bed Room";
    public static final String KITCHEN = "Kitchen";
    public static final String BATHROOM = "Bath Room";
    public static final String LIVINGROOM = "Living Room";
    public static final String LOBBY = "Lobby";
    public static final String PARKING = "Parking";
    public static final String TERRACE = "Terrace";
    public static final String BALCONY = "Balcony";
    public static List<Response> responseForGetSchedule = new ArrayList<Response>();
    public static int PACKET_HEADER_LENGTH = 12, PACKET_WIFI_WITHOUT_PASS = 35;
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    public static boolean isScheduleSet = false;
    public static final String DEFAULTAREA = "Default Area";
    public static int selectedAreaPosition = 0;
    public static final int DEFAULTAREAID = 1;
    /**
     * Starts at the default area's id of 1, paired with list position 0 in selectedAreaPosition.
     */
    public static int selectedAreaId = DEFAULTAREAID;
    public static String MACIDFORSERVICE = "" , MODEFORSERVICE = "";
    public static String OPERATION;
    public static String SEQUENCE_NUM;
    public static String SETTIME,SCHEDULE_DURATION;//SETTIME is --time set by user in String formate. SCHEDULE_DURATION is--duration in hours till setTime.
    public static String SCHEDULE_DAY;        //SCHEDULE_DAY is days which user choose by "checkbox" of every Day's in UI for schedule...
    public static Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"
                    + "(\\.[A-Za-z]{2,})$"
    );

    public static String SSID_NAME;
    /** The heater access point's address: system property droidgeyser.softap.ip, default 192.168.1.10. */
    public static final String SOFTAP_IP = System.getProperty("droidgeyser.softap.ip", "192.168.1.10");
    /**
     * Both values are mutable; SERVERIP starts at the access point address and can be pointed
     * elsewhere at run time.
     */
    public static String PORT = "8000", SERVERIP = SOFTAP_IP;
    public static final String DELIMETER = "7E", CLOUD = "Cloud";
    public static String SPLUNK_MINT_KEY="YOUR_SPLUNK_MINT_KEY";

    /**
     * Encodes with the platform default charset through getBytes(), so non-ASCII text yields
     * multi-byte sequences; "Hi" gives "4869".
     */
    public static String stringToHex(String s) throws UnsupportedEncodingException {
        if (s == null) {
            throw new NullPointerException();
        }

        stringToHexDecimal = asHex(s.getBytes());
        return asHex(s.getBytes());
    }

    public static String selectedSSID = "";

    /**
     * Each byte becomes two characters, high nibble first; masking before the shift avoids sign
     * extension, so byte 0xC3 maps to "c3" instead of producing a negative index.
     */
    private static String asHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    public static boolean wifiCheck(Context con) {
        WifiManager wm = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan, so getScanResults below may return the list from an
        // earlier scan.
        wm.startScan();
        // Wi-Fi disabled or disabling shows the toast and returns false here; every other state
        // goes on to the SSID checks.
        if (wm.getWifiState() == WifiManager.WIFI_STATE_DISABLING || wm.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            Toast.makeText(con, "Please Turn On the wifi Network", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            List<ScanResult> results = wm.getScanResults();
            WifiInfo wifiInfo = wm.getConnectionInfo();
            String ssid = "";
            // The connected network is checked first, with exact matching once the quotes the
            // platform puts around it are dropped. A hit sets selectedSSID and skips the scan list.
            if (wifiInfo != null) {
                if (!wifiInfo.getSSID().isEmpty())
                    ssid = wifiInfo.getSSID().replace("\"", "");

                if (ssid.equals("DROID_GEYSER") || ssid.equals("DROID_GEYSER")) {
                    selectedSSID = "DROID_GEYSER";
                    return true;
                } else if (ssid.equals("LorvivioAdoniaPlusGeyser") || ssid.equals("HavelsAdoniaPlusGeyser")) {
                    selectedSSID = "LorvivioAdoniaPlusGeyser";
                    return true;
                }
            }
            // Scan entries are trimmed and compared ignoring case, and the first matching entry in
            // list order decides selectedSSID; both names of the second pair are recorded as
            // "LorvivioAdoniaPlusGeyser". With no match, or a null list, the method returns false
            // without showing a toast.
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    String foundSSId = results.get(i).SSID;
                    if (foundSSId.trim().equalsIgnoreCase("DROID_GEYSER") || foundSSId.trim().equalsIgnoreCase("DROID_GEYSER")) {
                        selectedSSID = "DROID_GEYSER";
                        return true;
                    } else if (foundSSId.trim().equalsIgnoreCase("LorvivioAdoniaPlusGeyser") || foundSSId.trim().equalsIgnoreCase("HavelsAdoniaPlusGeyser")) {
                        selectedSSID = "LorvivioAdoniaPlusGeyser";
                        return true;
                    }
                }
            }
            return false;
        }

    }
}
