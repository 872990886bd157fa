/*
 * Creates or edits a vehicle: its plate (rz) and up to four sensors shown in four fixed rows.
 * onCreate picks the mode. When the "vehicle_name" extra matches a stored vehicle, it loads that
 * vehicle's sensors, index and original plate; otherwise vehicleIndex stays -1 and a new vehicle
 * will be built. Sensors are added from PickupNewSensor results and removed per row, and
 * refreshList redraws after each change. EVEHSave rejects an empty or duplicate plate, writes to
 * MainMenu.storageData and persists with MainMenu.storageManager.save(). EVEHRemove deletes the
 * stored vehicle by its index after confirmation.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.bestcool.objects.Vehicle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EditVeh extends Activity {
    EditText rz;
    TextView name1, name2, name3, name4, sn1, sn2, sn3, sn4, last_edit;
    Button remove1, remove2, remove3, remove4;
    /**
     * Kept so the anonymous dialog listeners can show toasts and finish this activity.
     */
    Context context;
    /**
     * Used only to format the last-modification label, for example "2020-01-31 14:05:09".
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * -1 marks create mode; otherwise this is the vehicle's position in getVehicles(), used by
     * EVEHSave and EVEHRemove.
     */
    int vehicleIndex = -1;
    /**
     * The working sensor list. refreshList draws it, and EVEHSave hands it to the vehicle through
     * setSensors.
     */
    ArrayList<Sensor> sensors;
    SharedPreferences sharedPreferences;
    /**
     * "NSAVE" marks that no stored vehicle was loaded, so EVEHSave skips the "actual_vehicle"
     * update.
     */
    String origName = "NSAVE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_vozidla);

        context = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        rz = (EditText)findViewById(R.id.eveh_rz);
        name1 = (TextView)findViewById(R.id.eveh_name_1);name2 = (TextView)findViewById(R.id.eveh_name_2);name3 = (TextView)findViewById(R.id.eveh_name_3);name4 = (TextView)findViewById(R.id.eveh_name_4);
        sn1 = (TextView)findViewById(R.id.eveh_sn_1);sn2 = (TextView)findViewById(R.id.eveh_sn_2);sn3 = (TextView)findViewById(R.id.eveh_sn_3);sn4 = (TextView)findViewById(R.id.eveh_sn_4);
        last_edit = (TextView)findViewById(R.id.evlast_edit);
        remove1 = (Button)findViewById(R.id.eveh_edit1);remove2 = (Button)findViewById(R.id.eveh_edit2);remove3 = (Button)findViewById(R.id.eveh_edit3);remove4 = (Button)findViewById(R.id.eveh_edit4);

        String inname = getIntent().getStringExtra("vehicle_name");
        // The loop does not break. Saving keeps plates unique, so normally one vehicle matches; if
        // several do, the last one's data wins.
        if(inname != null && inname != ""){
            for(Vehicle vehicle : MainMenu.storageData.getVehicles()){
                if(vehicle.getSpz().equals(inname)){
                    rz.setText(vehicle.getSpz());
                    sensors = vehicle.getSensors();
                    vehicleIndex = MainMenu.storageData.getVehicles().indexOf(vehicle);
                    last_edit.setText("Poslední modifikace: "+dateFormat.format(vehicle.getLastModification()));
                    origName = vehicle.getSpz();
                }
            }
        }
        // In create mode, or when no plate matched, the list starts empty so refreshList and
        // adding sensors work.
        if(sensors == null)sensors = new ArrayList<>();
        refreshList();
    }
    /**
     * Resets all four rows and hides the remove buttons, then fills one row per sensor. Example:
     * with two sensors, rows 1–2 show name, serial number and a remove button, while rows 3–4 keep
     * "---" and hidden buttons.
     */
    public void refreshList(){
        remove1.setVisibility(View.INVISIBLE);
        remove2.setVisibility(View.INVISIBLE);
        remove3.setVisibility(View.INVISIBLE);
        remove4.setVisibility(View.INVISIBLE);
        name1.setText("1. ---");sn1.setText("    ---");name2.setText("2. ---");sn2.setText("    ---");name3.setText("3. ---");sn3.setText("    ---");name4.setText("4. ---");sn4.setText("    ---");
        int count = 1;
        // Sensors past the fourth would not be drawn; EVEHPridatSenzor keeps the list at four or
        // fewer.
        for(Sensor sensor : sensors){
            switch(count){
                case 1:
                    name1.setText("1. "+sensor.getName());
                    sn1.setText("    "+sensor.getSN());
                    remove1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    name2.setText("2. "+sensor.getName());
                    sn2.setText("    "+sensor.getSN());
                    remove2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    name3.setText("3. "+sensor.getName());
                    sn3.setText("    "+sensor.getSN());
                    remove3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    name4.setText("4. "+sensor.getName());
                    sn4.setText("    "+sensor.getSN());
                    remove4.setVisibility(View.VISIBLE);
                    break;
            }
            count += 1;
        }
    }

    public void EVEHPridatSenzor(View v){
        // The limit of four matches the four display rows. Request code 0 is not checked in
        // onActivityResult, which handles every result as a sensor pick.
        if(sensors.size() < 4) {
            Intent i = new Intent(this, PickupNewSensor.class);
            startActivityForResult(i, 0);
        }else{
            Toast.makeText(this,"Byl vyčerpán maximální počet čidel přiřazených k vozidlu. Další čidlo již nelze přidat",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // The serial number comes from the "sn" extra. The name is set only when the extra is
            // present, while the password is set from its extra in every case.
            Sensor newSensor = new Sensor(data.getStringExtra("sn"));
            if(data.getStringExtra("name") != null){
                newSensor.setName(data.getStringExtra("name"));
            }
            newSensor.setPassword(data.getStringExtra("password"));
            // The sensor is added only to the working list; it is stored only when EVEHSave runs.
            sensors.add(newSensor);
            refreshList();
        }else if(resultCode == RESULT_CANCELED){
            Toast.makeText(this,"Akce výběru čidla byla zrušena",Toast.LENGTH_LONG).show();
        }
    }

    public void EVEHSave(View v){
        // Only an empty plate is rejected; a plate made of spaces passes this check.
        if(rz.getText().toString() != null & !rz.getText().toString().isEmpty()){
            // Editing path. Like creation, it refuses a plate that another vehicle already uses.
            if(vehicleIndex != -1){
                // The vehicle is fetched by index, not by plate, because the user may have changed
                // the plate in rz.
                Vehicle vehicle = MainMenu.storageData.getVehicles().get(vehicleIndex);
                for(Vehicle other : MainMenu.storageData.getVehicles()){
                    // The reference check excludes the edited vehicle itself, so saving with an
                    // unchanged plate does not count as a duplicate.
                    if(other != vehicle && other.getSpz().equals(rz.getText().toString())){
                        Toast.makeText(context, "Vozidlo s tímto názvem již existuje. Tento název nelze použít", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                vehicle.setSpz(rz.getText().toString());
                // After renaming the selected vehicle, "actual_vehicle" is set to the new plate.
                // DriverSettings looks vehicles up by that plate.
                if(!origName.equals("NSAVE") && !origName.equals(rz.getText().toString()) && origName.equals(sharedPreferences.getString("actual_vehicle", ""))){
                    sharedPreferences.edit().putString("actual_vehicle",rz.getText().toString()).apply();
                }
                vehicle.setSensors(sensors);
                // The last-modification time is set to the current time, which onCreate shows on
                // the next edit.
                vehicle.setLastModification(Calendar.getInstance().getTime());
                MainMenu.storageManager.save();
                Toast.makeText(context, "Vozidlo bylo úspěšně upraveno", Toast.LENGTH_LONG).show();
                this.finish();
            }else{
                // Create path. Plates are compared with case-sensitive equals, so "ab1" and "AB1"
                // count as different vehicles.
                boolean nameExist = false;
                for(Vehicle vehicle : MainMenu.storageData.getVehicles()){
                    if(vehicle.getSpz().equals(rz.getText().toString())){
                        nameExist = true;
                    }
                }
                if(!nameExist){
                    Vehicle vehicle = new Vehicle();
                    vehicle.setSpz(rz.getText().toString());
                    vehicle.setSensors(sensors);
                    vehicle.setLastModification(Calendar.getInstance().getTime());
                    MainMenu.storageData.getVehicles().add(vehicle);
                    MainMenu.storageManager.save();
                    Toast.makeText(context, "Vozidlo bylo úspěšně uloženo", Toast.LENGTH_LONG).show();
                    this.finish();
                }else{
                    // A duplicate is reported in a dialog here, while the edit path uses a toast.
                    // In both cases the activity stays open so the plate can be corrected.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setMessage("Vozidlo s tímto názvem již existuje. Tento název nelze použít");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
        }else{
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Název vozidla nesmí být prázdný");
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }
    /**
     * Passes the unsaved working list and the current rz text, so a check can run before the
     * vehicle is saved.
     */
    public void EVEHControl(View v){
        Intent i = new Intent(this, KontrolaVozidla.class);
        ArrayList<String> SNs = new ArrayList<>();
        for(Sensor sensor : sensors){
            SNs.add(sensor.getSN());
        }
        i.putStringArrayListExtra("vehicle_sensor_sn", SNs);
        i.putExtra("vehicle_name", rz.getText().toString());
        startActivity(i);
    }
    /**
     * In create mode nothing has been stored yet, so the else branch only shows a toast and closes
     * the screen.
     */
    public void EVEHRemove(View v){
        if(vehicleIndex != -1){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Opravdu chcete odebrat vozidlo z aplikace ?");
            builder1.setCancelable(true);
            builder1.setPositiveButton(
                    "ANO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Removal by index relies on the vehicle list being unchanged since
                            // onCreate recorded vehicleIndex.
                            MainMenu.storageData.getVehicles().remove(vehicleIndex);
                            MainMenu.storageManager.save();
                            Toast.makeText(context, "Vozidlo bylo úspěšně odstraněno", Toast.LENGTH_LONG).show();
                            ((Activity)context).finish();
                        }
                    });
            builder1.setNegativeButton(
                    "NE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }else{
            Toast.makeText(context, "Vozidlo bylo odstraněno", Toast.LENGTH_LONG).show();
            ((Activity)context).finish();
        }

    }

    /**
     * Each handler removes by row position, and its button is visible only when that row holds a
     * sensor. Removing row 1 of three shifts the others up, so the former second sensor shows on
     * row 1 after refreshList.
     */
    public void EVEHOdstranitSenzor1(View v){
        sensors.remove(0);
        refreshList();
    }
    public void EVEHOdstranitSenzor2(View v){
        sensors.remove(1);
        refreshList();
    }
    public void EVEHOdstranitSenzor3(View v){
        sensors.remove(2);
        refreshList();
    }
    public void EVEHOdstranitSenzor4(View v){
        sensors.remove(3);
        refreshList();
    }

    /**
     * Closes without calling save, after a confirmation dialog.
     */
    public void EVEHStorno(View v){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Opravdu chcete zrušit akci ?");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "ANO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ((Activity)context).finish();
                    }
                });
        builder1.setNegativeButton(
                "NE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
