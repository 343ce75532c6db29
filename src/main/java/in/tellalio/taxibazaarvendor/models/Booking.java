/*
 * Carries one booking's fields as plain text between the screens that list and show bookings. Each
 * getter returns exactly what its setter stored, with no parsing, trimming or default values.
 */
package in.tellalio.taxibazaarvendor.models;

/**
 * Holds one booking as the lists and detail screens show it. Every field is a String and stays null
 * until its setter is called; booked holds "true" or "false" as text.
 */
public class Booking {

    /**
     * The cities are stored as given. Nothing here checks that they are set, non-empty or
     * different from each other.
     */
    private String fromcity;
    private String tocity;
    private String startdate;
    private String returndate;
    private String starttime;
    private String returntime;
    /**
     * price, collect and balance are amounts held as text. Any sum or comparison must parse them
     * first and must cope with null or non-numeric values.
     */
    private String price;
    /**
     * This is the only field that tells bookings apart. The class defines no equals or hashCode,
     * so two objects with the same id are still different entries in a collection.
     */
    private String bookingid;
    private String car_type;
    private String comment;
    private String type;
    /**
     * Only one String is available here, so several stops must be packed into this value by
     * whoever sets it and split apart by whoever reads it.
     */
    private String multicity;
    /**
     * Because this is text that may still be null, compare it with "true".equals(getBooked())
     * rather than calling a method on the value.
     */
    private String booked;
    private String vendor_name;
    private String parent;
    private String collect;
    private String balance;
    private String model_number;
    private String vehicle_number;
    private String driver_name;

    /**
     * Each getter and setter reads or writes its field directly with no checks, so a null passed
     * to a setter comes back as null.
     */
    public String getFromcity() {
        return fromcity;
    }

    public void setFromcity(String fromcity) {
        this.fromcity = fromcity;
    }

    public String getTocity() {
        return tocity;
    }

    public void setTocity(String tocity) {
        this.tocity = tocity;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getReturndate() {
        return returndate;
    }

    public void setReturndate(String returndate) {
        this.returndate = returndate;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBookingid() {
        return bookingid;
    }

    public void setBookingid(String bookingid) {
        this.bookingid = bookingid;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMulticity() {
        return multicity;
    }

    public void setMulticity(String multicity) {
        this.multicity = multicity;
    }

    public String getBooked() {
        return booked;
    }

    public void setBooked(String booked) {
        this.booked = booked;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getModel_number() {
        return model_number;
    }

    public void setModel_number(String model_number) {
        this.model_number = model_number;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }
}
