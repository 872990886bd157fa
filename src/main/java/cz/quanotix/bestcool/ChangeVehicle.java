/*
 * Lets the user choose the current vehicle from the vehicles held in MainMenu.storageData. Tapping
 * a row saves that vehicle's getSpz() value in the default shared preferences under actual_vehicle
 * and closes the screen. addVehicle opens EditVeh, and onResume rebuilds the list so vehicles
 * changed there show up on return.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.quanotix.bestcool.adapters.ChangeVehicleAdapter;
import cz.quanotix.bestcool.objects.Vehicle;

public class ChangeVehicle extends Activity
{
    /**
     * Held so the anonymous click listener can finish this activity.
     */
    Context context;
    ListView pickVehicleList;
    ChangeVehicleAdapter adapter;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyber_vozidla);
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        pickVehicleList = (ListView) findViewById(R.id.vyvo_listview);
        pickVehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                Vehicle selected = (Vehicle) parent.getItemAtPosition(position);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so code that reads after finish already sees the new vehicle.
                sharedPreferences.edit().putString("actual_vehicle", selected.getSpz()).apply();
                ((Activity) context).finish();
            }
        });
        loadListView();
    }

    /**
     * Builds a new adapter over the current vehicle list on each call; it runs from both onCreate
     * and onResume.
     */
    public void loadListView()
    {
        adapter = new ChangeVehicleAdapter(this, MainMenu.storageData.getVehicles());
        pickVehicleList.setAdapter(adapter);
    }
    boolean APerm = false;

    public void addVehicle(View v)
    {
        Intent i = new Intent(this, EditVeh.class);
        startActivity(i);
    }

    public void CVExit(View v)
    {
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadListView();
    }


}
