/*
 * Lists temperature ranges as one line of text: the name, then the lower and upper limits with no
 * unit. getView takes the range at the row's position from the list given to the constructor.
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

public class PickupTempRangeAdapter extends ArrayAdapter<TempRange> {
    private final Context context;
    private final List<TempRange> itemsArrayList;

    public PickupTempRangeAdapter(Context context, List<TempRange> itemsArrayList) {
        super(context, R.layout.row_pickuptemprange, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row_pickuptemprange view, so convertView is not reused.
        View rowView = inflater.inflate(R.layout.row_pickuptemprange, parent, false);

        TextView content = (TextView) rowView.findViewById(R.id.rptp_content);
        TempRange tempRange = itemsArrayList.get(position);
        // Unlike APickupTempRangeAdapter, the limits appear without the °C suffix, as "name, low -
        // high".
        content.setText(tempRange.getName()+", "+tempRange.getDownLimit()+" - "+tempRange.getUpLimit());

        return rowView;
    }
}
