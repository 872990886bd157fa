/*
 * Finds one sensor by serial number over Bluetooth LE, reads its settings into the form and writes
 * edited values back. Library callbacks arrive off the UI thread, so each one posts its work
 * through runOnUiThread before touching views or starting the next stage. The _Is* flags stop a
 * stage from being entered twice. Each stage also starts a sleeping thread that acts only if its
 * flag is still set when it wakes. A single ProgressDialog is replaced at each stage, and
 * cancelling it during scan, connect or read finishes the activity.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Reads a sensor's settings over Bluetooth and writes edited values back. The flow is Scan, then
 * Connect once the SN matches, then the token check, then ReadConfig and ShowConfig. Saving runs
 * WriteConfig, and OnWriteConfigCallBack ends it.
 */
public class SensorSetting extends Activity {
    /**
     * Form widgets, bound once in onCreate and filled by ShowConfig; WriteConfig reads them back.
     */
    TextView sn;
    EditText kc_heslo;
	EditText kc_name;
	EditText kc_interval;
	EditText kc_log_v;
	EditText kc_log_mimo;
	EditText kc_range_min;
	EditText kc_range_max;
	Spinner power;
	Button save;

    /**
     * Both come from the intent extras "sn" and "password". SN is matched against scan results and
     * written back unchanged. token is sent to CheckToken and shown in the password field.
     */
    String SN;
    String token;

	/**
	 * Shared by every stage: each stage dismisses the current dialog before showing its own, and
	 * the timeout threads cancel or dismiss whichever one is current.
	 */
	private ProgressDialog _ProgressDialog;
	private Dialog _AlertDialog;
	private BluetoothAdapter _BluetoothAdapter;
	private BroadcastService _BroadcastService;
	private ConfigService _ConfigService;
	/**
	 * Holds the config last shown by ShowConfig; WriteConfig edits this same object in place and
	 * does nothing while it is null.
	 */
	private Device _Device;

	// private object
	private boolean _IsInit = false;// 初始化
	/**
	 * Set when a stage starts and cleared when it finishes, when the next stage begins or when its
	 * timeout fires; the timeout threads test them to decide whether to act.
	 */
	private boolean _IsScanning = false;// 扫描中
	private boolean _IsConnecting = false;// 链接中
	private boolean _IsReading = false;// 读取中
	/**
	 * Set only after WriteConfig passes validation; OnWriteConfigCallBack ignores results while it
	 * is false.
	 */
	private boolean _IsWriting = false;

    private ArrayAdapter<String> adapter_TransmitPower;

    /**
     * Parallel arrays: label and dBm value share an index, so position 2 is "-4dBm" and -4. Both
     * run from high to low, which GetTransmitPowerIndex relies on.
     */
    public String[] TransmitPower_Str = {"4dBm", "0dBm", "-4dBm", "-8dBm","-12dBm","-16dBm","-20dBm","-30dBm"};
    public String[] TransmitPower_Int = {"4", "0", "-4", "-8","-12","-16","-20","-30"};

	/**
	 * Copied from the scan data in Connect; they select the read and write variants and the
	 * temperature limits in WriteConfig.
	 */
	String HardwareModel;
	String Firmware;

	/**
	 * Local Bluetooth Call Back interface implementation
	 */
	public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
		@Override
		public void OnEntered(final BLE ble) {
			// Parses the advertisement; packets that yield no SN are skipped.
			final Device device = new Device();
			device.fromScanData(ble);
			if (device.SN == null)
				return;
			// Only the requested sensor triggers Connect. Repeated advertisements are dropped by
			// the _IsConnecting check inside Connect.
			if(device.SN.equals(SN))
			{
				/**
				 * back to UI thread then connect device
				 */
				runOnUiThread(new Runnable() {
					public void run() {
						Connect(device);
					}
				});
			}			
		}

		@Override
		public void OnScanComplete() {
		}

		@Override
		public void OnExited(final BLE ble) {
		}

		@Override
		public void OnUpdate(final BLE ble) {
		}
	};

	/**
	 * IConfigCallBack interface implementation
	 */
	public IConfigCallBack _IConfigCallBack = new IConfigCallBack() {
		@Override
		public void OnConnected() {
			// Saving becomes possible once the link is up and is blocked again on disconnect.
			runOnUiThread(new Runnable() {
				public void run() {
					save.setEnabled(true);
				}
			});
		}

		@Override
		public void OnDisConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					save.setEnabled(false);
				}
			});
		}

		@Override
		public void OnServicesed(List<BLEGattService> services) {
			runOnUiThread(new Runnable() {
				public void run() {
					// after discover services done then send token to check
					_ConfigService.CheckToken(token);
				}
			});
		}

		@Override
		public void OnReadCallBack(UUID uuid, byte[] data) {
		}

		@Override
		public void OnWriteCallBack(UUID uuid, boolean isSuccess) {
			// Lower-cased UUID strings are compared against the token characteristic, so only the
			// token write result moves the flow on. A failed check leaves _IsConnecting set, so
			// the 30 s connect timer later cancels the dialog and the activity closes.
			if (uuid.toString().toLowerCase().equals(new CharacteristicHandle().GetCharacteristicUUID(CharacteristicType.Token).toString().toLowerCase())) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(isSuccess){
							ReadConfig();
						}
					}
				});
			}

		}

		@Override
		public void OnReceiveCallBack(UUID uuid, byte[] data) {
		}

		@Override
		public void OnReadConfigCallBack(boolean status, HashMap<String, byte[]> data) {
			// A failed read does nothing here; the read timer then cancels the dialog after 15 s,
			// which finishes the activity.
			if (status) {				
				runOnUiThread(new Runnable() {
					public void run() {
						Device device = _ConfigService.GetCofing(data);
						ShowConfig(device);
					}
				});
			}
		}

		@Override
		public void OnWriteConfigCallBack(boolean status) {
			runOnUiThread(new Runnable() {
				public void run() {
					// A result that arrives after the write timer has cleared _IsWriting is
					// ignored.
					if (_IsWriting) {
						if(_ProgressDialog != null && _ProgressDialog.isShowing()){
							_ProgressDialog.dismiss();
						}
						_IsWriting = false;

						// On success the service is disposed and the button stays disabled, so a
						// second save needs the screen opened again.
						if (status)
						{
							_AlertDialog = new AlertDialog.Builder(
									SensorSetting.this)
									.setTitle(getResources().getString(R.string.PS48))
									.setMessage(getResources().getString(R.string.PS64))
									.setPositiveButton("OK", null).show();
							save.setEnabled(false);
							save.setText(getResources().getString(R.string.PS65));
							_ConfigService.Dispose();
						}
						else
						{
							_AlertDialog = new AlertDialog.Builder(
									SensorSetting.this)
									.setTitle(getResources().getString(R.string.PS48))
									.setMessage(getResources().getString(R.string.PS63))
									.setPositiveButton("OK",
											null).show();
							// On failure the button comes back only if the link is still up.
							if(_ConfigService.IsConnected)
							{
								save.setEnabled(true);
								save.setText(getResources().getString(R.string.PS24));
							}
						}
					}

				}
			});
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_configuration);

        // find elements
        sn = (TextView) findViewById(R.id.kc_sn);
        kc_heslo = (EditText) findViewById(R.id.kc_heslo);
        kc_name = (EditText) findViewById(R.id.kc_nazev);
        kc_interval = (EditText) findViewById(R.id.kc_interval);
        kc_log_v = (EditText) findViewById(R.id.kc_log_v);
        kc_log_mimo = (EditText) findViewById(R.id.kc_log_mimo);
        kc_range_min = (EditText) findViewById(R.id.kc_rozsah_min);
        kc_range_max = (EditText) findViewById(R.id.kc_rozsah_max);
        save = (Button) findViewById(R.id.kc_save);
		power = (Spinner) findViewById(R.id.kc_power);

        // get SN and password
        Intent receive = this.getIntent();
        // finish only schedules closing, so the code below still runs when an extra is missing;
        // Scan checks SN again.
        SN = receive.getStringExtra("sn");
        token = receive.getStringExtra("password");

        // close window if SN or password is missing
        if (SN==null || token==null)
        {
            finish();
        }

        // vypis SN
        sn.setText("SN: "+SN);

        adapter_TransmitPower = new ArrayAdapter<String>(SensorSetting.this,
				android.R.layout.simple_spinner_item, TransmitPower_Str);
		adapter_TransmitPower
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		power.setAdapter(adapter_TransmitPower);

        // Scan runs on the UI thread because it shows dialogs and toasts.
        initConnect();
	}

    /**
     * Initialize connection
     */
    public void initConnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Scan();
            }
        });
    }

	/**
	 * scan device
	 */
	protected void Scan() {
		try {

            if(SN==null || SN.equals(""))finish();

			if (_BroadcastService == null) {
				_BroadcastService = new BroadcastService();
			}
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			_BluetoothAdapter = bluetoothManager.getAdapter();
			// If the adapter cannot be initialised, a toast is shown and no dialog or timer
			// starts.
			if (!_BroadcastService.Init(_BluetoothAdapter, _LocalBluetoothCallBack)) {// 初始化失败
				_IsInit = false;
				Toast.makeText(
						SensorSetting.this,
						getResources().getString(R.string.PS50),
						Toast.LENGTH_SHORT).show();
				return;
			}
			_IsInit = true;

			if (_IsScanning)// 是否是已经在扫描中
				return;
			_IsScanning = true;
			_BroadcastService.StartScan();// open scaning
			if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
				_ProgressDialog.dismiss();
			}
			// The dialog is not cancelable by the user, so its listener runs only when a timer
			// calls cancel, which closes the activity.
			_ProgressDialog = ProgressDialog.show(SensorSetting.this, "", getResources().getString(R.string.PS51),
					true, false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Toast.makeText(SensorSetting.this, getResources().getString(R.string.PS52),
									Toast.LENGTH_SHORT).show();
                            finish();
						}
					});

			// if time elaps out then stop scan
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(15000);// 15秒
						if (_IsScanning) {
							_BroadcastService.StopScan();
							_ProgressDialog.cancel();
							_IsScanning = false;
						}
					} catch (Exception ex) {
					}

				}
			}).start();
		} catch (Exception ex) {
			_IsInit = false;
			_IsScanning = false;
			Toast.makeText(SensorSetting.this,
					"Could not find the device! ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
            finish();
		}
	}


	/**
	 * Connect device with scan data
	 */
	protected void Connect(Device device) {
		try {
			// Stopping the scan first prevents further OnEntered calls from starting another
			// connection.
			if (_IsConnecting)// 如果已经在连接中则返回
				return;
			_BroadcastService.StopScan();// 停止扫描
			_IsScanning = false;

			HardwareModel = device.HardwareModel;
			Firmware = device.Firmware;

			_IsConnecting = true;
			// Any earlier connection is disposed before the new one is built.
			if (_ConfigService != null) {
				_ConfigService.Dispose();
			}
			// The 30 * 1000 ms value passed here matches the 30 s timer started below.
			_ConfigService = new ConfigService(_BluetoothAdapter,
					SensorSetting.this, device.MacAddress, 30 * 1000, _IConfigCallBack);
			if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
				_ProgressDialog.dismiss();
			}
			_ProgressDialog = ProgressDialog.show(SensorSetting.this, "", getResources().getString(R.string.PS53),
					true, false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Toast.makeText(SensorSetting.this, getResources().getString(R.string.PS47),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					});

			// if time elaps out then stop connect
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(30000);// 30秒
						if (_IsConnecting) {
							_ProgressDialog.cancel();
							_IsConnecting = false;
						}
					} catch (Exception ex) {
					}

				}
			}).start();
		} catch (Exception ex) {
			_IsConnecting = false;
			Toast.makeText(SensorSetting.this,
					"Unable to connect the device! ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
            finish();
		}
	}

	/**
	 * Read configuration
	 */
	protected void ReadConfig() {
		try {
			if (_IsReading)// 如果已经在读取中则返回
				return;
			// Reaching this point means connect and token check succeeded, which disarms the
			// connect timer.
			_IsConnecting = false;
			_IsReading = true;
			// The read variant depends on the hardware model. Any model not listed takes the BT05
			// path. WriteConfig uses the same mapping.
			if (HardwareModel.equals("3901")) {
				_ConfigService.ReadConfig_BT04(Firmware);
			} else if (HardwareModel.equals("3C01")) {
				_ConfigService.ReadConfig_BT04B(Firmware);
			}else if (HardwareModel.equals("3A04")) {
				_ConfigService.ReadConfig_BT05B(Firmware);
			} else {
				_ConfigService.ReadConfig_BT05(Firmware);
			}
			if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
				_ProgressDialog.dismiss();
			}
			_ProgressDialog = ProgressDialog.show(SensorSetting.this, "", getResources().getString(R.string.PS54),
					true, false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Toast.makeText(SensorSetting.this,
									getResources().getString(R.string.PS55), Toast.LENGTH_SHORT)
									.show();
                            finish();
						}
					});

			// if time elaps out then stop read
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(15000);// 15秒
						if (_IsReading) {
							_ProgressDialog.cancel();
							_IsReading = false;
						}
					} catch (Exception ex) {
					}

				}
			}).start();
		} catch (Exception ex) {
			_IsReading = false;
			Toast.makeText(SensorSetting.this, getResources().getString(R.string.PS56) + " ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
            finish();
		}
	}

	/**
	 * Display configuration
	 */
	protected void ShowConfig(Device device) {
		try {
			_IsReading = false;
			if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
				_ProgressDialog.dismiss();
			}
			// A null device closes the dialog but leaves the form empty, and _Device stays null,
			// so saving does nothing.
			if (device == null) {
			} else {
				if (device.SN == null) {

				} else {
					// Transmit power is set only when the read produced an SN; otherwise the
					// spinner keeps its current position.
					power.setSelection(GetTransmitPowerIndex(device.TransmitPower));
				}
				kc_log_v.setText(device.SaveInterval + "");
				kc_log_mimo.setText(device.SaveInterval2 + "");
				kc_name.setText(device.Name);
				// The password field shows the token from the intent, not a value read from the
				// sensor.
				kc_heslo.setText(token);
				kc_interval.setText(String.valueOf(device.Interval));
				kc_range_min.setText(device.LT + "");
				kc_range_max.setText(device.HT + "");
				_Device = device;
			}
		} catch (Exception ex) {
			Toast.makeText(SensorSetting.this,
					"Reading device parameters failed! ex:" + ex.toString(),
					Toast.LENGTH_SHORT).show();
            finish();
		}
	}
	
	/**
	 * Save configuration
	 */
	protected void WriteConfig() {
		try {
			// The connection is checked first; when it is down, the button is disabled until
			// OnConnected enables it again.
			if(!_ConfigService.IsConnected) {
				Toast.makeText(SensorSetting.this,
						getResources().getString(R.string.PS57),
						Toast.LENGTH_SHORT).show();
				save.setEnabled(false);
				return;
			}
			if (_IsWriting)// in writing mode then retur
				return;
			if (_Device == null)
				return;
			// newDevice is the same object as _Device, so fields assigned here stay changed even
			// if a later check rejects the form.
			Device newDevice=_Device;
			newDevice.HardwareModel=HardwareModel;
			newDevice.Firmware=Firmware;
			newDevice.SN=SN;
			newDevice.Name=kc_name.getText().toString();
			newDevice.Token=kc_heslo.getText().toString();

			if (newDevice.SN == null && !newDevice.SN.isEmpty()
					&& newDevice.SN.length() != 8) {
				_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
						.setTitle(getResources().getString(R.string.PS48))
						.setMessage(getResources().getString(R.string.PS58))
						.setPositiveButton("OK", null).show();
				return;
			}

			// An empty token passes; otherwise it must be exactly six digits, so "12345" and
			// "12a456" are rejected.
			if (newDevice.Token != null && !newDevice.Token.isEmpty()
					&& (newDevice.Token.length() != 6
					|| !Pattern.matches("\\d+", newDevice.Token))) {
				_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
						.setTitle(getResources().getString(R.string.PS48))
						.setMessage(getResources().getString(R.string.PS59))
						.setPositiveButton("OK", null).show();
				return;
			}
			
			// Spinner position becomes dBm; for example position 2 gives -4.
			newDevice.TransmitPower=GetTransmitPower(power.getSelectedItemPosition());
			
			// Logging time interval
			try
			{
				// Both intervals must parse as integers and lie in 10..3600 inclusive, so 5 or
				// 4000 shows the range message. Non-numeric text lands in the catch below.
				newDevice.SaveInterval=Integer.parseInt(kc_log_v.getText().toString()); // interval safe
				newDevice.SaveInterval2=Integer.parseInt(kc_log_mimo.getText().toString());
				if(newDevice.SaveInterval < 10 || newDevice.SaveInterval> 3600
						|| newDevice.SaveInterval2 < 10 || newDevice.SaveInterval2> 3600) {
					_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
							.setTitle(getResources().getString(R.string.PS48))
							.setMessage(getResources().getString(R.string.PS60)+" [10,3600]")
							.setPositiveButton("OK", null).show();
					return;
				}
			} catch (Exception ex) {
				_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
						.setTitle(getResources().getString(R.string.PS48))
						.setMessage(getResources().getString(R.string.PS60))
						.setPositiveButton("OK", null).show();
				return;
			}

			// Temperature range
			try
			{
				
				newDevice.LT=Double.parseDouble(kc_range_min.getText().toString()); // Get the minimum 
				newDevice.HT=Double.parseDouble(kc_range_max.getText().toString()); // Get the maximum


				// Model 3A01 allows -20..60; every other model allows -20..100. A minimum above
				// the maximum is then rejected, for example LT 30 with HT 20, while equal values
				// pass.
				if (HardwareModel.equals("3A01"))
				{
					if(newDevice.LT < -20 || newDevice.LT> 60 || newDevice.HT < -20 || newDevice.HT> 60) {
						_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
								.setTitle(getResources().getString(R.string.PS48))
								.setMessage(getResources().getString(R.string.PS61)+" [-20,60]")
								.setPositiveButton("Confirm", null).show();
						return;
					}
				}
				else
				{
					if(newDevice.LT < -20 || newDevice.LT> 100 || newDevice.HT < -20 || newDevice.HT> 100) {
						_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
								.setTitle(getResources().getString(R.string.PS48))
								.setMessage(getResources().getString(R.string.PS61)+" [-20,100]")
								.setPositiveButton("OK", null).show();
						return;
					}
				}
				if(newDevice.LT > newDevice.HT) {
					_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
							.setTitle(getResources().getString(R.string.PS48))
							.setMessage(getResources().getString(R.string.PS61))
							.setPositiveButton("OK", null).show();
					return;
				}
			} catch (Exception ex) {
				_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
						.setTitle(getResources().getString(R.string.PS48))
						.setMessage(getResources().getString(R.string.PS60))
						.setPositiveButton("OK", null).show();
				return;
			}

			// The flag is set before the write call so the callback will accept the result, and
			// the button is disabled against double taps.
			_IsWriting = true;
			save.setEnabled(false);
			if (HardwareModel.equals("3901")) {
				_ConfigService.WriteConfig_BT04(newDevice);
			} else if (HardwareModel.equals("3C01")) {
				_ConfigService.WriteConfig_BT04B(newDevice);
			}else if (HardwareModel.equals("3A04")) {
				_ConfigService.WriteConfig_BT05B(newDevice);
			} else {
				_ConfigService.WriteConfig_BT05(newDevice);
			}
			if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
				_ProgressDialog.dismiss();
			}
			// Not cancelable and has no listener, so this dialog closes only through the callback
			// or the timer.
			_ProgressDialog = ProgressDialog.show(SensorSetting.this, "", getResources().getString(R.string.PS62),
					true, false, null);

			// if time elapase,dismiss
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(15000);// 15秒
						// On timeout the button is enabled again on the UI thread, so the user can
						// retry.
						runOnUiThread(new Runnable() {
							public void run() {
								if (_IsWriting) {
									_ProgressDialog.dismiss();
									save.setEnabled(true);
									_IsWriting = false;
								}
							}
						});
					} catch (Exception ex) {
					}
				}
			}).start();
		} catch (Exception ex) {
			// Any unexpected error is shown as a failed write and the button is re-enabled.
			Log.e("SettingActivity", "WriteConfig:" + ex.toString());
			_AlertDialog = new AlertDialog.Builder(SensorSetting.this)
					.setTitle(getResources().getString(R.string.PS48))
					.setMessage(getResources().getString(R.string.PS63))
					.setPositiveButton("Confirm", null).show();
			save.setEnabled(true);
			_IsWriting = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stops scanning and drops the connection; errors are swallowed so super.onDestroy always
		// runs.
		try {
			if (_BroadcastService != null) {
				_BroadcastService.StopScan();
			}
			if (_ConfigService != null) {
				_ConfigService.Dispose();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	
	/**
	 * Get transmit power index
	 */
	public int GetTransmitPowerIndex(int power){
		// Because the values descend, the first one not above power is the nearest level at or
		// below it. For example, 2 gives index 1 (0dBm) and -25 gives index 7 (-30dBm). Anything
		// below -30 matches nothing and falls back to 0.
		try
		{
			for(int i=0;i<TransmitPower_Int.length;i++){
				if(power>=Integer.parseInt(TransmitPower_Int[i])){
					return i;
				}
			}
		}
		catch(Exception ex){
			Log.e("GetTransmitPowerIndex", ex.toString());
		}
		return 0;
	}
	
	public int GetTransmitPower(int index){
		try
		{
			// An out-of-range index, such as -1 when the spinner has nothing selected, throws here
			// and yields -20.
			return Integer.parseInt(TransmitPower_Int[index]);
		}
		catch(Exception ex){
			Log.e("GetTransmitPower", ex.toString());
		}
		return -20;
	}
	
	/**
	 * Returns int
	 */
	private int GetStringToInt(String res){
		try{
			// Returns -1 for text that is not an integer, which cannot be told apart from a real
			// -1.
			return Integer.parseInt(res);
		}catch(Exception ex){
			return -1;
		}
	}

	public void kcSave(View v) {
		WriteConfig();
	}

	public void kcExit(View v) {
		finish();
	}
}
