/*
 * List adapter for the booking history. Each row shows a Trip's pickup, destination, pickup time
 * and car type. The row's cancel button starts CancelApkTrip with this adapter, the trip and the
 * database, passing the guid and a code split from it.
 */
package lct.vdispatch.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lct.vdispatch.models.Trip;
import lct.vdispatch.seamanrd.R;

public class PastBookAdapter extends ArrayAdapter<Trip> {
	int layout;
	List<Trip> data;
	SQLiteDatabase db;
	
	public PastBookAdapter(Context context, int layout, List<Trip> data, SQLiteDatabase db) {
		super(context, layout, data);
		this.layout = layout;
		this.data = data;
		this.db = db;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		
		// Reads from its own reference to the list that was also handed to the superclass.
		final Trip trip = data.get(position);
		((TextView) row.findViewById(R.id.tvBookingFrom)).setText(trip.getFrom());
		((TextView) row.findViewById(R.id.tvBookingTo)).setText(trip.getTo());
		((TextView) row.findViewById(R.id.tvBookingDate)).setText(
				DateFormat.format("MM/dd/yyyy hh:mm a", trip.getPickupDateTime()) + " " + trip.getCarDescription());
		
		// The listener is set again on every call, so a recycled row cancels the trip it now
		// shows.
		row.findViewById(R.id.btnCancelBooking).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// the phone is the second part of the guid
				String[] code = trip.getGuid().split("\\-");
				// split on hyphens and index 1 takes the text between the first and second hyphen,
				// so "a-b-c" gives "b". A guid without a hyphen throws
				// ArrayIndexOutOfBoundsException.
				new CancelApkTrip(PastBookAdapter.this, trip, db).execute(trip.getGuid(), code[1]);
			}
		});
		return row;
	}
}
