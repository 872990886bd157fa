/*
 * Start screen whose onCreate builds the shared StorageManager and loads the data that the other
 * screens read through the static fields storageData and storageManager. It then trims old
 * transports to the limit kept in preferences, saving only if some were dropped. Each button
 * handler opens one feature screen. MMTransport passes the list position of the running transport,
 * and MMAdminSetting guards the admin settings with an optional password from the default shared
 * preferences.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.quanotix.bestcool.objects.StorageData;
import cz.quanotix.bestcool.objects.Transport;

/**
 * The start screen. It loads the stored data that every other screen works on, keeps at most
 * "max_transport_save" transports and opens the features.
 */
public class MainMenu extends Activity {
    /**
     * Not assigned in this class, yet read right after storageManager.loadStorageData() in
     * onCreate, so that call must leave it set. Other screens reach it as MainMenu.storageData.
     */
    public static StorageData storageData;
    /**
     * Created in onCreate; other screens call its save() after they change storageData.
     */
    public static StorageManager storageManager;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        storageManager = new StorageManager(this);
        storageManager.loadStorageData();

        // The transports are kept in the order they started, so the oldest ones go first.
        int maxTransports = sharedPreferences.getInt("max_transport_save", 10);
        // The outer check keeps save() from running when nothing was removed. Example: with a
        // limit of 10 and 13 transports, three removals at index 0 leave the 10 newest.
        if (storageData.getTransports().size() > maxTransports) {
            while (storageData.getTransports().size() > maxTransports) {
                storageData.getTransports().remove(0);
            }
            storageManager.save();
        }
    }

    public void MMKontrolaTeplot(View v) {
        Intent i = new Intent(this, KontrolaTeplotNew.class);
        startActivity(i);
    }

    /**
     * Opens the end of the running transport, or the start of a new one (-1) when no stored
     * transport has the id kept under "actual_transport".
     */
    public void MMTransport(View v) {
        int inTransport = -1;
        // The loop keeps the last matching index, which goes to TransportManagment as the
        // "inTransport" extra.
        String actualTransport = sharedPreferences.getString("actual_transport", "");
        for (Transport transport : storageData.getTransports()) {
            if (transport.getTransportId().equals(actualTransport)) {
                inTransport = storageData.getTransports().indexOf(transport);
            }
        }
        Intent i = new Intent(this, TransportManagment.class);
        i.putExtra("inTransport", inTransport);
        startActivity(i);
    }

    public void MMReport(View v) {
        Intent i = new Intent(this, ReportSetup.class);
        startActivity(i);
    }

    public void MMDriverSetting(View v) {
        Intent i = new Intent(this, DriverSettings.class);
        startActivity(i);
    }

    /**
     * Opens the admin settings directly when no admin password is set, otherwise only after the
     * password is entered.
     */
    public void MMAdminSetting(View v) {
        // Only a missing preference skips the prompt; a stored empty password still shows the
        // dialog, and an empty entry then matches it.
        final String password = sharedPreferences.getString("admin_password", null);
        if (password == null) {
            startActivity(new Intent(this, AdminSetting.class));
            return;
        }
        final EditText input = new EditText(this);
        // The entry is masked as a text password.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Zadejte heslo administrátora");
        builder1.setView(input);
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // equals makes the check exact and case-sensitive; a wrong entry only
                        // shows a toast.
                        if (input.getText().toString().equals(password)) {
                            startActivity(new Intent(MainMenu.this, AdminSetting.class));
                        } else {
                            Toast.makeText(MainMenu.this, "Nesprávné heslo", Toast.LENGTH_LONG).show();
                        }
                    }
                });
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
}
