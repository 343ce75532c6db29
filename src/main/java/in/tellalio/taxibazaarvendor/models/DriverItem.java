/*
 * Holds one driver's details as plain text: phone number, name, licence and aadhar numbers, the
 * paths of the licence and aadhar images, and a verified value. Every field is a String with no
 * checks, so each setter stores whatever it is given, null included, and each getter returns null
 * until its setter has been called.
 */
package in.tellalio.taxibazaarvendor.models;

public class DriverItem {



    private String driver_item_phone_number;
    /**
     * A path string only; nothing here loads or checks the image it names.
     */
    private  String driver_item_licence_image_path;
    private String driver_item_name;
    private String driver_item_licence_number;
    private String driver_item_aadhar_number;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text to read the
     * verified state.
     */
    private String driver_item_verified;
    private String driver_item_aadhar_image_path;

    public String getDriver_item_phone_number() {
        return driver_item_phone_number;
    }

    public void setDriver_item_phone_number(String driver_item_phone_number) {
        this.driver_item_phone_number = driver_item_phone_number;
    }

    public String getDriver_item_licence_image_path() {
        return driver_item_licence_image_path;
    }

    public void setDriver_item_licence_image_path(String driver_item_licence_image_path) {
        this.driver_item_licence_image_path = driver_item_licence_image_path;
    }

    public String getDriver_item_name() {
        return driver_item_name;
    }

    public void setDriver_item_name(String driver_item_name) {
        this.driver_item_name = driver_item_name;
    }

    public String getDriver_item_licence_number() {
        return driver_item_licence_number;
    }

    public void setDriver_item_licence_number(String driver_item_licence_number) {
        this.driver_item_licence_number = driver_item_licence_number;
    }

    public String getDriver_item_aadhar_number() {
        return driver_item_aadhar_number;
    }

    public void setDriver_item_aadhar_number(String driver_item_aadhar_number) {
        this.driver_item_aadhar_number = driver_item_aadhar_number;
    }

    public String getDriver_item_verified() {
        return driver_item_verified;
    }

    public void setDriver_item_verified(String driver_item_verified) {
        this.driver_item_verified = driver_item_verified;
    }

    public String getDriver_item_aadhar_image_path() {
        return driver_item_aadhar_image_path;
    }

    public void setDriver_item_aadhar_image_path(String driver_item_aadhar_image_path) {
        this.driver_item_aadhar_image_path = driver_item_aadhar_image_path;
    }
}
