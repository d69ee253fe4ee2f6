/*
 * Describes one bookable car type: its id, seat range, display name and drawable. It also supplies
 * the fixed catalogue that the booking screen's car spinner shows. Callers read the fields through
 * the getters, and getSeatsQty turns the seat range into a label.
 */
package lct.vdispatch.models;

import java.util.ArrayList;
import java.util.List;

import lct.vdispatch.seamanrd.R;

public class Car {
	/**
	 * Sent to the booking as the trip's car id, so each catalogue entry keeps a distinct value.
	 */
	int id;
	int max_seats;
	int min_seats;
	String name;
	/**
	 * Holds an R.drawable resource id, not image data.
	 */
	int resource_image;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMin_seats() {
		return min_seats;
	}
	public void setMin_seats(int min_seats) {
		this.min_seats = min_seats;
	}
	public int getMax_seats() {
		return max_seats;
	}
	public void setMax_seats(int max_seats) {
		this.max_seats = max_seats;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getResourceImage() {
		return resource_image;
	}
	public void setResourceImage(int resourceId) {
		this.resource_image = resourceId;
	}
	
	/**
	 * Joins the two bounds with a dash, for example min 3 and max 4 give "Seats 3-4"; the bounds
	 * are not checked against each other.
	 */
	public String getSeatsQty() {
		return "Seats " + Integer.toString(this.min_seats) + "-" +
				Integer.toString(this.max_seats);
	}
	
	/**
	 * Builds a new list on every call, with ids 1 to 7 in list order, so a list position equals
	 * the id minus one. The spinner relies on that order when it maps a selected position back to
	 * a car.
	 */
	public static List<Car> getAllCars() {
		List<Car> cars = new ArrayList<Car>();
		
		// Lincoln Town Car
		Car c = new Car();
		c.setId(1);
		c.setMin_seats(3);
		c.setMax_seats(4);
		c.setName("Lincoln Town Car");
		c.setResourceImage(R.drawable.taxi_new);
		cars.add(c);
		
		// Honda Accord
		c = new Car();
		c.setId(2);
		c.setMin_seats(3);
		c.setMax_seats(4);
		c.setName("Honda Accord");
		c.setResourceImage(R.drawable.car_honda_accord);
		cars.add(c);
		
		// Toyota Camry
		c = new Car();
		c.setId(3);
		c.setMin_seats(3);
		c.setMax_seats(4);
		c.setName("Toyora Camry");
		c.setResourceImage(R.drawable.car_toyota_camry);
		cars.add(c);
	    
		// Mini Van
		c = new Car();
		c.setId(4);
		c.setMin_seats(8);
		c.setMax_seats(9);
		c.setName("Mini Van");
		c.setResourceImage(R.drawable.car_mini_van);
		cars.add(c);
	    
		// Full Size Vans
		c = new Car();
		c.setId(5);
		c.setMin_seats(8);
		c.setMax_seats(9);
		c.setName("Full Size Vans");
		c.setResourceImage(R.drawable.car_full_size_vans);
		cars.add(c);
	    
		// Honda Pilot
		c = new Car();
		c.setId(6);
		c.setMin_seats(5);
		c.setMax_seats(6);
		c.setName("Honda Pilot");
		c.setResourceImage(R.drawable.car_honda_pilot);
		cars.add(c);
	    
		// Suburban SUV
		c = new Car();
		c.setId(7);
		c.setMin_seats(5);
		c.setMax_seats(6);
		c.setName("Suburban SUV");
		c.setResourceImage(R.drawable.car_suburban_suv);
		cars.add(c);
	    
	    return cars;
	}
}
