/*
 * Opens a date picker seeded from the archive browser's date field and, once a day is picked,
 * moves the archive view to it. The field is rewritten, the view's cameras are cleared and it is
 * marked for layout, its position is set to the present clock time on that day, and the timeline
 * listener, if set, is told last.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

import app.core.date.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ArchiveDateClickListener implements View.OnClickListener {
	public final ArchiveBrowserView archiveBrowser;
	public final Context context;

	public ArchiveDateClickListener(ArchiveBrowserView archiveBrowser, Context context) {
		this.archiveBrowser = archiveBrowser;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		final String dateString = this.archiveBrowser.dateEditText.getText().toString();

		// If the field text does not parse as yyyy-MM-dd, the picker opens on today's date and the
		// exception is only printed.
		Date date = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date parsedDate = dateFormatter.parse(dateString);
			if (parsedDate != null) {
				date = parsedDate;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		DatePickerDialog dialog = new DatePickerDialog(this.context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// Calendar.getInstance starts at the current moment, so set(year, month, day)
				// keeps today's hour, minute and second in fullDate. The picker and Calendar both
				// number months from zero, so the month passes through unchanged.
				calendar.set(year, monthOfYear, dayOfMonth);
				Date fullDate = calendar.getTime();
				archiveBrowser.dateEditText.setText(DateUtils.formatDate(fullDate));
				archiveBrowser.archiveView.cameras.clear();
				archiveBrowser.archiveView.needsLayout = true;
				archiveBrowser.archiveView.setDay(fullDate);
				// Set position to same time as current time now
				Date startTime = DateUtils.startOfDay(fullDate);
				long startTimeMillis = startTime.getTime();
				Date now = new Date();
				Date startOfDay = DateUtils.startOfDay(now);
				long diff = now.getTime() - startOfDay.getTime();
				// For example, if startOfDay returns midnight, then at 14:30 the offset is
				// 52,200,000 ms, so the position lands at 14:30 on the chosen day.
				startTimeMillis += diff;
				archiveBrowser.archiveView.setPosition(startTimeMillis);

				if (archiveBrowser.timelineListener != null) {
					archiveBrowser.timelineListener.onDateChanged(fullDate);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.show();
	}
}
