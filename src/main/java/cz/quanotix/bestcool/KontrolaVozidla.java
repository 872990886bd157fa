/*
 * Watches up to four BLE sensors whose serial numbers arrive in the launching Intent and shows for
 * each its name, last-seen time, temperature, humidity and battery. onCreate creates one Sensor
 * per serial number, draws the rows and calls initialize. initialize either sets up the broadcast
 * service through bluetoothInitialized or asks for Bluetooth, with onActivityResult completing
 * that step. A timer created in onResume restarts the scan every half second while the service is
 * initialised. Each advertisement passes through AddOrUpdate, which buffers devices by serial
 * number and at most once per half second copies them into the matching sensors on the UI thread
 * and redraws. The readings live only in this activity's sensors list; nothing here writes them to
 * storage.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KontrolaVozidla extends Activity {

    /* Itemized fields */
        ArrayList<Sensor> sensors = new ArrayList<>();
        TextView spz;
        /**
         * Each row number 1 to 4 has three lines. A holds the index, name and serial number, B the
         * last-seen time, and C the temperature, humidity and battery.
         */
        TextView sensorA1;
        TextView sensorB1;
        TextView sensorC1;
        TextView sensorA2;
        TextView sensorB2;
        TextView sensorC2;
        TextView sensorA3;
        TextView sensorB3;
        TextView sensorC3;
        TextView sensorA4;
        TextView sensorB4;
        TextView sensorC4;

    /* BLUETOOTH */
        private BluetoothAdapter            _BluetoothAdapter;
        /**
         * Created once in bluetoothInitialized and kept; onDestroy stops its scan.
         */
        private BroadcastService            _BroadcastService;
        /**
         * Gates the timer task: a scan is started only after the service's Init has returned true.
         */
        private boolean                     _IsInit             = false;
        /**
         * Created anew on each onResume after the old one is cancelled, so only one scan timer is
         * active.
         */
        private Timer                       _Timer;
        /**
         * Buffer of devices heard since the last redraw, holding at most one per serial number; it
         * is replaced by an empty list after each flush.
         */
        private List<Device> _DeviceList = new ArrayList<>();
        /**
         * Starts at construction, so the first flush needs an advertisement more than 500 ms after
         * the activity object is created.
         */
        Date LastUpdateTime = new Date();

    /* INTERFACES */

            public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack()
            {
                // OnEntered and OnUpdate both feed AddOrUpdate and drop any exception; exit and
                // scan-complete events are ignored, so a sensor that leaves range keeps its last
                // shown values.
                @Override
                public void OnEntered(BLE ble)
                {
                    try
                    {
                        AddOrUpdate(ble);
                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void OnUpdate(BLE ble)
                {
                    try
                    {
                        AddOrUpdate(ble);
                    }
                    catch (Exception e)
                    {
                    }
                }

                @Override
                public void OnExited(BLE ble)
                {
                }

                @Override
                public void OnScanComplete()
                {
                }
            };

    /* BUILT-IN FUNCTIONS */

            @Override
            protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout must be set before the row views below can be looked up.
                setContentView(R.layout.kontrola_vozidla);
                spz = (TextView)findViewById(R.id.kovo_spz);
                sensorA1 = (TextView)findViewById(R.id.kovo_A1);
                sensorA2 = (TextView)findViewById(R.id.kovo_A2);
                sensorA3 = (TextView)findViewById(R.id.kovo_A3);
                sensorA4 = (TextView)findViewById(R.id.kovo_A4);
                sensorB1 = (TextView)findViewById(R.id.kovo_B1);
                sensorB2 = (TextView)findViewById(R.id.kovo_B2);
                sensorB3 = (TextView)findViewById(R.id.kovo_B3);
                sensorB4 = (TextView)findViewById(R.id.kovo_B4);
                sensorC1 = (TextView)findViewById(R.id.kovo_C1);
                sensorC2 = (TextView)findViewById(R.id.kovo_C2);
                sensorC3 = (TextView)findViewById(R.id.kovo_C3);
                sensorC4 = (TextView)findViewById(R.id.kovo_C4);

                Intent receive = getIntent();

                // The heading shows the "vehicle_name" extra as given by the caller.
                spz.setText(receive.getStringExtra("vehicle_name"));
                // The serial numbers to watch come from the "vehicle_sensor_sn" extra; a missing
                // or empty list shows a message and closes the activity.
                ArrayList<String> sensor_sn = receive.getStringArrayListExtra("vehicle_sensor_sn");
                if(sensor_sn == null || sensor_sn.isEmpty()){
                    Toast.makeText(this, "Nebyly nalezeny žádné čidla pro sledování", Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    // One Sensor is built per serial number, duplicates included, in the order
                    // given.
                    for (String s : sensor_sn) {
                        sensors.add(new Sensor(s));
                    }
                }
                refreshView();
                initialize();
            }

            /**
             * Numbers sensors from 1 by position and fills the matching row. A switch covers only
             * cases 1 to 4, so a fifth or later sensor is never shown, and rows without a sensor
             * keep their layout text.
             */
            public void refreshView(){
                int count = 1;
                for (Sensor sensor : sensors){
                    // A sensor whose name is still "Unknown" is shown as waiting, with only its
                    // serial number and empty B and C lines.
                    if (sensor.getName().equals("Unknown")) {
                        switch (count){
                            case 1:
                                sensorA1.setText("1. Čekání na čidlo " + sensor.getSN());
                                sensorB1.setText("");
                                sensorC1.setText("");
                                break;
                            case 2:
                                sensorA2.setText("2. Čekání na čidlo " + sensor.getSN());
                                sensorB2.setText("");
                                sensorC2.setText("");
                                break;
                            case 3:
                                sensorA3.setText("3. Čekání na čidlo " + sensor.getSN());
                                sensorB3.setText("");
                                sensorC3.setText("");
                                break;
                            case 4:
                                sensorA4.setText("4. Čekání na čidlo " + sensor.getSN());
                                sensorB4.setText("");
                                sensorC4.setText("");
                                break;
                        }
                    }
                    else{
                        // The last-seen time is formatted as hours:minutes:seconds followed by
                        // day.month.year.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
                        switch (count){
                            case 1:
                                sensorA1.setText("1. " + sensor.getName() + ", " + sensor.getSN());
                                sensorB1.setText("    " + dateFormat.format(sensor.getLast()));
                                // The values line reads temperature in °C, relative humidity with
                                // "%rh", then battery as a percentage, each indented by four
                                // spaces.
                                sensorC1.setText("    " + String.valueOf(sensor.getTemperature()) + "°C, " + String.valueOf(sensor.getHumidity()) + "%rh, " + String.valueOf(sensor.getBaterry()) + "%");
                                break;
                            case 2:
                                sensorA2.setText("2. " + sensor.getName() + ", " + sensor.getSN());
                                sensorB2.setText("    " + dateFormat.format(sensor.getLast()));
                                sensorC2.setText("    " + String.valueOf(sensor.getTemperature()) + "°C, " + String.valueOf(sensor.getHumidity()) + "%rh, " + String.valueOf(sensor.getBaterry()) + "%");
                                break;
                            case 3:
                                sensorA3.setText("3. " + sensor.getName() + ", " + sensor.getSN());
                                sensorB3.setText("    " + dateFormat.format(sensor.getLast()));
                                sensorC3.setText("    " + String.valueOf(sensor.getTemperature()) + "°C, " + String.valueOf(sensor.getHumidity()) + "%rh, " + String.valueOf(sensor.getBaterry()) + "%");
                                break;
                            case 4:
                                sensorA4.setText("4. " + sensor.getName() + ", " + sensor.getSN());
                                sensorB4.setText("    " + dateFormat.format(sensor.getLast()));
                                sensorC4.setText("    " + String.valueOf(sensor.getTemperature()) + "°C, " + String.valueOf(sensor.getHumidity()) + "%rh, " + String.valueOf(sensor.getBaterry()) + "%");
                                break;
                        }
                    }
                    // The counter rises for every sensor, waiting or not, so row numbers always
                    // match list positions.
                    count++;
                }
            }

    /* DESIGN IMPLEMENTATION */

            public void kovoBack(View view)
            {
                // Click handler for the back control; it only closes the activity, and onDestroy
                // then stops the scan.
                finish();
            }

    /* BLUETOOTH OPERATIONS */

            public void initialize()
            {
                // Three outcomes follow: no adapter shows the PS05 message, an enabled adapter
                // starts the service now, and a disabled one opens the system dialog.
                _BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (_BluetoothAdapter != null)
                {
                    if (_BluetoothAdapter.isEnabled() == true)
                    {
                        bluetoothInitialized();
                    }
                    else
                    {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 0 is used for every enable request, including the repeated
                        // one in onActivityResult.
                        startActivityForResult(enableBtIntent, 0);
                    }
                }
                else
                {
                    // The same PS05 message is also shown when the service's Init fails, so both
                    // cases look alike to the user.
                    Toast.makeText(this, getResources().getString(R.string.PS05), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                super.onActivityResult(requestCode, resultCode, data);

                // requestCode is not checked. The request is repeated only when Bluetooth is still
                // off although the user did not refuse it, so a refusal is not asked again.
                if (_BluetoothAdapter.isEnabled() == true)
                {
                    bluetoothInitialized();
                }
                else if (resultCode != RESULT_CANCELED)
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 0);
                }
            }

            public void bluetoothInitialized()
            {
                try
                {
                    // Reusing an existing service keeps one instance when this runs again after
                    // the enable dialog.
                    if (_BroadcastService == null)
                    {
                        _BroadcastService = new BroadcastService();
                    }

                    BluetoothManager bluetoothManager  = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    // The adapter found in initialize is replaced by the one from BluetoothManager
                    // before it is handed to Init.
                    _BluetoothAdapter                   = bluetoothManager.getAdapter();

                    // Init receives the activity's callback, which is how advertisements reach
                    // AddOrUpdate. A false return leaves _IsInit false and scanning off.
                    if (this._BroadcastService.Init(_BluetoothAdapter, this._LocalBluetoothCallBack) == false)
                    {
                        _IsInit = false;

                        Toast.makeText(this, getResources().getString(R.string.PS05), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        _IsInit = true;
                    }
                }
                catch (Exception ex)
                {
                    // Any setup exception is shown as a short toast, and the activity stays open.
                    Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            protected void onDestroy()
            {
                try
                {
                    // The timer is cancelled first so no tick starts a new scan, and then the
                    // service's scan is stopped.
                    _Timer.cancel();

                    if (_BroadcastService != null)
                    {
                        _BroadcastService.StopScan();
                    }
                }
                catch (Exception ex)
                {
                }

                super.onDestroy();
            }
            @Override
            protected void onResume()
            {
                // Each resume replaces the timer, so repeated pause and resume cycles do not stack
                // scan tasks.
                try
                {
                    if (_Timer != null)
                    {
                        _Timer.cancel();
                    }

                    _Timer = new Timer();

                    TimerTask timerTask = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                synchronized (this)
                                {
                                    if (_IsInit == true)
                                    {

                                        // The scan is restarted on every tick while _IsInit is
                                        // true; before that the ticks do nothing.
                                        _BroadcastService.StartScan();
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    };

                    // The first tick comes 1 second after resume, and the task then repeats every
                    // 500 ms until cancelled.
                    _Timer.schedule(timerTask, 1000, 500);
                }
                catch (Exception ex)
                {
                }

                super.onResume();
            }
            /**
             * Synchronized on the activity, the same lock the UI-thread Runnable takes before
             * reading and replacing _DeviceList.
             */
            private synchronized void AddOrUpdate(final BLE ble)
            {
                try
                {
                    Device d = new Device();
                    d.fromScanData(ble);

                    // Only devices whose decoded serial number is exactly 8 characters long are
                    // buffered; other advertisements are dropped.
                    if (d != null && d.SN != null && d.SN.length() == 8)
                    {
                        boolean add = true;

                        // A later advertisement from a serial number already buffered is not
                        // stored, so the first reading heard within each window is the one shown.
                        for (int i = 0; i < _DeviceList.size(); i++)
                        {
                            Device d2 = _DeviceList.get(i);
                            if (d2.SN.equals(d.SN) == true)
                            {
                                add = false;
                            }
                        }

                        if (add == true)
                        {
                            _DeviceList.add(d);
                        }

                        Date current_date = new Date();
                        // For example, with LastUpdateTime at t=0, an advertisement at t=300 ms is
                        // only buffered. One at t=700 ms schedules a redraw and moves
                        // LastUpdateTime to 700, so the next redraw needs an advertisement after
                        // t=1200 ms.
                        if( current_date.getTime() - LastUpdateTime.getTime() > 500)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (KontrolaVozidla.this)
                                    {
                                        // Each buffered device is compared with every watched
                                        // sensor. A match copies name, temperature, humidity,
                                        // serial number and battery and stamps the current time,
                                        // which makes the row leave the waiting state.
                                        for(int i = 0; i < _DeviceList.size(); i++)
                                        {
                                            for( Sensor sensor : sensors){
                                                if( _DeviceList.get(i).SN.equals(sensor.getSN()) == true) {
                                                    sensor.setName( _DeviceList.get(i).Name);
                                                    sensor.setTemperature( _DeviceList.get(i).Temperature);
                                                    sensor.setHumidity( _DeviceList.get(i).Humidity);
                                                    sensor.setSN( _DeviceList.get(i).SN);
                                                    sensor.setBaterry( _DeviceList.get(i).Battery);
                                                    sensor.setLast(Calendar.getInstance().getTime());
                                                }
                                            }
                                        }
                                        // The rows are redrawn from the updated sensors before the
                                        // buffer is cleared.
                                        refreshView();
                                        // Devices buffered after scheduling but before this
                                        // Runnable runs are still applied, because the list is
                                        // replaced only here.
                                        _DeviceList = new ArrayList<>();
                                    }
                                }
                            });
                            // The timestamp moves when the redraw is scheduled, not when it runs
                            // on the UI thread.
                            LastUpdateTime = current_date;
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Errors while decoding or buffering are only logged, and that advertisement
                    // is lost.
                    Log.e("home", "AddOrUpdate:" + ex.toString());
                }
            }

}
