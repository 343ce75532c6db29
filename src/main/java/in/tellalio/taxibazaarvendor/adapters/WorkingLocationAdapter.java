/*
 * Fills a list with one row per working location, each showing its name beside a checkbox, and
 * keeps the names currently ticked. The constructor seeds that list from locations already flagged
 * as checked, and each row's checkbox listener adds or removes its name as the user toggles it.
 * Rows are inflated and bound once per position, which works because every position has its own
 * view type.
 */
package in.tellalio.taxibazaarvendor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import in.tellalio.taxibazaarvendor.R;
import in.tellalio.taxibazaarvendor.models.WorkingLocation;

import java.util.ArrayList;

public class WorkingLocationAdapter extends ArrayAdapter<WorkingLocation> {
    private final Context context;
    private final ArrayList<WorkingLocation> citylist;
    private final int layoutResourceId;
    /**
     * Names of ticked rows, in the order they were ticked; entries are names rather than
     * positions, so two locations with the same name share entries.
     */
    ArrayList<String> selectedStrings= new ArrayList<String>();



    public WorkingLocationAdapter(Context context, int layoutResourceId,
                                  ArrayList<WorkingLocation> cities) {
        super(context, layoutResourceId, cities);
        this.context = context;
        this.citylist = cities;
        this.layoutResourceId = layoutResourceId;
        // Rows that start ticked are added here, since no change event fires for the initial
        // state; a row not yet drawn keeps its tick too.
        for (WorkingLocation city : cities) {
            // getChecked returns a Boolean that is unboxed here, so every location needs a
            // non-null flag or construction throws a NullPointerException.
            if(city.getChecked()){
                selectedStrings.add(city.getState_name());
            }
        }
    }

    /**
     * Each position is its own view type, so a recycled row is only ever handed back to the
     * position it was built for. A list view needs at least one type, even for no rows.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return citylist.size();
    }

    @Override
    public WorkingLocation getItem(int position) {
        return citylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;


        // A non-null convertView is returned untouched: with per-position view types it was built
        // for this same position and still shows its name and tick.
        if (row == null) {
            // The context must be an Activity, or this cast throws a ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);


             ViewHolder holder = new ViewHolder();
            holder.textView = row.findViewById(R.id.city_name);
            holder.checkBox = row.findViewById(R.id.city_select);
            row.setTag(holder);
            WorkingLocation city = citylist.get(position);
            holder.textView.setText(city.getState_name());
            // The tick is set before the listener is attached, so this initial state fires nothing
            // and the name seeded by the constructor is not added a second time.
            holder.checkBox.setChecked(city.getChecked());

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(isChecked)
                    {
                        Toast.makeText(context,holder.textView.getText().toString(),Toast.LENGTH_SHORT).show();
                        selectedStrings.add(holder.textView.getText().toString());
                    }
                    else
                    {
                        // Removes only the first equal name, and does nothing if the name is
                        // absent.
                        selectedStrings.remove(holder.textView.getText().toString());
                    }

                }
            });


        }

        return row;
    }

    /**
     * Returns the adapter's own list, not a copy, so it keeps changing as rows are toggled.
     */
    public ArrayList<String> getselectedStrings()
    {
        return selectedStrings;
    }



    static class ViewHolder{
        TextView textView;
        CheckBox checkBox;
    }
}
