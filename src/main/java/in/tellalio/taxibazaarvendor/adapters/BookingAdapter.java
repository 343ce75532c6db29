/*
 * Binds each Booking to a row showing route, dates, price, a car-type icon, a tax note and a
 * booked badge. It uses the same recycling as the other adapters: views are looked up once into a
 * ViewHolder kept as the row's tag. The car type string picks the icon by case-insensitive match,
 * the booking comment decides whether the tax-excluded note shows, and the booked value decides
 * the badge.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.tellalio.taxibazaarvendor.R;
import in.tellalio.taxibazaarvendor.models.Booking;

import java.util.ArrayList;

public class BookingAdapter extends ArrayAdapter<Booking> {

    /**
     * Cast to Activity in getView to get the layout inflater, so an Activity must be passed in.
     */
    private final Context context;
    private final ArrayList<Booking> data;
    private final int layoutResourceId;

    public BookingAdapter(@NonNull Context context, int layoutResourceId, @NonNull ArrayList<Booking> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View row;
        ViewHolder holder;



        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.fromCity = row.findViewById(R.id.fromcity);
            holder.toCity = row.findViewById(R.id.tocity);
            holder.startDate = row.findViewById(R.id.startdate);
            holder.returnDate = row.findViewById(R.id.returndate);

            holder.price = row.findViewById(R.id.price);

            holder.carTypeIcon=row.findViewById(R.id.car_type);

            holder.returnDateIcon=row.findViewById(R.id.returndate_icon);
            holder.bookedLogo=row.findViewById(R.id.booked_logo);
            holder.taxExcluded=row.findViewById(R.id.tax_excluded);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }
        Booking booking = data.get(position);

        holder.fromCity.setText(booking.getFromcity());
        holder.toCity.setText(booking.getTocity());
        if (booking.getStartdate().contains("Start")) {
            holder.startDate.setText(booking.getStartdate());
        }
        else {
            holder.startDate.setText(booking.getStartdate());
        }

        if (booking.getStartdate().contains("Start")) {
            holder.returnDate.setText(booking.getReturndate());
        }
        else {
            holder.returnDate.setText(booking.getReturndate());
        }
        // Return date and its icon are always shown here, even for "NA", unlike in BalanceAdapter.
        holder.returnDate.setVisibility(View.VISIBLE);
        holder.returnDateIcon.setVisibility(View.VISIBLE);


        holder.price.setText(booking.getPrice());
        // The tax-excluded note is hidden only when the comment contains exactly "Toll and other
        // Taxes Included" (case-sensitive); any other comment shows it.
        if(booking.getComment().contains("Toll and other Taxes Included"))
        {
            holder.taxExcluded.setVisibility(View.GONE);
        }
        else {
            holder.taxExcluded.setVisibility(View.VISIBLE);
        }

        // Matching ignores case, so "SUV" and "suv" give the same image. Hatchback shares the
        // sedan image, innova and innovacrysta share one image, and any unmatched type falls back
        // to the SUV image.
        String cartype=booking.getCar_type();
        if(cartype.equalsIgnoreCase("suv"))
        {
            holder.carTypeIcon.setImageResource(R.drawable.suv_car);
        }
        else if(cartype.equalsIgnoreCase("sedan"))
        {
            holder.carTypeIcon.setImageResource(R.drawable.sedan);
        }
        else if(cartype.equalsIgnoreCase("tempo"))
        {
            holder.carTypeIcon.setImageResource(R.drawable.traveller);
        }
        else if(cartype.equalsIgnoreCase("hatchback"))
        {
            holder.carTypeIcon.setImageResource(R.drawable.sedan);
        }
        else if(cartype.equalsIgnoreCase("innova"))
        {
            holder.carTypeIcon.setImageResource(R.drawable.innovaa);
        }
        else if(cartype.equalsIgnoreCase("innovacrysta"))
        {
            holder.carTypeIcon.setImageResource(R.drawable.innovaa);
        }
        else
        {
            holder.carTypeIcon.setImageResource(R.drawable.suv_car);
        }


        // The badge is hidden only for the exact string "false"; "true", any other text or null
        // shows it, and calling equals on the literal keeps a null value from throwing.
        if ("false".equals(booking.getBooked()))
        {

            holder.bookedLogo.setVisibility(View.GONE);
        }
        else {
            holder.bookedLogo.setVisibility(View.VISIBLE);

        }
        return row;
    }

    /**
     * carTypeIcon comes from R.id.car_type as an ImageView, while BalanceAdapter reads the same id
     * as a TextView, so the two adapters need different row layouts.
     */
    static class ViewHolder {
        TextView fromCity;
        TextView toCity;
        TextView startDate;
        TextView returnDate;
        TextView price;
        ImageView returnDateIcon;
        ImageView carTypeIcon;

        ImageView bookedLogo;
        LinearLayout taxExcluded;

    }
}
