/*
 * List adapter that shows each Favorite as a row with its description and address. It inflates the
 * given row layout, which must contain tvFavoriteDesc and tvFavoriteAddress.
 */
package lct.vdispatch.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lct.vdispatch.models.Favorite;
import lct.vdispatch.seamanrd.R;

public class FavoriteAdapter extends ArrayAdapter<Favorite> {
	int layout;
	
	public FavoriteAdapter(Context context, int layout, List<Favorite> data) {
		super(context, layout, data);
		this.layout = layout;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and inflates only when there is none. attachToRoot is false
		// because the list adds the row itself.
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		
		Favorite f = getItem(position);
		((TextView) row.findViewById(R.id.tvFavoriteDesc)).setText(f.getDesc());
		((TextView) row.findViewById(R.id.tvFavoriteAddress)).setText(f.getAddress());
		return row;
	}
}
