/*
 * Reads logged temperature and humidity records from up to four Bluetooth LE sensors, one sensor
 * at a time, and attaches each result to a transport record. The user can then mail the results as
 * an HTML table or print them on a Bluetooth printer. For each sensor, control passes through a
 * chain of library callbacks: scan, match the serial number, connect, write the token, set the
 * sync window, read the configuration, stream the records and decode them. Each step is posted to
 * the UI thread and guarded by a busy flag, and several steps also start a thread that cancels a
 * progress dialog on timeout. Every success, timeout or error ends in reportManagment, which
 * stores the sensor's result and then retries, asks the user, moves to the next sensor, or shows
 * the mail, print and exit buttons. Per-attempt state lives in fields that resetRP clears before
 * each scan.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.ConfigService;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.TZONE.Bluetooth.Utils.BinaryUtil;
import com.TZONE.Bluetooth.Utils.DateUtil;
import com.TZONE.Bluetooth.Utils.StringConvertUtil;
import com.TZONE.Bluetooth.Utils.StringUtil;

import cz.quanotix.bestcool.objects.InputReportData;
import cz.quanotix.bestcool.objects.Printer;
import cz.quanotix.bestcool.objects.ReportCommander;
import cz.quanotix.bestcool.objects.ReportData;
import cz.quanotix.bestcool.objects.SensorReport;
import cz.quanotix.bestcool.objects.Transport;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Activity whose fields are shared between the UI thread, the sleeping timeout threads, the
 * printer threads and the sensor library's callbacks. Most UI changes are routed through
 * runOnUiThread for that reason.
 */
public class CreateReport extends Activity {
    /**
     * Extra length added to printLenght after a saved-transport print; this class only reads it,
     * in Print.
     */
    public static float datasetLenght;

    private BroadcastService _BroadcastService;
    private ConfigService _ConfigService;
    private ProgressDialog _ProgressDialog;
    private BluetoothAdapter _BluetoothAdapter;
    private Thread scanThread;
    /**
     * Transport built in onCreate when no stored transport has the commander's id. Sensor reports
     * are then added here instead of to the stored list. It stays null when a stored match exists.
     */
    Transport localTransport;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when runThread opens the printer
     * socket.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    final int REQUEST_ENABLE_BT = 3;
    final int REQUEST_CONNECT_DEVICE = 4;
    SharedPreferences sharedPreferences;
    /**
     * Number of sensors in the commander's input list, set once in onCreate.
     */
    private int total;
    /**
     * 1-based position of the sensor now being read; 0 means the run has not started yet, which is
     * how reportManagment recognises its first call.
     */
    private int current = 0;
    private BluetoothSocket mBluetoothSocket;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;
    Thread mBlutoothConnectThread;
    private OutputStream os;
    /**
     * Tries made for the current sensor, starting at 1 and reset for each new sensor.
     */
    private int currentAttempt = 0;
    /**
     * Set to true only by ShowData after records are decoded, and read by reportManagment to
     * decide between storing a success and retrying.
     */
    private boolean successfulAttempt = false;
    /**
     * Only logged when the last sensor succeeds; nothing adds to it.
     */
    private ArrayList<Report> output = new ArrayList<>();
    /**
     * Report for the sensor being read. OnEntered creates a new one when the serial matches,
     * Connect, SyncData and ShowData fill it, and reportManagment attaches it to a successful
     * SensorReport.
     */
    private Report report;
    private String DeviceName = "";
    /**
     * Hardware model of the connected sensor, with "3A01" as the default restored by resetRP. It
     * selects the ReadConfig variant and gates frame parsing in DataAnalysis.
     */
    private String HardwareModel = "3A01";
    private String Firmware = "";
    /**
     * Queue of timestamp-prefixed record byte arrays. DataAnalysis adds to it and ShowData drains
     * it. resetRP replaces it with a new list.
     */
    public Queue<byte[]> Buffer = new LinkedList<>();

    /**
     * Expected record count, taken from the sensor config and then from count frames. It is the
     * denominator for progress and one of the end conditions of a sync.
     */
    private int _SyncCount;
    /**
     * Number of records queued into Buffer during the current sync.
     */
    private int _SyncIndex;
    /**
     * Last stored sync percentage; it is raised only in steps of at least 2 and set to 100 at the
     * end.
     */
    private int _SyncProgress;
    /**
     * Busy flags, one per step, that make repeated callbacks or calls return early. resetRP clears
     * all of them, and the timeout threads check them to see whether their step is still pending.
     */
    private boolean _IsInit;
    private boolean _IsScanning;
    private boolean _IsConnecting;
    private boolean _IsReading;
    private boolean _IsSync;
    private boolean _IsSynced;

    private InputReportData current_sensor;
    ReportCommander reportCommander;
    /**
     * Step added to _new_sync_datatime after each queued record; it is read from a status-1 frame.
     */
    public long _new_sync_interval;
    /**
     * Timestamp given to the next queued record. It is read from a status-1 frame and advanced by
     * _new_sync_interval after each record.
     */
    public long _new_sync_datatime;
    /**
     * Byte chunks returned by BuildPrintReport. Print writes them after the text header, or writes
     * an error line when this is null.
     */
    ArrayList<byte[]> outputBM;

    Button print_btn;
    Button mail_btn;
    Button exit_btn;
    /**
     * One bit per pixel, in row-major order, set for dark pixels by convertArgbToGrayscale.
     */
    BitSet dots;
    /**
     * Running estimate of printed length; Print adds to it only in the saved-transport branch.
     */
    float printLenght;
    TextView temp1;
    TextView temp2;
    TextView temp3;
    TextView temp4;
    ImageView signal1;
    ImageView signal2;
    ImageView signal3;
    ImageView signal4;
    /**
     * Number of attempts made before the user is asked. With 2, the first failure is followed by
     * one silent retry, and the second failure shows the retry/skip dialog.
     */
    int autoRetryAttempt = 2;

    /**
     * Milliseconds the scan timeout thread waits before it ends a scan that has not found the
     * sensor.
     */
    private int scanTimeOut = 15000;
    /**
     * Index in MainMenu.storageData's transports of the transport matching the commander's id, or
     * -1 when there is none and localTransport is used.
     */
    private int saveTransportIndex = -1;
    /**
     * Shared format used for the from/to lines in the mail and the printout.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creating_report);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        reportCommander = StorageManager.reportCommander;

        temp1 = (TextView) findViewById(R.id.crre_temp1);
        temp2 = (TextView) findViewById(R.id.crre_temp2);
        temp3 = (TextView) findViewById(R.id.crre_temp3);
        temp4 = (TextView) findViewById(R.id.crre_temp4);
        signal1 = (ImageView) findViewById(R.id.crre_img1);
        signal2 = (ImageView) findViewById(R.id.crre_img2);
        signal3 = (ImageView) findViewById(R.id.crre_img3);
        signal4 = (ImageView) findViewById(R.id.crre_img4);
        print_btn = (Button) findViewById(R.id.cr_print);
        mail_btn = (Button) findViewById(R.id.cr_sendmail);
        exit_btn = (Button) findViewById(R.id.cr_back);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a commander, the method returns once the views are found: no sensor rows appear
        // and no scan starts.
        if (reportCommander == null) return;
        int count = 1;
        // Only the first four sensors get a row, because a count of 5 or more matches no case. A
        // row reads like "2. Name(SN)".
        for (InputReportData rep : reportCommander.getInputReportData()) {
            switch (count) {
                case 1:

                    temp1.setText("1. " + rep.getName() + "(" + rep.getSn() + ")");
                    temp1.setVisibility(View.VISIBLE);
                    signal1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    temp2.setText("2. " + rep.getName() + "(" + rep.getSn() + ")");
                    temp2.setVisibility(View.VISIBLE);
                    signal2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    temp3.setText("3. " + rep.getName() + "(" + rep.getSn() + ")");
                    temp3.setVisibility(View.VISIBLE);
                    signal3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    temp4.setText("4. " + rep.getName() + "(" + rep.getSn() + ")");
                    temp4.setVisibility(View.VISIBLE);
                    signal4.setVisibility(View.VISIBLE);
                    break;
            }
            count++;
        }

        // Every stored transport with the same id gets the commander's interval and an emptied
        // report list, so a rerun replaces earlier results. If more than one matches, the index of
        // the last one is kept.
        for (Transport trans : MainMenu.storageData.getTransports()) {
            if (reportCommander.getTransportId().equals(trans.getTransportId())) {
                saveTransportIndex = MainMenu.storageData.getTransports().indexOf(trans);
                trans.setInterval(reportCommander.getInterval());
                trans.setReports(new ArrayList<SensorReport>());
            }
        }
        // The local transport takes the driver and vehicle from preferences, with "Nenastaveno" as
        // the vehicle fallback, and takes its dates and interval from the commander.
        if (saveTransportIndex == -1) {
            localTransport = new Transport();
            localTransport.setDriver(sharedPreferences.getString("driver_name", ""));
            localTransport.setStartDate(reportCommander.getFrom());
            localTransport.setEndDate(reportCommander.getTo());
            localTransport.setInterval(reportCommander.getInterval());
            localTransport.setVehicle(sharedPreferences.getString("actual_vehicle", "Nenastaveno"));
        }


        // Fixed before reportManagment runs, because its first call compares current against it.
        total = reportCommander.getInputReportData().size();

        // The first call finds current at 0 and starts sensor 1.
        reportManagment();
    }

    /**
     * Central step that runs on the UI thread after every attempt ends. On the first call it
     * starts sensor 1; on a failed attempt it retries or asks the user; on a success it stores the
     * report and moves on. Callers from worker threads rely on the runOnUiThread wrapper.
     */
    public void reportManagment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First call: with no sensors (total 0) the activity finishes; otherwise sensor 1
                // is loaded and its icon shows the loading animation.
                if (current == 0) {

                    if (current < total) {
                        current++;
                        current_sensor = reportCommander.getInputReportData().get(current - 1);
                        currentAttempt = 1;
                        successfulAttempt = false;
                        signal1.setImageResource(R.drawable.gif_loading);
                        initializeScan();
                    } else {
                        finish();
                    }
                } else {
                    // A failed attempt is retried silently while currentAttempt is below
                    // autoRetryAttempt. For example, attempt 1 fails, currentAttempt becomes 2,
                    // and the scan runs again; if attempt 2 also fails, the dialog is shown.
                    if (!successfulAttempt) {
                        if (currentAttempt < autoRetryAttempt) {
                            currentAttempt++;
                            initializeScan();
                        } else {
                            // The dialog cannot be dismissed without choosing, so the run
                            // continues only through one of its two buttons.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(CreateReport.this);
                            builder1.setMessage("Komunikace s čidlem SN" + current_sensor.getSn() + " selhala. Jak chcete pokračovat ?");
                            builder1.setCancelable(false);
                            builder1.setPositiveButton("Opakovat",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry does not reset currentAttempt, so another
                                            // failure brings this dialog back straight away
                                            // instead of retrying silently.
                                            initializeScan();
                                            dialog.cancel();
                                        }
                                    });
                            builder1.setNegativeButton("Přeskočit",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Skip marks the current sensor's icon as an error. As
                                            // with the rows, only positions 1 to 4 have an icon.
                                            switch (current) {
                                                case 1:
                                                    signal1.setImageResource(R.drawable.ic_error);
                                                    break;
                                                case 2:
                                                    signal2.setImageResource(R.drawable.ic_error);
                                                    break;
                                                case 3:
                                                    signal3.setImageResource(R.drawable.ic_error);
                                                    break;
                                                case 4:
                                                    signal4.setImageResource(R.drawable.ic_error);
                                                    break;

                                            }
                                            // A skipped sensor is stored as an unsuccessful
                                            // SensorReport with no Report. The mail and print code
                                            // check isSuccessful before touching getReport.
                                            Sensor tmpSensor = new Sensor(current_sensor.getSn());
                                            tmpSensor.setName(current_sensor.getName());
                                            SensorReport el = new SensorReport();
                                            el.setSensor(tmpSensor);
                                            el.setCreated(Calendar.getInstance().getTime());
                                            el.setSuccessful(false);
                                            // Results go to the stored transport when one matched
                                            // in onCreate, otherwise to localTransport.
                                            if (saveTransportIndex != -1) {
                                                MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().add(el);
                                            } else {
                                                localTransport.getReports().add(el);
                                            }
                                            // If sensors remain, the next one is loaded with fresh
                                            // attempt counters and scanned; after the last one,
                                            // the output buttons appear.
                                            if (current < total) {
                                                current++;
                                                current_sensor = reportCommander.getInputReportData().get(current - 1);
                                                currentAttempt = 1;
                                                successfulAttempt = false;
                                                dialog.cancel();
                                                switch (current) {
                                                    case 1:
                                                        signal1.setImageResource(R.drawable.gif_loading);
                                                        break;
                                                    case 2:
                                                        signal2.setImageResource(R.drawable.gif_loading);
                                                        break;
                                                    case 3:
                                                        signal3.setImageResource(R.drawable.gif_loading);
                                                        break;
                                                    case 4:
                                                        signal4.setImageResource(R.drawable.gif_loading);
                                                        break;

                                                }
                                                initializeScan();
                                            } else {
                                                dialog.cancel();
                                                reportingCompleted();

                                            }
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }
                    } else {
                        // Success path: the icon turns to a check, and the Report filled by
                        // ShowData is stored with the sensor's name and serial.
                        switch (current) {
                            case 1:
                                signal1.setImageResource(R.drawable.ic_check);
                                break;
                            case 2:
                                signal2.setImageResource(R.drawable.ic_check);
                                break;
                            case 3:
                                signal3.setImageResource(R.drawable.ic_check);
                                break;
                            case 4:
                                signal4.setImageResource(R.drawable.ic_check);
                                break;

                        }
                        Sensor tmpSensor = new Sensor(current_sensor.getSn());
                        tmpSensor.setName(current_sensor.getName());
                        SensorReport el = new SensorReport();
                        el.setReport(report);
                        el.setSensor(tmpSensor);
                        el.setCreated(Calendar.getInstance().getTime());
                        el.setSuccessful(true);
                        if (saveTransportIndex != -1) {
                            MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().add(el);
                        } else {
                            localTransport.getReports().add(el);
                        }
                        // Same advance as the skip path, except that the next sensor starts
                        // without closing a dialog.
                        if (current < total) {
                            current++;
                            current_sensor = reportCommander.getInputReportData().get(current - 1);
                            currentAttempt = 1;
                            successfulAttempt = false;
                            switch (current) {
                                case 1:
                                    signal1.setImageResource(R.drawable.gif_loading);
                                    break;
                                case 2:
                                    signal2.setImageResource(R.drawable.gif_loading);
                                    break;
                                case 3:
                                    signal3.setImageResource(R.drawable.gif_loading);
                                    break;
                                case 4:
                                    signal4.setImageResource(R.drawable.gif_loading);
                                    break;

                            }
                            initializeScan();
                        } else {
                            Log.d("tag", output.toString());
                            reportingCompleted();
                        }
                    }
                }
            }
        });
    }


    //Scan managment
    public void resetRP() {
        // Returns every per-attempt field to its starting state so that a retry or the next sensor
        // begins from a fresh scan.
        _IsInit = false;
        _IsScanning = false;
        _IsConnecting = false;
        _IsReading = false;
        _IsSync = false;
        _IsSynced = false;

        DeviceName = "";
        HardwareModel = "3A01";
        Firmware = "";

        _BluetoothAdapter = null;

        _BroadcastService = null;
        // Disposes the previous ConfigService before the reference is dropped, so the earlier
        // sensor connection does not stay open during the new scan.
        if (_ConfigService != null) {
            _ConfigService.Dispose();
        }
        _ConfigService = null;

        // A new queue, not a clear, so that a ShowData worker still draining the old one keeps its
        // own reference.
        Buffer = new LinkedList<>();

        _SyncCount = 0;
        _SyncIndex = 0;
        _SyncProgress = 0;
    }

    protected void initializeScan() {
        // Fields are reset before the old timer is stopped and the scan is posted, so Scan always
        // starts with _IsScanning false.
        resetRP();
        // Interrupting the previous scan's timeout thread makes its sleep throw; the exception is
        // swallowed, so a stale timeout never calls reportManagment for the new attempt.
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Scan();
            }
        });
    }

    /**
     * Starts a BLE scan for the current sensor and a timer that ends the attempt as failed if the
     * sensor is not matched within scanTimeOut. A match continues in
     * _LocalBluetoothCallBack.OnEntered.
     */
    protected void Scan() {
        try {

            // A sensor without a serial number cannot be matched, so the whole activity finishes.
            if (current_sensor.getSn() == null || current_sensor.getSn().equals("")) {
                finish();
                return;
            }
            if (_BroadcastService == null) {
                _BroadcastService = new BroadcastService();
            }
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            _BluetoothAdapter = bluetoothManager.getAdapter();
            // If Bluetooth is off, the user is asked to enable it; onActivityResult restarts the
            // scan once it is on, and no timer is started here.
            if (!_BluetoothAdapter.isEnabled()) {
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // If the library cannot initialise, a message is shown and the method returns
                // without a timeout thread.
                if (!_BroadcastService.Init(_BluetoothAdapter, _LocalBluetoothCallBack)) {
                    _IsInit = false;
                    Toast.makeText(this,
                            getResources().getString(R.string.PS71),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                _IsInit = true;

                // Returns if a scan is already running, so a second call does not start another
                // scan or timer.
                if (_IsScanning) { //正在扫描中
                    return;
                }
                _IsScanning = true;
                _BroadcastService.StartScan();

                if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                    _ProgressDialog.dismiss();
                }
                // Non-cancellable dialog showing progress as "[current/total]", for example
                // "[2/3]" for the second of three sensors.
                _ProgressDialog = ProgressDialog.show(this, "", "Hledání zařízení [" + current + "/" + total + "]", true, false);

                // Timeout thread: after scanTimeOut ms, a scan that is still running (no match and
                // no Connect yet) is stopped, and reportManagment sees successfulAttempt false.
                scanThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(scanTimeOut);
                            if (_IsScanning) {
                                _BroadcastService.StopScan();
                                _IsScanning = false;
                                _ProgressDialog.dismiss();
                                reportManagment();
                            }
                        } catch (Exception x) {
                        }
                    }
                });
                scanThread.start();
            }

        } catch (Exception ex) {
            // Any error while setting up the scan is shown and counted as a failed attempt.
            _IsInit = false;
            _IsScanning = false;
            Toast.makeText(this, "Could not find the device!" + " ex:" + ex.toString(),
                    Toast.LENGTH_SHORT).show();
            reportManagment();
        }
    }

    /**
     * Scan callbacks from the library. Only OnEntered acts: it matches advertisements against the
     * current sensor's serial number.
     */
    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {

        @Override
        public void OnEntered(BLE ble) {
            // Each advertisement is decoded into a Device so its SN can be compared;
            // advertisements without an SN, or from other sensors, are ignored.
            final Device device = new Device();
            device.fromScanData(ble);
            if (device.SN != null && device.SN.equals(current_sensor.getSn())) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                            _ProgressDialog.dismiss();
                        }
                        // A new Report is created for each match before Connect, which writes
                        // battery, product type and firmware into it.
                        report = new Report();
                        report.SN = current_sensor.getSn();
                        Connect(device);
                    }
                });
            }
        }

        @Override
        public void OnExited(BLE ble) {

        }

        @Override
        public void OnUpdate(BLE ble) {


        }


        @Override
        public void OnScanComplete() {

        }
    };

    /**
     * Stops the scan and opens a ConfigService connection to the matched device, with a 30 s
     * timer. The next step arrives in _IConfigCallBack.OnServicesed.
     */
    protected void Connect(Device device) {
        try {
            // Several advertisements from the same sensor can arrive before the scan stops; only
            // the first one connects.
            if (_IsConnecting) {
                return;
            }
            // Clearing _IsScanning stops the scan timeout thread from ending this attempt while it
            // connects.
            _BroadcastService.StopScan();
            _IsScanning = false;
            if (device != null) {
                if (device.Name != null && !device.Name.equals("")) {
                    DeviceName = device.Name;
                }
                HardwareModel = device.HardwareModel;
                Firmware = device.Firmware;

                // A battery value of 1000 is not copied into the report.
                if (device.Battery != 1000) {
                    report.Battery = device.Battery;
                }
                // Maps the model code to a product name; for example "3C01" gives "BT04B", and an
                // unknown code such as "3B02" gives "BT(3B02)".
                if (device.HardwareModel.equals("3901")) {
                    report.ProductType = "BT04";
                } else if (device.HardwareModel.equals("3A01")) {
                    report.ProductType = "BT05";
                } else if (device.HardwareModel.equals("3C01")) {
                    report.ProductType = "BT04B";
                } else if (device.HardwareModel.equals("3A04")) {
                    report.ProductType = "BT05B";
                } else {
                    report.ProductType = "BT(" + device.HardwareModel + ")";
                }
                report.FirmwareVersion = device.Firmware;
            }
            // Set before the ConfigService is created; ReadConfig clears it, which disarms the
            // connect timer below.
            _IsConnecting = true;
            if (_ConfigService != null) {
                _ConfigService.Dispose();
            }
            // A ConfigService left from an earlier attempt is disposed before a new one is opened
            // with a 30000 ms library timeout.
            _ConfigService = new ConfigService(_BluetoothAdapter, this,
                    device.MacAddress, 30000L, _IConfigCallBack);


            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            // Cancelling this dialog is how a connect timeout is reported. The timer below cancels
            // it after 30 s if _IsConnecting is still set and the dialog is still this attempt's,
            // and the listener then calls reportManagment.
            _ProgressDialog = ProgressDialog.show(this, "",
                    "Připojování... [" + current + "/" + total + "]", true, false, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(CreateReport.this, "Nelze se připojit k zařízení, vypršel časový limit", Toast.LENGTH_SHORT).show();
                            reportManagment();
                        }
                    });
            // The dialog is captured so that the timer cancels only the dialog of this attempt,
            // not one shown later by another step.
            final ProgressDialog connectDialog = _ProgressDialog;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(30000);
                        if (_IsConnecting && _ProgressDialog == connectDialog) {
                            _ProgressDialog.cancel();
                            _IsConnecting = false;
                        }
                    } catch (Exception es) {
                    }


                }
            })).start();
        } catch (Exception ex) {
            _IsConnecting = false;
            Toast.makeText(this, getResources().getString(R.string.PS82) + " ex:" + ex.toString(),
                    Toast.LENGTH_SHORT).show();
            reportManagment();
        }
    }

    /**
     * Asks the sensor for its configuration using the read method for its model. The reply arrives
     * in OnReadConfigCallBack, and a 15 s timer ends the attempt if it does not.
     */
    protected void ReadConfig() {
        try {
            if (_IsReading) {
                return;
            }
            // Reaching this step means the connection is up, so the connect timer must not fire.
            _IsConnecting = false;
            _IsReading = true;

            // "3901", "3C01" and "3A04" have their own read methods; any other model, including
            // the default "3A01", uses the BT05 read.
            if (HardwareModel.equals("3901")) {
                _ConfigService.ReadConfig_BT04(Firmware);
            } else if (HardwareModel.equals("3C01")) {
                _ConfigService.ReadConfig_BT04B(Firmware);
            } else if (HardwareModel.equals("3A04")) {
                _ConfigService.ReadConfig_BT05B(Firmware);
            } else {
                _ConfigService.ReadConfig_BT05(Firmware);
            }
            // 等待系统返回数据
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            _ProgressDialog = ProgressDialog.show(this, "",
                    "Čtení konfigurace čidla [" + current + "/" + total + "]", true, false, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(CreateReport.this, "Nepodařilo se načíst konfiguraci čidla", Toast.LENGTH_SHORT).show();
                            reportManagment();
                        }
                    });
            // Captured for the same reason as in Connect: the timer only cancels its own dialog.
            final ProgressDialog readDialog = _ProgressDialog;
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(15000);
                        // If the config has not arrived within 15 s, cancelling the dialog ends
                        // the attempt through its cancel listener. SyncData clears _IsReading to
                        // prevent this; a later attempt's dialog is left alone.
                        if (_IsReading && _ProgressDialog == readDialog) {
                            _ProgressDialog.cancel();
                            _IsReading = false;
                        }
                    } catch (Exception es) {
                    }


                }
            })).start();
        } catch (Exception ex) {
            _IsReading = false;
            Toast.makeText(this, getResources().getString(R.string.PS56) + " ex:" + ex.toString(),
                    Toast.LENGTH_SHORT).show();
            reportManagment();
        }
    }

    /**
     * Copies the configuration into the report, sets the expected record count, and starts
     * streaming records from the sensor. Frames then arrive in OnReceiveCallBack and go to
     * DataAnalysis.
     */
    protected void SyncData(Device device) {
        try {

            if (_IsSync) {
                return;
            }
            // Clearing _IsReading disarms the read-config timer, and the counters and queue are
            // reset for this sync.
            _IsReading = false;
            _SyncIndex = 0;
            _SyncCount = 0;
            _SyncProgress = 0;
            Buffer.clear();

            if (device != null) {
                if (device.Name != null && !device.Name.equals("")) {
                    DeviceName = device.Name;
                }
                // A count of 1000 is not taken as the expected record count; _SyncCount then stays
                // 0 until a count frame arrives.
                if (device.SavaCount != 1000) {
                    _SyncCount = device.SavaCount;
                }
                // The report name joins the device name, the serial number and the current UTC
                // day, as in "Cooler(12345) -- " followed by yyyyMMdd.
                report.Name = DeviceName + "(" + device.SN + ") -- "
                        + DateUtil.ToString(DateUtil.GetUTCTime(), "yyyyMMdd");
                if (device.Notes != null) {
                    report.Notes = device.Notes;
                }
                if (device.Description != null) {
                    report.Description = device.Description;
                }
                // Sampling interval and the LT and HT values are copied as the sensor reported
                // them.
                report.SamplingInterval = device.SaveInterval;
                report.LT = device.LT;
                report.HT = device.HT;
            }
            // When the sensor reports no stored records (-1000 or 0), the user is told, the
            // coordinator is called and no sync starts.
            if (device.SavaCount == -1000 || device.SavaCount == 0) {
                Toast.makeText(this, getResources().getString(R.string.PS75),
                        Toast.LENGTH_SHORT).show();
                reportManagment();
                return;
            }
            // The flag is set before Sync starts, so that a disconnect during the transfer is
            // reported through OnDisConnected.
            _IsSync = true;
            _ConfigService.Sync(true);
            // 等待系统返回数据
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            // The dialog has no timeout thread; the transfer ends through DataAnalysis, a
            // disconnect, or an error.
            _ProgressDialog = ProgressDialog.show(this, "", "Přenášení dat [" + current + "/" + total + "]", true, false, null);

            _ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(CreateReport.this, "Přenos dat přerušen", Toast.LENGTH_SHORT).show();
                    reportManagment();
                }
            });
            _ProgressDialog.show();
            _ProgressDialog.setProgress(0);

        } catch (Exception ex) {
            _IsSync = false;
            Toast.makeText(this, getResources().getString(R.string.PS83) + " ex:" + ex.toString(),
                    Toast.LENGTH_SHORT).show();
            reportManagment();
        }
    }

    /**
     * Runs on the UI thread after a sync ends. It closes the sensor connection and then decodes
     * the buffered records on a worker thread into the report's data list and statistics, then
     * marks the attempt successful.
     */
    protected void ShowData() {
        try {
            // Clearing _IsSync first means the disconnect that Dispose causes is not reported as a
            // failed transfer by OnDisConnected.
            _IsSync = false;
            _ConfigService.Dispose();
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            // With an empty buffer nothing is decoded, and the attempt ends as failed.
            if (Buffer == null || Buffer.size() == 0) {
                reportManagment();
                return;
            }

            _ProgressDialog = ProgressDialog.show(this, "", "Zpracovávní.. [" + current + "/" + total + "]", true, false, null);
            // Decoding runs off the UI thread; only the final dismiss and reportManagment are
            // posted back.
            new Thread(new Runnable() {
                public void run() {
                    double totalTemperature = 0;
                    int totalTemperature_count = 0;
                    double totalHumidity = 0;
                    int totalHumidity_count = 0;
                    try {


                        while (Buffer.size() > 0) {

                            // Each record is decoded with the hardware model and firmware of this
                            // sensor, which are set before fromNotificationData is called.
                            Device device = new Device();
                            device.HardwareModel = HardwareModel;
                            device.Firmware = Firmware;
                            device.fromNotificationData(Buffer.remove());

                            // Records without a UTC time are dropped and do not count in
                            // DataCount.
                            if (device != null && device.UTCTime != null) {

                                if (device.Temperature != -1000) {
                                    totalTemperature += device.Temperature;
                                    totalTemperature_count++;
                                    // -1000 marks a value that is absent: a reading of -1000 is
                                    // skipped, and in the report it means that no minimum or
                                    // maximum has been set yet. For readings 4.5, 6.0 and 5.0 the
                                    // minimum becomes 4.5 and the maximum 6.0.
                                    if (report.MaxTemp == -1000) {
                                        report.MaxTemp = device.Temperature;
                                    }
                                    if (report.MinTemp == -1000) {
                                        report.MinTemp = device.Temperature;
                                    }
                                    if (device.Temperature > report.MaxTemp) {
                                        report.MaxTemp = device.Temperature;
                                    }
                                    if (device.Temperature < report.MinTemp) {
                                        report.MinTemp = device.Temperature;
                                    }
                                }
                                // Humidity uses the same -1000 rule and the same min/max logic as
                                // temperature.
                                if (device.Humidity != -1000) {
                                    totalHumidity += device.Humidity;
                                    totalHumidity_count++;
                                    if (report.MaxHumidity == -1000) {
                                        report.MaxHumidity = device.Humidity;
                                    }
                                    if (report.MinHumidity == -1000) {
                                        report.MinHumidity = device.Humidity;
                                    }
                                    if (device.Humidity > report.MaxHumidity) {
                                        report.MaxHumidity = device.Humidity;
                                    }
                                    if (device.Humidity < report.MinHumidity) {
                                        report.MinHumidity = device.Humidity;
                                    }
                                }
                                // Every record that has a time is kept, even one with no
                                // temperature; the mail then shows "---" for it.
                                ReportData reportData = new ReportData(device);

                                report.Data.add(reportData);
                            }
                        }

                        // Statistics are set only if at least one record was kept. Averages count
                        // only non-absent values: for example, 4.5, 6.0 and 5.0 give 15.5 / 3 =
                        // 5.17, rounded to 5.
                        report.DataCount = report.Data.size();
                        if (report.Data.size() > 0) {
                            if (totalTemperature_count > 0) {
                                report.AvgTemp = Math.round(totalTemperature / totalTemperature_count);
                            }
                            if (totalHumidity_count > 0) {
                                report.AvgHumidity = Math.round(totalHumidity / totalHumidity_count);
                            }
                            // Begin and end times come from the first and last records in arrival
                            // order.
                            report.BeginTime = report.Data.get(0).RecordTime;
                            report.EndTime = report.Data.get(report.Data.size() - 1).RecordTime;
                        }
                        report.Generate();
                        // Set before reportManagment is posted, so the coordinator stores this
                        // report as a success.
                        successfulAttempt = true;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                _ProgressDialog.dismiss();
                                reportManagment();

                            }
                        });
                    } catch (Exception e) {
                        // If decoding fails, the attempt ends with successfulAttempt still false,
                        // so it is retried or offered for skipping.
                        _ProgressDialog.dismiss();
                        reportManagment();

                    }


                }
            }).start();
        } catch (Exception ex) {
            Toast.makeText(this, " ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            reportManagment();
        }
    }


    @SuppressWarnings({"unchecked"})
    public void DataAnalysis(final byte[] data) {


        // Once a sync is complete, further frames are ignored until resetRP clears the flag for
        // the next attempt.
        if (_IsSynced) {
            return;
        }
        // Frames can arrive on a library thread; the lock keeps the counters and queue consistent
        // between frames.
        synchronized (this) {
            boolean isEnd = false;
            try {
                String str = "data:" + StringConvertUtil.bytesToHexString(data) + " => "
                        + StringConvertUtil.hexString2binaryString(StringConvertUtil
                        .bytesToHexString(data));

                // Control frames are parsed only for these model and firmware pairs, for example
                // "3A01" with firmware 12 or higher. A firmware string that is not a number makes
                // parseInt throw, and the frame is logged and dropped.
                if ((HardwareModel.equals("3A01") && Integer.parseInt(Firmware) >= 12) || (HardwareModel.equals("3901") && Integer.parseInt(Firmware) >= 25)
                        || (HardwareModel.equals("3C01") && Integer.parseInt(Firmware) >= 26) || (HardwareModel.equals("3A04") && Integer.parseInt(Firmware) >= 13)) {
                    // A four-byte count frame starting with 0x2A or 0x24 and ending with 0x23
                    // carries the record count, read as hex; for example, bytes 2A 00 28 23 give
                    // 0x0028 = 40. A count of 0, or a 0x24 start byte, ends the sync.
                    if (data.length == 4 && (data[0] == 0x2A || data[0] == 0x24)
                            && data[3] == 0x23) {// 23 #
                        _SyncCount = Integer.parseInt(StringConvertUtil
                                .bytesToHexString(BinaryUtil.CloneRange(data, 1, 2)), 16);
                        if (_SyncCount == 0) {
                            isEnd = true;
                        }
                        if (data[0] == 0x24) {
                            isEnd = true;
                        }
                    }
                    // The top three bits of the first byte give the frame status. For example,
                    // 0x41 is 01000001, so the status is 010 = 2.
                    int flag = data[0];
                    // 3 bit
                    String syncStatus = StringUtil.PadLeft(Integer.toBinaryString(flag), 8).substring(0, 3);
                    int status = Integer.parseInt(syncStatus, 2);
                    // 5 bit
                    String serialNumber = StringConvertUtil
                            .hexString2binaryString(StringConvertUtil.bytesToHexString(BinaryUtil
                                    .CloneRange(data, 0, 2))).substring(3);
                    // The remaining 13 bits of the first two bytes form a frame index; it is
                    // computed but not used below.
                    int currentIndex = Integer.parseInt(serialNumber, 2);


                    // Status 2 in a four-byte frame and status 3 in a six-byte frame both carry a
                    // count in the hex bytes from CloneRange(data, 2, 2). Status 3 always ends the
                    // sync, and status 2 ends it only when the count is 0.
                    if (data.length == 4 && status == 2) {
                        _SyncCount = Integer.parseInt(StringConvertUtil
                                .bytesToHexString(BinaryUtil.CloneRange(data, 2, 2)), 16);
                        if (_SyncCount == 0) {
                            isEnd = true;
                        }

                    }
                    if (data.length == 6 && status == 3) {
                        _SyncCount = Integer.parseInt(StringConvertUtil
                                .bytesToHexString(BinaryUtil.CloneRange(data, 2, 2)), 16);
                        isEnd = true;
                    }
                    // A status-1 frame of at least eight bytes sets the start timestamp and the
                    // step between records, each read as hex.
                    if (data.length >= 8 && status == 1) {
                        _new_sync_datatime = Long.parseLong(StringConvertUtil
                                .bytesToHexString(BinaryUtil.CloneRange(data, 2, 4)), 16);
                        _new_sync_interval = Long.parseLong(StringConvertUtil
                                .bytesToHexString(BinaryUtil.CloneRange(data, 6, 4)), 16);
                    }

                }

                // The library extracts the record payloads from the frame; control frames can
                // yield none.
                List<byte[]> byteslist = _ConfigService.GetDataBytes(data, HardwareModel, Firmware, 1);
                if (byteslist != null && byteslist.size() > 0) {
                    Iterator<byte[]> list = byteslist.iterator();
                    while (list.hasNext()) {
                        // Prefix each record with its timestamp
                        byte[] item = list.next();
                        // The timestamp is written as 8 hex digits, which become 4 bytes in front
                        // of the record. For example, a timestamp of 0x5F000000 with an interval
                        // of 60 gives the next record 0x5F00003C.
                        Buffer.add(BinaryUtil.MultipleMerge(StringConvertUtil.hexStringToBytes(StringUtil.PadLeft(Long.toHexString(_new_sync_datatime), 8)), item));
                        _SyncIndex++;
                        _new_sync_datatime += _new_sync_interval;
                    }
                }
                // Progress is a percentage of the records queued so far (_SyncIndex) over
                // _SyncCount. For example, 5 of 40 gives 12.
                int syncProgress = (int) (((double) _SyncIndex / _SyncCount) * 100);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!_IsSynced) {
                            // The stored percentage moves only when it rises by at least 2 points;
                            // for example, 12 after 10 is stored, but 11 is not.
                            if (syncProgress - _SyncProgress >= 2) {
                                _SyncProgress = syncProgress;
                            }
                        }
                    }
                });
                // The sync ends at an end frame, or once all counted records are queued; while
                // the count is unknown (0) only an end frame ends it. _IsSynced is set before
                // ShowData is posted. Later frames then hit the early return above, so ShowData
                // runs only once per sync.
                if ((_SyncCount > 0 && _SyncIndex >= _SyncCount) || isEnd) {
                    _SyncProgress = 100;
                    _IsSynced = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowData();
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e("SyncAtivity", "DataAnalysis => ex:" + ex.toString());
            }
        }

        return;
    }

    /**
     * Connection callbacks that move the session on: services found leads to the token write, the
     * token write to the sync window, the sync-mode write to ReadConfig, the read config to
     * SyncData, and incoming frames to DataAnalysis.
     */
    public IConfigCallBack _IConfigCallBack = new IConfigCallBack() {

        @Override
        public void OnReadConfigCallBack(boolean isSuccess, HashMap<String, byte[]> datas) {
            // A failed config read is ignored here, and the 15 s timer in ReadConfig ends the
            // attempt.
            if (isSuccess) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        // The raw characteristic values are turned into a Device, which SyncData
                        // uses for the record count and the report fields.
                        Device device = _ConfigService.GetCofing(datas);
                        SyncData(device);

                    }
                });

            }
        }

        @Override
        public void OnConnected() {
        }

        @Override
        public void OnDisConnected() {
            // A disconnect counts as a failure only during a transfer. At other stages the step
            // timers end the attempt, and after ShowData _IsSync is already false.
            runOnUiThread(new Runnable() {
                public void run() {

                    if (_IsSync) {
                        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                            _ProgressDialog.dismiss();
                        }
                        Toast.makeText(CreateReport.this, getResources().getString(R.string.PS57),
                                Toast.LENGTH_SHORT).show();
                        reportManagment();
                        return;
                    }
                }
            });
        }

        @Override
        public void OnServicesed(List<BLEGattService> services) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Once services are discovered, the sensor's stored password is written as the
                    // token; the result arrives in OnWriteCallBack.
                    _ConfigService.CheckToken(current_sensor.getHeslo());

                }
            });
        }

        @Override
        public void OnWriteConfigCallBack(boolean isSuccess) {

        }

        @Override
        public void OnReadCallBack(UUID characteristicUuid, byte[] data) {


        }


        @Override
        public void OnWriteCallBack(final UUID characteristicUuid,
                                    final boolean isSuccess) {
            // The written characteristic is found by comparing lower-case UUID strings with the
            // library's Token UUID.
            if (characteristicUuid
                    .toString()
                    .toLowerCase()
                    .equals(
                            new CharacteristicHandle().GetCharacteristicUUID(
                                    CharacteristicType.Token).toString()
                                    .toLowerCase())) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // After a successful token write, the commander's from/to range is
                        // formatted and parsed back at second precision and sent as the sync
                        // window. Its confirmation arrives as a SyncMode write.
                        if (isSuccess) {
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String from_time = dateFormat.format(reportCommander.getFrom());
                            String to_time = dateFormat.format(reportCommander.getTo());
                            _ConfigService.SetSyncDateTime(1,
                                    DateUtil.ToData(from_time, "yyyy-MM-dd HH:mm:ss"),   // 开始时间
                                    DateUtil.ToData(to_time, "yyyy-MM-dd HH:mm:ss"));    // 结束时间
                        } else {
                            // A rejected token ends the attempt as failed and disarms the connect
                            // timer.
                            Toast.makeText(CreateReport.this, getResources().getString(R.string.PS78),
                                    Toast.LENGTH_SHORT).show();
                            _IsConnecting = false;
                            reportManagment();
                        }
                    }
                });
            }

            // A confirmed sync-mode write leads to the config read. A failed one is not handled
            // here, so the connect timer, which is still armed, ends the attempt.
            if (characteristicUuid
                    .toString()
                    .toLowerCase()
                    .equals(
                            new CharacteristicHandle().GetCharacteristicUUID(
                                    CharacteristicType.SyncMode).toString()
                                    .toLowerCase())) {
                if (isSuccess) {
                    ReadConfig();
                }
            }
        }

        @Override
        public void OnReceiveCallBack(UUID characteristicUuid, byte[] data) {
            // Every notification frame goes straight to DataAnalysis, which ignores frames after
            // the sync ends.
            DataAnalysis(data);
        }

    };


    /**
     * Called once every sensor has a stored result; it reveals the output buttons without touching
     * the data.
     */
    public void reportingCompleted() {
        mail_btn.setVisibility(View.VISIBLE);
        print_btn.setVisibility(View.VISIBLE);
        exit_btn.setVisibility(View.VISIBLE);

    }

    /**
     * Builds an HTML report from the chosen transport and sends it to the addresses in the
     * "report_mails" preference through SendMail. Without an active network, only a message is
     * shown.
     */
    public void CRsendMail(View v) {
        if (isNetworkAvailable()) {
            String html = "";
            DateFormat formater;
            // The saved-transport branch also lists the transport id and, when the
            // "report_location" preference is on, the start and end positions.
            if (saveTransportIndex != -1) {
                html = "<head><style>td{padding: 5px;}</style></head>";
                html += "<h1>BestCool REPORT</h1>";
                html += "<br>";
                html += "<h2>Obecné informace</h2>";
                html += "Název jednotky:" + sharedPreferences.getString("unit_name", "Nenastaveno") + "<br>";
                html += "Číslo přepravy:" + MainMenu.storageData.getTransports().get(saveTransportIndex).getTransportId() + "<br>";
                html += "Vozidlo:" + MainMenu.storageData.getTransports().get(saveTransportIndex).getVehicle() + "<br>";
                html += "Řidič:" + MainMenu.storageData.getTransports().get(saveTransportIndex).getDriver() + "<br>";
                html += "   Termín od:          " + dateFormat.format(reportCommander.getFrom()) + "<br>";
                html += "   Termín do:          " + dateFormat.format(reportCommander.getTo()) + "<br>";
                if (sharedPreferences.getBoolean("report_location", false)) {
                    html += "<br><h2>Pozice</h2>   ";
                    html += "   <h3>Startovací pozice</h3>";
                    // A missing location shows "-----" in place of coordinates; otherwise
                    // longitude and latitude are shown with E and N suffixes, followed by the
                    // address.
                    if (MainMenu.storageData.getTransports().get(saveTransportIndex).getStartLocation() == null) {
                        html += "       GPS:-----           <br>";
                    } else {
                        html += "       GPS:            " + MainMenu.storageData.getTransports().get(saveTransportIndex).getStartLocation().getLongitude() + "E, &nbsp;" + MainMenu.storageData.getTransports().get(saveTransportIndex).getStartLocation().getLatitude() + "N <br>";
                        html += "       Adresa:         " + MainMenu.storageData.getTransports().get(saveTransportIndex).getStartLocationName() + "<br>";
                    }
                    html += "   <h3>Cílová pozice</h3>";
                    if (MainMenu.storageData.getTransports().get(saveTransportIndex).getEndLocation() == null) {
                        html += "       GPS:-----           <br>";
                    } else {
                        html += "       GPS:            " + MainMenu.storageData.getTransports().get(saveTransportIndex).getEndLocation().getLongitude() + "E, &nbsp;" + MainMenu.storageData.getTransports().get(saveTransportIndex).getEndLocation().getLatitude() + "N <br>";
                        html += "       ADRESA:         " + MainMenu.storageData.getTransports().get(saveTransportIndex).getEndLocationName() + "<br>";
                    }
                }
                html += "<br><h2>Senzory: </h2>";
                html += "   <table border=1>" +
                        "  <tr>" +
                        "    <th></th>" +
                        "    <th>Název</th>" +
                        "    <th>SN</th>" +
                        "    <th>REPORT</th>" +
                        "  </tr>";
                // One summary row per stored result, labelled T1, T2 and so on in storage order.
                // The same labels head the value columns below.
                for (int i = 0; i < MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().size(); i++) {

                    html += "  <tr>";
                    html += "<td>T" + String.valueOf(i + 1) + "</td>";
                    html += "    <td>" + MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().get(i).getSensor().getName() + "</td>";
                    html += "    <td>" + MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().get(i).getSensor().getSN() + "</td>";
                    if (MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().get(i).isSuccessful()) {
                        html += "    <td> Úspěšný </td>";
                    } else {
                        html += "    <td> Neúspěšný </td>";
                    }
                    html += "  </tr>";
                }
                html += "</table>";


                html += "<br><h2>Hodnoty senzorů: </h2>";
                html += "<table border=1>";
                html += "<tr>";
                html += "<th>Datum</th>";
                for (int i = 0; i < MainMenu.storageData.getTransports().get(saveTransportIndex).getReports().size(); i++) {
                    html += "<th>T" + String.valueOf(i + 1) + "</th>";

                }
                html += "</tr>";
                // Rows run from the start date up to the end date in steps of the transport
                // interval in minutes, so the loop depends on a positive interval. For example,
                // 08:00 to 09:00 with interval 15 gives rows at 08:00, 08:15, 08:30 and 08:45.
                Calendar c = Calendar.getInstance();
                Calendar term = Calendar.getInstance();
                formater = new SimpleDateFormat("dd.MM HH:mm");
                c.setTime(MainMenu.storageData.getTransports().get(saveTransportIndex).getStartDate());
                term.setTime(MainMenu.storageData.getTransports().get(saveTransportIndex).getEndDate());
                while (c.compareTo(term) < 0) {
                    html += "<tr>";
                    html += "<td>" + formater.format(c.getTime()) + "</td>";
                    for (SensorReport sensorReport : MainMenu.storageData.getTransports().get(saveTransportIndex).getReports()) {


                        // A failed sensor fills every row with "///"; this check also means
                        // getReport is read only for successful ones.
                        if (!sensorReport.isSuccessful()) {
                            html += "<td> /// </td>";
                            continue;
                        }
                        boolean hit = false;
                        Calendar compare = Calendar.getInstance();
                        for (ReportData data : sensorReport.getReport().Data) {
                            compare.setTime(data.RecordTime);
                            // A record time is moved forward by the device's time-zone offset at
                            // that time before it is compared with the row time. For example, at
                            // UTC+2 a record at 06:00:30 becomes 08:00:30 and falls in the 08:00 row.
                            compare.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(data.RecordTime.getTime()));
                            long diff = compare.getTimeInMillis() - c.getTimeInMillis();
                            // A record matches a row if its shifted time is strictly within 90 s
                            // of it. For an 08:00 row, 08:01:29 matches (89000 ms) and 08:01:30
                            // does not (90000 ms). The first match wins.
                            if (diff > -90000 && diff < 90000) {
                                if (data.Temperature != -1000) {
                                    html += "<td>" + data.Temperature + " °C </td>";
                                } else {
                                    html += "<td> --- </td>";
                                }
                                hit = true;
                                break;
                            }
                        }
                        // A row with no matching record shows "---", as does a matched record
                        // without a temperature.
                        if (!hit) {
                            html += "<td> --- </td>";
                        }
                    }


                    html += "</tr>";
                    // The loop adds the transport interval to the row time, in minutes.
                    c.add(Calendar.MINUTE, MainMenu.storageData.getTransports().get(saveTransportIndex).getInterval());
                }
                html += "</table>";
            } else {
                // The local-transport branch has no transport id and no location section; the rest
                // follows the same layout.
                html = "<head><style>td{padding: 5px;}</style></head>";
                html += "<h1>BestCool REPORT</h1>";
                html += "<br>";
                html += "<h2>Obecné informace</h2>";
                html += "Název jednotky:" + sharedPreferences.getString("unit_name", "Nenastaveno") + "<br>";
                html += "Vozidlo:" + localTransport.getVehicle() + "<br>";
                html += "Řidič:" + localTransport.getDriver() + "<br>";
                html += "   Termín od:          " + dateFormat.format(reportCommander.getFrom()) + "<br>";
                html += "   Termín do:          " + dateFormat.format(reportCommander.getTo()) + "<br>";

                html += "<br><h2>Senzory: </h2>";
                html += "   <table border=1>" +
                        "  <tr>" +
                        "    <th></th>" +
                        "    <th>Název</th>" +
                        "    <th>SN</th>" +
                        "    <th>REPORT</th>" +
                        "  </tr>";
                for (int i = 0; i < localTransport.getReports().size(); i++) {

                    html += "  <tr>";
                    html += "<td>T" + String.valueOf(i + 1) + "</td>";
                    html += "    <td>" + localTransport.getReports().get(i).getSensor().getName() + "</td>";
                    html += "    <td>" + localTransport.getReports().get(i).getSensor().getSN() + "</td>";
                    if (localTransport.getReports().get(i).isSuccessful()) {
                        html += "    <td> Úspěšný </td>";
                    } else {
                        html += "    <td> Neúspěšný </td>";
                    }
                    html += "  </tr>";
                }
                html += "</table>";


                html += "<br><h2>Hodnoty senzorů: </h2>";
                html += "<table border=1>";
                html += "<tr>";
                html += "<th>Datum</th>";
                for (int i = 0; i < localTransport.getReports().size(); i++) {
                    html += "<th>T" + String.valueOf(i + 1) + "</th>";

                }
                html += "</tr>";
                Calendar c = Calendar.getInstance();
                Calendar term = Calendar.getInstance();
                formater = new SimpleDateFormat("dd.MM HH:mm");
                c.setTime(localTransport.getStartDate());
                term.setTime(localTransport.getEndDate());
                // This uses the same row and matching rules as the saved-transport branch: rows
                // every interval minutes, records moved by the time-zone offset, matched within ±90 s.
                while (c.compareTo(term) < 0) {
                    html += "<tr>";
                    html += "<td>" + formater.format(c.getTime()) + "</td>";
                    for (SensorReport sensorReport : localTransport.getReports()) {


                        if (!sensorReport.isSuccessful()) {
                            html += "<td> /// </td>";
                            continue;
                        }
                        boolean hit = false;
                        Calendar compare = Calendar.getInstance();
                        for (ReportData data : sensorReport.getReport().Data) {
                            compare.setTime(data.RecordTime);
                            compare.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(data.RecordTime.getTime()));
                            long diff = compare.getTimeInMillis() - c.getTimeInMillis();
                            if (diff > -90000 && diff < 90000) {
                                if (data.Temperature != -1000) {
                                    html += "<td>" + data.Temperature + " °C</td>";
                                } else {
                                    html += "<td> --- </td>";
                                }
                                hit = true;
                                break;
                            }
                        }
                        if (!hit) {
                            html += "<td> --- </td>";
                        }
                    }


                    html += "</tr>";
                    c.add(Calendar.MINUTE, localTransport.getInterval());
                }
                html += "</table>";
            }
            try {

                // The mail task sends in the background and shows its result on the UI thread when
                // it finishes. Only the exact string "OK" counts as sent; any other result text is
                // shown to the user as it is.
                new SendMail() {
                    @Override
                    protected void onPostExecute(String out) {
                        if (out.equals("OK")) {
                            Toast.makeText(CreateReport.this, "Email byl úspěšně odeslán", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CreateReport.this, out, Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(html, sharedPreferences.getString("report_mails", ""));
            } catch (Exception ex) {
                Toast.makeText(CreateReport.this, "Chyba " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(CreateReport.this, "Nelze se připojit k internetu", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prints only if the "actual_printer" preference holds a MAC address that matches a stored
     * printer; otherwise a dialog asks the user to choose one in settings.
     */
    public void CRprint(View v) {
        boolean hit = false;

        if (!sharedPreferences.getString("actual_printer", "NONE").equals("NONE")) {
            for (Printer pr : MainMenu.storageData.getPrinters()) {
                if (pr.getMac().equals(sharedPreferences.getString("actual_printer", "NONE"))) {
                    hit = true;
                }
            }
        }

        // hit stays false when the preference is "NONE" or names a printer that is no longer
        // stored.
        if (hit) {
            buildPrintReport();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(CreateReport.this);
            builder1.setTitle("Není nastavena žádná tiskárna");
            builder1.setMessage("Nejdříve v nastavení zvolte tiskárnu");
            builder1.setCancelable(true);
            builder1.setPositiveButton("OK",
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
     * Renders the transport into printer byte chunks with BuildPrintReport and, if that works,
     * connects to the printer. The progress dialog opened here is closed by Print or by the
     * connect-failure path.
     */
    public void buildPrintReport() {
        outputBM = null;
        _ProgressDialog = ProgressDialog.show(this, "", "Sestavování reportu pro tisk...", true, false);
        BuildPrintReport task = new BuildPrintReport(this);
        try {

            if (saveTransportIndex == -1) {
                // get() waits on the calling thread until the task returns, so outputBM is ready
                // before ConnectPrinter runs.
                outputBM = task.execute(localTransport).get();
            } else {
                outputBM = task.execute(MainMenu.storageData.getTransports().get(saveTransportIndex)).get();
            }
            // A null result means rendering failed; the dialog closes and the user sees an error.
            if (outputBM != null) {
                // spusti tisk
                ConnectPrinter();
            } else {
                _ProgressDialog.dismiss();
                Toast.makeText(CreateReport.this, "Došlo k chybě při přípravě reportu pro tisk", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ext) {
            _ProgressDialog.dismiss();
            Toast.makeText(CreateReport.this, "Došlo k chybě " + ext.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Reuses an open printer socket; otherwise it drops any earlier connect thread and opens a new
     * connection to the MAC address in preferences.
     */
    public void ConnectPrinter() {
        if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
            Print();
        } else {
            try {
                // On the first print the thread field is still null, and the exception this causes
                // is caught and ignored.
                mBlutoothConnectThread.interrupt();
                mBlutoothConnectThread.stop();
            } catch (Exception ex) {
            }
            try {
                mBluetoothDevice = null;
            } catch (Exception ex) {
            }
            // The printer's MAC address is read from preferences again here, after CRprint checked
            // it.
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(sharedPreferences.getString("actual_printer", ""));
            runThread();
        }
    }

    /**
     * Fills dots from the bitmap and always returns "ok"; the result is only the side effect on
     * dots.
     */
    public String convertBitmap(Bitmap inputBitmap) {

        int mWidth = inputBitmap.getWidth();
        int mHeight = inputBitmap.getHeight();

        convertArgbToGrayscale(inputBitmap, mWidth, mHeight);

        return "ok";
    }

    /**
     * Converts each pixel to a luma value and sets a bit in a new dots BitSet for each dark pixel.
     * It walks rows (x) in the outer loop and columns (y) in the inner one.
     */
    private void convertArgbToGrayscale(Bitmap bmpOriginal, int width,
                                        int height) {
        int pixel;
        int k = 0;
        int B = 0, G = 0, R = 0;
        dots = new BitSet();
        try {

            for (int x = 0; x < height; x++) {
                for (int y = 0; y < width; y++) {
                    // get one pixel color
                    pixel = bmpOriginal.getPixel(y, x);

                    // retrieve color of all channels
                    R = Color.red(pixel);
                    G = Color.green(pixel);
                    B = Color.blue(pixel);
                    // take conversion up to one single value by calculating
                    // pixel intensity.
                    R = G = B = (int) (0.299 * R + 0.587 * G + 0.114 * B);
                    // set bit into bitset, by calculating the pixel's luma
                    if (R < 55) {
                        // A grey pixel of 50,50,50 gives luma 50 and sets its bit; pure red
                        // 255,0,0 gives 76 and leaves it clear.
                        dots.set(k);
                    }
                    // k runs row by row, so in a 384-pixel-wide image the pixel at row 2, column
                    // 10 is bit 2*384+10 = 778.
                    k++;
                }
            }

        } catch (Exception e) {
            Log.e("a", e.toString());
        }
    }


    /**
     * Writes the text header, the per-sensor summary lines, the rendered report chunks and a
     * footer to the printer socket on a worker thread. It then closes the stream and the socket,
     * so the next print connects again.
     */
    public void Print() {
        // The dialog is opened earlier in buildPrintReport; here only its message changes, on the
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                _ProgressDialog.setMessage("Probíhá tisk...");
            }
        });

        Thread t = new Thread() {

            public void run() {
                try {
                    // The socket was connected in runThread, or found open in ConnectPrinter,
                    // before this runs.
                    os = mBluetoothSocket.getOutputStream();

                    if (saveTransportIndex != -1) {


                        os.write(Utils.ESC_ALIGN_CENTER);

                        os.write(ToByte("BestCool REPORT \n\n"));
                        // Length estimate: 1.4 for the title and 0.4 for each later line, plus
                        // datasetLenght at the end; it is only logged.
                        printLenght += 1.4;
                        // Provozni udaje
                        os.write(ToByte("Cislo prepravy: " + MainMenu.storageData.getTransports().get(saveTransportIndex).getTransportId() + "\n"));
                        printLenght += 0.4;
                        os.write(ToByte("Vozidlo: " + MainMenu.storageData.getTransports().get(saveTransportIndex).getVehicle() + "\n"));
                        printLenght += 0.4;
                        os.write(ToByte("Ridic: " + MainMenu.storageData.getTransports().get(saveTransportIndex).getDriver() + "\n"));
                        printLenght += 0.4;
                        os.write(ToByte("Termin od: " + dateFormat.format(MainMenu.storageData.getTransports().get(saveTransportIndex).getStartDate()) + "\n"));
                        printLenght += 0.4;
                        os.write(ToByte("Termin do: " + dateFormat.format(MainMenu.storageData.getTransports().get(saveTransportIndex).getEndDate()) + "\n"));
                        printLenght += 0.4;
                        if (sharedPreferences.getBoolean("TODO", false)) {

                            os.write(ToByte("Startovni pozice: \n" + MainMenu.storageData.getTransports().get(saveTransportIndex).getStartLocationName() + "\n"));
                            printLenght += 0.4;
                            os.write(ToByte("Cilova pozice: \n" + MainMenu.storageData.getTransports().get(saveTransportIndex).getEndLocationName() + "\n"));
                            printLenght += 0.4;
                        }
                        // Sensors are listed as T1, T2 and so on in stored order, which matches
                        // the mail's labels.
                        int i = 1;
                        for (SensorReport b : MainMenu.storageData.getTransports().get(saveTransportIndex).getReports()) {

                            os.write(ToByte("T" + String.valueOf(i) + ": " + b.getSensor().getName() + ", " + b.getSensor().getSN() + "\n"));
                            printLenght += 0.4;
                            i++;
                        }

                        // Výsledky Senzorů
                        String tempM = "Min. teplota: ";
                        // Each summary line lists one value per sensor and "///" for a failed one,
                        // for example "Min. teplota: 2.5, ///, 3.0, " with a trailing comma.
                        for (SensorReport b : MainMenu.storageData.getTransports().get(saveTransportIndex).getReports()) {
                            tempM += (b.isSuccessful() ? b.getReport().MinTemp : "///") + ", ";
                        }
                        os.write(ToByte(tempM + "\n"));
                        printLenght += 0.4;

                        tempM = "Max. teplota: ";
                        for (SensorReport b : MainMenu.storageData.getTransports().get(saveTransportIndex).getReports()) {
                            tempM += (b.isSuccessful() ? b.getReport().MaxTemp : "///") + ", ";
                        }
                        os.write(ToByte(tempM + "\n"));
                        printLenght += 0.4;

                        tempM = "Prum. teplota: ";
                        for (SensorReport b : MainMenu.storageData.getTransports().get(saveTransportIndex).getReports()) {
                            tempM += (b.isSuccessful() ? b.getReport().AvgTemp : "///") + ", ";
                        }
                        os.write(ToByte(tempM + "\n"));
                        printLenght += 0.4;

                        // Firma
                        os.write(ToByte("Nazev jednotky: " + sharedPreferences.getString("unit_name", "Nenastaveno") + "\n"));
                        printLenght += 0.4;
                        // Samotny report
                        try {

                            // The report chunks are written only when buildPrintReport produced
                            // them; a write error during them prints an error line and the footer
                            // follows.
                            if (outputBM != null) {
                                for (byte[] bb : outputBM) {
                                    os.write(bb);
                                }
                                os.flush();
                            } else {
                                os.write(ToByte("\nDoslo k chybe pri tisku výsledků měření\n"));
                            }


                        } catch (Exception rex) {
                            rex.printStackTrace();
                            os.write(ToByte("\nDoslo k chybe pri tisku výsledků měření\n"));
                        }

                        os.write(ToByte("\nVytisteno aplikaci BestCool\n\n\n"));
                        printLenght += 0.4;
                        printLenght += datasetLenght;
                        os.flush();
                    } else {

                        // The local-transport branch prints the same layout without the transport
                        // id and does not add to printLenght.
                        os.write(Utils.ESC_ALIGN_CENTER);

                        os.write(ToByte("BestCool REPORT \n\n"));
                        // Provozni udaje

                        os.write(ToByte("Vozidlo: " + localTransport.getVehicle() + "\n"));
                        os.write(ToByte("Ridic: " + localTransport.getDriver() + "\n"));
                        os.write(ToByte("Termin od: " + dateFormat.format(localTransport.getStartDate()) + "\n"));
                        os.write(ToByte("Termin do: " + dateFormat.format(localTransport.getEndDate()) + "\n"));
                        if (sharedPreferences.getBoolean("TODO", false)) {

                            os.write(ToByte("Startovni pozice: \n" + MainMenu.storageData.getTransports().get(saveTransportIndex).getStartLocationName() + "\n"));

                            os.write(ToByte("Cilova pozice: \n" + MainMenu.storageData.getTransports().get(saveTransportIndex).getEndLocationName() + "\n"));

                        }
                        int i = 1;
                        for (SensorReport b : localTransport.getReports()) {

                            os.write(ToByte("T" + String.valueOf(i) + ": " + b.getSensor().getName() + ", " + b.getSensor().getSN() + "\n"));
                            i++;
                        }

                        // Výsledky Senzorů
                        String tempM = "Min. teplota: ";
                        for (SensorReport b : localTransport.getReports()) {
                            tempM += (b.isSuccessful() ? b.getReport().MinTemp : "///") + ", ";
                        }
                        os.write(ToByte(tempM + "\n"));

                        tempM = "Max. teplota: ";
                        for (SensorReport b : localTransport.getReports()) {
                            tempM += (b.isSuccessful() ? b.getReport().MaxTemp : "///") + ", ";
                        }
                        os.write(ToByte(tempM + "\n"));

                        tempM = "Prum. teplota: ";
                        for (SensorReport b : localTransport.getReports()) {
                            tempM += (b.isSuccessful() ? b.getReport().AvgTemp : "///") + ", ";
                        }
                        os.write(ToByte(tempM + "\n"));

                        // Firma
                        os.write(ToByte("Nazev jednotky: " + sharedPreferences.getString("unit_name", "Nenastaveno") + "\n"));
                        // Samotny report
                        try {


                            if (outputBM != null) {
                                for (byte[] bb : outputBM) {
                                    os.write(bb);
                                }
                                os.flush();
                            } else {
                                os.write(ToByte("\nDoslo k chybe pri tisku výsledků měření\n"));
                            }
                        } catch (Exception rex) {
                            rex.printStackTrace();
                            os.write(ToByte("\nDoslo k chybe pri tisku výsledků měření\n"));
                        }
                        os.write(ToByte("\nVytisteno aplikaci BestCool\n\n\n"));
                        os.flush();
                    }
                } catch (Exception e) {
                    Log.d("PrintService", e.getMessage());
                } finally {
                    // Runs on success or failure: it closes the dialog on the UI thread, then the
                    // stream and the socket, and clears both fields so that ConnectPrinter
                    // reconnects next time.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            _ProgressDialog.dismiss();
                        }
                    });
                    Log.d("PrintService", "PrintLenght: " + printLenght);
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                    os = null;
                    try {
                        mBluetoothSocket.close();
                    } catch (Exception ex) {
                    }
                    mBluetoothSocket = null;
                }
            }
        };
        t.start();
    }


    /**
     * Closes the activity from the exit button.
     */
    public void CRExit(View v) {
        finish();
    }

    /**
     * True only when an active network exists and reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Only IOException is caught here; onDestroy wraps its own call in a try, because the socket
     * there can be null.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d("BT", "SocketClosed");
        } catch (IOException ex) {
            Log.d("BT", "CouldNotCloseSocket");
        }
    }


    /**
     * Connects to the printer on a worker thread and starts Print on success. A failed connect is
     * tried once more with a new socket, and a second failure closes the dialog and informs the
     * user.
     */
    public void runThread() {

        mBlutoothConnectThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Discovery is cancelled before each connect attempt, since it competes with
                    // the connection for the adapter.
                    mBluetoothAdapter.cancelDiscovery();
                    mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                    mBluetoothSocket.connect();
                    Print();
                } catch (IOException eConnectException) {
                    Log.d("Text", "CouldNotConnectToSocket", eConnectException);
                    // The failed socket is closed before a second, new socket is created for the
                    // same device.
                    closeSocket(mBluetoothSocket);
                    try {
                        mBluetoothAdapter.cancelDiscovery();
                        mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                        mBluetoothSocket.connect();
                        Print();
                    } catch (IOException e) {
                        // After both attempts fail, the socket field is cleared so that
                        // ConnectPrinter will not treat it as usable.
                        closeSocket(mBluetoothSocket);
                        mBluetoothSocket = null;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                _ProgressDialog.dismiss();
                                Toast.makeText(CreateReport.this, "Nepodařilo se připojit k vybrané tiskárně", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return;
                }
            }
        });
        mBlutoothConnectThread.start();
    }

    /**
     * Encodes the text with the platform default charset, so letters with diacritics may take more
     * than one byte.
     */
    public byte[] ToByte(String dataToConvert) {
        return dataToConvert.getBytes();
    }

    /**
     * Writes the int as four big-endian bytes, logs each one in hex, and returns the last,
     * lowest-order byte. For example, 300 is 00 00 01 2C, so 0x2C (44) is returned.
     */
    public static byte intToByteArray(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();
        for (int k = 0; k < b.length; k++) {
            System.out.println("Selva  [" + k + "] = " + "0x" + Utils.byteToHex(b[k]));
        }
        return b[3];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 蓝牙设备返回强打开结果
        super.onActivityResult(requestCode, resultCode, data);
        // When the user comes back from the enable-Bluetooth request, the scan restarts if
        // Bluetooth is now on; otherwise the request is shown again. Other request codes are
        // ignored.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (_BluetoothAdapter.isEnabled()) {
                initializeScan();
                return;
            } else {
                final Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                return;
            }
        }
    }

    /**
     * Stops any scan, disposes the sensor connection and closes the printer socket; any exception
     * during this cleanup is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (_BroadcastService != null) {
                _BroadcastService.StopScan();
            }
            if (_ConfigService != null) {
                _ConfigService.Dispose();
            }
            closeSocket(mBluetoothSocket);
        } catch (Exception ex) {
        }
    }

}
