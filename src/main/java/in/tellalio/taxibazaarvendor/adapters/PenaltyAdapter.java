/*
 * Binds each Penalty to a row of three labelled lines: amount, date and remark. A new row is
 * inflated with its views cached in a ViewHolder tag, and a recycled row reuses that holder.
 */
package in.tellalio.taxibazaarvendor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.tellalio.taxibazaarvendor.R;
import in.tellalio.taxibazaarvendor.models.Penalty;

import java.util.ArrayList;

public class PenaltyAdapter extends ArrayAdapter<Penalty> {

    /**
     * getView casts this to Activity for its layout inflater, so it must be an Activity.
     */
    private final Context context;
    private final ArrayList<Penalty> data;
    private final int layoutResourceId;

    public PenaltyAdapter(@NonNull Context context, int layoutResourceId, @NonNull ArrayList<Penalty> data) {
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
            holder.amount = row.findViewById(R.id.amount);
            holder.date = row.findViewById(R.id.date);
            holder.remark = row.findViewById(R.id.remark);
            row.setTag(holder);
        }
        else
        {
            row = convertView;
            holder = (ViewHolder)row.getTag();
        }

        Penalty payment = data.get(position);
        // String concatenation turns a null value into the text "null", so a missing amount, date
        // or penalty shows as "Amount : null" and so on.
        holder.amount.setText("Amount : " + payment.getAmount());
        holder.date.setText("Date : " + payment.getDate());
        // The "Remark" line is filled from getPenalty().
        holder.remark.setText("Remark : " + payment.getPenalty());


        return row;
    }


    /**
     * Caches the three text views so each row looks them up only once.
     */
    static class ViewHolder
    {
        TextView amount;
        TextView date;
        TextView remark;

    }
}
