/*
 * Shows the personal-account screen: two buttons, plus a preference fragment placed into
 * lyPersonalOptions. A single click listener handles both buttons by view id. Change password
 * opens ChangePasswordActivity. Logout blanks the stored token and user name, then returns to
 * MainActivity.
 */
package lct.vdispatch.seamanrd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lct.vdispatch.fragments.OpcionesPersonalesFragment;

@SuppressLint("NewApi")
public class PersonalAccActivity extends BaseActivity {
	Button btnLogout, btnChangePass;
	Intent i;
	/**
	 * Created with the activity instance, so it can reach mPreferences and start activities from
	 * the enclosing screen.
	 */
	View.OnClickListener mCLickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnChangePassword:
				i = new Intent(PersonalAccActivity.this, 
						ChangePasswordActivity.class);
				startActivity(i);
				break;
			case R.id.btnLogout:
				// Writes empty strings rather than removing the keys, so later reads of AuthToken
				// and UserName with an empty default see the same value. commit saves the change
				// before MainActivity starts.
				SharedPreferences.Editor ed = mPreferences.edit();
		        ed.putString("AuthToken","");
		        ed.putString("UserName", "");
		        ed.commit();
		        
		        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		        // FLAG_ACTIVITY_CLEAR_TOP pops the activities above an existing MainActivity in
		        // the task, and finish closes this screen as well.
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        finish();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_personal_info);

		// Binding objects
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnChangePass = (Button) findViewById(R.id.btnChangePassword);

		btnLogout.setOnClickListener(mCLickListener);
		btnChangePass.setOnClickListener(mCLickListener);
		
		// Uses the framework fragment manager because OpcionesPersonalesFragment extends the
		// platform PreferenceFragment, not a support-library fragment.
		getFragmentManager().beginTransaction()
				.replace(R.id.lyPersonalOptions, new OpcionesPersonalesFragment()).commit();
	}
}
