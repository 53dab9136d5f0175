package valsarix.market.utils;

/**
 * The passphrase of the device key (AppRest.createDeviceKey). It is a plain setting of this build:
 * the application id and the version code the app sends as App-Version.
 */
public class RunAndDrive {

    public static final String APPLICATION_ID = "valsarix.market";
    public static final int VERSION_CODE = 1008009;

    public static String run() {
        return APPLICATION_ID + ":" + VERSION_CODE;
    }
}
