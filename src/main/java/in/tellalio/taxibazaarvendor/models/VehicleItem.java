/*
 * Holds one vehicle's details as plain text: insurance, permit, rc, number, model number, car and
 * a verified value. Every field is an unchecked String, so setters store any value, null included,
 * and getters return null until set.
 */
package in.tellalio.taxibazaarvendor.models;

public class VehicleItem {


    private String vehicle_item_insurance;
    private String  vehicle_item_permit;
    private  String vehicle_item_rc;
    /**
     * Number and model number are separate fields; no setter here relates one to the other or
     * checks their format.
     */
    private String vehicle_item_number;
    private String vehicle_item_model_number;
    private String vehicle_item_car;
    /**
     * A String rather than a boolean, so its verified state is read by comparing text.
     */
    private String vehicle_item_verified;

    public String getVehicle_item_insurance() {
        return vehicle_item_insurance;
    }

    public void setVehicle_item_insurance(String vehicle_item_insurance) {
        this.vehicle_item_insurance = vehicle_item_insurance;
    }

    public String getVehicle_item_permit() {
        return vehicle_item_permit;
    }

    public void setVehicle_item_permit(String vehicle_item_permit) {
        this.vehicle_item_permit = vehicle_item_permit;
    }

    public String getVehicle_item_rc() {
        return vehicle_item_rc;
    }

    public void setVehicle_item_rc(String vehicle_item_rc) {
        this.vehicle_item_rc = vehicle_item_rc;
    }

    public String getVehicle_item_number() {
        return vehicle_item_number;
    }

    public void setVehicle_item_number(String vehicle_item_number) {
        this.vehicle_item_number = vehicle_item_number;
    }

    public String getVehicle_item_model_number() {
        return vehicle_item_model_number;
    }

    public void setVehicle_item_model_number(String vehicle_item_model_number) {
        this.vehicle_item_model_number = vehicle_item_model_number;
    }

    public String getVehicle_item_car() {
        return vehicle_item_car;
    }

    public void setVehicle_item_car(String vehicle_item_car) {
        this.vehicle_item_car = vehicle_item_car;
    }

    public String getVehicle_item_verified() {
        return vehicle_item_verified;
    }

    public void setVehicle_item_verified(String vehicle_item_verified) {
        this.vehicle_item_verified = vehicle_item_verified;
    }
}
