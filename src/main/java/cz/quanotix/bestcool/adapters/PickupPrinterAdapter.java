/*
 * Lists printers, one row per printer with its name and MAC address. getView reads the printer at
 * the row's position from the constructor's list and fills a freshly inflated row_printer layout.
 */
package cz.quanotix.bestcool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.quanotix.bestcool.R;
import cz.quanotix.bestcool.objects.Printer;

import java.util.List;

public class PickupPrinterAdapter extends ArrayAdapter<Printer> {
    private final Context context;
    private final List<Printer> itemsArrayList;

    public PickupPrinterAdapter(Context context, List<Printer> itemsArrayList) {
        super(context, R.layout.row_pickuptemprange, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and leaves convertView unused, so rows never carry text
        // from another printer.
        View rowView = inflater.inflate(R.layout.row_printer, parent, false);

        Printer printer = itemsArrayList.get(position);

        TextView name = (TextView) rowView.findViewById(R.id.prnt_name_content);
        TextView mac = (TextView) rowView.findViewById(R.id.prnt_mac_content);

        name.setText(printer.getName());
        mac.setText(printer.getMac());

        return rowView;
    }
}
