package in.tellalio.taxibazaarvendor.models;

/**
 * One penalty or payment row: its amount, date and remark (held in penalty). All fields are Strings,
 * null until set.
 */
public class Penalty {

    private String amount;
    private String date;
    private String penalty;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }
}
