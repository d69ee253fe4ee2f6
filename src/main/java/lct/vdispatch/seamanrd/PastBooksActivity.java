/*
 * Lists every trip stored in the local SQLite database, using PastBookAdapter with the
 * item_booking row layout. The trips are read once in onCreate. The same readable database handle
 * goes to the adapter, and onStart asks the adapter to redraw.
 */
package lct.vdispatch.seamanrd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import lct.vdispatch.models.Trip;
import lct.vdispatch.utils.DBManager;
import lct.vdispatch.utils.PastBookAdapter;

public class PastBooksActivity extends BaseActivity {
	ListView lvBooks;
	List<Trip> data;
	PastBookAdapter adapter;
	Context context = this;
	SQLiteDatabase db;
	DBManager dbManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pastbooks);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Marks the bookings entry as the current option in the shared base activity.
		currentOption = R.id.bookings;

		dbManager = new DBManager(PastBooksActivity.this);
		// This handle is a local variable and is the one given to both getAllTrips and the
		// adapter.
		SQLiteDatabase db = dbManager.getReadableDatabase();
		
		// Binding views
		lvBooks = (ListView) findViewById(R.id.lvPastBooks);
		
		data = Trip.getAllTrips(db);
		
		adapter = new PastBookAdapter(context, R.layout.item_booking, data, db);
		lvBooks.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Redraws from the list loaded in onCreate; the trips are not read again here.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
