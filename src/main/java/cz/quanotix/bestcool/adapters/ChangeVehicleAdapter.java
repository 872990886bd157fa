/*
 * Shows vehicles in a list, one row per vehicle holding only the value from getSpz. getView looks
 * up the vehicle at the row's position in the list handed to the constructor, which the superclass
 * also holds.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.List;

public class ChangeVehicleAdapter extends ArrayAdapter<Vehicle> {
    private final Context context;
    private final List<Vehicle> itemsArrayList;

    public ChangeVehicleAdapter(Context context, List<Vehicle> itemsArrayList) {
        super(context, R.layout.row_changevehicle, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row rather than reusing convertView, so nothing from a
        // previous vehicle stays on screen.
        View rowView = inflater.inflate(R.layout.row_changevehicle, parent, false);

        TextView SPZ = (TextView) rowView.findViewById(R.id.rchv_spz);
        Vehicle vehicle = itemsArrayList.get(position);
        SPZ.setText(vehicle.getSpz());

        return rowView;
    }
}
