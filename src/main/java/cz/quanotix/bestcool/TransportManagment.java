/*
 * Lets a driver start or end a transport record, chosen by the "inTransport" extra: -1 shows the
 * start screen, and any value other than -2 shows the end screen for that list index. A start
 * either copies the start time and place from the transport named by the "last_transport"
 * preference (ppStart), or takes a new ID, a start time held in spnCache and a fresh location fix
 * (spnStart, then locateDevice, then spnLocated). An end asks for confirmation, locates the device
 * and closes the transport named by "actual_transport" (endLocated). Both flows change the list in
 * MainMenu.storageData, persist it through MainMenu.storageManager.save() and track the running
 * transport in the "actual_transport" preference. locateApplicant and scanApplicant record which
 * flow a pending location fix or barcode scan belongs to.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.bestcool.objects.Transport;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransportManagment extends Activity {
    /**
     * Mode taken from the starting intent: -2 means the extra was missing, -1 means start a
     * transport, and any other value is treated as an index into
     * MainMenu.storageData.getTransports().
     */
    int inTransport = -2;
    SharedPreferences sharedPreferences;
    /**
     * One format is used both to show dates and to parse the date the user types in spnChange, so
     * typed dates must match "dd.MM.yyyy HH:mm:ss" exactly.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    //START_TRANSPORT VIEWS
    TextView sp_jednotka, sp_vozidlo, sp_ridic;

    //END_TRANSPORT VIEWS
    TextView kp_jednotka, kp_vozidlo, kp_ridic, kp_preprava, kp_startDate;
    /**
     * The layout holds an EditText here; it is typed as TextView, which is enough for getText(),
     * and its text becomes the transport comment in endLocated.
     */
    TextView kp_notes;

    //NEW_TRANSPORT VIEWS
    EditText spn_transportID;
    TextView spn_startdate;

    //OLD_TRANSPORT VIEWS
    EditText pp_transportID;
    TextView pp_last_id, pp_last_date;

    /**
     * Request code for the system location settings screen opened by showGPSDiabledDialog;
     * onActivityResult matches on it.
     */
    final int REQUEST_ENABLE_GPS = 1;
    /**
     * Progress dialog shared by both locate flows; it is shown before locateDevice and dismissed
     * in spnLocated or endLocated once a result, or null, arrives.
     */
    ProgressDialog progressDialog;
    LocationManager locationManager;
    /**
     * Set by spnLocated; the new transport is stored and the activity closed when this is true at
     * the end of that method, or when the user agrees to start without a start position.
     */
    boolean startTransport = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent incomingIntent = getIntent();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default -2 makes a missing extra send initialize() down its finish() branch.
        inTransport = incomingIntent.getIntExtra("inTransport", -2);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        initialize();
    }

    private void initialize() {
        // No layout is set in this case, so none of the view fields are bound before the activity
        // closes.
        if (inTransport == -2) {
            finish();
        } else if (inTransport == -1) {
            // Start screen: it only shows the unit, vehicle and driver from preferences, each
            // falling back to a fixed placeholder text when the key is unset. The buttons on this
            // layout lead to transportAsBefore or transportNew.
            setContentView(R.layout.start_prepravy);
            sp_jednotka = (TextView) findViewById(R.id.sp_jednotka);
            sp_vozidlo = (TextView) findViewById(R.id.sp_vozidlo);
            sp_ridic = (TextView) findViewById(R.id.sp_ridic);

            sp_jednotka.setText(sharedPreferences.getString("unit_name", "Nenastaveno"));
            sp_vozidlo.setText(sharedPreferences.getString("actual_vehicle", "Nenastaveno"));
            sp_ridic.setText(sharedPreferences.getString("driver_name", "Nenastaveno"));

        } else {
            // End screen: inTransport is used directly as a list index, so a value outside the
            // list makes the get() calls below throw.
            setContentView(R.layout.konec_prepravy);
            kp_jednotka = (TextView) findViewById(R.id.kp_jednotka);
            kp_vozidlo = (TextView) findViewById(R.id.kp_vozidlo);
            kp_ridic = (TextView) findViewById(R.id.kp_ridic);
            kp_preprava = (TextView) findViewById(R.id.kp_preprava);
            kp_startDate = (TextView) findViewById(R.id.kp_startdate);
            kp_notes = (EditText) findViewById(R.id.kp_notes);

            kp_jednotka.setText(sharedPreferences.getString("unit_name", "Nenastaveno"));
            // The index only fills these labels; endLocated finds the transport to close by the
            // "actual_transport" ID, not by inTransport.
            kp_vozidlo.setText(MainMenu.storageData.getTransports().get(inTransport).getVehicle());
            kp_ridic.setText(MainMenu.storageData.getTransports().get(inTransport).getDriver());
            kp_preprava.setText(MainMenu.storageData.getTransports().get(inTransport).getTransportId());
            kp_startDate.setText(dateFormat.format(MainMenu.storageData.getTransports().get(inTransport).getStartDate()));
        }
    }

    /**
     * Button handler on the end screen. It only asks for confirmation; the actual closing happens
     * in endLocated after the location fix arrives.
     */
    public void endTransport(View v) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Ukončení přepravy");
        builder1.setMessage("Opravdu chcete ukončit aktuální přepravu ? Tento krok je nevratný.");
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "ANO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Locating starts only with the GPS provider on; otherwise the user is
                        // sent toward settings, and nothing resumes on return, so the button must
                        // be pressed again.
                        if (isGPSEnabled()) {
                            progressDialog = ProgressDialog.show(TransportManagment.this, "", "Lokalizování zařízení...", true, false);
                            // locateApplicant must be set before locateDevice, because the
                            // listener and the catch blocks read it to route the result to
                            // endLocated.
                            locateApplicant = 2;
                            locateDevice();
                        } else {
                            showGPSDiabledDialog();
                        }
                        dialog.cancel();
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

    /**
     * Closes the running transport with the given fix, which may be null when locating failed,
     * then clears the running marker, saves and closes the activity.
     */
    public void endLocated(Location location) {
        Transport transport = null;
        String actualTransportId = sharedPreferences.getString("actual_transport", "/*-");

        // The loop does not break, so if several transports share the ID, the last one in the list
        // is closed.
        for (Transport trp : MainMenu.storageData.getTransports()) {
            if (trp.getTransportId().equals(actualTransportId)) {
                transport = trp;
            }
        }

        if (transport != null) {
            // kp_notes is bound only by the end layout in initialize(), so this method depends on
            // having been started from that screen.
            transport.setComment(kp_notes.getText().toString());
            transport.setEndDate(Calendar.getInstance().getTime());
            transport.setEndLocation(location);

            // With a null fix, no geocoding is tried and address stays null, so the toast branch
            // runs and no end location name is set.
            String address = location != null ? resolveAddress(location) : null;
            if (address == null || address.equals("ERR")) {
                Toast.makeText(TransportManagment.this, "Nepodařilo ze zjistit adresu aktuální polohy, ke přepravě ale budou přiřazeny souřadnice polohy zařízení", Toast.LENGTH_LONG).show();
            } else {
                transport.setEndLocationName(address);
            }
        }

        // The closed transport, if one was found, becomes the template for "as before" and "last
        // start time". Writing null for "actual_transport" removes the key, so no transport counts
        // as running.
        if (transport != null) sharedPreferences.edit().putString("last_transport", transport.getTransportId()).apply();
        sharedPreferences.edit().putString("actual_transport", null).apply();

        // Saved after the in-memory changes so the stored list includes the end date, location and
        // comment; the progress dialog from endTransport is closed before finishing.
        MainMenu.storageManager.save();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        finish();
    }

    /**
     * Button handler on the start screen. It switches to the "as before" layout only if the
     * transport named by "last_transport" still exists in the list; otherwise it shows an info
     * dialog and stays on the start screen.
     */
    public void transportAsBefore(View v) {
        int saveIndex = -1;
        if (!sharedPreferences.getString("last_transport", "/*-").equals("/*-")) {
            for (Transport trp : MainMenu.storageData.getTransports()) {
                if (trp.getTransportId().equals(sharedPreferences.getString("last_transport", "NONE"))) {
                    saveIndex = MainMenu.storageData.getTransports().indexOf(trp);
                    break;
                }
            }
        }

        if (saveIndex != -1) {
            //PŘEPRAVA JAKO PŘEDCHOZÍ
            setContentView(R.layout.predchozi_preprava);
            pp_transportID = (EditText) findViewById(R.id.pp_transportid);
            pp_last_id = (TextView) findViewById(R.id.pp_last_id);
            pp_last_date = (TextView) findViewById(R.id.pp_last_startdate);

            pp_last_id.setText(MainMenu.storageData.getTransports().get(saveIndex).getTransportId());
            pp_last_date.setText(dateFormat.format(MainMenu.storageData.getTransports().get(saveIndex).getStartDate()));
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Přeprava nebyla nalezena");
            builder1.setMessage("Žádná uložená předchozí přeprava nebyla nelezena, tudíž nelze začít novou přepravu podle vzoru předchozí.");
            builder1.setCancelable(false);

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
     * Switches to the new-transport layout and binds its two views, which spnScan, spnLast,
     * spnNow, spnChange and spnStart rely on.
     */
    public void transportNew(View v) {
        //NOVÁ PŘEPRAVA
        setContentView(R.layout.start_prepravy_new);
        spn_transportID = (EditText) findViewById(R.id.spn_transportID);
        spn_startdate = (TextView) findViewById(R.id.spn_startdate);
    }

    /**
     * Says which text field a barcode result fills in onActivityResult: 1 for spn_transportID (new
     * transport), 2 for pp_transportID (as before), -1 for none.
     */
    int scanApplicant = -1;
    /**
     * Starts the ZXing scanner; the result comes back through onActivityResult with
     * IntentIntegrator.REQUEST_CODE.
     */
    public void ppScan(View v) {
        scanApplicant = 2;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    /**
     * Starts a transport that reuses the start time, place name and coordinates of the
     * "last_transport" transport, under the ID typed or scanned into pp_transportID. It needs no
     * location fix, so it stores and finishes at once.
     */
    public void ppStart(View v) {
        int isInside = -1;
        // Duplicate check on the exact typed text (no trimming); isInside stays -1 when no
        // transport has that ID.
        for (Transport trp : MainMenu.storageData.getTransports()) {
            if (trp.getTransportId().equals(pp_transportID.getText().toString())) {
                isInside = MainMenu.storageData.getTransports().indexOf(trp);
            }
        }

        int saveIndex = -1;
        if (!sharedPreferences.getString("last_transport", "/*-").equals("/*-")) {
            for (Transport trp : MainMenu.storageData.getTransports()) {
                if (trp.getTransportId().equals(sharedPreferences.getString("last_transport", "NONE"))) {
                    saveIndex = MainMenu.storageData.getTransports().indexOf(trp);
                    break;
                }
            }
        }

        // Vehicle and driver come from the current preferences, while the start date and location
        // are copied from the previous transport, so the new record starts at the earlier time and
        // place.
        if (isInside == -1) {
            Transport transport = new Transport();
            transport.setTransportId(pp_transportID.getText().toString());
            transport.setVehicle(sharedPreferences.getString("actual_vehicle", "Nenastaveno"));
            transport.setDriver(sharedPreferences.getString("driver_name", "Nenastaveno"));
            transport.setStartDate(MainMenu.storageData.getTransports().get(saveIndex).getStartDate());
            transport.setStartLocationName(MainMenu.storageData.getTransports().get(saveIndex).getStartLocationName());
            transport.setStartLocation(MainMenu.storageData.getTransports().get(saveIndex).getStartLocation());

            // The new ID is marked as running before the list is saved; finish() then returns to
            // the caller.
            sharedPreferences.edit().putString("actual_transport", transport.getTransportId()).apply();
            MainMenu.storageData.getTransports().add(transport);
            MainMenu.storageManager.save();
            finish();

        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Nalezena přeprava se stejným číslem");
            builder1.setMessage("Přeprava se zadaným číslem přperavy již existuje, zadejte jiné - unikátní číslo přepravy.");
            builder1.setCancelable(false);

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
     * Same scanner as ppScan, but the result goes to spn_transportID.
     */
    public void spnScan(View v) {
        scanApplicant = 1;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    /**
     * Start time chosen for a new transport; null until spnLast, spnNow or a valid spnChange sets
     * it, and spnStart refuses to continue while it is null.
     */
    private Calendar spnCache;
    /**
     * Sets the chosen start time to the start date of the transport named by "last_transport",
     * using the same lookup as transportAsBefore.
     */
    public void spnLast(View v) {
        int saveIndex = -1;
        if (!sharedPreferences.getString("last_transport", "/*-").equals("/*-")) {
            for (Transport trp : MainMenu.storageData.getTransports()) {
                if (trp.getTransportId().equals(sharedPreferences.getString("last_transport", "NONE"))) {
                    saveIndex = MainMenu.storageData.getTransports().indexOf(trp);
                    break;
                }
            }
        }

        if (saveIndex != -1) {
            // The Calendar is created once and then reused; only its time is replaced.
            if (spnCache == null) spnCache = Calendar.getInstance();
            spnCache.setTime(MainMenu.storageData.getTransports().get(saveIndex).getStartDate());
            spn_startdate.setText(dateFormat.format(spnCache.getTime()));
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Přeprava nebyla nalezena");
            builder1.setMessage("Žádná uložená předchozí přeprava nebyla nelezena, tudíž nelze nastavit startovní čas předchozí přepravy.");
            builder1.setCancelable(false);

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
     * Replaces the cached start time with a new Calendar holding the current moment and shows it.
     */
    public void spnNow(View v) {
        spnCache = Calendar.getInstance();
        spn_startdate.setText(dateFormat.format(spnCache.getTime()));
    }

    /**
     * Opens a dialog where the start time can be typed by hand, prefilled with the cached time or,
     * when there is none yet, the current time.
     */
    public void spnChange(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_pickdate, null);
        dialogBuilder.setView(dialogView);

        final EditText dateTime = (EditText) dialogView.findViewById(R.id.dialog_pddate);
        Button button = (Button) dialogView.findViewById(R.id.dialog_pdbtn);

        if (spnCache == null) {
            dateTime.setText(dateFormat.format(Calendar.getInstance().getTime()));
        } else {
            dateTime.setText(dateFormat.format(spnCache.getTime()));
        }

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // The listener is attached after show(); the dialog has no built-in buttons, so this
        // button and the back key are the only ways to close it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text that does not fit the pattern, such as "abc", throws a ParseException.
                    // The catch closes the dialog without changing spnCache and shows a toast, so
                    // the user has to open the dialog again.
                    Date cache = dateFormat.parse(dateTime.getText().toString());
                    if (spnCache == null) spnCache = Calendar.getInstance();
                    spnCache.setTime(cache);
                    spn_startdate.setText(dateFormat.format(spnCache.getTime()));
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Log.d("A", e.getMessage());
                    alertDialog.dismiss();
                    Toast.makeText(TransportManagment.this, "Zadejte správný tvar datumu", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks, in order, that the ID is not blank, is not already used, and that a start time and
     * GPS are available; each failed check shows its own dialog and stops.
     */
    public void spnStart(View v) {
        // Only plain spaces are removed for the blank test, so an ID of spaces is rejected. The
        // uniqueness check below compares the untrimmed text, so " A1" and "A1" count as different
        // IDs.
        if (!spn_transportID.getText().toString().replace(" ", "").equals("")) {
            boolean keyEngaged = false;
            for (Transport trp : MainMenu.storageData.getTransports()) {
                if (trp.getTransportId().equals(spn_transportID.getText().toString())) {
                    keyEngaged = true;
                    break;
                }
            }

            // Checks run in this order: a non-blank ID, then a unique ID, then a chosen start
            // time, then GPS on. Only then is the device located, with the result going to
            // spnLocated through locateApplicant = 1.
            if (!keyEngaged) {
                if (spnCache != null) {
                    if (isGPSEnabled()) {
                        progressDialog = ProgressDialog.show(this, "", "Lokalizování zařízení...", true, false);
                        locateApplicant = 1;
                        locateDevice();
                    } else {
                        showGPSDiabledDialog();
                    }
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle("Zadejte čas zahájení přepravy");
                    builder1.setMessage("Před spuštěním přepravy je nuté zadat čas startu.");
                    builder1.setCancelable(false);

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
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Nalezena přeprava se stejným číslem");
                builder1.setMessage("Přeprava se zadaným číslem přperavy již existuje, zadejte jiné - unikátní číslo přepravy.");
                builder1.setCancelable(false);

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
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Zadejte číslo přperavy");
            builder1.setMessage("Bez identifikačního čísla přepravy nelze zajíjit přepravu.");
            builder1.setCancelable(false);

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
     * Builds the new transport from the typed ID, the preference vehicle and driver, and spnCache.
     * With a fix, it stores the transport at once; without one, it asks whether to start without a
     * start position.
     */
    public void spnLocated(Location location) {
        // Reset so that a value left from an earlier call cannot make the final block store the
        // transport.
        startTransport = false;

        final Transport transport = new Transport();
        transport.setTransportId(spn_transportID.getText().toString());
        transport.setVehicle(sharedPreferences.getString("actual_vehicle", "Nenastaveno"));
        transport.setDriver(sharedPreferences.getString("driver_name", "Nenastaveno"));
        // spnCache is non-null here because spnStart only reaches locateDevice after checking it.
        transport.setStartDate(spnCache.getTime());

        if (location != null) {
            transport.setStartLocation(location);

            String address = resolveAddress(location);
            if (address == null || address.equals("ERR")) {
                Toast.makeText(TransportManagment.this, "Nepodařilo ze zjistit adresu aktuální polohy, ke přepravě ale budou přiřazeny souřadnice polohy zařízení", Toast.LENGTH_LONG).show();
            } else {
                transport.setStartLocationName(address);
            }

            // A failed geocode still counts as a start: the coordinates are kept and only the
            // place name is missing.
            startTransport = true;
        } else {
            // The progress dialog is closed first so the question dialog is not hidden behind it.
            // Because the answer arrives later, startTransport is still false when the block at
            // the end runs, so the transport is stored only by the "ANO" handler.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Chyba lokalizace");
            builder1.setMessage("Lokalizace zařízení se nezdařila, chcete zahájit přepravu i bez startovní polohy ?");
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    "ANO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startTransport = true;
                            // Same store sequence as the block at the end of the method, run from
                            // the dialog because the final block has already been passed by then.
                            MainMenu.storageData.getTransports().add(transport);
                            MainMenu.storageManager.save();
                            sharedPreferences.edit().putString("actual_transport", transport.getTransportId()).apply();
                            finish();
                        }
                    });

            builder1.setNegativeButton(
                    "NE",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Answering no stores nothing and leaves the new-transport screen
                            // open, so the user can try again.
                            startTransport = false;
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        // Reached as true only through the location branch above.
        if (startTransport) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The transport is added to the list and saved before it is marked as running in
            // preferences.
            MainMenu.storageData.getTransports().add(transport);
            MainMenu.storageManager.save();
            sharedPreferences.edit().putString("actual_transport", transport.getTransportId()).apply();
            finish();
        }
    }

    /**
     * Says which flow is waiting for the location: 1 for starting a new transport (spnLocated), 2
     * for ending the current one (endLocated), -1 for none.
     */
    public int locateApplicant = -1;

    /*
     * 1 SPN
     * 2 EP
     * */
    public void locateDevice() {
        // Requests one location update and passes the fix to spnLocated or endLocated according to
        // locateApplicant. Any failure to request one passes null to the same method, so the
        // progress dialog is closed and the flow still ends.
        try {
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // locateApplicant is reset to -1 before dispatch, so any later callback from
                    // this listener matches no case and does nothing.
                    switch (locateApplicant) {
                        case 1:
                            //process to spn
                            locateApplicant = -1;
                            spnLocated(location);
                            break;
                        case 2:
                            locateApplicant = -1;
                            endLocated(location);
                            break;
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {
                    // If the provider is switched off while waiting, the flow gets null, just as
                    // if locating had failed.
                    Log.d("LocationService", "GPS DISABLED");

                    switch (locateApplicant) {
                        case 1:
                            locateApplicant = -1;
                            spnLocated(null);
                            break;
                        case 2:
                            locateApplicant = -1;
                            endLocated(null);
                            break;
                    }
                }
            };

            // Criteria let LocationManager choose a provider; altitude, bearing and speed are not
            // needed, and providers that may cost money are allowed.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);

            criteria.setCostAllowed(true);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
            // With a null Looper, callbacks run on the calling thread's looper, which here is the
            // UI thread, so the handlers may touch views directly.
            locationManager.requestSingleUpdate(criteria, locationListener, null);

        } catch (SecurityException e) {
            // Thrown when location permission is not granted; null is passed on so the waiting
            // flow ends instead of leaving the progress dialog open.
            Log.d("GPSProviderService", e.getMessage());
            switch (locateApplicant) {
                case 1:
                    locateApplicant = -1;
                    spnLocated(null);
                    break;
                case 2:
                    locateApplicant = -1;
                    endLocated(null);
                    break;
            }
        } catch (Exception e) {
            // Any other failure, such as no provider matching the criteria, is routed the same
            // way.
            Log.d("GPSProviderService", e.getMessage());
            switch (locateApplicant) {
                case 1:
                    locateApplicant = -1;
                    spnLocated(null);
                    break;
                case 2:
                    locateApplicant = -1;
                    endLocated(null);
                    break;
            }
        }
    }

    /**
     * Shown when the GPS provider is off. The positive button opens the system location settings;
     * cancelling only closes the dialog.
     */
    public void showGPSDiabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("GPS lokalizace");
        builder.setMessage("GPS lokalizace je vypnuta, pro spuštění přepravy je nutné GPS aktivovat");
        builder.setPositiveButton("Zapnout GPS",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_ENABLE_GPS);
                    }
                });
        builder.setNegativeButton("Zrušit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog mGPSDialog = builder.create();
        mGPSDialog.show();
    }

    /**
     * Returns the first address line of the first geocoder match, null when there is no match, and
     * "ERR" on an IOException; callers treat both null and "ERR" as no address. Other exceptions
     * from the geocoder are not caught here.
     */
    private String resolveAddress(Location location) {
        String address = null;
        try {
            Geocoder g = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> listAddresses = g.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            // Only one result is requested, so index 0 is the only candidate.
            if (null != listAddresses && listAddresses.size() > 0) {
                address = listAddresses.get(0).getAddressLine(0);
                Log.d("LocationService", address);
            }
        } catch (IOException e) {
            e.printStackTrace();
            address = "ERR";
        }
        return address;
    }

    /**
     * Only the GPS provider is checked; a network-only location source counts as disabled here.
     */
    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned value is not used, so coming back from settings does not resume any flow;
        // the user has to press start or end again.
        if (requestCode == REQUEST_ENABLE_GPS) {
            isGPSEnabled();
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // result of the barcode scanner
            if (resultCode == RESULT_OK) {
                // "SCAN_RESULT" is the extra in which the ZXing scanner returns the decoded text.
                String contents = data.getStringExtra("SCAN_RESULT");
                // scanApplicant is set by ppScan or spnScan and reset after use; a result with no
                // pending applicant fills no field.
                switch (scanApplicant) {
                    case 1:
                        scanApplicant = -1;
                        spn_transportID.setText(contents);
                        break;
                    case 2:
                        scanApplicant = -1;
                        pp_transportID.setText(contents);
                        break;
                }
            } else {
                // Any non-OK result, including the user backing out of the scanner, leaves both ID
                // fields as they were.
                Toast.makeText(this, "Skenování kódu zrušeno", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Button handler that closes the activity without saving anything.
     */
    public void TMExit(View v) {
        finish();
    }
}
