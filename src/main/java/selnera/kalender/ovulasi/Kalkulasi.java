/*
 * Results screen: parses the cycle length and last-period date sent by AktivitasOvulasi, projects
 * five consecutive cycles, and fills five table rows with each cycle's fertile window and
 * estimated due date. Every date is a fixed day offset from the expected ovulation day, which is
 * cycle length minus 14 days after a cycle's start from getCycle. The add and clear buttons use
 * the system calendar content provider through one events URI, always with calendar id 1. Add
 * refuses when that calendar already has events, clear refuses when it has none, and each asks for
 * confirmation first. onCreate must set lastPeriodDate and cycleLength before anything else reads
 * them.
 */
package selnera.kalender.ovulasi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import selnera.kalender.ovulasi.utils.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings("unused")
public class Kalkulasi extends Activity implements View.OnClickListener {
	/**
	 * Set once in onCreate; getCycle and the date helpers work on clones, so the parsed value is
	 * not changed afterwards.
	 */
	private Calendar lastPeriodDate;
	/**
	 * Cycle length in days; the spinner on the previous screen offers 20 to 45.
	 */
	private int cycleLength;
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"MMMM dd, yyyy");
	/**
	 * d gives the day without padding, MMM the short month name and MMMM the full one;
	 * resultingDueDate combines short month, day and year.
	 */
	private static final SimpleDateFormat fertileDaysDay = new SimpleDateFormat(
			"d");
	private static final SimpleDateFormat fertileDaysMonth = new SimpleDateFormat(
			"MMM");
	private static final SimpleDateFormat fertileDaysFullMonth = new SimpleDateFormat(
			"MMMM");
	private static final SimpleDateFormat resultingDueDate = new SimpleDateFormat(
			"MMM d, yyyy");

	/**
	 * Handle Mouse Click
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addButton:
			showAddEventsDialogue();
			break;

		case R.id.clearButton:
			showClearEventsDialogue();
			break;

		default:
			break;
		}
	}

	/**
	 * Launches a Web Page
	 * 
	 * @param url
	 */
	private void launchWebPage(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_calculator_results);

			// Find the AdView.
			AdView adView = findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Load the adView with the ad request.
			adView.loadAd(adRequest);

			// Set the onClick listeners
			findViewById(R.id.siteButton).setOnClickListener(this);
			findViewById(R.id.termsButton).setOnClickListener(this);
			findViewById(R.id.pregnantLayout).setOnClickListener(this);
			findViewById(R.id.addButton).setOnClickListener(this);
			findViewById(R.id.clearButton).setOnClickListener(this);

			// Fetch information about cycle and last period from the Intent
			cycleLength = Integer.parseInt(getIntent().getStringExtra(
					"cycle"));
			lastPeriodDate = Calendar.getInstance();
			// Parsing gives midnight of that day in the default time zone. A missing extra, a
			// non-numeric cycle or text that does not match throws and is caught below, which
			// leaves the table unfilled.
			lastPeriodDate.setTime(sdf.parse(getIntent().getStringExtra(
					"last_period")));

			// Calculate the times
			calculateFertilityTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddEventsDialogue() {
		Cursor cursor = getCalendarCursor(Uri.parse(getCalendarUriBase()
				+ "events"));
		// Any event already in calendar id 1 shows an error instead of the confirm dialog, whoever
		// created it.
		if (cursor.getCount() != 0) {
			Utils.showAlertMessage(this, android.R.drawable.ic_dialog_alert,
					getString(R.string.add_events_prompt_error_title),
					getString(R.string.add_events_prompt_existing));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulasi.this);
			builder.setCancelable(false)
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							})
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									addCalendarEvents();
								}
							});

			AlertDialog alert = builder.create();
			alert.setMessage(getString(R.string.add_events_prompt_content));
			alert.setIcon(R.drawable.question_icon);
			alert.setTitle(getString(R.string.add_events_prompt_title));
			alert.show();
		}
		// Only the count was needed, so the cursor is closed right after the dialog is chosen,
		// without waiting for the user's answer.
		cursor.close();
	}

	private void addCalendarEvents() {
		// One event per cycle row on the screen
		for (int i = 0; i < 5; i++) {
			// Cycles 0 to 4 are the same five cycles shown in the table.
			addEventToCalendar(1, getCycle(i));
		}
	}

	private Uri addEventToCalendar(final int calendarId, Calendar c) {
		Calendar ovulationStartDate = getOvulationStartDate(c, cycleLength);
		Calendar ovulationEndDate = getOvulationEndDate(c, cycleLength);

		// Runs from one minute after the start day's midnight to one minute before the end of the
		// end day. A window from day 11 to day 16 therefore spans 00:01 on the 11th to 23:59 on
		// the 16th.
		long startMillis = ovulationStartDate.getTimeInMillis() + (60 * 1000L);
		long endMillis = ovulationEndDate.getTimeInMillis()
				+ (1000L * 60L * 60L * 24L) - (60 * 1000L);
		ContentValues contentValues = new ContentValues();
		contentValues.put("calendar_id", calendarId);
		contentValues.put("title", getString(R.string.event_title));
		// The fertile-window text is the single argument passed to the event_body format string.
		contentValues.put("description",
				String.format(getString(R.string.event_body),
						getFertileText(ovulationStartDate, ovulationEndDate)));
		contentValues.put("eventLocation", "none");
		contentValues.put("dtstart", startMillis);
		contentValues.put("dtend", endMillis);
		contentValues.put("allDay", 1);
		contentValues.put("hasAlarm", 1);

		Uri eventUri = Uri.parse(getCalendarUriBase() + "events");
		// Returns the provider's URI for the new row; addCalendarEvents does not use it.
		return getContentResolver().insert(eventUri, contentValues);
	}

	/**
	 * Each row is for a cycle starting cycleLength days after the previous row's cycle.
	 */
	private void calculateFertilityTable() {
		generateTableRow(findViewById(R.id.ovulationView1),
				findViewById(R.id.dueView1), getCycle(0), cycleLength);

		generateTableRow(findViewById(R.id.ovulationView2),
				findViewById(R.id.dueView2), getCycle(1), cycleLength);

		generateTableRow(findViewById(R.id.ovulationView3),
				findViewById(R.id.dueView3), getCycle(2), cycleLength);

		generateTableRow(findViewById(R.id.ovulationView4),
				findViewById(R.id.dueView4), getCycle(3), cycleLength);

		generateTableRow(findViewById(R.id.ovulationView5),
				findViewById(R.id.dueView5), getCycle(4), cycleLength);
	}

	private Calendar getCycle(int cycleNumber) {
		// Calculate the current period from the last known period
		Calendar currentDate = (Calendar) lastPeriodDate.clone();
		// Cycle n starts n * cycleLength days after the last period, so with 28 days cycle 2
		// starts 56 days later.
		currentDate.add(Calendar.DATE, cycleNumber * cycleLength);
		return currentDate;
	}

	private void generateTableRow(TextView ovulationView, TextView dueView,
			Calendar baseDate, int cycleDuration) {
		// Set the Ovulation Date
		ovulationView.setText(getFertileText(getOvulationStartDate(baseDate,
				cycleDuration), getOvulationEndDate(baseDate, cycleDuration)));

		// Set the Due date

		dueView.setText(resultingDueDate.format(getDueDate(baseDate,
				cycleDuration).getTime()));

	}

	private String getFertileText(Calendar startDate, Calendar endDate) {
		// Only the month fields are compared. Within one month the text is the full month, the
		// start day, a dash and the end day. Otherwise each end gets its short month name.
		if (startDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)) {
			// If they are in the same month then simply format the text
			return fertileDaysFullMonth.format(startDate.getTime()) + " "
					+ fertileDaysDay.format(startDate.getTime()) + " - "
					+ fertileDaysDay.format(endDate.getTime());
		} else {
			return fertileDaysMonth.format(startDate.getTime()) + " "
					+ fertileDaysDay.format(startDate.getTime()) + " - "
					+ fertileDaysMonth.format(endDate.getTime()) + " "
					+ fertileDaysDay.format(endDate.getTime());
		}
	}

	private Calendar getOvulationStartDate(Calendar baseDate, int cycleDuration) {
		Calendar ovulationDue = (Calendar) baseDate.clone();
		// Ovulation is placed cycleDuration - 14 days after the cycle start, and the window starts
		// four days earlier. For a 28-day cycle starting on day 1 of a month, ovulation falls on
		// day 15 and the window starts on day 11.
		ovulationDue.add(Calendar.DATE, cycleDuration - 14);
		ovulationDue.add(Calendar.DATE, -4);
		return ovulationDue;
	}

	private Calendar getOvulationEndDate(Calendar baseDate, int cycleDuration) {
		Calendar ovulationDue = (Calendar) baseDate.clone();
		ovulationDue.add(Calendar.DATE, cycleDuration - 14);
		// The window ends one day after ovulation, on day 16 in the 28-day example, giving six
		// days in all.
		ovulationDue.add(Calendar.DATE, 1);
		return ovulationDue;
	}

	private Calendar getDueDate(Calendar baseDate, int cycleDuration) {
		Calendar dueDate = (Calendar) baseDate.clone();
		dueDate.add(Calendar.DATE, cycleDuration - 14);
		// Counts 266 days from ovulation, so a 28-day cycle gives 14 + 266 = 280 days after the
		// period start.
		dueDate.add(Calendar.DATE, 266);
		return dueDate;
	}

	private void showClearEventsDialogue() {
		Cursor cursor = getCalendarCursor(Uri.parse(getCalendarUriBase()
				+ "events"));
		// The reverse of the add check: with no events in calendar id 1 there is nothing to clear,
		// so an error is shown.
		if (cursor.getCount() == 0) {
			Utils.showAlertMessage(this, android.R.drawable.ic_dialog_alert,
					getString(R.string.clear_events_prompt_error_title),
					getString(R.string.clear_events_prompt_error_content_no_data));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(Kalkulasi.this);
			builder.setCancelable(false)
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							})
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									deleteCalendarEvents();
								}
							});

			AlertDialog alert = builder.create();
			alert.setMessage(getString(R.string.clear_events_prompt_content));
			alert.setIcon(R.drawable.question_icon);
			alert.setTitle(getString(R.string.clear_events_prompt_title));
			alert.show();

		}
		cursor.close();
	}

	private void deleteCalendarEvents() {
		// Removes every event whose calendar_id is 1, using the same filter as the count query.
		getContentResolver().delete(Uri.parse(getCalendarUriBase() + "events"),
				"calendar_id=?", new String[] { "1" });
	}

	private Cursor getCalendarCursor(Uri eventsUri) {
		Cursor cursor = null;

		// ECLAIR_MR1 is API level 7. Up to that level the selection names Calendars._id; later
		// levels name calendar_id.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			cursor = getContentResolver()
					.query(eventsUri, new String[] { "_id" },
							"Calendars._id=1", null, null);
		} else {
			cursor = getContentResolver().query(eventsUri,
					new String[] { "_id" }, "calendar_id=1", null, null);
		}

		return cursor;
	}

	private Uri getCalendarUriBase() {
		Uri calendarURI = null;
		// Older platforms use a different calendar provider authority

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			calendarURI = Uri.parse("content://calendar/");
		} else {
			calendarURI = Uri.parse("content://com.android.calendar/");
		}
		return calendarURI;
	}

}
