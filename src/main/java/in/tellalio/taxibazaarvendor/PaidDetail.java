package in.tellalio.taxibazaarvendor;

import android.os.Bundle;

/**
 * Lists the vendor's payments (amount, date, remark) from balance.php's "paid_details", as
 * PenaltyDetail lists "penalty_details": the rows map one to one onto Penalty and PenaltyAdapter.
 */
public class PaidDetail extends PenaltyDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        detailsKey = "paid_details";
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Paid Details");
    }
}
