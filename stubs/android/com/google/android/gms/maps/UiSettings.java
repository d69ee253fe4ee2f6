// Stand-in for Google Play services' UiSettings: the plain map draws no compass, so the setting is only accepted.
package com.google.android.gms.maps;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}
}
