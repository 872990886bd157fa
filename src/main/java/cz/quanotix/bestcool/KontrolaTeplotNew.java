/*
 * Shows live readings from the BLE sensors of the vehicle stored as "actual_vehicle" in the
 * default shared preferences, using one of two layouts depending on whether the stored
 * "actual_transport" matches a transport in MainMenu.storageData. onCreate resolves the transport
 * and vehicle and then calls initialize. initialize either starts the broadcast service at once or
 * asks the user to switch Bluetooth on, and onActivityResult finishes that step. While the
 * activity is resumed, a timer restarts scanning every half second. Each advertisement reaches
 * AddOrUpdate, which buffers devices by serial number and at most once per half second copies them
 * on the UI thread into the vehicle's sensors, saves storage and rebuilds the grid; the buffer and
 * sensors are guarded by the activity's monitor.
 */
package cz.quanotix.bestcool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.Model.Device;

import cz.quanotix.bestcool.adapters.GridAdapter;
import cz.quanotix.bestcool.objects.Transport;
import cz.quanotix.bestcool.objects.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KontrolaTeplotNew extends AppCompatActivity{

    /* Itemized fields */
        GridView gridView;
        /**
         * Replaced by a new GridAdapter on every refreshList call, so it always wraps the current
         * sensor list of the chosen vehicle.
         */
        GridAdapter adapter;

    /* LOCAL VARIABLES */
        SharedPreferences   sharedPreferences;
        /**
         * Request code for the enable-Bluetooth dialog; onActivityResult starts the service only
         * for this code.
         */
        int                 REQUEST_ENABLE_BT   = 3;
        /**
         * Chooses the layout in onCreate and decides whether transportCode and transportInfo are
         * bound; loadView writes to those views only when this is true.
         */
        boolean             inTransport         = false;
        /**
         * Position of the chosen vehicle in MainMenu.storageData.getVehicles(); -1 means no
         * vehicle matched, and onCreate then closes the activity before any code indexes the list
         * with it.
         */
        int                 vehicleIndex         = -1;

    /* BLUETOOTH */
        private BluetoothAdapter            _BluetoothAdapter;
        private BroadcastService            _BroadcastService;
        /**
         * Set only by bluetoothInitialized; the timer task starts a scan only while this is true.
         */
        private boolean                     _IsInit             = false;
        private Timer                       _Timer;
        /**
         * Devices heard since the last flush to the sensors, at most one per serial number; a
         * fresh list replaces it after each flush.
         */
        private List<Device>                _DeviceList         = new ArrayList<>();
        /**
         * Starts at construction time, so the first flush can happen only after more than 500 ms
         * have passed since the activity object was created.
         */
        Date LastUpdateTime = new Date();

    /* VIEWS */
        TextView transportCode;
        TextView transportInfo;



    /* INTERFACES */

    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack()
    {
        // OnEntered and OnUpdate both hand the advertisement to AddOrUpdate and drop any
        // exception. OnExited and OnScanComplete do nothing, so a sensor that goes out of range
        // shows only through its Range value growing on each flush.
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
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string means no transport is stored, and the activity then uses the
        // out-of-transport layout.
        String cache = sharedPreferences.getString("actual_transport", "");
        inTransport = false;
        if(!cache.equals("")){
            // inTransport becomes true if any stored transport has this id; the loop does not stop
            // at the first match.
            for(Transport transportLoader : MainMenu.storageData.getTransports()){
                if (transportLoader.getTransportId().equals(cache)){
                    inTransport = true;
                }
            }
        }
        for(Vehicle vehicleLoader : MainMenu.storageData.getVehicles()){
            // The loop has no break, so if several vehicles share the same spz, the index of the
            // last one is kept.
            if (vehicleLoader.getSpz().equals(sharedPreferences.getString("actual_vehicle", "/*-"))){
                vehicleIndex = MainMenu.storageData.getVehicles().indexOf(vehicleLoader);
            }
        }
        // The in-transport layout has the header views; the other layout binds only the grid, so
        // transportCode and transportInfo stay null there.
        if(inTransport){
            setContentView(R.layout.kontrola_teplot_new_intransport);
            gridView = (GridView)findViewById(R.id.ktintransport_grid);
            transportCode = (TextView)findViewById(R.id.mainmenu_transportid);
            transportInfo = (TextView)findViewById(R.id.mainmenu_transportinfo);
        }
        else{
            setContentView(R.layout.kontrola_teplot_new_mimotransport);
            gridView = (GridView)findViewById(R.id.ktouttransport_grid);
        }
        if (vehicleIndex != -1) {
            // Every sensor starts at 10 so that it counts as not recently heard until a flush
            // matches its serial number.
            for (Sensor sensorAdder : MainMenu.storageData.getVehicles().get(vehicleIndex).getSensors()) {
                sensorAdder.setRange(10);
            }
            // The views and vehicleIndex must be set before these calls. loadView fills the
            // header, refreshList binds the grid, and initialize starts Bluetooth last.
            loadView();
            refreshList();
            initialize();
        }
        else {
            // Without a vehicle there are no sensors to show, so the user is asked to choose a
            // vehicle and the activity closes.
            Toast.makeText(this, "Nejprve zvolte vozidlo", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Finds the transport whose id equals the stored "actual_transport" and shows its id together
     * with the stored vehicle and driver name. Outside a transport it does nothing, because the
     * header views are not bound.
     */
    public void loadView(){
        if (inTransport){
            for(Transport transport : MainMenu.storageData.getTransports()){
                if(transport.getTransportId().equals(sharedPreferences.getString("actual_transport", ""))){
                    transportCode.setText("Přeprava: " + transport.getTransportId());
                    transportInfo.setText("Vůz: " + sharedPreferences.getString("actual_vehicle", "---") + " | Řidič: " + sharedPreferences.getString("driver_name", ""));
                }
            }
        }
    }
    public void refreshList(){
        // The adapter is given the vehicle's own sensor list, which AddOrUpdate updates in place
        // before calling this.
        adapter = new GridAdapter(this, MainMenu.storageData.getVehicles().get(vehicleIndex).getSensors());
        gridView.setAdapter(adapter);
    }

    /* BLUETOOTH OPERATIONS */
    public void initialize()
    {
        // Three outcomes follow: no adapter gives a message only, an enabled adapter starts the
        // service now, and a disabled one opens the system dialog whose answer reaches
        // onActivityResult.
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
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        else
        {
            // With no adapter, _IsInit stays false, so the timer ticks but never starts a scan.
            Toast.makeText(this, "Nativní adaptér bluetooth nebyl nalezen", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Bluetooth switched on at the request from initialize(): the scan service starts now.
        if (requestCode == REQUEST_ENABLE_BT && _BluetoothAdapter.isEnabled() == true)
        {
            bluetoothInitialized();
        }
    }
    public void bluetoothInitialized()
    {
        try
        {
            // The service is kept across repeated calls, for example when onActivityResult calls
            // this again.
            if (_BroadcastService == null)
            {
                _BroadcastService = new BroadcastService();
            }

            BluetoothManager bluetoothManager  = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            _BluetoothAdapter                   = bluetoothManager.getAdapter();

            // Init receives the activity's callback, which links advertisements to AddOrUpdate. On
            // failure the message is shown and scanning stays disabled.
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
            // Any exception during setup is shown to the user as a short toast instead of closing
            // the activity.
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Synchronized on the activity, the same lock the UI-thread flush takes, so buffering and
     * flushing do not touch _DeviceList at the same time.
     */
    private synchronized void AddOrUpdate(final BLE ble)
    {
        try {
            Device d = new Device();
            d.fromScanData(ble);

            // Only devices whose decoded serial number has exactly 8 characters are kept; other
            // advertisements are ignored.
            if (d != null && d.SN != null && d.SN.length() == 8) {
                boolean add = true;

                // If the serial number is already buffered, the new reading is dropped, so a flush
                // applies the first reading heard for each device within its window.
                for (int i = 0; i < _DeviceList.size(); i++) {
                    Device d2 = _DeviceList.get(i);
                    if (d2.SN.equals(d.SN) == true) {
                        add = false;
                    }
                }

                if (add == true) {
                    _DeviceList.add(d);
                }

                Date current_date = new Date();
                // For example, with LastUpdateTime at t=0, an advertisement at t=400 ms is only
                // buffered. One at t=600 ms schedules a flush and moves LastUpdateTime to 600, so
                // the next flush needs an advertisement after t=1100 ms.
                if (current_date.getTime() - LastUpdateTime.getTime() > 500) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (KontrolaTeplotNew.this) {
                                // Range counts update cycles since the sensor was last heard; reset to 0 on a match
                                for (Sensor sensorIncreaser : MainMenu.storageData.getVehicles().get(vehicleIndex).getSensors()) {
                                    sensorIncreaser.setRange(sensorIncreaser.getRange() + 1);
                                }
                                // Every buffered device is compared with every sensor of the
                                // vehicle, and a match copies the full reading together with the
                                // last-seen time.
                                for(int i = 0; i < _DeviceList.size(); i++)
                                {
                                    for(Sensor sensor : MainMenu.storageData.getVehicles().get(vehicleIndex).getSensors()){
                                        if( sensor.getSN().equals( _DeviceList.get(i).SN) == true) {
                                            sensor.setName( _DeviceList.get(i).Name);
                                            sensor.setTemperature( _DeviceList.get(i).Temperature);
                                            sensor.setHumidity( _DeviceList.get(i).Humidity);
                                            sensor.setMAC( _DeviceList.get(i).MacAddress);
                                            sensor.setSN( _DeviceList.get(i).SN);
                                            sensor.setBaterry( _DeviceList.get(i).Battery);
                                            sensor.setModel( _DeviceList.get(i).HardwareModel);
                                            sensor.setSignal( _DeviceList.get(i).RSSI);
                                            sensor.setFW( _DeviceList.get(i).Firmware);
                                            sensor.setRange(0);
                                            sensor.setLast(Calendar.getInstance().getTime());
                                        }
                                    }
                                }
                                // Storage is written after every flush, so the latest readings and
                                // Range values persist.
                                MainMenu.storageManager.save();
                                refreshList();
                                // Devices buffered between scheduling and running this Runnable
                                // are included in this flush, because the list is cleared only
                                // here.
                                _DeviceList = new ArrayList<>();
                            }
                        }
                    });
                    // The timestamp moves when the flush is scheduled, not when it runs on the UI
                    // thread.
                    LastUpdateTime = current_date;
                }
            }
        }
        catch (Exception ex)
        {
            // Decode or processing errors are only logged; the advertisement is lost.
            Log.e("home", "AddOrUpdate:" + ex.toString());
        }
    }

    /* OTHER */
    @Override
    protected void onDestroy()
    {
        try
        {
            _Timer.cancel();

            if (_BroadcastService != null)
            {
                // Stops scanning before the activity is destroyed, after the timer has been
                // cancelled so no new scan is started.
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
        // Rebuilds the grid on return, so values changed while the activity was paused are shown.
        refreshList();
        try
        {
            // Cancelling the previous timer keeps exactly one scan timer running across repeated
            // resumes.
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

                                // The scan is restarted on every tick while the service is
                                // initialised.
                                _BroadcastService.StartScan();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            };

            // The first tick comes after 1 second, and the task then repeats every 500 ms until
            // the timer is cancelled.
            _Timer.schedule(timerTask, 1000, 500);
        }
        catch (Exception ex)
        {
        }

        super.onResume();
    }

    /* IMPLEMENTS */
    public void KTEditTransport(View view)
    {
        // Finds the index of the transport matching "actual_transport" and passes it as the
        // "inTransport" extra; -1 is passed when none matches.
        Intent i = new Intent(this, TransportManagment.class);
        int inTransportIndex = -1;
        for(Transport transport : MainMenu.storageData.getTransports()){
            if(transport.getTransportId().equals(sharedPreferences.getString("actual_transport", ""))){
                inTransportIndex = MainMenu.storageData.getTransports().indexOf(transport);
            }
        }
        i.putExtra("inTransport", inTransportIndex);
        startActivity(i);
    }
}
