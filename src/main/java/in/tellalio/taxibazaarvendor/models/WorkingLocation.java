/*
 * Pairs a location name with a ticked flag for the list adapter; the flag is a Boolean that stays
 * null until set, and the adapter unboxes it.
 */
package in.tellalio.taxibazaarvendor.models;

public class WorkingLocation {

    private String state_name;
    private Boolean checked;

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }
}
