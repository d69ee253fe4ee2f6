/*
 * Holds a saved place: a description and address that FavoriteAdapter shows, plus latitude and
 * longitude kept as strings, which have setters but no getters.
 */
package lct.vdispatch.models;

public class Favorite {
	String desc;
	String address;
	String lat;
	String lng;
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
