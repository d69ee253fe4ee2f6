/*
 * Represents a booked ride. It is passed between screens as a Serializable extra, sent to the
 * server as JSON by getJsonObj, and stored locally in the trips table by save, delete and
 * getAllTrips. Only the guid, the two addresses, the pickup time and the car description reach the
 * database. Trips read back by getAllTrips therefore have zero coordinates, empty notes,
 * creditCard false and carId zero. pickupDateTime must be set before getJsonObj or save, since
 * both call getTime on it.
 */
package lct.vdispatch.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Trip implements Serializable {
	int id;
	String guid = "";
	String from = "";
	double fromLat;
	double fromLng;
	String to = "";
	double toLat;
	double toLng;
	String notes = "";
	boolean creditCard;
	Date pickupDateTime;
	int carId;
	String carDescription = "";
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public double getFromLat() {
		return fromLat;
	}
	public void setFromLat(double fromLat) {
		this.fromLat = fromLat;
	}
	public double getFromLng() {
		return fromLng;
	}
	public void setFromLng(double fromLng) {
		this.fromLng = fromLng;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public void setToLat(double toLat) {
		this.toLat = toLat;
	}
	public void setToLng(double toLng) {
		this.toLng = toLng;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public void setCreditCard(boolean creditCard) {
		this.creditCard = creditCard;
	}
	public Date getPickupDateTime() {
		return pickupDateTime;
	}
	public void setPickupDateTime(Date pickupDateTime) {
		this.pickupDateTime = pickupDateTime;
	}
	public void setCarId(int carId) {
		this.carId = carId;
	}
	public String getCarDescription() {
		return carDescription;
	}
	public void setCarDescription(String carDescription) {
		this.carDescription = carDescription;
	}
	
	public JSONObject getJsonObj() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("from", from);
		obj.put("from_lat", fromLat);
		obj.put("from_lng", fromLng);
		obj.put("to", to);
		obj.put("to_lat", toLat);
		obj.put("to_lng", toLng);
		obj.put("notes", notes);
		obj.put("credit_card", creditCard);
		// The pickup time goes out as milliseconds since the epoch, the same form save stores.
		obj.put("pickup_date_time", pickupDateTime.getTime());
		obj.put("car_id", carId);
		obj.put("car_description", carDescription);
		return obj;
	}
	
	public long save(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("from_address", from);
		values.put("to_address", to);
		values.put("pickup_date_time", pickupDateTime.getTime());
		values.put("car_description", carDescription);
		// SQLiteDatabase.insert returns the new row id, or -1 on error. The id is kept so that
		// delete can find this row later.
		id = (int) db.insert("trips", null, values);
		return id;
	}
	
	public void delete(SQLiteDatabase db) {
		// Matches on the row id, so the trip must come from save or getAllTrips. With the default
		// id 0 no row matches, because AUTOINCREMENT ids start at 1.
		db.delete("trips", "id = ?", new String[] { Integer.toString(id) });
	}
	
	public static List<Trip> getAllTrips(SQLiteDatabase db) {
		List<Trip> trips = new ArrayList<Trip>();
		// Ids grow with each insert, so ordering by id descending puts the newest booking first.
		Cursor c = db.query("trips", null, null, null, null, null, "id DESC");
		while (c.moveToNext()) {
			Trip t = new Trip();
			t.setId(c.getInt(c.getColumnIndexOrThrow("id")));
			t.setGuid(c.getString(c.getColumnIndexOrThrow("guid")));
			t.setFrom(c.getString(c.getColumnIndexOrThrow("from_address")));
			t.setTo(c.getString(c.getColumnIndexOrThrow("to_address")));
			// Rebuilds the Date from the stored epoch milliseconds.
			t.setPickupDateTime(new Date(c.getLong(c.getColumnIndexOrThrow("pickup_date_time"))));
			t.setCarDescription(c.getString(c.getColumnIndexOrThrow("car_description")));
			trips.add(t);
		}
		c.close();
		return trips;
	}
}
