/*
 * Lists the temperature ranges stored in MainMenu.storageData so they can be edited. Tapping one
 * opens DefiniceTeplotnihoRezimu with the range's name in the temp_range_name extra, while DTRAdd
 * opens the same screen without that extra. onResume reloads the list so changes made there appear
 * on return.
 */
package cz.quanotix.bestcool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.quanotix.bestcool.adapters.APickupTempRangeAdapter;
import cz.quanotix.bestcool.objects.TempRange;

public class DefineTemRanges extends Activity
{
    ListView temprangePickupList;
    APickupTempRangeAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vyber_teplotniho_rezimu);
        temprangePickupList = (ListView) findViewById(R.id.avtr_list);
        loadListView();
        temprangePickupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TempRange selected =(TempRange) parent.getItemAtPosition(position);
                Intent i = new Intent(DefineTemRanges.this,DefiniceTeplotnihoRezimu.class);
                i.putExtra("temp_range_name",selected.getName());
                startActivity(i);
            }
        });
    }

    public void loadListView()
    {
        // Creates a fresh adapter from storageData on every call rather than updating the existing
        // one.
        adapter=new APickupTempRangeAdapter(this,MainMenu.storageData.getTempRanges());
        temprangePickupList.setAdapter(adapter);
    }


    public void DTRExit(View v)
    {
        finish();
    }

    /**
     * Starts the editor with no temp_range_name extra, unlike a tap on a list row.
     */
    public void DTRAdd(View v)
    {
        Intent i = new Intent(this,DefiniceTeplotnihoRezimu.class);
        startActivity(i);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadListView();
    }
}
