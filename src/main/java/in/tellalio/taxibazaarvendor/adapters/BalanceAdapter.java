/*
 * Binds each Booking in the list to a row showing route, start and return dates, price, car type
 * and booking id. A new row is inflated once, its child views are looked up into a ViewHolder and
 * the holder is stored as the row's tag; a recycled row reads the holder back. Every shown field
 * is rewritten on each call, including the return date's visibility, so a reused row shows only
 * the current booking.
 */
package in.tellalio.taxibazaarvendor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.tellalio.taxibazaarvendor.R;
import in.tellalio.taxibazaarvendor.models.Booking;

import java.util.ArrayList;

public class BalanceAdapter extends ArrayAdapter<Booking> {

    /**
     * getView casts this to Activity to get its layout inflater, so the adapter must be built with
     * an Activity context.
     */
    private final Context context;
    /**
     * The same list handed to ArrayAdapter, so a position in getView indexes the same item the
     * adapter reports.
     */
    private final ArrayList<Booking> data;
    private final int layoutResourceId;

    public BalanceAdapter(Context context, int layoutResourceId, ArrayList<Booking> data) {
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

        // convertView is null only when the list has no row to recycle, so inflation and
        // findViewById happen once per created row.
        if(convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.fromCity = row.findViewById(R.id.fromcity);
            holder.toCity = row.findViewById(R.id.tocity);
            holder.startDate = row.findViewById(R.id.startdate);
            holder.returnDate = row.findViewById(R.id.returndate);
            holder.price = row.findViewById(R.id.price);
            holder.carType = row.findViewById(R.id.car_type);
            holder.bookingId = row.findViewById(R.id.booking_id);
            holder.returnDateIcon = row.findViewById(R.id.returndate_icon);
            holder.rupeeLogo=row.findViewById(R.id.rupee_logo);
            row.setTag(holder);
        }
        else
        {
            row = convertView;
            holder = (ViewHolder)row.getTag();
        }

        Booking booking = data.get(position);
        holder.fromCity.setText(booking.getFromcity());
        holder.toCity.setText(booking.getTocity());
        // The label is part of the text, so a start date value of X is shown as "Start : X".
        holder.startDate.setText("Start : " +booking.getStartdate());
        holder.returnDate.setText("Return : " +booking.getReturndate());

        // Only the exact value "NA" hides the return date and its icon. The else branch makes them
        // visible again because a recycled row may have been hidden for an earlier "NA" booking.
        if (booking.getReturndate().equals("NA"))
        {
            holder.returnDate.setVisibility(View.GONE);
            holder.returnDateIcon.setVisibility(View.GONE);
        }
        else {

            holder.returnDate.setVisibility(View.VISIBLE);
            holder.returnDateIcon.setVisibility(View.VISIBLE);
        }
        holder.price.setText(booking.getPrice());

        // A null car type shows "NA"; all other fields are passed to setText as they are.
        if(booking.getCar_type()==null)
        {
            holder.carType.setText("NA");
        }
        else
        {
            holder.carType.setText(booking.getCar_type());
        }
        holder.bookingId.setText(booking.getBookingid());

        return row;
    }

    /**
     * Caches a row's child views so lookups are not repeated on every bind; rupeeLogo is looked up
     * but getView never changes it.
     */
    static class ViewHolder
    {
        TextView fromCity;
        TextView toCity;
        TextView startDate;
        TextView returnDate;
        TextView price;
        TextView carType;
        TextView bookingId;
        ImageView returnDateIcon;
        ImageView rupeeLogo;

    }
}
