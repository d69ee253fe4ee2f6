/*
 * Renders each Car as a row with an image, a type name and a seat count, for both the closed
 * spinner and its drop-down list. getView and getDropDownView both delegate to getCustomView,
 * which inflates a row only when no recycled view is given and caches the row's child views in a
 * CarHolder stored as the view's tag.
 */
package lct.vdispatch.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lct.vdispatch.models.Car;
import lct.vdispatch.seamanrd.ConfirmationActivity;
import lct.vdispatch.seamanrd.R;

public class SpinnerAdapter extends ArrayAdapter<Car>
{
	private Activity activity;
	private List<Car> data;
	/**
	 * Last car bound; overwritten for every row, so it holds no per-row state.
	 */
	Car mCar=null;
	LayoutInflater inflater;
	
	public SpinnerAdapter(ConfirmationActivity activitySpinner, int textViewResourceId,List<Car> objects) 
	{
	    super(activitySpinner, textViewResourceId, objects);
	    
	    activity = activitySpinner;
	    data = objects;
	    // Fetched once here and reused for every row.
	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) 
	{
	    return getCustomView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	   return getCustomView(position, convertView, parent);
	}
	
	// Builds the row view for the car at the given position
	public View getCustomView(int position, View convertView, ViewGroup parent) 
	{
	    View row = convertView;
	
	    CarHolder holder;
	    // A recycled convertView already carries its CarHolder tag, so findViewById runs only once
	    // per inflated row.
	    if (row == null) 
	    {
	    	row = inflater.inflate(R.layout.spinner_cartype_row, parent, false);
	    	holder = new CarHolder();
	     
	    	holder.img = (ImageView) row.findViewById(R.id.image);
	    	holder.tvCar = (TextView) row.findViewById(R.id.tvCarType);
	    	holder.tvSeats = (TextView) row.findViewById(R.id.tvSeats);
	     
	    	row.setTag(holder);
	    }
	   else 
	   {
	    	holder = (CarHolder) row.getTag();
	   }
	
	   // data is the list passed to the constructor, the same one the superclass counts, so each
	   // position maps to one car.
	   mCar = data.get(position);
	   
	   /** Images Spinner */
	   holder.img.setImageResource(mCar.getResourceImage());
	    
	   /** Car Type Spinner */
	   holder.tvCar.setText(mCar.getName());
	   
	   /** Seats Number Spinner */
	   holder.tvSeats.setText(mCar.getSeatsQty());
	    
	   return row;
	}
	
	/**
	 * Static, so it keeps no reference to the adapter; one instance lives on each row as its tag.
	 */
	public static class CarHolder
	{
		ImageView img;
		TextView tvCar;
		TextView tvSeats;
	}
}
