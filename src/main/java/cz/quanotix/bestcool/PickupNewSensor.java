/*
 * Scans for nearby Bluetooth LE temperature sensors with the library's BroadcastService and lists
 * each newly heard one. onCreate wires the list and calls initialize, which starts the service at
 * once or asks the user to enable Bluetooth and continues in onActivityResult. The callback's
 * OnEntered and OnUpdate both feed AddSensor, which moves to the UI thread to skip known SNs and
 * refresh the adapter. onResume starts a timer that calls StartScan every half second once Init
 * has succeeded, and onDestroy stops the timer and the scan. A tapped row goes to askPassword,
 * whose OK ends the activity with RESULT_OK.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.Model.Device;

import cz.quanotix.bestcool.adapters.PickupNewSensorAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the sensors heard nearby, each once by its SN. Picking one asks for its password and
 * returns "sn", "name" and "password" to EditVeh; leaving returns RESULT_CANCELED.
 */
public class PickupNewSensor extends Activity {
    ListView sensorList;
    PickupNewSensorAdapter adapter;
    /**
     * Backing list of the adapter; sensors are added only inside AddSensor's Runnable on the UI
     * thread.
     */
    ArrayList<Sensor> sensors = new ArrayList<>();

    private BluetoothAdapter _BluetoothAdapter;
    private BroadcastService _BroadcastService;
    /**
     * Set from Init's result in bluetoothInitialized; the timer task reads it, so StartScan is
     * never called before Init returned true.
     */
    private boolean _IsInit = false;
    /**
     * Replaced on each onResume.
     */
    private Timer _Timer;

    /**
     * Entered and updated devices both go to AddSensor, whose SN check keeps repeats out. Exits
     * and scan completion are ignored, so a sensor stays listed after it goes out of range.
     */
    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE ble) {
            AddSensor(ble);
        }

        @Override
        public void OnUpdate(BLE ble) {
            AddSensor(ble);
        }

        @Override
        public void OnExited(BLE ble) {
        }

        @Override
        public void OnScanComplete() {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyber_noveho_cidla);
        sensorList = (ListView) findViewById(R.id.pns_list);
        adapter = new PickupNewSensorAdapter(this, sensors);
        sensorList.setAdapter(adapter);
        sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPassword((Sensor) parent.getItemAtPosition(position));
            }
        });
        initialize();
    }

    public void askPassword(final Sensor selected) {
        final EditText input = new EditText(this);
        // Numeric password input; the text is returned as entered and is not checked here.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Zadejte heslo čidla " + selected.getSN());
        builder1.setView(input);
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The sensor is not stored here; the caller gets only these three extras.
                        Intent result = new Intent();
                        result.putExtra("sn", selected.getSN());
                        result.putExtra("name", selected.getName());
                        result.putExtra("password", input.getText().toString());
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
        // Cancel only closes the dialog, so the list stays open for another pick.
        builder1.setNegativeButton(
                "Zrušit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void PNSExit(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /* BLUETOOTH OPERATIONS, as in KontrolaVozidla */
    public void initialize() {
        // Three cases: adapter present and on starts the service now, present but off sends the
        // system enable request with code 0, and no adapter shows the error toast.
        _BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (_BluetoothAdapter != null && _BluetoothAdapter.isEnabled()) {
            bluetoothInitialized();
        } else if (_BluetoothAdapter != null) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
        } else {
            Toast.makeText(this, getResources().getString(R.string.PS05), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked; the adapter's current state decides, so a
        // declined request leaves the service uninitialized.
        if (_BluetoothAdapter.isEnabled()) {
            bluetoothInitialized();
        }
    }

    public void bluetoothInitialized() {
        // The service is created once and reused, but Init runs again on each call.
        if (_BroadcastService == null) {
            _BroadcastService = new BroadcastService();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is fetched again through BluetoothManager before Init.
        _BluetoothAdapter = bluetoothManager.getAdapter();
        _IsInit = _BroadcastService.Init(_BluetoothAdapter, _LocalBluetoothCallBack);
        if (!_IsInit) {
            Toast.makeText(this, getResources().getString(R.string.PS05), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a sensor heard for the first time; frames without an 8-character SN are dropped.
     */
    private void AddSensor(BLE ble) {
        final Device d = new Device();
        d.fromScanData(ble);
        // For example, a 7-character SN returns here before anything reaches the UI thread.
        if (d.SN == null || d.SN.length() != 8) return;
        // The list and adapter are changed only on the UI thread, whichever thread delivered the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SN is the identity: a second frame from a known sensor changes nothing, even
                // if its name or firmware differ.
                for (Sensor sensor : sensors) {
                    if (sensor.getSN().equals(d.SN)) return;
                }
                Sensor sensor = new Sensor(d.SN);
                sensor.setName(d.Name);
                sensor.setMAC(d.MacAddress);
                sensor.setFW(d.Firmware);
                sensor.setModel(d.HardwareModel);
                sensors.add(sensor);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling the old timer keeps repeated onResume calls from stacking scan tasks.
        if (_Timer != null) {
            _Timer.cancel();
        }
        _Timer = new Timer();
        // First run after 1000 ms, then every 500 ms; until _IsInit is true each run does nothing.
        _Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (_IsInit) {
                    _BroadcastService.StartScan();
                }
            }
        }, 1000, 500);
    }

    @Override
    protected void onDestroy() {
        if (_Timer != null) {
            _Timer.cancel();
        }
        // Null when bluetoothInitialized never ran, for example with no Bluetooth adapter.
        if (_BroadcastService != null) {
            _BroadcastService.StopScan();
        }
        super.onDestroy();
    }
}
