/*
 * Lists transports with their id on the first line and their start date on the second. getView
 * reads both from the transport at the row's position in the constructor's list and formats the
 * date with the adapter's single dateFormat instance.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.objects.Transport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PickupTransportAdapter extends ArrayAdapter<Transport> {
    /**
     * One instance serves all rows, and SimpleDateFormat is not thread-safe, so formatting has to
     * stay on the thread that builds the rows, as getView does.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Context context;
    private final List<Transport> itemsArrayList;

    public PickupTransportAdapter(Context context, List<Transport> itemsArrayList) {
        super(context, R.layout.row_pickuptransport, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated per call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.row_pickuptransport, parent, false);

        TextView transportID = (TextView) rowView.findViewById(R.id.rpt_content);
        TextView transportDate = (TextView) rowView.findViewById(R.id.rpt_content2);

        transportID.setText(itemsArrayList.get(position).getTransportId());
        transportDate.setText(dateFormat.format(itemsArrayList.get(position).getStartDate()));

        return rowView;
    }
}
