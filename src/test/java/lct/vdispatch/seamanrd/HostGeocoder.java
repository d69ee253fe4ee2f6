/*
 * Robolectric shadow, enabled through Config shadows, that gives each Geocoder lookup one fixed
 * result. A reverse lookup returns an Address whose only line is the coordinates as Java prints
 * the doubles, for example "40.7056, -73.978". A name lookup returns that name at one fixed point.
 * The max argument is ignored.
 */
package lct.vdispatch.seamanrd;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The geocoding backend that a device's location services give the app and Robolectric lacks:
// a point reads as its coordinates, a typed name is found near the fleet.
@Implements(Geocoder.class)
public class HostGeocoder {
	static List<Address> place(String line, double lat, double lng) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		address.setLatitude(lat);
		address.setLongitude(lng);
		return Collections.singletonList(address);
	}
	
	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		return place(lat + ", " + lng, lat, lng);
	}
	
	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		return place(name, 40.758, -73.9855);
	}
}
