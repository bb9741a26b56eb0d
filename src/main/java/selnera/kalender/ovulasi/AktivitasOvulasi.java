/*
 * Main entry screen: the user picks the first day of the last period and a cycle length from 20 to
 * 45 days, and both are handed to Kalkulasi as strings in an Intent. onCreate sets up the banner
 * and interstitial ads, the click listeners, the spinner and the date display, and stores a random
 * ten-character install id on first run. currentSelectedDate is the shared state: the date picker
 * callback writes it, and both setDateBoxValue and the calculate handler read it through sdf.
 * Preference flags show a rating prompt on the second launch and then every 14 days while the
 * stored flag reads not_rated. The back key asks for confirmation before finishing.
 */
package selnera.kalender.ovulasi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import selnera.kalender.ovulasi.utils.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AktivitasOvulasi extends Activity implements View.OnClickListener {
	/**
	 * Starts at the current date and time. The picker overwrites only year, month and day, and sdf
	 * drops the time of day when formatting.
	 */
	private Calendar currentSelectedDate = Calendar.getInstance();
	/**
	 * Kalkulasi parses last_period with the same pattern, so both patterns must change together or
	 * that parse fails.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"MMMM dd, yyyy");
	private InterstitialAd interstitial;

	/**
	 * Epoch milliseconds used by checkRatingDialogue: the time of this launch and the stored
	 * first_time stamp.
	 */
	private long currentTime, previousTime;

	/**
	 * Filled by getAppInstanceId from preferences; being static, it is shared by every instance of
	 * this activity.
	 */
	private static String AppID = "";

	// A callback received when a date is selected
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yearOfDate, int monthOfDate,
				int dayOfMonth) {
			((TextView) findViewById(R.id.dateView))
					.setTextColor(AktivitasOvulasi.this.getResources().getColor(
							R.color.surebabyPink));
			// Both DatePicker and Calendar count months from zero, so the value passes through
			// unchanged.
			currentSelectedDate.set(Calendar.YEAR, yearOfDate);
			currentSelectedDate.set(Calendar.MONTH, monthOfDate);
			currentSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			setDateBoxValue();
		}
	};

	/**
	 * Shows a Dialog to pick Date
	 */
	private void showDatePicker() {
		// Opens on the stored date; Calendar.DATE is the same field as DAY_OF_MONTH.
		new DatePickerDialog(this, dateSetListener,
				currentSelectedDate.get(Calendar.YEAR), currentSelectedDate
						.get(Calendar.MONTH), currentSelectedDate
						.get(Calendar.DATE)).show();
	}

	/**
	 * Handle Mouse Click
	 */
	@SuppressWarnings("boxing")
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dateLayout:
			showDatePicker();
			break;

		case R.id.calculateButton:
			Intent kalkulasi = new Intent(this, Kalkulasi.class);
			Spinner spinnerCycleLength = findViewById(R.id.cycleSpinner);
			// Sent as the spinner's text, for example "28", which Kalkulasi turns back into an int
			// with Integer.parseInt.
			kalkulasi.putExtra("cycle", spinnerCycleLength
					.getSelectedItem().toString());
			// The date travels as formatted text, so after parsing the receiver gets midnight of
			// that day.
			kalkulasi.putExtra("last_period", sdf
					.format(currentSelectedDate.getTime()));
			((TextView) findViewById(R.id.dateView))
					.setTextColor(getResources().getColor(
							R.color.surebabyPink));
			startActivity(kalkulasi);
			break;

		default:
			break;
		}
	}

	@Override
	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, so a failure part-way leaves the later steps
		// undone.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.layout_ovulation);

			// Find the AdView.
			AdView adView = findViewById(R.id.adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Load the adView with the ad request.
			adView.loadAd(adRequest);

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			// Create ad request.
			AdRequest interstitialRequest = new AdRequest.Builder().build();

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdClosed() {
					// Request a new ad if a user closes an ad.
					AdRequest adRequest = new AdRequest.Builder().build();
					// Requesting a new ad after each close means the next back press has a freshly
					// requested ad to show.
					interstitial.loadAd(adRequest);
				}
			});
			interstitial.loadAd(interstitialRequest);

			// Set the onClick listeners
			findViewById(R.id.dateLayout).setOnClickListener(this);
			findViewById(R.id.calculateButton).setOnClickListener(this);
			findViewById(R.id.termsButton).setOnClickListener(this);
			findViewById(R.id.siteButton).setOnClickListener(this);
			// The return value is not used here; the call matters for storing an install id on
			// first run.
			getAppInstanceId();
			generateSpinnerDays();
			// Display the current date
			setDateBoxValue();
			// Check for Rating Dialogue
			checkRatingDialogue();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void generateSpinnerDays() {
		// The 26 entries give cycle lengths 20 through 45, since entry i holds 20 + i.
		String[] cycleDays = new String[26];
		for (int i = 0; i < cycleDays.length; i++) {
			cycleDays[i] = "" + (20 + i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.drawable.single_item_spinner, cycleDays);
		adapter.setDropDownViewResource(R.drawable.single_item_spinner_listitem);
		Spinner spinnerCycleLength = findViewById(R.id.cycleSpinner);
		spinnerCycleLength.setAdapter(adapter);
		spinnerCycleLength.setPrompt("Siklus Haid");
		// Index 8 holds 20 + 8, so the spinner starts at 28 days.
		spinnerCycleLength.setSelection(8);
	}

	private String getAppInstanceId() {
		// If the stored id is null or empty, a new one is generated and stored. It is then read
		// back, so AppID matches the stored value.
		String storedAppId = Utils.getAppInstallId(this, "app_id");
		if (storedAppId == null || storedAppId.isEmpty()) {
			Utils.putAppInstallId(this, "app_id", generateAppInstanceId());
		}
		AppID = Utils.getAppInstallId(this, "app_id");
		return AppID;
	}

	private void checkRatingDialogue() {
		// On the first launch first_visible is true, so the second block stamps first_time and
		// hands over to second_visible. On the next launch the first block schedules the delayed
		// prompt and clears second_visible.
		boolean firstTime = Utils.getFirstTime(this, "first_visible");
		boolean secondTime = Utils.getSecondTime(this, "second_visible");

		if (!firstTime && secondTime) {
			load();
			// Restamping first_time here makes the 14-day check below see almost no elapsed time,
			// so the prompt is not shown a second time on this launch.
			Utils.putLong(this, "first_time", System.currentTimeMillis());
			Utils.putSecondTime(this, "second_visible", false);
		}

		if (firstTime) {
			Utils.putLong(this, "first_time", System.currentTimeMillis());
			Utils.putFirstTime(this, "first_visible", false);
			Utils.putSecondTime(this, "second_visible", true);
		}

		currentTime = System.currentTimeMillis();
		previousTime = Utils.getLong(this, "first_time");

		String rated = Utils
				.getSuccessfullyRated(this, "successfully_rated");

		// Show the dialog according to time interval
		if ((rated.equals("not_rated"))
				&& ((currentTime - previousTime) >= (1000 * 60 * 60 * 24 * 14))) {
			// 1000 milli seconds * 60 = 60 seconds
			// 60 seconds * 60 = 60 minutes
			// 60 minutes * 24 = 24 hours
			// 24 hours * 14 = 14days
			showAlertForRating();
			// Moving the stamp forward means a user who keeps answering No is asked again 14 days
			// later.
			Utils.putLong(this, "first_time", currentTime);
		}
	}

	private void load() {
		try {
			// Creates an instance of AsyncTask
			AsyncTask<String, String, String> myasyncTask = new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected String doInBackground(String... params) {

					try {
						// Hold the Control for 3 seconds
						Thread.sleep(3 * 1000);

					} catch (Exception e) {

						e.printStackTrace();

					}
					return null;
				}

				protected void onPostExecute(String result) {
					showAlertForRating();
				}

			};
			// Executes the task with no arguments
			myasyncTask.execute();
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	private void showAlertForRating() {
		try {
			AlertDialog.Builder alertRatingDialogue = new AlertDialog.Builder(
					this);
			alertRatingDialogue.setTitle(getString(R.string.rating_title));
			alertRatingDialogue.setIcon(android.R.drawable.btn_star);
			alertRatingDialogue.setMessage(getString(R.string.rating_body));
			alertRatingDialogue.setPositiveButton(
					getString(R.string.rating_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Update the variable for successful rating
							Utils.putSuccessfullyRated(
									AktivitasOvulasi.this,
									"successfully_rated", "rated");
							launchAndroidMarketPlace();
							dialog.cancel();
						}
					});

			alertRatingDialogue.setNegativeButton(
					getString(R.string.rating_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Storing not_rated keeps the prompt coming back every 14 days.
							Utils.putSuccessfullyRated(
									AktivitasOvulasi.this,
									"successfully_rated", "not_rated");
						}
					});
			alertRatingDialogue.show();
			alertRatingDialogue.create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a String from Unicode code points; here it is called with one ASCII code at a time.
	 */
	public static String fromCharCode(int... codePoints) {
		return new String(codePoints, 0, codePoints.length);
	}

	private String generateAppInstanceId() {
		int count = 0;
		String returnString = "";
		while (count < 10) {
			// Random code in 33..126; only digits and lowercase letters are kept
			final double charCode = ((33) + Math.floor(100 * Math.random()) % 94);
			// A draw of 20 gives 53 and is kept. A draw of 97 gives 33 + 97 % 94 = 36 and is
			// rejected. The loop keeps drawing until ten characters are kept.
			if (((charCode < 33) || (charCode > 47))
					&& ((charCode < 58) || (charCode > 96))
					&& ((charCode < 123) || (charCode > 126))) {

				returnString += fromCharCode((int) charCode);
				count += 1;
			}
		}
		return returnString;
	}

	/**
	 * Shows the date with the current value
	 */
	private void setDateBoxValue() {
		String dateText = sdf.format(currentSelectedDate.getTime());
		((TextView) findViewById(R.id.dateView)).setText(dateText);
	}

	private void launchAndroidMarketPlace() {
		String appStoreUrl = "market://details?id=";
		getResources().getBoolean(R.bool.app_is_in_amazon_app_store);
		final Intent rateIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(appStoreUrl + getPackageName()));

		try {
			// If no installed app handles the market URI, startActivity throws and the catch shows
			// an error dialog instead.
			startActivity(rateIntent);
		} catch (Exception e) {
			Utils.showAlertMessage(
					this,
					android.R.drawable.ic_dialog_alert,
					getString(R.string.rating_error_title),
					getString(R.string.rating_error_content));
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The interstitial is asked to show on every back press, before the exit confirmation
			// is built.
			interstitial.show();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// Because the dialog is not cancelable, it closes only through Ya or Tidak.
			alertDialog.setCancelable(false);
			alertDialog.setIcon(R.drawable.app_icon);
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage("Tutup Aplikasi?");
			alertDialog.setPositiveButton("Ya",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							exit();
						}
					});
			alertDialog.setNegativeButton("Tidak",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = alertDialog.create();
			alert.show();
			// Consuming the key stops the default finish, so the activity closes only through
			// exit() from the Ya button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		AktivitasOvulasi.this.finish();
	}

}
