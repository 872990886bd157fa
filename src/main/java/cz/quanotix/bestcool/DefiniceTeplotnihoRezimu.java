/*
 * Lets the user create or edit one temperature range in the shared MainMenu.storageData list.
 * onCreate finds the range whose name matches the incoming extra and fills the three fields;
 * rangeIndex then ties later saves and removals to that list position. DFTRSave checks that the
 * name is non-empty and unique, skipping the range being edited, and that both limits are numbers.
 * Only then does it write into the list and save through MainMenu.storageManager. DFTRRemove
 * deletes by the same index after a confirmation dialog.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.quanotix.bestcool.objects.TempRange;

/**
 * Creates a temperature range, or edits the one named by the "temp_range_name" extra.
 * rangeIndex -1 marks the create case.
 */
public class DefiniceTeplotnihoRezimu extends Activity {
    /**
     * The fields are read only in DFTRSave, so nothing typed is kept anywhere until the save
     * succeeds.
     */
    EditText name, downLimit, upLimit;
    /**
     * Kept so the delete dialog's listener can show a toast and finish this activity through it.
     */
    Context context;
    /**
     * Stays -1 when the extra names no stored range, so an unknown name makes this a new range on
     * save.
     */
    int rangeIndex = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.definice_teplotniho_rezimu);
        context = this;
        name = (EditText) findViewById(R.id.dftr_name);
        downLimit = (EditText) findViewById(R.id.dftr_down);
        upLimit = (EditText) findViewById(R.id.dftr_up);

        // Without the extra the fields stay empty and the screen creates a new range.
        String inname = getIntent().getStringExtra("temp_range_name");
        if (inname != null) {
            for (TempRange tempRange : MainMenu.storageData.getTempRanges()) {
                if (tempRange.getName().equals(inname)) {
                    // The loop does not stop at a match, so if several ranges shared the name, the
                    // last one would fill the fields and the index would come from indexOf.
                    rangeIndex = MainMenu.storageData.getTempRanges().indexOf(tempRange);
                    name.setText(tempRange.getName());
                    downLimit.setText(String.valueOf(tempRange.getDownLimit()));
                    upLimit.setText(String.valueOf(tempRange.getUpLimit()));
                }
            }
        }
    }

    /**
     * Shows a cancelable dialog with one OK button; DFTRSave uses it for each validation error and
     * then returns without saving.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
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

    public void DFTRSave(View v) {
        String newName = name.getText().toString();
        if (newName.isEmpty()) {
            showMessage("Název teplotního režimu nesmí být prázdný");
            return;
        }
        // The duplicate check skips the range at rangeIndex. For example, editing the range at
        // index 2 named "A" and keeping "A" finds only index 2, which equals rangeIndex, so no
        // error. For a new range (-1), any match rejects the name.
        for (TempRange tempRange : MainMenu.storageData.getTempRanges()) {
            if (tempRange.getName().equals(newName) && MainMenu.storageData.getTempRanges().indexOf(tempRange) != rangeIndex) {
                showMessage("Teplotní režim s tímto názvem již existuje. Tento název nelze použít");
                return;
            }
        }
        double down, up;
        try {
            // An empty field also throws NumberFormatException, so both limits are required before
            // anything is changed.
            down = Double.parseDouble(downLimit.getText().toString());
            up = Double.parseDouble(upLimit.getText().toString());
        } catch (NumberFormatException e) {
            showMessage("Dolní i horní limit musí být číslo");
            return;
        }
        // An edited range is changed in place in the list; a new one is added only after all its
        // fields are set.
        TempRange tempRange = rangeIndex != -1 ? MainMenu.storageData.getTempRanges().get(rangeIndex) : new TempRange();
        tempRange.setName(newName);
        tempRange.setDownLimit(down);
        tempRange.setUpLimit(up);
        if (rangeIndex == -1) {
            MainMenu.storageData.getTempRanges().add(tempRange);
        }
        // Saving comes after the list already holds the new values.
        MainMenu.storageManager.save();
        Toast.makeText(context, "Teplotní režim byl úspěšně uložen", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * A stored range is deleted after confirmation; a new one was never stored, so the screen
     * just closes.
     */
    public void DFTRRemove(View v) {
        if (rangeIndex == -1) {
            finish();
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Opravdu chcete odebrat teplotní režim z aplikace ?");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "ANO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // rangeIndex is an int, so this removes by position, not by object.
                        MainMenu.storageData.getTempRanges().remove(rangeIndex);
                        MainMenu.storageManager.save();
                        Toast.makeText(context, "Teplotní režim byl úspěšně odstraněn", Toast.LENGTH_LONG).show();
                        ((Activity) context).finish();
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

    public void DFTRStorno(View v) {
        finish();
    }
}
