/*
 * Holds app-wide connection, device, login and site state for the process, as the Application
 * subclass. onCreate first loads the server address and port from shared preferences, reads the
 * device ID and builds the version string, and then publishes the instance through the static
 * getcurrentContext. The login, site, session and database fields start empty and are filled
 * through their setters. Util's overloads that take no Context reach this object through
 * getcurrentContext.
 */
package obmevex.common;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

public class ObmevexContext extends Application {

    public static final String pref_sharename = "obmevex.pad.setting";
    public static final String pref_key_serverip = "obmevex.pad.setting.serverip";
    public static final String pref_key_serverport = "obmevex.pad.setting.serverport";
    public static final String pref_key_isauto = "obmevex.dining.setting.isauto";
    public static final String pref_key_loginnamelist = "obmevex.dining.setting.loginnamelist";
    public static final String pref_key_last_loginname = "obmevex.dining.setting.last_loginname";
    public static final String pref_key_last_password = "obmevex.pad.setting.last_password";
    /**
     * Stays null until onCreate has finished loading preferences, so callers of getcurrentContext
     * must run after the application object is created.
     */
    private static ObmevexContext currentContext = null;
    /**
     * Static and mutable, so one value is shared process-wide; getDeviceType returns this field.
     */
    public static String DeviceType = "POS_PAD";
    /**
     * Only setCurrentActivity writes this field; nothing in this class clears it.
     */
    private Activity activity;
    private String serverIp = "";
    private int serverPort = 0;
    private String deviceID = ""; // 平板电脑设备号
    private String deviceName = ""; // 平板电脑名
    protected String dbID = ""; // 服务器数据库ID

    private String userName = ""; // 当前登录员工姓名
    private String userLoginID = ""; // 当前登录员工号

    private String posSiteID = ""; // 点菜台ID
    private String posSiteName = ""; // 点菜台名

    private String mServerSessionID = "";

    private String mSoftVersion = ""; // APK版号

    public static ObmevexContext getcurrentContext() {
        return currentContext;
    }

    public String getServerIp() {
        return serverIp;
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences load before currentContext is published, so an exception thrown here leaves
        // getcurrentContext returning null.
        LoadFromPerferences();
        currentContext = this;
    }

    public void LoadFromPerferences() {
        SharedPreferences mPerferences;

        // Server settings come from the private preference file named by pref_sharename; built-in
        // defaults are used when a key is absent.
        mPerferences = this.getSharedPreferences(pref_sharename, Activity.MODE_PRIVATE);
        String serverIp = mPerferences.getString(pref_key_serverip, "192.168.1.200");
        String serverPort = mPerferences.getString(pref_key_serverport, "9980");

        this.setServerIp(serverIp);
        // The port is stored as a string, so Integer.parseInt throws NumberFormatException if the
        // stored value is not a decimal integer; the default "9980" parses to 9980.
        this.setServerPort(Integer.parseInt(serverPort));

        // ANDROID_ID from secure settings replaces any device ID set earlier, each time
        // preferences are reloaded.
        String deviceID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        setDeviceID(deviceID);

        // Prefixes "V" to the package versionName; if Util.getVersionName fails and returns "",
        // the result is just "V".
        mSoftVersion = "V" + Util.getVersionName(this);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLoginID() {
        return userLoginID;
    }

    public void setUserLoginID(String loginName) {
        this.userLoginID = loginName;
    }

    public String getDeviceName() {
        // Filled lazily as BRAND:MODEL while the field is empty, so setting "" makes the next call
        // rebuild it; a null set with setDeviceName is returned as null, since "".equals(null) is
        // false.
        if ("".equals(deviceName)) {
            this.deviceName = Build.BRAND + ":" + Build.MODEL;
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPosSiteID() {
        return posSiteID;
    }

    public void setPosSiteID(String posSiteID) {
        this.posSiteID = posSiteID;
    }

    public String getPosSiteName() {
        return posSiteName;
    }

    public void setPosSiteName(String posSiteName) {
        this.posSiteName = posSiteName;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getServerSessionID() {
        return mServerSessionID;
    }

    public void setServerSessionID(String serverSessionID) {
        mServerSessionID = serverSessionID;
    }

    public String getDbID() {
        return dbID;
    }

    public void setDbID(String dbID) {
        this.dbID = dbID;
    }

    public String getSoftVersion() {
        return mSoftVersion;
    }

    public void setSoftVersion(String softVersion) {
        mSoftVersion = softVersion;
    }
}
