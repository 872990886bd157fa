/*
 * Lists the vehicles from MainMenu.storageData so one can be edited. Tapping a row opens EditVeh
 * with the vehicle's getSpz() value in the vehicle_name extra, while DVNew opens EditVeh without
 * it. onResume calls loadView again so the list matches storageData after EditVeh returns.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.quanotix.bestcool.adapters.PickupVehicleForDefineAdapter;
import cz.quanotix.bestcool.objects.Vehicle;

public class DefineVehicles extends Activity
{

    ListView vehiclesList;
    PickupVehicleForDefineAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_definice_vozidla);
        vehiclesList = (ListView) findViewById(R.id.adevo_list);
        loadView();
        vehiclesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Vehicle selected = (Vehicle) parent.getItemAtPosition(position);
                Intent i = new Intent(DefineVehicles.this, EditVeh.class);
                i.putExtra("vehicle_name", selected.getSpz());
                startActivity(i);
            }
        });
    }

    /**
     * Rebuilds the adapter from the current vehicle list; it is called from onCreate and again
     * from onResume.
     */
    public void loadView()
    {
        adapter = new PickupVehicleForDefineAdapter(this, MainMenu.storageData.getVehicles());
        vehiclesList.setAdapter(adapter);
    }


    public void DVExit(View v)
    {
        finish();
    }

    /**
     * Starts EditVeh without a vehicle_name extra, unlike a tap on a row.
     */
    public void DVNew(View v)
    {
        Intent i = new Intent(this,EditVeh.class);
        startActivity(i);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadView();
    }
}
