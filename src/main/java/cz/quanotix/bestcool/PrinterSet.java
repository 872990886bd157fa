/*
 * On open, the MAC kept under "actual_printer" is looked up among the stored printers to label the
 * current one, and a Printer is built for each bonded device. A tap adds the device to
 * storageData's printers if its MAC is new and saves. It then writes the MAC to preferences and
 * closes.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.bestcool.adapters.PickupPrinterAdapter;
import cz.quanotix.bestcool.objects.Printer;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. The picked one is kept among the printers and its MAC is
 * stored as "actual_printer", which CreateReport prints to.
 */
public class PrinterSet extends Activity {
    ListView printerList;
    TextView actualPrinter;
    PickupPrinterAdapter adapter;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nastaveni_tiskarny);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        printerList = (ListView) findViewById(R.id.prns_list);
        actualPrinter = (TextView) findViewById(R.id.prns_actual);

        // This label stays if no stored printer has the saved MAC; the "NONE" default keeps a
        // missing preference from matching a device address.
        actualPrinter.setText("Nenastaveno");
        for (Printer printer : MainMenu.storageData.getPrinters()) {
            if (printer.getMac().equals(sharedPreferences.getString("actual_printer", "NONE"))) {
                actualPrinter.setText(printer.getName() + " (" + printer.getMac() + ")");
            }
        }

        ArrayList<Printer> paired = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the list stays empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // Fresh Printer objects; the tapped one may be added to storage as it is.
                Printer printer = new Printer();
                printer.setName(device.getName());
                printer.setMac(device.getAddress());
                paired.add(printer);
            }
        }
        adapter = new PickupPrinterAdapter(this, paired);
        printerList.setAdapter(adapter);
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Printer selected = (Printer) parent.getItemAtPosition(position);
                boolean known = false;
                // The MAC alone decides whether a printer is known, so a stored printer keeps its
                // old name even if the device name changed.
                for (Printer printer : MainMenu.storageData.getPrinters()) {
                    if (printer.getMac().equals(selected.getMac())) {
                        known = true;
                    }
                }
                if (!known) {
                    MainMenu.storageData.getPrinters().add(selected);
                    MainMenu.storageManager.save();
                }
                // apply() commits to memory at once and writes to disk in the background.
                sharedPreferences.edit().putString("actual_printer", selected.getMac()).apply();
                Toast.makeText(PrinterSet.this, "Tiskárna byla nastavena", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public void PRNSExit(View v) {
        finish();
    }
}
