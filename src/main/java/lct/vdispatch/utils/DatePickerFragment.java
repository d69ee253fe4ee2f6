/*
 * Dialog fragment that shows a date picker opened on today's date and reports the chosen date to
 * the listener given to the constructor. The context and listener are kept in fields and read when
 * the dialog is built.
 */
package lct.vdispatch.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends SherlockDialogFragment {
	Context context;
	DatePickerDialog.OnDateSetListener listener;
	
	public DatePickerFragment(Context context, DatePickerDialog.OnDateSetListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
		return new DatePickerDialog(context, listener, now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
	}
}
