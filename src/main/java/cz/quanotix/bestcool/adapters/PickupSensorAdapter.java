/*
 * Lists sensors by name, with the serial number from getSN on a second line of the row. getView
 * reads both values from the sensor at the row's position in the list passed to the constructor.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.Sensor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PickupSensorAdapter extends ArrayAdapter<Sensor> {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Context context;
    private final List<Sensor> itemsArrayList;

    public PickupSensorAdapter(Context context, List<Sensor> itemsArrayList) {
        super(context, R.layout.row_pickup_sensor, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated per call, so convertView is never reused and no earlier sensor's
        // text lingers.
        View rowView = inflater.inflate(R.layout.row_pickup_sensor, parent, false);

        TextView contentName = (TextView) rowView.findViewById(R.id.rps_content);
        TextView contentSN = (TextView) rowView.findViewById(R.id.rps_content2);

        contentName.setText(itemsArrayList.get(position).getName());
        contentSN.setText(itemsArrayList.get(position).getSN());

        return rowView;
    }
}
