/*
 * Shows the sensors of the vehicle whose spz matches the "actual_vehicle" preference; picking one
 * starts SensorSetting with that sensor's SN and stored password. With no matching vehicle the
 * list is empty.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.quanotix.bestcool.adapters.PickupSensorAdapter;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.ArrayList;

/**
 * Lists the sensors of the vehicle kept under "actual_vehicle"; the picked one opens its settings.
 */
public class PickupSensor extends Activity {
    ListView sensorList;
    PickupSensorAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyber_cidla);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<Sensor> sensors = new ArrayList<>();
        // If several vehicles matched, the last one's sensors would be shown.
        for (Vehicle vehicle : MainMenu.storageData.getVehicles()) {
            // The preference defaults to "", compared against each vehicle's spz.
            if (vehicle.getSpz().equals(sharedPreferences.getString("actual_vehicle", ""))) {
                sensors = vehicle.getSensors();
            }
        }
        sensorList = (ListView) findViewById(R.id.vc_list);
        adapter = new PickupSensorAdapter(this, sensors);
        sensorList.setAdapter(adapter);
        sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sensor selected = (Sensor) parent.getItemAtPosition(position);
                Intent i = new Intent(PickupSensor.this, SensorSetting.class);
                i.putExtra("sn", selected.getSN());
                // The stored password is passed along with the SN.
                i.putExtra("password", selected.getPassword());
                startActivity(i);
            }
        });
    }

    public void PSExit(View v) {
        finish();
    }
}
