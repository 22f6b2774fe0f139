/*
 * Checks the home screen in Robolectric: what it shows at start, the tips it raises when there is
 * no SD card or no root, the on/off switch starting and stopping the capture service, the settings
 * it loads from preferences, and zoomImage. Tests that need a mounted card and the screen files
 * call Phone.setUp first; the others run without a mounted card.
 */
package com.zenvaro.ericsson.screencapture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvaro.ericsson.screencapture.Phone;
import com.zenvaro.ericsson.screencapture.R;
import com.zenvaro.ericsson.screencapture.service.CaptureScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
	@Before
	public void resetStatics() {
		// These statics outlive a single test, so each test starts with no card root and the
		// service marked as stopped.
		ScreenCapture.sdCardRoot = null;
		CaptureScreenService.isRunning = false;
	}

	private static String tipsMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails here if no dialog is showing, rather than reading text from a hidden one.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tips_message)).getText().toString();
	}

	@Test
	public void homeScreenShowsTitleSettingsAndOffSwitch() throws Exception {
		Phone.setUp();
		// as on Android 7 and later, where an app's files may not be opened to other apps
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		ScreenCapture home = Robolectric.setupActivity(ScreenCapture.class);
		assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.bar_title)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.bar_setting).getVisibility());
		// The switch starts in the off position and no dialog appears when a card is present.
		assertEquals(R.id.rb_off, ((RadioGroup) home.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutSdCardTheTipShowsAndTheSwitchStartsNothing() {
		// No Phone.setUp here, so no card is reported mounted and the tip shows as soon as the
		// screen is set up.
		ScreenCapture home = Robolectric.setupActivity(ScreenCapture.class);
		assertEquals(home.getString(R.string.no_sdcard), tipsMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_confirm).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		home.findViewById(R.id.rb_on).performClick();
		assertEquals(home.getString(R.string.no_sdcard), tipsMessage());
		assertNull(shadowOf(home).getNextStartedService());
		assertFalse(CaptureScreenService.isRunning);
	}

	@Test
	public void withoutRootTheSwitchShowsTheRootTip() {
		// the card appears after the home screen started, so root was never asked for
		ScreenCapture home = Robolectric.setupActivity(ScreenCapture.class);
		// Setting the root by hand gets past the card check, so the click reaches the root check.
		ScreenCapture.sdCardRoot = "/sdcard/";
		home.findViewById(R.id.rb_on).performClick();
		assertEquals(home.getString(R.string.root), tipsMessage());
		assertNull(shadowOf(home).getNextStartedService());
	}

	@Test
	public void switchStartsAndStopsTheService() throws Exception {
		Phone.setUp();
		ScreenCapture home = Robolectric.setupActivity(ScreenCapture.class);
		home.findViewById(R.id.rb_on).performClick();
		// The flag is already set by the click alone, before the service itself has been created.
		assertTrue(CaptureScreenService.isRunning);
		Phone.runStartedService(home);
		SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		// The running service has registered exactly one sensor listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		home.findViewById(R.id.rb_off).performClick();
		assertFalse(CaptureScreenService.isRunning);
		Intent stopped = shadowOf(home).getNextStoppedService();
		assertEquals(CaptureScreenService.class.getName(), stopped.getComponent().getClassName());
		// After the off click, no sensor listener remains registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void homeScreenReadsSavedSettingsAtStart() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are there before the activity reads them in
		// onCreate.
		context.getSharedPreferences(ScreenCapture.SP_Name, Context.MODE_PRIVATE).edit()
				.putBoolean(ScreenCapture.SP_Voice, false).putBoolean(ScreenCapture.SP_Vibrator, false)
				.putBoolean(ScreenCapture.SP_Shake, false).putBoolean(ScreenCapture.SP_Voiceup, true)
				.putBoolean(ScreenCapture.SP_Voicedown, true).putString(ScreenCapture.SP_Path, "Shots").commit();
		Robolectric.setupActivity(ScreenCapture.class);
		assertFalse(ScreenCapture.isPlayMusic);
		assertFalse(ScreenCapture.isVibrator);
		assertFalse(ScreenCapture.shake_capture);
		assertTrue(ScreenCapture.voiceup_capture);
		assertTrue(ScreenCapture.voicedown_capture);
		assertEquals("Shots", ScreenCapture.storeFile);
	}

	@Test
	public void zoomImageScalesEachSideToTheAskedSize() {
		// Each side is scaled on its own: 1080 to 540 is 0.5, but 1920 to 1200 is 0.625, so the
		// aspect ratio is not kept.
		Bitmap zoomed = ScreenCapture.zoomImage(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888), 540, 1200);
		assertEquals(540, zoomed.getWidth());
		assertEquals(1200, zoomed.getHeight());
	}
}
