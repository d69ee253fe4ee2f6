/*
 * Dropdown adapter for address fields. Its Filter geocodes the typed text on the filter's worker
 * thread, asking for up to five matches, then replaces the list on the UI thread. Both each row
 * and the text put in the field on selection come from AddressUtil, so they show the comma-joined
 * address lines.
 */
package lct.vdispatch.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;

// Suggests the addresses that the typed text geocodes to
public class AutoCompleteAdapter extends ArrayAdapter<Address> {
	Geocoder geocoder;
	
	public AutoCompleteAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line);
		geocoder = new Geocoder(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass supplies the one-line TextView; its text is replaced because ArrayAdapter
		// would otherwise show Address.toString.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(AddressUtil.createFormattedAddressFromAddress(getItem(position)));
		return tv;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (constraint != null) {
					try {
						// A blocking geocoder lookup. Any failure is caught and leaves count at 0,
						// so publishResults only clears the list.
						List<Address> addresses = geocoder.getFromLocationName(constraint.toString(), 5);
						results.values = addresses;
						results.count = addresses.size();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return results;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Clears first, so that suggestions for earlier text disappear even when the new
				// lookup finds nothing.
				clear();
				if (results.count > 0)
					addAll((List<Address>) results.values);
				notifyDataSetChanged();
			}
			
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return AddressUtil.createFormattedAddressFromAddress((Address) resultValue);
			}
		};
	}
}
