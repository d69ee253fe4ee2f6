/*
 * Turns an Android Address into one display string, for the address suggestions.
 */
package lct.vdispatch.utils;

import android.location.Address;

public class AddressUtil {
	
	// The address lines on one line, separated by commas
	public static String createFormattedAddressFromAddress(Address address) {
		StringBuilder sb = new StringBuilder();
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
		// result is empty.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(address.getAddressLine(i));
		}
		return sb.toString();
	}
}
