/*
 * Lists transports that have an end date; tapping one fills from and to with its start and end and
 * switches the vehicle to that transport's. RSCreate parses both dates and the interval, then
 * builds a ReportCommander with one InputReportData per sensor of the chosen vehicle. It stores
 * the commander in the static StorageManager.reportCommander and starts CreateReport. Typing dates
 * without a pick keeps transportId "" and uses the "actual_vehicle" preference.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cz.quanotix.bestcool.adapters.PickupTransportAdapter;
import cz.quanotix.bestcool.objects.InputReportData;
import cz.quanotix.bestcool.objects.ReportCommander;
import cz.quanotix.bestcool.objects.Transport;
import cz.quanotix.bestcool.objects.Vehicle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sets up a report: a finished transport, or a plain period of the current vehicle, and the
 * interval of the report's rows. CreateReport then reads the sensors named in
 * StorageManager.reportCommander.
 */
public class ReportSetup extends Activity {
    ListView transportList;
    EditText from, to, interval;
    SharedPreferences sharedPreferences;
    /**
     * The same pattern formats the picked transport's dates and parses the fields, so a picked
     * period parses back unchanged.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /** "" for a plain period, else the id of the picked transport. */
    String transportId = "";
    /**
     * Starts as the "actual_vehicle" preference and is replaced by the picked transport's vehicle.
     */
    String vehicle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nastaveni_reportu);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        vehicle = sharedPreferences.getString("actual_vehicle", "");
        transportList = (ListView) findViewById(R.id.rs_list);
        from = (EditText) findViewById(R.id.rs_from);
        to = (EditText) findViewById(R.id.rs_to);
        interval = (EditText) findViewById(R.id.rs_interval);

        ArrayList<Transport> finished = new ArrayList<>();
        for (Transport transport : MainMenu.storageData.getTransports()) {
            // A null end date marks a transport still running; only finished ones are offered.
            if (transport.getEndDate() != null) {
                finished.add(transport);
            }
        }
        transportList.setAdapter(new PickupTransportAdapter(this, finished));
        transportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Transport selected = (Transport) parent.getItemAtPosition(position);
                // After a pick, editing the dates by hand keeps this transportId and vehicle.
                transportId = selected.getTransportId();
                vehicle = selected.getVehicle();
                from.setText(dateFormat.format(selected.getStartDate()));
                to.setText(dateFormat.format(selected.getEndDate()));
            }
        });
    }

    public void RSCreate(View v) {
        Date fromDate, toDate;
        int minutes;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over instead of throwing.
            fromDate = dateFormat.parse(from.getText().toString());
            toDate = dateFormat.parse(to.getText().toString());
        } catch (Exception e) {
            Toast.makeText(this, "Zadejte správný tvar datumu", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            minutes = Integer.parseInt(interval.getText().toString());
        } catch (NumberFormatException e) {
            // A non-number or empty field becomes 0, so it fails the check below with the same
            // message.
            minutes = 0;
        }
        // CreateReport steps through the period by this many minutes, so it must be positive.
        if (minutes <= 0) {
            Toast.makeText(this, "Zadejte interval v minutách", Toast.LENGTH_LONG).show();
            return;
        }
        ReportCommander reportCommander = new ReportCommander();
        reportCommander.setTransportId(transportId);
        reportCommander.setFrom(fromDate);
        reportCommander.setTo(toDate);
        reportCommander.setInterval(minutes);
        // If no vehicle matches, the commander gets no sensors.
        for (Vehicle veh : MainMenu.storageData.getVehicles()) {
            if (veh.getSpz().equals(vehicle)) {
                for (Sensor sensor : veh.getSensors()) {
                    reportCommander.getInputReportData().add(new InputReportData(sensor.getName(), sensor.getSN(), sensor.getPassword()));
                }
            }
        }
        // Handed over through a static field, not an intent extra; CreateReport reads it from
        // there.
        StorageManager.reportCommander = reportCommander;
        startActivity(new Intent(this, CreateReport.class));
    }

    public void RSExit(View v) {
        finish();
    }
}
