/*
 * Lists temperature ranges one per row, each showing the range's name followed by its lower and
 * upper limits in degrees Celsius. The constructor keeps the caller's list, and getView reads the
 * entry at the requested position from it to build the row text.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.objects.TempRange;

import java.util.List;

public class APickupTempRangeAdapter extends ArrayAdapter<TempRange> {
    private final Context context;
    private final List<TempRange> itemsArrayList;

    public APickupTempRangeAdapter(Context context, List<TempRange> itemsArrayList) {
        super(context, R.layout.row_definetempranges, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout's defaults.
        View rowView = inflater.inflate(R.layout.row_definetempranges, parent, false);

        TextView content = (TextView) rowView.findViewById(R.id.rdtr_content);
        TempRange tempRange = itemsArrayList.get(position);
        // Text reads as name, comma, lower limit °C, dash, upper limit °C.
        content.setText(tempRange.getName()+", "+tempRange.getDownLimit()+" "+"\u00B0"+"C - "+tempRange.getUpLimit()+" "+"\u00B0"+"C");

        return rowView;
    }
}
