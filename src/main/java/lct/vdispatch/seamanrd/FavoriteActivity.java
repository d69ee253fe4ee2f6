/*
 * Lists the user's saved places in a ListView through FavoriteAdapter, using the item_favorite row
 * layout. The entries are built in code rather than loaded from storage: two sample favorites,
 * Home and Work, with the same placeholder address and coordinates given as strings.
 */
package lct.vdispatch.seamanrd;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lct.vdispatch.models.Favorite;
import lct.vdispatch.utils.FavoriteAdapter;

public class FavoriteActivity extends BaseActivity {
	ListView lvFavorites;
	List<Favorite> data;
	FavoriteAdapter adapter;
	Context context = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);

		// Binding views
		lvFavorites = (ListView) findViewById(R.id.lvFavorites);
		
		// The list is rebuilt every time the activity is created, so nothing added to it persists.
		data = new ArrayList<Favorite>();
		Favorite f = new Favorite();
		f.setDesc("Home");
		f.setAddress("100 Example Street, Springfield, NY 00000");
		f.setLat("18.00");
		f.setLng("-63.00");
		data.add(f);
		
		f = new Favorite();
		f.setDesc("Work");
		f.setAddress("100 Example Street, Springfield, NY 00000");
		f.setLat("18.00");
		f.setLng("-63.00");
		data.add(f);
		
		adapter = new FavoriteAdapter(context, R.layout.item_favorite, data);
		lvFavorites.setAdapter(adapter);
	}
}
