/*
 * Shows the date_time layout and adds no behaviour of its own.
 */
package lct.vdispatch.seamanrd;

import android.os.Bundle;

public class DateTimeActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time);
	}
}
