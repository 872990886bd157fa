/*
 * Shows the stored temperature ranges from MainMenu.storageData. A tap returns the range's name
 * with RESULT_OK, while PTRExit finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.quanotix.bestcool.adapters.PickupTempRangeAdapter;
import cz.quanotix.bestcool.objects.TempRange;

/**
 * Lists the stored temperature ranges; the picked one goes back as "temp_range_name".
 */
public class PickupTempRange extends Activity {
    ListView tempRangeList;
    PickupTempRangeAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyber_teplotniho_rezimu);
        tempRangeList = (ListView) findViewById(R.id.vtr_list);
        // The adapter gets the shared list from storageData directly.
        adapter = new PickupTempRangeAdapter(this, MainMenu.storageData.getTempRanges());
        tempRangeList.setAdapter(adapter);
        tempRangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TempRange selected = (TempRange) parent.getItemAtPosition(position);
                Intent result = new Intent();
                // The name, not the position, is returned; DefiniceTeplotnihoRezimu keeps range
                // names unique, so the name identifies one range.
                result.putExtra("temp_range_name", selected.getName());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    public void PTRExit(View v) {
        finish();
    }
}
