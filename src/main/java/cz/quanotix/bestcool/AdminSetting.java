/*
 * An admin settings screen that shows the sensors of the current vehicle with their temperature
 * ranges, and stores settings and driver permission flags in the default SharedPreferences. Every
 * text field and checkbox writes its preference key as soon as it changes, so there is no separate
 * save step. loadView fills the screen from preferences and from MainMenu.storageData; it runs
 * from onCreate and again from onResume. The four range buttons open PickupTempRange with request
 * codes 10 to 13, and onActivityResult writes the chosen range into the matching sensor, saves
 * through MainMenu.storageManager and redraws the screen.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.bestcool.objects.TempRange;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.ArrayList;

public class AdminSetting extends Activity {

    /**
     * Shows the value of the "actual_vehicle" preference. onActivityResult and ASControlVehicle
     * read this text back to find the vehicle, so it doubles as the current vehicle key.
     */
    TextView vehicle_name;

    /**
     * Column A of the four sensor slots: slot number, sensor name and serial. Only the first four
     * sensors of a vehicle get a slot.
     */
    TextView tempA1;
    TextView tempA2;
    TextView tempA3;
    TextView tempA4;

    /**
     * Column B of the four slots: the name of the assigned temperature range, or "Bez limitu" when
     * there is none.
     */
    TextView tempB1;
    TextView tempB2;
    TextView tempB3;
    TextView tempB4;

    /**
     * Column C of the four slots: the range's lower and upper limit, joined by ", ".
     */
    TextView tempC1;
    TextView tempC2;
    TextView tempC3;
    TextView tempC4;

    /**
     * One button per slot. Each is hidden unless its slot holds a sensor, so a shown button always
     * has a sensor at index requestCode - 10 in onActivityResult.
     */
    Button changeTR1;
    Button changeTR2;
    Button changeTR3;
    Button changeTR4;

    /**
     * Editable settings. Each one is saved to preferences on every keystroke by the listeners set
     * up in onCreate.
     */
    EditText unit_name;
    EditText mail_report;
    EditText transport_count;
    EditText baterry_warn;
    EditText driver_name;
    CheckBox report_location;

    /**
     * Flags stored under the "driver_perm_*" keys. Each one covers one group of settings: unit
     * name, mail report, temperature ranges, sensor setup or vehicle.
     */
    CheckBox aperm_unit_name;
    CheckBox aperm_mail_report;
    CheckBox aperm_tempranges;
    CheckBox aperm_sensorset;
    CheckBox aperm_vehicle;

    /**
     * The default preference store, read by loadView and written by every listener and by the
     * password dialog.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_setting);
        // This must be set before loadView runs at the end of onCreate, because every listener and
        // loadView dereference it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        vehicle_name = (TextView) findViewById(R.id.aset_spz);

        tempA1 = (TextView) findViewById(R.id.aset_a_temp1);
        tempB1 = (TextView) findViewById(R.id.aset_b_temp1);
        tempC1 = (TextView) findViewById(R.id.aset_c_temp1);
        tempA2 = (TextView) findViewById(R.id.aset_a_temp2);
        tempB2 = (TextView) findViewById(R.id.aset_b_temp2);
        tempC2 = (TextView) findViewById(R.id.aset_c_temp2);
        tempA3 = (TextView) findViewById(R.id.aset_a_temp3);
        tempB3 = (TextView) findViewById(R.id.aset_b_temp3);
        tempC3 = (TextView) findViewById(R.id.aset_c_temp3);
        tempA4 = (TextView) findViewById(R.id.aset_a_temp4);
        tempB4 = (TextView) findViewById(R.id.aset_b_temp4);
        tempC4 = (TextView) findViewById(R.id.aset_c_temp4);

        unit_name = (EditText) findViewById(R.id.aset_unit_name);
        mail_report = (EditText) findViewById(R.id.aset_mail_report);
        transport_count = (EditText) findViewById(R.id.aset_transport_save);
        baterry_warn = (EditText) findViewById(R.id.aset_baterry_warn_level);
        driver_name = (EditText) findViewById(R.id.aset_driver_name);
        report_location = (CheckBox) findViewById(R.id.aset_report_location);

        aperm_unit_name = (CheckBox) findViewById(R.id.aset_dripe_1);
        aperm_mail_report = (CheckBox) findViewById(R.id.aset_dripe_2);
        aperm_tempranges = (CheckBox) findViewById(R.id.aset_dripe_3);
        aperm_sensorset = (CheckBox) findViewById(R.id.aset_dripe_4);
        aperm_vehicle = (CheckBox) findViewById(R.id.aset_dripe_5);

        changeTR1 = (Button) findViewById(R.id.aset_change_mode1);
        changeTR2 = (Button) findViewById(R.id.aset_change_mode2);
        changeTR3 = (Button) findViewById(R.id.aset_change_mode3);
        changeTR4 = (Button) findViewById(R.id.aset_change_mode4);


        // onTextChanged also fires when loadView calls setText, so loading the screen writes the
        // same values straight back to preferences.
        driver_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This reads the whole field instead of the changed span s, so the stored value
                // always matches the visible text.
                sharedPreferences.edit().putString("driver_name", driver_name.getText().toString()).apply();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        baterry_warn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Integer.valueOf throws on empty, non-numeric or out-of-range text, and the catch
                // drops that write. For example, typing "1" then "15" stores 1 and then 15, and
                // clearing the field afterwards leaves 15 stored.
                try{
                    sharedPreferences.edit().putInt("baterry_warn_level", Integer.valueOf(baterry_warn.getText().toString())).apply();
                }catch (Exception e){
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        transport_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Uses the same parse-or-ignore rule as the battery level, so a failed parse
                    // keeps the last valid count.
                    sharedPreferences.edit().putInt("max_transport_save", Integer.valueOf(transport_count.getText().toString())).apply();
                }catch (Exception e){
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        unit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strings are stored as typed, so an empty field stores an empty string rather
                // than removing the key.
                sharedPreferences.edit().putString("unit_name", unit_name.getText().toString()).apply();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mail_report.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sharedPreferences.edit().putString("report_mails", mail_report.getText().toString()).apply();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //check boxes
        aperm_unit_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked in loadView calls these listeners only when the checked state
                // actually changes, and then they store the same value that was just read.
                sharedPreferences.edit().putBoolean("driver_perm_unitname", isChecked).apply();
            }
        });
        aperm_mail_report.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("driver_perm_mailreport", isChecked).apply();
            }
        });
        aperm_tempranges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("driver_perm_tempranges", isChecked).apply();
            }
        });
        aperm_sensorset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("driver_perm_sensorset", isChecked).apply();
            }
        });
        aperm_vehicle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("driver_perm_vehicle", isChecked).apply();
            }
        });

        // Uses the same immediate-save pattern as the permission checkboxes, under the key
        // "report_location".
        report_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("report_location", isChecked).apply();
            }
        });

        // Runs after all listeners are attached, so the text loaded here passes through the text
        // watchers once.
        loadView();
    }

    /**
     * Resets every slot to placeholders, then draws the slots of the vehicle whose spz equals the
     * "actual_vehicle" preference, then copies the stored settings into the inputs.
     */
    public void loadView() {
        // Placeholders come first, so slots with no sensor, or a missing vehicle, show dashes
        // instead of stale text from an earlier call.
        vehicle_name.setText("-------");

        tempA1.setText("1. ---");
        tempA2.setText("2. ---");
        tempA3.setText("3. ---");
        tempA4.setText("4. ---");

        tempB1.setText("    ---");
        tempB2.setText("    ---");
        tempB3.setText("    ---");
        tempB4.setText("    ---");

        tempC1.setText("    ---");
        tempC2.setText("    ---");
        tempC3.setText("    ---");
        tempC4.setText("    ---");

        changeTR1.setVisibility(View.INVISIBLE);
        changeTR2.setVisibility(View.INVISIBLE);
        changeTR3.setVisibility(View.INVISIBLE);
        changeTR4.setVisibility(View.INVISIBLE);

        // An empty or absent "actual_vehicle" skips the sensor section, which leaves the dashes
        // and hidden buttons in place.
        if (!sharedPreferences.getString("actual_vehicle", "").equals("")) {
            vehicle_name.setText(sharedPreferences.getString("actual_vehicle", ""));
            // Every vehicle whose spz matches is drawn into the same slots, so with duplicate spz
            // values the last one's sensors overwrite the earlier ones.
            for (Vehicle vehicle : MainMenu.storageData.getVehicles()) {
                if (vehicle.getSpz().equals(sharedPreferences.getString("actual_vehicle", ""))) {
                    // count is the 1-based slot number. It keeps rising past 4, and a fifth or
                    // later sensor matches no case and is not shown.
                    int count = 1;
                    for (Sensor sensor : vehicle.getSensors()) {
                        switch (count) {
                            case 1:
                                tempA1.setText("1. " + sensor.getName() + ", " + sensor.getSN());
                                changeTR1.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                tempA2.setText("2. " + sensor.getName() + ", " + sensor.getSN());
                                changeTR2.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                tempA3.setText("3. " + sensor.getName() + ", " + sensor.getSN());
                                changeTR3.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                tempA4.setText("4. " + sensor.getName() + ", " + sensor.getSN());
                                changeTR4.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The value "none" marks a sensor with no range. Any other value is a
                        // range name looked up in storageData.
                        if (!sensor.getTempRange().equals("none")) {
                            boolean found = false;
                            // The loop does not stop at the first match, so if two ranges share a
                            // name the limits of the last one win.
                            for (TempRange tempRange : MainMenu.storageData.getTempRanges()) {
                                if (tempRange.getName().equals(sensor.getTempRange())) {
                                    found = true;
                                    switch (count) {
                                        case 1:
                                            tempB1.setText("    " + tempRange.getName());
                                            tempC1.setText("    " + tempRange.getDownLimit() + ", " + tempRange.getUpLimit());
                                            break;
                                        case 2:
                                            tempB2.setText("    " + tempRange.getName());
                                            tempC2.setText("    " + tempRange.getDownLimit() + ", " + tempRange.getUpLimit());
                                            break;
                                        case 3:
                                            tempB3.setText("    " + tempRange.getName());
                                            tempC3.setText("    " + tempRange.getDownLimit() + ", " + tempRange.getUpLimit());
                                            break;
                                        case 4:
                                            tempB4.setText("    " + tempRange.getName());
                                            tempC4.setText("    " + tempRange.getDownLimit() + ", " + tempRange.getUpLimit());
                                            break;
                                    }
                                }
                            }
                            // A range name that no longer exists in storageData gets the same "Bez
                            // limitu" display as "none".
                            if (!found) {
                                switch (count) {
                                    case 1:
                                        tempB1.setText("    Bez limitu");
                                        tempC1.setText("    ");
                                        break;
                                    case 2:
                                        tempB2.setText("    Bez limitu");
                                        tempC2.setText("    ");
                                        break;
                                    case 3:
                                        tempB3.setText("    Bez limitu");
                                        tempC3.setText("    ");
                                        break;
                                    case 4:
                                        tempB4.setText("    Bez limitu");
                                        tempC4.setText("    ");
                                        break;
                                }
                            }
                        } else {
                            switch (count) {
                                case 1:
                                    tempB1.setText("    Bez limitu");
                                    tempC1.setText("    ");
                                    break;
                                case 2:
                                    tempB2.setText("    Bez limitu");
                                    tempC2.setText("    ");
                                    break;
                                case 3:
                                    tempB3.setText("    Bez limitu");
                                    tempC3.setText("    ");
                                    break;
                                case 4:
                                    tempB4.setText("    Bez limitu");
                                    tempC4.setText("    ");
                                    break;
                            }
                        }
                        // This runs for every sensor, so slot numbers stay matched to list
                        // positions: the third sensor is always slot 3.
                        count++;
                    }
                }
            }
        }


        // A missing key reads as false, so every driver permission starts off until an admin sets
        // it.
        aperm_unit_name.setChecked(sharedPreferences.getBoolean("driver_perm_unitname", false));
        aperm_mail_report.setChecked(sharedPreferences.getBoolean("driver_perm_mailreport", false));
        aperm_tempranges.setChecked(sharedPreferences.getBoolean("driver_perm_tempranges", false));
        aperm_sensorset.setChecked(sharedPreferences.getBoolean("driver_perm_sensorset", false));
        aperm_vehicle.setChecked(sharedPreferences.getBoolean("driver_perm_vehicle", false));

        // If the key was never written, a default unit name is shown, and the watcher then stores
        // that default.
        unit_name.setText(sharedPreferences.getString("unit_name", "D&Comm Device"));
        mail_report.setText(sharedPreferences.getString("report_mails", ""));
        driver_name.setText(sharedPreferences.getString("driver_name", ""));
        // Defaults are 10 for the transport count and 0 for the battery level. String.valueOf
        // turns them into text, because setText with an int would be read as a resource id.
        transport_count.setText(String.valueOf(sharedPreferences.getInt("max_transport_save", 10)));
        baterry_warn.setText(String.valueOf(sharedPreferences.getInt("baterry_warn_level", 0)));
        report_location.setChecked(sharedPreferences.getBoolean("report_location", false));

    }

    /**
     * Each AS... method takes a View, which is the signature Android needs for a handler named in
     * a layout onClick attribute. Each one only starts another screen.
     */
    public void ASChangeVehicle(View v) {
        Intent i = new Intent(this, ChangeVehicle.class);
        startActivity(i);
    }

    public void ASPritner(View v) {
        Intent i = new Intent(this, PrinterSet.class);
        startActivity(i);
    }

    public void ASDefineSensor(View v) {
        Intent i = new Intent(this, PickupSensor.class);
        startActivity(i);
    }

    /**
     * Closes this screen only. Settings are already stored, so nothing is lost by leaving.
     */
    public void ASExit(View v) {
        finish();
    }

    /**
     * Builds a custom dialog from R.layout.dialog_pass. Its own button stores the password when
     * both entries match.
     */
    public void ASChangePassword(View v) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_pass, null);
        dialogBuilder.setView(dialogView);

        // These are final because the anonymous click listener below captures them.
        final EditText pass = (EditText) dialogView.findViewById(R.id.dialogpass_password);
        final EditText pass_repeat = (EditText) dialogView.findViewById(R.id.dialogpass_password_repeat);
        final Button button = (Button) dialogView.findViewById(R.id.dialogpass_btn);

        // The dialog's own button handles the click, so the builder sets no positive or negative
        // buttons and the listener closes the dialog itself.
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches dismiss the dialog. A mismatch changes nothing and shows the PS87
                // message instead of PS86.
                if (pass.getText().toString().equals(pass_repeat.getText().toString())) {
                    String npass = pass.getText().toString();
                    // Putting null through SharedPreferences.Editor removes the key, so submitting
                    // two empty fields clears "admin_password" instead of storing an empty one.
                    if (npass.equals("")) {
                        sharedPreferences.edit().putString("admin_password", null).apply();
                    } else {
                        sharedPreferences.edit().putString("admin_password", npass).apply();
                    }
                    alertDialog.dismiss();
                    Toast.makeText(AdminSetting.this, getResources().getString(R.string.PS86), Toast.LENGTH_LONG).show();
                } else {
                    alertDialog.dismiss();
                    Toast.makeText(AdminSetting.this, getResources().getString(R.string.PS87), Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Re-reads preferences and MainMenu.storageData each time the activity comes back to the
     * front, for example after a screen it started finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadView();
    }

    /**
     * Request codes 10 to 13 encode the slot. onActivityResult subtracts 10 to get the sensor
     * index, so slot 2 sends 11 and updates sensor index 1.
     */
    public void ASChangeTempRange1(View v) {
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 10);
    }

    public void ASChangeTempRange2(View v) {
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 11);
    }

    public void ASChangeTempRange3(View v) {
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 12);
    }

    public void ASChangeTempRange4(View v) {
        Intent i = new Intent(this, PickupTempRange.class);
        startActivityForResult(i, 13);
    }

    /**
     * Any RESULT_OK is treated as a range pick, whatever the request code. The result must carry
     * the "temp_range_name" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            for (Vehicle vehicle : MainMenu.storageData.getVehicles()) {
                // Matches against the displayed vehicle name, which is the same spz that loadView
                // drew the slots from.
                if (vehicle.getSpz().equals(vehicle_name.getText().toString())) {
                    String tempRangeName = data.getStringExtra("temp_range_name");
                    // request codes 10..13 map to sensor slots 0..3
                    Sensor s = vehicle.getSensors().get(requestCode - 10);
                    // The chosen name is stored on the sensor, and loadView resolves it again
                    // against storageData.getTempRanges.
                    s.setTempRange(tempRangeName);
                    // The new range is saved for every matching vehicle. With duplicate spz
                    // values, the same slot index is changed in each of them.
                    MainMenu.storageManager.save();
                }
            }
            // The redraw happens only on RESULT_OK. A cancelled pick leaves both the screen and
            // the data as they were.
            loadView();
        }
    }

    /**
     * Starts KontrolaVozidla with the displayed vehicle name and the serial numbers of that
     * vehicle's sensors, in list order.
     */
    public void ASControlVehicle(View v) {
        Intent i = new Intent(this, KontrolaVozidla.class);

        // veh starts as a new Vehicle, so if no spz matches, the serial list comes from that fresh
        // object and not from stored data.
        Vehicle veh = new Vehicle();
        for (Vehicle vehicle : MainMenu.storageData.getVehicles()) {
            // The loop does not break, so the last vehicle with a matching spz is the one sent.
            if (vehicle.getSpz().equals(vehicle_name.getText().toString())) {
                veh = vehicle;
            }
        }

        // Unlike loadView, this list includes every sensor, not just the first four.
        ArrayList<String> SNs = new ArrayList<>();
        for (Sensor sensor : veh.getSensors()) {
            SNs.add(sensor.getSN());
        }

        // The extras are sent under the keys "vehicle_sensor_sn" and "vehicle_name".
        i.putStringArrayListExtra("vehicle_sensor_sn", SNs);
        i.putExtra("vehicle_name", vehicle_name.getText().toString());

        startActivity(i);
    }

    /**
     * Opens the range definition screen. The name starts with AD, unlike the other AS... handlers,
     * so a layout onClick attribute must use this exact spelling.
     */
    public void ADDefineTempRanges(View v) {
        Intent i = new Intent(this, DefineTemRanges.class);
        startActivity(i);
    }

    /**
     * Opens vehicle definition. Because onResume calls loadView, changes made there appear in the
     * slots when this screen comes back to the front.
     */
    public void ASDefineVehicle(View v) {
        Intent i = new Intent(this, DefineVehicles.class);
        startActivity(i);
    }

}
