/*
 * Holds the app id that Main passes to StartAppSDK.init when ads is "2".
 */
package b;

/**
 * The StartApp account's app id, given to StartAppSDK.init.
 */
public class StartAppIds {
    public static String appId = "000000000/STARTAPP_APP_ID";
}
