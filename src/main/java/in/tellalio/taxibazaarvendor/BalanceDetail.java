/*
 * Shows the details of one booking using only the string extras that Balance puts on its Intent
 * when a row is tapped; nothing is fetched here.
 */
package in.tellalio.taxibazaarvendor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BalanceDetail extends AppCompatActivity {

    TextView from,to,start_date,return_date,vendoramount,balance,collect,car_type,bookingid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);

        Toolbar toolbar = findViewById(R.id.toolbar_balance_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Balance Detail");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        from = findViewById(R.id.fromcity);
        to = findViewById(R.id.tocity);
        bookingid = findViewById(R.id.booking_id);
        start_date = findViewById(R.id.startdate);
        return_date = findViewById(R.id.returndate);
        vendoramount = findViewById(R.id.vendoramount);
        collect = findViewById(R.id.collect);
        balance = findViewById(R.id.balance);
        car_type = findViewById(R.id.car_type);

        // Each extra is read under the key Balance wrote. Because Balance passes every value
        // through String.valueOf, none of them is null when this screen is opened from that list,
        // which the toUpperCase call on bookingid relies on. Amounts are shown as received, with a
        // "Rs" prefix.
        Intent intent = getIntent();
        from.setText(intent.getStringExtra("from"));
        to.setText(intent.getStringExtra("to"));
        start_date.setText("Start Date : "+intent.getStringExtra("startdate"));
        return_date.setText("Return Date : "+intent.getStringExtra("returndate"));
        vendoramount.setText("Vendor Amount : Rs "+intent.getStringExtra("vendoramount"));
        balance.setText("Balance : Rs "+intent.getStringExtra("balance"));
        collect.setText("Collected : Rs "+intent.getStringExtra("collect"));
        bookingid.setText(intent.getStringExtra("bookingid").toUpperCase());
        car_type.setText(intent.getStringExtra("car_type"));

    }
}
