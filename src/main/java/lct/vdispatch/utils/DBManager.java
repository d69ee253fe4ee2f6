/*
 * Opens the app's SQLite database at version 1 and creates the trips table that Trip reads and
 * writes. id autoincrements, and pickup_date_time holds epoch milliseconds.
 */
package lct.vdispatch.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {
	
	public DBManager(Context context) {
		super(context, "vdispatch.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE trips (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, "
				+ "from_address TEXT, to_address TEXT, pickup_date_time INTEGER, car_description TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
