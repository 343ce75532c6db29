/*
 * Builds each server endpoint by appending a script name to one base domain. The domain comes from
 * the "urllist.domain" system property, with a built-in fallback. Every field is computed once
 * when the class initializes, so the property must be set before first use, and later changes to
 * domain do not update the other fields.
 */
package in.tellalio.taxibazaarvendor;

public class URLList {
    /**
     * Script names are appended with no separator, so any override must end with "/". For example,
     * a base ending in "api" would give "apilogin.php".
     */
    public static String domain = System.getProperty("urllist.domain", "https://www.cabmarket.example/vendorappapi/");
    public static String url_login = domain + "login.php";
    public static String url_balance = domain + "balance.php";
    public static String url_bank_account = domain + "bankdetails.php";
    public static String url_vendor_name = domain + "vendor_name.php";
    public static String url_personal_booking = domain + "personalBooking.php";
    public static String url_update_password = domain + "update_password.php";
    public static String url_payment = domain + "paymentUrl.php";
    public static String url_forgot = domain + "forgot.php";
    public static String url_profile = domain + "profile.php";
    public static String url_signup_driver = domain + "signupdriver.php";
    public static String url_signup_vendor = domain + "signupvendor.php";
    public static String url_logout = domain + "logout.php";
    public static String url_delete = domain + "deleteAccount.php";
    public static String url_vehicle_update = domain + "vehicle_update.php";
    public static String url_update = domain + "update_working_location_states.php";
    public static String url_get_states = domain + "get_working_location_states.php";
    public static String url_get_city = domain + "get_home_city.php";
    public static String url_update_city = domain +"update_city.php";
    public static String url_driver_name = domain +"driver_name.php";
    public static String url_booking = domain + "booking.php";
    public static String url_add_amount = domain + "addAmount.php";
    public static String url_add_vehicle = domain + "addVehicle.php";
    public static String url_add_driver = domain + "addDriver.php";
    /**
     * VehicleList posts its request here and expects a reply with a "status" field and a
     * "vehicleList" array.
     */
    public static String url_vehicle_list = domain + "getVehicleList.php";
    public static String url_driver_list = domain + "getDriverList.php";
}
