/*
 * Shows one city name per row, lowercasing each name and then capitalising the first letter of
 * every space-separated word through toCamelCase. Rows are inflated once and reused through a
 * ViewHolder stored as the row's tag.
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

import java.util.ArrayList;

public class MulticityAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final ArrayList<String> data;
    private final int layoutResourceId;

    public MulticityAdapter(@NonNull Context context, int layoutResourceId, @NonNull ArrayList<String> data) {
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
            // The context is cast to Activity to reach its layout inflater, so an Activity must be
            // passed in.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.cityName = row.findViewById(R.id.multiple_city_name);
            row.setTag(holder);
        }
        else
        {
            row = convertView;
            holder = (ViewHolder)row.getTag();
        }

        String multicity = data.get(position);
        // Lowercasing first makes the display independent of the input's case: "NEW DELHI" becomes
        // "new delhi", then "New Delhi".
        holder.cityName.setText(toCamelCase(multicity.toLowerCase()));


        return row;
    }

    /**
     * Returns null for null. It splits on single spaces, upper-cases each word's first character,
     * lower-cases the rest, and adds a space only while the result is shorter than the input. For
     * "pune city": "Pune" (4 < 9, space added) then "Pune City" (9 = 9, no space). Empty pieces
     * from repeated spaces still get their space, so spacing is kept.
     */
    public static String toCamelCase(final String init) {
        if (init==null)
            return null;

        // The capacity equals the input length because the output never grows beyond it.
        final StringBuilder ret = new StringBuilder(init.length());

        for (final String word : init.split(" ")) {
            if (!word.isEmpty()) {
                ret.append(Character.toUpperCase(word.charAt(0)));
                ret.append(word.substring(1).toLowerCase());
            }
            if (!(ret.length()==init.length()))
                ret.append(" ");
        }

        return ret.toString();
    }

    static class ViewHolder
    {
        TextView cityName;



    }
}
