/*
 * Dialog fragment that shows a time picker opened at the current hour and minute and reports the
 * choice to the constructor's listener. It follows the device's 12- or 24-hour setting.
 */
package lct.vdispatch.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends SherlockDialogFragment {
	Context context;
	TimePickerDialog.OnTimeSetListener listener;
	
	public TimePickerFragment(Context context, TimePickerDialog.OnTimeSetListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		// HOUR_OF_DAY is 0 to 23, which TimePickerDialog takes whichever display format is used.
		return new TimePickerDialog(context, listener, now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
	}
}
