/*
 * Launches the app the way a launcher would and prints what the home screen shows: the title bar
 * text, the label of the checked on/off button, and the tips message if a tips dialog is showing.
 * It asserts nothing, so it passes whatever the screen shows, as long as those views exist.
 */
package com.zenvaro.ericsson.screencapture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app on the phone that Robolectric and stubs/ play, and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Phone.setUp();
		Context context = RuntimeEnvironment.getApplication();
		// The home class is looked up from the manifest's launch intent, so this follows whichever
		// activity is declared as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		System.out.println("Title: " + ((TextView) home.findViewById(R.id.bar_title)).getText());
		RadioGroup radioGroup = (RadioGroup) home.findViewById(R.id.radioGroup);
		System.out.println("Switch: " + ((TextView) home.findViewById(radioGroup.getCheckedRadioButtonId())).getText());
		// The latest dialog can be null when none was made, or already dismissed, so both checks
		// guard the print.
		Dialog tips = ShadowDialog.getLatestDialog();
		if (tips != null && tips.isShowing()) {
			System.out.println("Tips: " + ((TextView) tips.findViewById(R.id.tips_message)).getText());
		}
	}
}
