/*
 * Drives AktivitasOvulasi under Robolectric and checks the first screen's defaults, the date
 * picker, the hand-off to Kalkulasi, the rating prompt's timing and the back-key exit dialog. The
 * rating prompt's timing is kept in SharedPreferences through Utils. AsyncTask background work is
 * collected in a list instead of being run, so each test decides when the rating delay happens.
 * Clicks and dialogs posted from them take effect only once the paused main looper is idled. The
 * static helpers are reused by KalkulasiTest.
 */
package selnera.kalender.ovulasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import selnera.kalender.ovulasi.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AktivitasOvulasiTest {

	/** Background work of AsyncTasks, held until a test runs it. */
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void holdBackgroundWork() {
		// Each AsyncTask's background job is added to the list rather than executed, so the
		// second-start prompt waits until a test runs the list.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	static AktivitasOvulasi start() {
		// setup() takes the activity through create, start and resume, so its layout and any
		// dialog shown while starting exist when this returns.
		return Robolectric.buildActivity(AktivitasOvulasi.class).setup().get();
	}

	static void idle() {
		// Robolectric's paused looper runs posted work only when idled. Without this, click
		// callbacks and the dialogs they post would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Picks a date through the first screen's date picker. */
	static void pickDate(AktivitasOvulasi activity, int year, int month, int day) {
		activity.findViewById(R.id.dateLayout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, as with the Calendar constants. The positive click is what hands
		// the date to the activity.
		picker.updateDate(year, month, day);
		click(picker, DatePickerDialog.BUTTON_POSITIVE);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstScreenShowsTodayAndCyclesAndKeepsInstallId() {
		AktivitasOvulasi activity = start();
		// Compares against today in the default locale's "MMMM dd, yyyy" form.
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(new Date()),
				text(activity, R.id.dateView));
		Spinner cycles = activity.findViewById(R.id.cycleSpinner);
		// The range 20 to 45 inclusive gives 45 - 20 + 1 = 26 entries, and the default 28 sits at
		// position 8.
		assertEquals(26, cycles.getCount());
		assertEquals("20", cycles.getItemAtPosition(0));
		assertEquals("45", cycles.getItemAtPosition(25));
		assertEquals("28", cycles.getSelectedItem());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

		String id = Utils.getAppInstallId(activity, "app_id");
		// Ten lowercase letters or digits; a second start must read back the same id, not a new
		// one.
		assertTrue(id, id.matches("[0-9a-z]{10}"));
		assertEquals(id, Utils.getAppInstallId(start(), "app_id"));
	}

	@Test
	public void pickedDateIsShownInPink() {
		AktivitasOvulasi activity = start();
		activity.findViewById(R.id.dateLayout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());

		// Calendar.MARCH is 2. The view then reads "March 01, 2026" and turns pink.
		dialog.updateDate(2026, Calendar.MARCH, 1);
		click(dialog, DatePickerDialog.BUTTON_POSITIVE);
		TextView dateView = activity.findViewById(R.id.dateView);
		assertEquals("March 01, 2026", dateView.getText().toString());
		assertEquals(activity.getColor(R.color.surebabyPink), dateView.getCurrentTextColor());
	}

	@Test
	public void calculateStartsResultsWithCycleAndDate() {
		AktivitasOvulasi activity = start();
		((Spinner) activity.findViewById(R.id.cycleSpinner)).setSelection(12);
		activity.findViewById(R.id.calculateButton).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Kalkulasi.class.getName(), started.getComponent().getClassName());
		assertEquals("32", started.getStringExtra("cycle"));
		// The date travels as the displayed text, not as a date value.
		assertEquals(text(activity, R.id.dateView), started.getStringExtra("last_period"));
	}

	@Test
	public void ratingPromptComesOnSecondStartAndYesOpensMarket() {
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second start shows no prompt yet, because its background work is still held in the
		// list.
		AktivitasOvulasi activity = start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		long before = System.currentTimeMillis();
		// The held work takes at least 3000 ms. Idling afterwards runs the step that shows the
		// dialog.
		background.forEach(Runnable::run);
		assertTrue(System.currentTimeMillis() - before >= 3000);
		idle();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rating_title), shadowOf(rating).getTitle());

		click(rating, AlertDialog.BUTTON_POSITIVE);
		// Agreeing stores "rated" and starts the market URI for the app's package.
		assertEquals("rated", Utils.getSuccessfullyRated(activity, "successfully_rated"));
		assertEquals("market://details?id=selnera.kalender.ovulasi",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Sets the stored state of a user past the second start whose last prompt was days ago. */
	private static void laterStart(int days) {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Utils.putFirstTime(context, "first_visible", false);
		// For example, days = 14 gives now minus 1,209,600,000 ms. The 24L keeps the product a
		// long, because 30 days in an int would pass 2,147,483,647.
		Utils.putLong(context, "first_time", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
	}

	@Test
	public void laterStartsPromptOnlyAfterFourteenDaysWhileNotRated() {
		// 13 days is under the threshold, so no dialog appears.
		laterStart(13);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		laterStart(14);
		// At 14 days the prompt appears as soon as the activity starts, without running the held
		// background work. Declining leaves "not_rated".
		AktivitasOvulasi activity = start();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		click(rating, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("not_rated", Utils.getSuccessfullyRated(activity, "successfully_rated"));

		// Clears the remembered latest dialog, so the null check below sees only what the third
		// start shows.
		ShadowAlertDialog.reset();
		// Once "rated" is stored, even 30 days back gives no prompt.
		Utils.putSuccessfullyRated(activity, "successfully_rated", "rated");
		laterStart(30);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ratingShowsErrorWhenNothingOpensTheMarket() {
		// With this set, startActivity throws when nothing resolves the intent, as with the market
		// URI here, so saying yes leads to the error dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		laterStart(14);
		AktivitasOvulasi activity = start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.rating_error_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backAsksBeforeClosing() {
		AktivitasOvulasi activity = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Returning true means the back key is consumed instead of finishing the activity.
		assertTrue(activity.dispatchKeyEvent(back));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tutup Aplikasi?", shadowOf(exit).getMessage());
		// Not cancelable, so only the buttons close the dialog.
		assertFalse(shadowOf(exit).isCancelable());
		// The negative button dismisses without finishing; the positive button below finishes.
		click(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(back);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
