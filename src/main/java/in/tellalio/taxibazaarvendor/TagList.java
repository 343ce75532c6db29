/*
 * Holds shared string keys as mutable public static fields. SplashScreen uses tag_logout as a
 * SharedPreferences key: any stored value sends the user to BookingScreen, and its absence sends
 * them to Login.
 */
package in.tellalio.taxibazaarvendor;

public class TagList {
    public static String tag_signup_driver = "signupdriver";
    public static String tag_signup_vendor = "signupvendor";
    public static String tag_login = "login";
    public static String tag_forgot = "forgot";
    public static String tag_profile = "profile";
    public static String tag_payment = "payment";
    public static String tag_balance = "balance";
    /**
     * Changing this value changes which preference SplashScreen checks, so a value saved under the
     * old key would then read as logged out.
     */
    public static String tag_logout = "logout";
    public static String tag_personal_booking = "personalbooking";
    public static String tag_bank_account = "bankaccount";
    public static String tag_vendor_name = "vendorname";
    public static String tag_update_password = "updatepassword";
    public static String tag_delete = "delete";
    public static String tag_update = "update_location";
    public static String tag_get = "get_location";
    public static String tag_vehicle_update = "vehicle_update";
    public static String tag_driver_name = "driver_name";
    public static String tag_booking = "booking";
}
