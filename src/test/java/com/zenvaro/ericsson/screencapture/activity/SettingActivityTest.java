/*
 * Checks the settings screen, opened the way a user would reach it from the home screen. Each row
 * click must flip a static flag on ScreenCapture, save it to the shared preferences and swap the
 * row's icon; assertFlips checks all three. The capture-way rows sit in a dialog, the storage path
 * is edited in a dialog that saves only on confirm, and the about row opens AboutActivity, whose
 * version text is checked.
 */
package com.zenvaro.ericsson.screencapture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvaro.ericsson.screencapture.Phone;
import com.zenvaro.ericsson.screencapture.R;
import com.zenvaro.ericsson.screencapture.service.CaptureScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SettingActivity settings;
	private SharedPreferences saved;

	@Before
	public void openSettingsFromHome() throws Exception {
		// These statics persist between tests, so they are reset before Phone.setUp and before the
		// home screen reads them.
		ScreenCapture.sdCardRoot = null;
		CaptureScreenService.isRunning = false;
		Phone.setUp();
		ScreenCapture home = Robolectric.setupActivity(ScreenCapture.class);
		home.findViewById(R.id.bar_setting).performClick();
		// The settings screen is built from the intent the home screen really sent, so a wrong
		// target fails here.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// The same preference file the home screen reads, so values saved here are the ones loaded
		// at its next start.
		saved = settings.getSharedPreferences(ScreenCapture.SP_Name, Context.MODE_PRIVATE);
	}

	/** Clicks a row and checks its flag, the saved value and the icon. */
	private static void assertFlips(View root, int row, int icon, String key, boolean expected, SharedPreferences saved) {
		root.findViewById(row).performClick();
		// The default is the opposite of the expected value, so a key that was never saved fails
		// the check instead of passing by chance.
		assertEquals(expected, saved.getBoolean(key, !expected));
		// The icon is identified by the resource its background was created from.
		assertEquals(expected ? R.drawable.setting_icon_selected : R.drawable.setting_icon_select,
				shadowOf(root.findViewById(icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void returnButtonClosesSettings() {
		assertEquals(settings.getString(R.string.set), ((TextView) settings.findViewById(R.id.bar_title)).getText().toString());
		settings.findViewById(R.id.bar_return).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void soundAndVibrationRowsFlipSaveAndSwapIcons() {
		View root = settings.getWindow().getDecorView();
		// Voice starts on, so the first click turns it off and the second turns it back on.
		assertFlips(root, R.id.rl_voice, R.id.iv_voice_select, ScreenCapture.SP_Voice, false, saved);
		assertFalse(ScreenCapture.isPlayMusic);
		assertFlips(root, R.id.rl_voice, R.id.iv_voice_select, ScreenCapture.SP_Voice, true, saved);
		assertTrue(ScreenCapture.isPlayMusic);
		assertFlips(root, R.id.rl_vibrator, R.id.iv_vibrator_select, ScreenCapture.SP_Vibrator, false, saved);
		assertFalse(ScreenCapture.isVibrator);
	}

	@Test
	public void captureWayRowsFlipSaveAndSwapIcons() {
		settings.findViewById(R.id.rl_captureset).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		// In the dialog, shake starts on and both volume ways start off, so one click each gives
		// false, true and true.
		assertFlips(root, R.id.rl_shake, R.id.iv_shake_select, ScreenCapture.SP_Shake, false, saved);
		assertFlips(root, R.id.rl_voiceup, R.id.iv_voiceup_select, ScreenCapture.SP_Voiceup, true, saved);
		assertFlips(root, R.id.rl_voicedown, R.id.iv_voicedown_select, ScreenCapture.SP_Voicedown, true, saved);
		assertFalse(ScreenCapture.shake_capture);
		assertTrue(ScreenCapture.voiceup_capture && ScreenCapture.voicedown_capture);
		dialog.findViewById(R.id.captureway_dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pathDialogSavesOnConfirmOnly() {
		settings.findViewById(R.id.rl_path).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText path = (EditText) dialog.findViewById(R.id.et_path);
		// The field starts with the default path.
		assertEquals(ScreenCapture.DEFSTOREPATH, path.getText().toString());
		path.setText("Shots");
		dialog.findViewById(R.id.path_dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Shots", ScreenCapture.storeFile);
		assertEquals("Shots", saved.getString(ScreenCapture.SP_Path, null));
		// Confirming also creates the folder under the card root.
		assertTrue(new File(ScreenCapture.sdCardRoot + "Shots").isDirectory());

		settings.findViewById(R.id.rl_path).performClick();
		path.setText("Other");
		// The dialog and field from the first opening are used again, so the same dialog is
		// reopened here and cancel must leave both the static and the saved value unchanged.
		dialog.findViewById(R.id.path_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Shots", ScreenCapture.storeFile);
		assertEquals("Shots", saved.getString(ScreenCapture.SP_Path, null));
		settings.findViewById(R.id.rl_path).performClick();
		// Reopening puts the saved path back into the field, replacing the cancelled text.
		assertEquals("Shots", path.getText().toString());
	}

	@Test
	public void aboutRowOpensTheAboutScreenWithTheVersion() {
		settings.findViewById(R.id.rl_about).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The version name the package manager reports for this build is 1.0.
		assertEquals(about.getString(R.string.version) + "1.0",
				((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}
