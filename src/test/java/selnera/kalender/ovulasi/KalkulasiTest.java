/*
 * Checks the Kalkulasi results screen the way a user reaches it: a date picked on AktivitasOvulasi
 * with the default 28-day cycle, then that screen's started intent used to build Kalkulasi. A
 * CalendarProvider registered under com.android.calendar keeps events in one table, and count
 * queries it by calendar_id. This lets the tests confirm that adding writes one event per cycle to
 * calendar 1 and that clearing removes only calendar 1's events. Adding refuses while events
 * exist, and clearing refuses when none are left.
 */
package selnera.kalender.ovulasi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static selnera.kalender.ovulasi.AktivitasOvulasiTest.click;
import static selnera.kalender.ovulasi.AktivitasOvulasiTest.text;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class KalkulasiTest {
	/**
	 * The provider serves its single events table whatever the path, so this URI works for both
	 * query and insert.
	 */
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	private ContentResolver resolver;

	@Before
	public void registerPhoneCalendar() {
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The results screen as the first screen starts it for a picked date and a 28-day cycle. */
	private static Kalkulasi results(int year, int month, int day) {
		// No cycle is selected here, so the spinner's default of 28 applies.
		AktivitasOvulasi first = AktivitasOvulasiTest.start();
		AktivitasOvulasiTest.pickDate(first, year, month, day);
		first.findViewById(R.id.calculateButton).performClick();
		// Passing the started intent gives Kalkulasi the cycle and last_period extras.
		return Robolectric.buildActivity(Kalkulasi.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
	}

	private int count(String calendarId) {
		try (Cursor cursor = resolver.query(EVENTS, new String[] { "_id" }, "calendar_id=?",
				new String[] { calendarId }, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void showsWindowAndDueDateForFiveCycles() {
		Kalkulasi activity = results(2026, Calendar.MARCH, 1);
		int[] windows = { R.id.ovulationView1, R.id.ovulationView2, R.id.ovulationView3,
				R.id.ovulationView4, R.id.ovulationView5 };
		int[] dues = { R.id.dueView1, R.id.dueView2, R.id.dueView3, R.id.dueView4, R.id.dueView5 };
		// Each window runs 10 to 15 days after its cycle's start, and cycles step by 28 days:
		// March 1 + 10 = March 11, and March 11 + 28 = April 8. Each due date is 280 days after
		// the cycle start: March 1 + 280 = Dec 6, 2026.
		String[] expectedWindows = { "March 11 - 16", "April 8 - 13", "May 6 - 11", "June 3 - 8",
				"July 1 - 6" };
		String[] expectedDues = { "Dec 6, 2026", "Jan 3, 2027", "Jan 31, 2027", "Feb 28, 2027",
				"Mar 28, 2027" };
		for (int i = 0; i < 5; i++) {
			assertEquals(expectedWindows[i], text(activity, windows[i]));
			assertEquals(expectedDues[i], text(activity, dues[i]));
		}
	}

	@Test
	public void windowAcrossMonthsNamesBothMonths() {
		Kalkulasi activity = results(2026, Calendar.MARCH, 19);
		// March 19 + 10 = March 29 and March 19 + 15 = April 3, so the window crosses a month and
		// uses short names for both months.
		assertEquals("Mar 29 - Apr 3", text(activity, R.id.ovulationView1));
		assertEquals("Apr 26 - May 1", text(activity, R.id.ovulationView2));
	}

	@Test
	public void addPutsOneEventPerCycleAndRefusesWhileEventsExist() {
		Kalkulasi activity = results(2026, Calendar.MARCH, 1);
		activity.findViewById(R.id.addButton).performClick();
		// Adding first asks for confirmation, and only the positive button writes the events.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		try (Cursor events = resolver.query(EVENTS, new String[] { "calendar_id", "title",
				"description", "dtstart", "dtend" }, null, null, "dtstart")) {
			// One event per shown window, sorted by dtstart.
			assertEquals(5, events.getCount());
			events.moveToFirst();
			assertEquals(1, events.getInt(0));
			assertEquals(activity.getString(R.string.event_title), events.getString(1));
			assertEquals(activity.getString(R.string.event_body, "March 11 - 16"), events.getString(2));
			// Events run from 00:01 on the window's first day to 23:59 on its last, in the default
			// time zone.
			assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11, 0, 1).getTimeInMillis(),
					events.getLong(3));
			assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 16, 23, 59).getTimeInMillis(),
					events.getLong(4));
			events.moveToLast();
			assertEquals(activity.getString(R.string.event_body, "July 1 - 6"), events.getString(2));
		}

		activity.findViewById(R.id.addButton).performClick();
		// A second add finds existing events and shows the error without asking, and the count
		// stays 5.
		assertEquals(activity.getString(R.string.add_events_prompt_error_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(5, count("1"));
	}

	@Test
	public void clearRemovesCalendarOnesEventsAndRefusesWhenNone() {
		// Two events in calendar 1 and one in calendar 2 are inserted before the screen opens.
		for (int calendarId : new int[] { 1, 1, 2 }) {
			ContentValues event = new ContentValues();
			event.put("calendar_id", calendarId);
			resolver.insert(EVENTS, event);
		}
		Kalkulasi activity = results(2026, Calendar.MARCH, 1);
		activity.findViewById(R.id.clearButton).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Only calendar 1's rows are deleted.
		assertEquals(0, count("1"));
		assertEquals(1, count("2"));

		// With calendar 1 empty, clear shows the error at once without a confirmation.
		activity.findViewById(R.id.clearButton).performClick();
		assertEquals(activity.getString(R.string.clear_events_prompt_error_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
