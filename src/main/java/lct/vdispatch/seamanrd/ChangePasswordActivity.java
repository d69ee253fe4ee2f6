/*
 * Shows a password-change form and checks on click that the new password matches its confirmation.
 * When they differ a long toast explains the mismatch; when they match the click ends without
 * further action.
 */
package lct.vdispatch.seamanrd;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

public class ChangePasswordActivity extends BaseActivity {
	EditText etCurrentPass;
	EditText etNewPass;
	EditText etConfNewPass;
	Button btnChangePasswordAction;
	Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		// Enables the action bar's app icon as a home button for this screen.
		getSupportActionBar().setHomeButtonEnabled(true);

		// Binding objects
		etCurrentPass = (EditText) findViewById(R.id.etCurrentPassword);
		etNewPass = (EditText) findViewById(R.id.etNewPass);
		etConfNewPass = (EditText) findViewById(R.id.etConfNewPass);
		btnChangePasswordAction = (Button) findViewById(R.id.btnChangePasswordAction);

		btnChangePasswordAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newPass = etNewPass.getText().toString();
				String newPassConf = etConfNewPass.getText().toString();
				
				// Compares the two entries exactly, so differences in case or whitespace count as
				// a mismatch, while two empty fields count as equal.
				if (!newPass.equals(newPassConf)) {
					Toast.makeText(context, 
							"New Password and Confirmation Password must be the same",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu is shown but stays empty.
		return true;
	}
}
