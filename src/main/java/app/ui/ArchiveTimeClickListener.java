/*
 * Lets the user pick a time of day for the archive browser with three number pickers in a custom
 * dialog. The pickers start from the time field, or from the current time if the field won't
 * parse. Confirming writes the time back as HH:mm:ss, moves the archive view to that time on the
 * day its position already has, closes the dialog and then tells the timeline listener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;
import com.talvovio.ipcamerarecorder.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ArchiveTimeClickListener implements Button.OnClickListener {
	public final ArchiveBrowserView archiveBrowser;
	public final Context context;

	public ArchiveTimeClickListener(ArchiveBrowserView archiveBrowser, Context context) {
		this.archiveBrowser = archiveBrowser;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		final String timeString = this.archiveBrowser.timeEditText.getText().toString();

		// If the text does not parse as HH:mm:ss, the pickers start at the current time and the
		// exception is only printed; only the time fields of the result are read.
		Date date = new Date();
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
		try {
			Date parsedDate = timeFormatter.parse(timeString);
			if (parsedDate != null) {
				date = parsedDate;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Display dialog where user can select time using number pickers

		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		// Pads each shown value to two digits, so 7 appears as 07.
		NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		
		View dialogView = View.inflate(this.context, R.layout.time_dialog, null);

		final NumberPicker hourPicker = dialogView.findViewById(R.id.numpicker_hours);
		// The minimum stays at the NumberPicker default of 0, giving ranges 0 to 23 and 0 to 59.
		hourPicker.setMaxValue(23);
		hourPicker.setValue(hours);
		hourPicker.setFormatter(formatter);

		final NumberPicker minutePicker = dialogView.findViewById(R.id.numpicker_minutes);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(minutes);
		minutePicker.setFormatter(formatter);

		final NumberPicker secondPicker = dialogView.findViewById(R.id.numpicker_seconds);
		secondPicker.setMaxValue(59);
		secondPicker.setValue(seconds);
		secondPicker.setFormatter(formatter);

		Button cancelButton = dialogView.findViewById(R.id.cancel);
		Button okButton = dialogView.findViewById(R.id.ok);

		// The layout has its own OK and Cancel buttons instead of builder buttons, so each handler
		// must dismiss the dialog itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setView(dialogView);

		final AlertDialog dialog = builder.create();

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				archiveBrowser.timeEditText.setText(String.format("%02d", hourPicker.getValue()) + ":" + String.format("%02d", minutePicker.getValue()) + ":" + String.format("%02d", secondPicker.getValue()));

				// Set the time to what was chosen in the controls
				Date date = new Date(archiveBrowser.archiveView.getPosition());
				Calendar calendar = Calendar.getInstance();
				// Only hour, minute and second are replaced, so the day comes from the view's
				// current position. For example, a position at 09:15:42 with 18:05:00 picked moves
				// to 18:05:00 on the same day.
				date.setHours(hourPicker.getValue());
				date.setMinutes(minutePicker.getValue());
				date.setSeconds(secondPicker.getValue());

				archiveBrowser.archiveView.setPosition(date.getTime());
				dialog.dismiss();

				if (archiveBrowser.timelineListener != null) {
					archiveBrowser.timelineListener.onTimeChanged(date.getTime());
				}
			}
		});

		dialog.show();
	}
}
