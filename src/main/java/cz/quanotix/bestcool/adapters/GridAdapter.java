/*
 * Fills a grid of sensor tiles, each showing name, temperature, last-reading time, a battery
 * warning icon and the limits of the sensor's assigned temperature range. The tile background
 * encodes status: grey when the sensor's range value is 9 or more, and blue when it has no range
 * or its range name is absent from MainMenu.storageData. Otherwise it is green when the
 * temperature lies within the matched limits and red when it does not. The battery threshold is
 * read from default shared preferences on every getView call.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quanotix.bestcool.MainMenu;
import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.Sensor;
import cz.quanotix.bestcool.objects.TempRange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Reassigned from the default preferences each time getView runs and holds nothing between
     * calls.
     */
    SharedPreferences sharedPreferences;
    private ArrayList<Sensor> sensors;

    public GridAdapter(Context context, ArrayList<Sensor> sensors) {
        this.context = context;
        this.sensors = sensors;
    }

    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

        @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a freshly inflated tile is sized. A passed-in convertView is reused, and every tile
        // is filled below with the sensor at this position.
        if (convertView == null) {

            grid = inflater.inflate(R.layout.tile, null);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // two tiles per row, three rows per screen
            int width = size.x/2 - 40;
            int height = size.y/3 - 60;
            // The size goes both to the inner mini_tile layout and to the tile root; e.g. a 1080
            // by 1920 display gives 500 by 580 (1080/2 - 40, 1920/3 - 60).
            RelativeLayout rl = (RelativeLayout) grid.findViewById(R.id.mini_tile);
            rl.getLayoutParams().height = height;
            rl.getLayoutParams().width = width;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            grid.setLayoutParams(params);
        } else {
            grid = convertView;
        }

        RelativeLayout rl = (RelativeLayout) grid.findViewById(R.id.mini_tile);
        ImageView baterryWarn = (ImageView) grid.findViewById(R.id.tile_baterry);
        TextView name = (TextView) grid.findViewById(R.id.tile_name);
        TextView temp = (TextView) grid.findViewById(R.id.tile_temp);
        TextView last = (TextView) grid.findViewById(R.id.tile_last);
        TextView tempRangeText = (TextView) grid.findViewById(R.id.tile_temprange);

        name.setText(sensors.get(position).getName());
        temp.setText(String.valueOf(sensors.get(position).getTemperature())+" "+"\u00B0"+"C");
        // Month names follow the device's default locale, e.g. "5. March - 14:03:09" under
        // English.
        SimpleDateFormat df = new SimpleDateFormat("d. MMMM - HH:mm:ss");
        last.setText(df.format(sensors.get(position).getLast()));
        sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored level the default 101 applies, so any reading of 101 or lower shows the
        // icon. The icon is set to VISIBLE or GONE in both branches, so a reused tile never keeps
        // the previous sensor's state.
        if(sensors.get(position).getBaterry()<=sharedPreferences.getInt("baterry_warn_level", 101))
            baterryWarn.setVisibility(View.VISIBLE);
        else
            baterryWarn.setVisibility(View.GONE);
        // Cleared first because a reused tile may still show another sensor's limits, and the text
        // is set again only if a range name matches.
        tempRangeText.setText("");

        if (sensors.get(position).getRange() < 9) {
            if(!sensors.get(position).getTempRange().equals("unknown")){
                TempRange cache = null;
                // The loop does not stop at a match, so if several ranges share the name, the last
                // one in the list supplies both the text and the limits checked below.
                for(TempRange tempRange : MainMenu.storageData.getTempRanges()){
                    if(tempRange.getName().equals(sensors.get(position).getTempRange())){
                        cache = tempRange;
                        tempRangeText.setText(cache.getDownLimit()+" "+"\u00B0"+"C - "+cache.getUpLimit()+" "+"\u00B0"+"C");
                    }
                }
                if(cache!=null){
                    double tempCache = sensors.get(position).getTemperature();
                    // Both limits are inclusive: a temperature exactly equal to the lower or upper
                    // limit still gives a green tile.
                    if(tempCache<=cache.getUpLimit() && tempCache>=cache.getDownLimit()){
                        rl.setBackgroundResource(R.drawable.gridtile_green);
                    } else {
                        rl.setBackgroundResource(R.drawable.gridtile_red);
                    }
                } else {
                    //tempRange was not found locally
                    rl.setBackgroundResource(R.drawable.gridtile_blue);
                }
            } else {
                //sensor has no tempRange
                rl.setBackgroundResource(R.drawable.gridtile_blue);
            }
        } else {
            //sensor is out of range
            rl.setBackgroundResource(R.drawable.gridtile_grey);
        }
        return grid;
    }
}
