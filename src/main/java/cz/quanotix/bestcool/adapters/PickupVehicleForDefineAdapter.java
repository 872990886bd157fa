/*
 * Shows vehicles in a list, one row each, with the getSpz value placed in the adevs_content view
 * of row_definevehicles. getView reads the vehicle at the row's position from the list that the
 * constructor stores and shares with the superclass.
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

public class PickupVehicleForDefineAdapter extends ArrayAdapter<Vehicle> {
    private final Context context;
    private final List<Vehicle> itemsArrayList;

    public PickupVehicleForDefineAdapter(Context context, List<Vehicle> itemsArrayList) {
        super(context, R.layout.row_definevehicles, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is ignored, so no text from an
        // earlier vehicle can remain.
        View rowView = inflater.inflate(R.layout.row_definevehicles, parent, false);

        TextView SPZ = (TextView) rowView.findViewById(R.id.adevs_content);
        Vehicle vehicle = itemsArrayList.get(position);
        SPZ.setText(vehicle.getSpz());

        return rowView;
    }
}
