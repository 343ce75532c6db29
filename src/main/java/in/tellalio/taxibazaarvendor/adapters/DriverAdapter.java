/*
 * Binds each DriverItem to a row with the driver's name and licence number behind fixed labels,
 * plus a status line. The status text and its background tint depend on whether the verified field
 * equals 1. Row views are inflated once and kept in a ViewHolder stored as the row's tag for
 * reuse.
 */
package in.tellalio.taxibazaarvendor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.tellalio.taxibazaarvendor.R;
import in.tellalio.taxibazaarvendor.models.DriverItem;

import java.util.ArrayList;

public class DriverAdapter extends ArrayAdapter<DriverItem> {
    /**
     * getView casts this to Activity for its layout inflater, so it must be an Activity.
     */
    private final Context context;
    private final ArrayList<DriverItem> data;
    private final int layoutResourceId;

    public DriverAdapter(Context context, int layoutResourceId, ArrayList<DriverItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.layoutResourceId=layoutResourceId;
    }

    @NonNull
    @SuppressLint({"SetTextI18n", "ViewHolder"})
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row;
        ViewHolder holder ;
        if(convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.titleView = row.findViewById(R.id.title);
            holder.detailView = row.findViewById(R.id.detail);
            holder.verifiedView = row.findViewById(R.id.verified);
            holder.verifiedTint=row.findViewById(R.id.verified_tint);
            row.setTag(holder);
        }
        else
        {
            row = convertView;
            holder = (ViewHolder)row.getTag();
        }

        DriverItem driver = data.get(position);
        holder.titleView.setText("Name : " + driver.getDriver_item_name());
        holder.detailView.setText("Licence no. : " + driver.getDriver_item_licence_number());
        // Drawable.setTint exists only from API 21 (Lollipop), so the status text and tint are set
        // only on those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The verified field is parsed as an integer: "1" gives a green tint and "Verified",
            // any other number gives red and "Verification Pending", and text that is not an
            // integer makes parseInt throw.
            if (Integer.parseInt(driver.getDriver_item_verified()) == 1) {
                holder.verifiedTint.getBackground().setTint(getContext().getResources().getColor(R.color.green));
                holder.verifiedView.setText("Status : Verified");
            } else {
                holder.verifiedTint.getBackground().setTint(getContext().getResources().getColor(R.color.red));
                holder.verifiedView.setText("Status : Verification Pending");
            }


        }


        return row;
    }


    /**
     * Holds the row's three text views and the layout whose background carries the status tint.
     */
    static class ViewHolder
    {
        TextView titleView;
        TextView detailView;
        TextView verifiedView;
        LinearLayout verifiedTint;
    }
}
