/*
 * Shows the driver's settings screen. It displays the vehicle whose plate is stored under
 * "actual_vehicle" in the default shared preferences, up to four of that vehicle's sensors with
 * their assigned temperature ranges, and editable unit name, report mails and driver name.
 * loadView rebuilds all of it from MainMenu.storageData and the preferences, and runs from
 * onCreate, from onResume and after a range is picked. The text fields write to preferences on
 * every change, and preference flags decide which inputs and definition buttons are enabled. Range
 * changes go through PickupTempRange with request codes 10–13, which onActivityResult turns back
 * into sensor indexes 0–3 before saving through MainMenu.storageManager.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.quanotix.bestcool.objects.TempRange;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.ArrayList;

public class DriverSettings extends Activity {
    /**
     * The temp views form a four-row grid. Row n shows the nth sensor of the vehicle: A holds "n.
     * name, SN", B the range name and C the "down, up" limits.
     */
    private TextView vehicle_name, tempA1, tempA2, tempA3, tempA4,tempB1, tempB2, tempB3, tempB4, tempC1, tempC2, tempC3, tempC4;
    /**
     * changeTR1..4 are visible only for rows that hold a sensor; the three dset_* buttons are
     * enabled by driver permission flags in loadView.
     */
    private Button changeTR1, changeTR2, changeTR3, changeTR4, dset_temp_ranges, dset_sensors, dset_vehicles;
    private EditText unit_name, mail_report, driver_name;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nastaveni_ridicem);

        vehicle_name = (TextView)findViewById(R.id.dset_spz);
        tempA1 = (TextView)findViewById(R.id.dset_a_temp1);tempB1 = (TextView)findViewById(R.id.dset_b_temp1);tempC1 = (TextView)findViewById(R.id.dset_c_temp1);
        tempA2 = (TextView)findViewById(R.id.dset_a_temp2);tempB2 = (TextView)findViewById(R.id.dset_b_temp2);tempC2 = (TextView)findViewById(R.id.dset_c_temp2);
        tempA3 = (TextView)findViewById(R.id.dset_a_temp3);tempB3 = (TextView)findViewById(R.id.dset_b_temp3);tempC3 = (TextView)findViewById(R.id.dset_c_temp3);
        tempA4 = (TextView)findViewById(R.id.dset_a_temp4);tempB4 = (TextView)findViewById(R.id.dset_b_temp4);tempC4 = (TextView)findViewById(R.id.dset_c_temp4);
        changeTR1 = (Button)findViewById(R.id.dset_change_mode1);
        changeTR2 = (Button)findViewById(R.id.dset_change_mode2);
        changeTR3 = (Button)findViewById(R.id.dset_change_mode3);
        changeTR4 = (Button)findViewById(R.id.dset_change_mode4);
        unit_name = (EditText)findViewById(R.id.dset_unit_name);
        mail_report = (EditText)findViewById(R.id.dset_mail_report);
        driver_name = (EditText)findViewById(R.id.dset_driver_name);
        dset_temp_ranges = (Button)findViewById(R.id.dset_define_tempranges);
        dset_sensors = (Button)findViewById(R.id.dset_define_sensors);
        dset_vehicles = (Button)findViewById(R.id.dset_define_vehicles);

        // These are the default preferences, so "actual_vehicle" is the same entry that EditVeh
        // rewrites when the selected vehicle is renamed.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each watcher stores the whole field text on every change, using apply() so the write
        // does not block the UI thread.
        unit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sharedPreferences.edit().putString("unit_name",unit_name.getText().toString()).apply();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        mail_report.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sharedPreferences.edit().putString("report_mails",mail_report.getText().toString()).apply();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        driver_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sharedPreferences.edit().putString("driver_name",driver_name.getText().toString()).apply();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // The watchers are attached before this call, so loadView's setText calls fire them; they
        // only store back the value that was just read.
        loadView();
    }
    /**
     * Every row is reset to placeholders and every change button is hidden first, so rows for
     * sensors removed since the last call do not keep stale text.
     */
    public void loadView(){
        vehicle_name.setText("-------");
        tempA1.setText("1. ---");tempA2.setText("2. ---");tempA3.setText("3. ---");tempA4.setText("4. ---");
        tempB1.setText("    ---");tempB2.setText("    ---");tempB3.setText("    ---");tempB4.setText("    ---");
        tempC1.setText("    ---");tempC2.setText("    ---");tempC3.setText("    ---");tempC4.setText("    ---");
        changeTR1.setVisibility(View.INVISIBLE);changeTR2.setVisibility(View.INVISIBLE);changeTR3.setVisibility(View.INVISIBLE);changeTR4.setVisibility(View.INVISIBLE);

        // An empty "actual_vehicle" means no vehicle is chosen, and the whole grid stays at its
        // placeholders.
        if(!sharedPreferences.getString("actual_vehicle","").equals("")){
            vehicle_name.setText(sharedPreferences.getString("actual_vehicle",""));
            // The vehicle is found by exact plate match. If none matches, the plate is still shown
            // but the rows stay blank.
            for(Vehicle vehicle : MainMenu.storageData.getVehicles()){
                if(vehicle.getSpz().equals(sharedPreferences.getString("actual_vehicle",""))){
                    // count is the 1-based row. It also increases past four, but no case matches
                    // then, so a fifth or later sensor is not drawn.
                    int count = 1;
                    for(Sensor sensor : vehicle.getSensors()){
                        switch(count){
                            case 1:
                                tempA1.setText("1. "+sensor.getName()+", "+sensor.getSN());
                                changeTR1.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                tempA2.setText("2. "+sensor.getName()+", "+sensor.getSN());
                                changeTR2.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                tempA3.setText("3. "+sensor.getName()+", "+sensor.getSN());
                                changeTR3.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                tempA4.setText("4. "+sensor.getName()+", "+sensor.getSN());
                                changeTR4.setVisibility(View.VISIBLE);
                                break;
                        }
                        // "none" means no range is assigned. That case and a range name missing
                        // from the range list both end with the "Bez limitu" text and an empty C
                        // row.
                        if(!sensor.getTempRange().equals("none")){
                            boolean found = false;
                            // The loop does not stop at the first match, so if two ranges share a
                            // name, the last one's limits are shown.
                            for(TempRange tempRange : MainMenu.storageData.getTempRanges()){
                                if(tempRange.getName().equals(sensor.getTempRange())){
                                    found = true;
                                    switch(count){
                                        case 1:
                                            tempB1.setText("    " +tempRange.getName());
                                            // The C row shows the down limit first, for example
                                            // limits 2 and 8 give "    2, 8".
                                            tempC1.setText("    "+tempRange.getDownLimit()+", "+tempRange.getUpLimit());
                                            break;
                                        case 2:
                                            tempB2.setText("    " +tempRange.getName());
                                            tempC2.setText("    "+tempRange.getDownLimit()+", "+tempRange.getUpLimit());
                                            break;
                                        case 3:
                                            tempB3.setText("    " +tempRange.getName());
                                            tempC3.setText("    "+tempRange.getDownLimit()+", "+tempRange.getUpLimit());
                                            break;
                                        case 4:
                                            tempB4.setText("    " +tempRange.getName());
                                            tempC4.setText("    "+tempRange.getDownLimit()+", "+tempRange.getUpLimit());
                                            break;
                                    }
                                }
                            }
                            // found stays false when the sensor names a range that is no longer
                            // defined, for example one deleted after it was assigned.
                            if(!found){
                                switch(count){
                                    case 1:
                                        tempB1.setText("    Bez limitu");tempC1.setText("    ");
                                        break;
                                    case 2:
                                        tempB2.setText("    Bez limitu");tempC2.setText("    ");
                                        break;
                                    case 3:
                                        tempB3.setText("    Bez limitu");tempC3.setText("    ");
                                        break;
                                    case 4:
                                        tempB4.setText("    Bez limitu");tempC4.setText("    ");
                                        break;
                                }
                            }
                        }else{
                            switch(count){
                                case 1:
                                    tempB1.setText("    Bez limitu");tempC1.setText("    ");
                                    break;
                                case 2:
                                    tempB2.setText("    Bez limitu");tempC2.setText("    ");
                                    break;
                                case 3:
                                    tempB3.setText("    Bez limitu");tempC3.setText("    ");
                                    break;
                                case 4:
                                    tempB4.setText("    Bez limitu");tempC4.setText("    ");
                                    break;
                            }
                        }
                        count += 1;
                    }
                }
            }

        }
        // A preset unit name is shown until one has been stored; the mail and driver fields
        // default to empty.
        unit_name.setText(sharedPreferences.getString("unit_name","Acme Device"));
        mail_report.setText(sharedPreferences.getString("report_mails",""));
        driver_name.setText(sharedPreferences.getString("driver_name",""));
        //permissions
        unit_name.setEnabled(sharedPreferences.getBoolean("driver_perm_unitname", false));
        mail_report.setEnabled(sharedPreferences.getBoolean("driver_perm_mailreport", false));
        dset_temp_ranges.setEnabled(sharedPreferences.getBoolean("driver_perm_tempranges", false));
        dset_sensors.setEnabled(sharedPreferences.getBoolean("driver_perm_sensorset", false));
        dset_vehicles.setEnabled(sharedPreferences.getBoolean("driver_perm_vehicle", false));
    }

    /**
     * The View parameter matches the signature Android needs for a layout onClick handler. A
     * vehicle picked there is shown when onResume calls loadView.
     */
    public void DSChangeVehicle(View v){
        Intent i = new Intent(this, ChangeVehicle.class);
        startActivity(i);
    }
    public void DSExit(View v){
        this.finish();
    }
    /**
     * Request codes 10–13 encode the row, and onActivityResult subtracts 10 to get the sensor
     * index, so the four codes must stay consecutive from 10.
     */
    public void DSChangeTempRange1(View v){
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 10);
    }
    public void DSChangeTempRange2(View v){
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 11);
    }
    public void DSChangeTempRange3(View v){
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 12);
    }
    public void DSChangeTempRange4(View v){
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes data; after a cancel nothing is saved, and onResume redraws
        // the screen anyway.
        if(resultCode == RESULT_OK){
            for(Vehicle vehicle : MainMenu.storageData.getVehicles()){
                // The vehicle is matched by the plate currently shown, which loadView took from
                // "actual_vehicle".
                if(vehicle.getSpz().equals(vehicle_name.getText().toString())){
                    String tempRangeName = data.getStringExtra("temp_range_name");
                    // Example: request code 12 gives index 2, the third sensor, drawn on row 3.
                    // Row 3's button is visible only when that sensor exists.
                    Sensor sensor = vehicle.getSensors().get(requestCode-10);
                    // Only the range name is stored; loadView resolves it against the range list
                    // by name on each redraw.
                    sensor.setTempRange(tempRangeName);
                    // Saves the whole storage right after the one change.
                    MainMenu.storageManager.save();
                }
            }
            // Redraws so the row shows the new range name and its limits.
            loadView();
        }
    }
    /**
     * Sends the shown plate and its sensors' serial numbers to KontrolaVozidla. veh starts as an
     * empty Vehicle and is replaced by the matching vehicle; if several match, the last one wins.
     */
    public void DSControlVehicle(View v){
        Intent i = new Intent(this, KontrolaVozidla.class);
        Vehicle veh = new Vehicle();
        for(Vehicle vehicle : MainMenu.storageData.getVehicles()){
            if(vehicle.getSpz().equals(vehicle_name.getText().toString())){
                veh = vehicle;
            }
        }
        // The serial numbers keep the vehicle's sensor order, which is the same order as the grid
        // rows.
        ArrayList<String> SNs = new ArrayList<>();
        for(Sensor sensor : veh.getSensors()){
            SNs.add(sensor.getSN());
        }
        i.putStringArrayListExtra("vehicle_sensor_sn", SNs);
        i.putExtra("vehicle_name", vehicle_name.getText().toString());
        startActivity(i);
    }
    public void DSDefineTempRanges(View v){
        Intent i = new Intent(this, DefineTemRanges.class);
        startActivity(i);
    }
    public void DSDefineVehicle(View v){
        Intent i = new Intent(this, DefineVehicles.class);
        startActivity(i);
    }
    public void DSDefineSensor(View v){
        Intent i = new Intent(this, PickupSensor.class);
        startActivity(i);
    }
    public void DSPrinterSetting(View v){
        Intent i = new Intent(this, PrinterSet.class);
        startActivity(i);
    }
    /**
     * Reloading here picks up changes made in the screens opened from this one, such as a new
     * vehicle, redefined ranges or new permission flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadView();
    }
}
