/*
 * Holds app-wide constants and mutable static settings, plus stateless helpers for preferences,
 * display units, power, network identity and simple tag parsing. read_conf loads debug mode, main
 * page and the server name, IP, port and MAC from the private preferences file named SETTING_PREF
 * into the static g_ fields. save_conf writes the same six keys back, so code that changes those
 * fields must call save_conf to keep them across restarts. Other statics, such as the connected
 * address, id, password and trace log, live only in memory. The network helpers enumerate
 * interfaces or query system services on each call and cache nothing.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class Common {
    private static String TAG = "Common";

    /**
     * Page codes are compared by equality, not as bit flags: 0x05 and 0x06 share bits with the
     * others (0x05 = 0x01|0x04). Masking a page against MAIN_PAGE_SCHEDULE would therefore match
     * both select pages too.
     */
    public static final int MAIN_PAGE_NODE = 0x01;
    public static final int MAIN_PAGE_GROUP = 0x02;
    public static final int MAIN_PAGE_SCHEDULE = 0x04;
    public static final int MAIN_PAGE_SELECT_NODE = 0x05;
    public static final int MAIN_PAGE_SELECT_GROUP = 0x06;


    /**
     * EVENT_TYPE_NA (-1) sits outside the range 1..5 used by the other event types.
     */
    public static final int EVENT_TYPE_NA = -1;
    public static final int EVENT_TYPE_ALL_ON = 1;
    public static final int EVENT_TYPE_ALL_OFF = 2;
    public static final int EVENT_TYPE_DIM = 3;
    public static final int EVENT_TYPE_SENSOR_ON = 4;
    public static final int EVENT_TYPE_SENSOR_OFF = 5;

    public static final int MESSAGE_1 = 1;

    public static final int UDP_SEARCH_FOUND = 10;

    public static final int TCP_SEND_FAILED = 11;
    public static final int TCP_CONNECTED = 12;
    public static final int TCP_RECEIVED = 13;
    public static final int TCP_DISCONNECTED = 14;
    public static final int TCP_CONNECT_TIMEOUT = 15;

    public static final int MSG_TURN_ON_GROUP = 21;
    public static final int MSG_TURN_OFF_GROUP = 22;
    public static final int MSG_TURN_ON_GROUP_OK = 23;
    public static final int MSG_TURN_OFF_GROUP_OK = 24;
    public static final int MSG_RUN_SCHEDULE = 25;

    public static final int MSG_ADD_GROUP = 30;
    public static final int MSG_MODIFY_GROUP = 31;
    public static final int MSG_DELETE_GROUP = 32;

    public static final int MSG_ADD_SCHEDULE = 40;
    public static final int MSG_MODIFY_SCHEDULE = 41;
    public static final int MSG_DELETE_SCHEDULE = 42;
    public static final int MSG_MODIFY_SCHEDULE_GROUP_EVENT_TYPE = 43;

    /**
     * These values repeat numbers used above (MESSAGE_SHOW_CLASS_SELECT_NODE and MESSAGE_1 are
     * both 1). A receiver can only tell them apart by knowing which set the sender uses.
     */
    public static final int MESSAGE_SHOW_CLASS_SELECT_NODE = 1;
    public static final int MESSAGE_SELECT_NODE_DONE = 2;
    public static final int MESSAGE_SHOW_CLASS_SELECT_GROUP = 6;
    public static final int MESSAGE_SELECT_GROUP_DONE = 7;

    /**
     * Day-of-week bits run from Saturday at bit 0 to Sunday at bit 6, so days combine with OR and
     * are tested with AND. For example, DOW_WEEKDAY is 0x20|0x10|0x08|0x04|0x02 = 0x3E and
     * DOW_WEEKEND is 0x01|0x40 = 0x41.
     */
    public static final int DOW_SAT = 0x01;
    public static final int DOW_FRI = 0x02;
    public static final int DOW_THU = 0x04;
    public static final int DOW_WED = 0x08;
    public static final int DOW_TUE = 0x10;
    public static final int DOW_MON = 0x20;
    public static final int DOW_WEEKDAY = (DOW_MON | DOW_TUE | DOW_WED | DOW_THU | DOW_FRI);
    public static final int DOW_SUN = 0x40;
    public static final int DOW_WEEKEND = (DOW_SAT | DOW_SUN);

    public static String SETTING_PREF = "net.jaldanix.wirelesslightingcontrol";

    public static int g_nMainPage = MAIN_PAGE_NODE; // 1: show node, 2: show group, 4: show schedule

    public static boolean g_bDebugMode = false;

    public static String g_strTraceLog = "(Not implemented yet)";

    public static String g_strLocaleEdition = "W";

    public static final int PORT_DISCOVERY = 8010;
    public static final int PORT_LOCAL_USER = 8021;
    public static final int PORT_LOCAL_ADMIN = 8022;
    static int GPS_RECEIVER_UDP_PORT = 9539;


    public static String COMPANY_NAME = "ExampleVendor";

    /**
     * These start empty, and read_conf falls back to empty strings when a key is missing from
     * preferences.
     */
    public static String g_strServer_Name = "";
    public static String g_strServer_IP = "";
    public static String g_strServer_Port = "";
    public static String g_strServer_Mac = "";
    /**
     * Id and password are not among the keys read_conf or save_conf handle, so they keep these
     * initial values unless other code assigns them.
     */
    public static String g_strServer_Id = "admin";
    public static String g_strServer_Password = "12345";
    /**
     * The limited broadcast address reaches every host on the local link.
     */
    public static String g_strBroadcast_IP = "255.255.255.255";

    /**
     * Kept apart from g_strServer_IP and g_strServer_Port and not written by save_conf, so these
     * last only for the running process.
     */
    public static String g_strServer_IP_connected = "";
    public static String g_strServer_Port_connected = "";

    public static String DB_NAME = "WLC.db";

    public static String PREF_HAS_BATTERY_PLUGGED_INFO = "PREF_HAS_BATTERY_PLUGGED_INFO";
    /**
     * save_hbpi writes the preference under PREF_HAS_BATTERY_PLUGGED_INFO but does not assign this
     * field, and read_conf does not load it.
     */
    public static boolean g_bHas_Battery_Plugged_Info = false;

    /**
     * Missing keys fall back to debug off, the node page and empty server strings, so a first
     * launch yields those defaults.
     */
    public static void read_conf(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);

        g_bDebugMode = pref.getBoolean("DebugMode", false);
        g_nMainPage = pref.getInt("g_nMainPage", MAIN_PAGE_NODE);

        g_strServer_Name = pref.getString("g_strServer_Name", "");
        g_strServer_IP = pref.getString("g_strServer_IP", "");
        g_strServer_Port = pref.getString("g_strServer_Port", "");
        g_strServer_Mac = pref.getString("g_strServer_Mac", "");
    }

    public static void save_conf(Context context) {
        Log.v(TAG, "save_conf()");

        SharedPreferences pref = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        // All six keys go in one edit, matching the keys read_conf reads, and commit() writes them
        // synchronously on the calling thread.
        pref.edit()
                .putBoolean("DebugMode", g_bDebugMode)
                .putInt("g_nMainPage", g_nMainPage)
                .putString("g_strServer_Name", g_strServer_Name)
                .putString("g_strServer_IP", g_strServer_IP)
                .putString("g_strServer_Port", g_strServer_Port)
                .putString("g_strServer_Mac", g_strServer_Mac)
                .commit();
    }

    public static void save_hbpi(Context context, boolean bHasBatteryPlugInfo) {
        SharedPreferences pref = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREF_HAS_BATTERY_PLUGGED_INFO, bHasBatteryPlugInfo).commit();
    }

    public static int convert_dp_to_pixel(Context context, int nDp) {
        // applyDimension multiplies by the display density and the cast truncates. At density
        // 2.625, 10 dp gives 26.25, returned as 26.
        int nPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDp, context.getResources().getDisplayMetrics());
        Log.i(TAG, "convert_dp_to_pixel(), dp=" + nDp + ", px=" + nPixel);
        return nPixel;
    }

    public static boolean isPowerConnected(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last intent without subscribing.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 stands for a missing extra. Only AC or USB counts as connected, so any other plug
        // value, or -1, yields false.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB;

        return isCharging;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, so with several
     * active interfaces the result depends on that order. No match, or a SocketException, yields
     * 0.0.0.0.
     */
    public static String getLocalIpV4Address() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                List<InetAddress> addrs = Collections.list(nif.getInetAddresses());
                for (InetAddress addr : addrs) {
                    String ip = addr.getHostAddress();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            Log.d(TAG, "Setting:getLocalIpV4Address, error=" + e.toString());
        }
        return "0.0.0.0";
    }

    /**
     * Returns local mac address
     *
     * @return mac address
     */
    public static String getLocalMac() {
        // Returned unchanged when no interface with a hardware address has a non-loopback IPv4
        // address, or on SocketException.
        String out_mac = "00:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                List<InetAddress> addrs = Collections.list(nif.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        // An interface without a hardware address is passed over for each of its
                        // addresses, so the search moves on to later interfaces.
                        byte[] mac = nif.getHardwareAddress();
                        if (mac == null)
                            continue;
                        Formatter formatter = new Formatter();
                        // the formatter accumulates, so the last result holds the whole address
                        for (int i = 0; i < mac.length; i++) {
                            // %02X on a Byte prints its unsigned two-digit form, so 0xAB shows as
                            // AB. For bytes 00 and AB the result goes from 00: to 00:AB.
                            out_mac = formatter.format(Locale.getDefault(), "%02X%s", mac[i], (i < mac.length - 1) ? ":" : "").toString();
                        }
                        Log.i(TAG, "valid ip address, mac=" + out_mac);

                        return out_mac;
                    }
                }
            }
        } catch (SocketException e) {
            Log.d(TAG, "Setting:getLocalIpV4Address, error=" + e.toString());
        }
        return out_mac;
    }

    /**
     * Finds the first opening tag and the first closing tag for key and returns the text between
     * them. It returns an empty string when either tag is missing or the close comes first. For
     * xml <a>1</a> and key a, nOpen is 0, nClose is 4 and the result is substring(3, 4) = 1. An
     * opening tag with attributes does not match, and with nested same-name tags the first closing
     * tag ends the value.
     */
    public static String getXmlValue(String xml, String key) {
        String sFind;
        int nOpen;
        int nClose;
        String strValue = "";

        sFind = "<" + key + ">";
        nOpen = xml.indexOf(sFind);
        sFind = "</" + key + ">";
        nClose = xml.indexOf(sFind);

        if (nOpen != -1 && nClose != -1) {
            if (nOpen <= nClose) {
                sFind = "<" + key + ">";
                strValue = xml.substring(nOpen + sFind.length(), nClose);
            }
        }
        return strValue;

    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * only path to false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same check as isPackageInstalled, but it takes the PackageManager from the context.
     */
    private static boolean appInstalledOrNot(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    public static String getClientIp() {
        return "";
    }

    public static String getHermesAccount() {
        return "";
    }

    public static String getHermesDevice() {
        return "";
    }

    public static String getHermesRegisterCode() {
        return "";
    }

    public static String getHermesNickName() {
        return "";
    }

    /**
     * The log line sits in a try because network_info is null when no network is active; the
     * resulting exception is only logged, and the null check below then returns na. Connected
     * Wi-Fi and Ethernet get plain labels. Any other connected type is described by the telephony
     * network type.
     */
    public static String network_type(Context context) {
        String str_log = "";
        ConnectivityManager connec_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connec_mgr.getActiveNetworkInfo();
        try {
            str_log = "type=" + network_info.getType() + "(WIFI=1, ETHERNET=9, MOBILE=0, DUN/HIPRI/MMS/SUPL=4/5/2/3)";
            Log.i(TAG, str_log);
        } catch (Exception e) {
            Log.e(TAG, "network_type(), error=" + e.getMessage());
        }
        if (network_info != null && network_info.isConnected()) {
            if (network_info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            } else if (network_info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return "Ethernet";
            } else {
                TelephonyManager tm = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = tm.getNetworkType();
                // Codes absent from this switch, including 0, produce Mobile.2G(unknown-N) with
                // the raw code.
                switch (networkType) {
                    case 20:
                        return "Mobile.5G(NR)";
                    case 15:
                        return "Mobile.3G(HSPAP)";
                    case 14:
                        return "Mobile.3G(EHRPD)";
                    case 12:
                        return "Mobile.3G(EVDO_B)";
                    case 11:
                        return "Mobile.2G(IDEN)";
                    case 13:
                        return "Mobile.4G(LTE)";
                    case 10:
                        return "Mobile.3G(HSPA)";
                    case 9:
                        return "Mobile.3G(HSUPA)";
                    case 8:
                        return "Mobile.3G(HSDPA)";
                    case 7:
                        return "Mobile.2G(1xRTT)";
                    case 6:
                        return "Mobile.3G(EVDO_A)";
                    case 5:
                        return "Mobile.3G(EVDO_0)";
                    case 4:
                        return "Mobile.2G(CDMA)";
                    case 3:
                        return "Mobile.3G(UMTS)";
                    case 2:
                        return "Mobile.2G(EDGE)";
                    case 1:
                        return "Mobile.2G(GPRS)";
                    default:
                        return "Mobile.2G(unknown-" + networkType + ")";
                }
            }
        }
        return "na";
    }

    /**
     * Compares serviceClassName with the full class name of every running service reported, with
     * Integer.MAX_VALUE putting no limit on the list. The argument must therefore be the fully
     * qualified name, as Class.getName() gives.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog.
     */
    public static void show_not_implemented_yet(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_info_outline_black_24dp);
        builder.setTitle("Infomation");
        builder.setMessage("(Not Implemented Yet)");
        builder.setPositiveButton("OK", null);
        builder.show();
    }

}
