/*
 * Lists sensors as rows showing the name plus MAC, SN, FW and model, with each value except the
 * name prefixed by its label. getView takes the sensor at the row's position from the list given
 * to the constructor and builds a fresh row on every call.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.Sensor;

import java.util.List;

public class PickupNewSensorAdapter extends ArrayAdapter<Sensor>{
    private final Context context;
    private final List<Sensor> itemsArrayList;

    public PickupNewSensorAdapter(Context context, List<Sensor> itemsArrayList) {
        super(context, R.layout.row_ns, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_pickupnewsensor, parent, false);

        TextView Name = (TextView) rowView.findViewById(R.id.rns_name);
        TextView MAC = (TextView) rowView.findViewById(R.id.rns_mac);
        TextView SN = (TextView) rowView.findViewById(R.id.rns_sn);
        TextView FW = (TextView) rowView.findViewById(R.id.rns_fw);
        TextView Model = (TextView) rowView.findViewById(R.id.rns_model);
        RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.sensor_layout);

        // getModel must not return null, because contains is called on its result below.
        Sensor _Sensor = itemsArrayList.get(position);

        Name.setText(_Sensor.getName());
        MAC.setText("MAC: "+_Sensor.getMAC());
        SN.setText("SN: "+_Sensor.getSN());
        FW.setText("FW: "+_Sensor.getFW());
        // Model codes are matched as substrings and the "39" check runs first. A model string
        // containing "39" shows BT04 even if it also contains "3A", and any string matching
        // neither is shown as it stands.
        if(_Sensor.getModel().contains("39")){
            Model.setText("Model: BT04");
        } else if(_Sensor.getModel().contains("3A")){
            Model.setText("Model: BT05");
        } else {
            Model.setText("Model: "+_Sensor.getModel());
        }

        return rowView;
    }
}
