/*
 * Checks the capture service end to end: the switch is turned on from a real home screen, the
 * started service is run, and then shakes or key presses on the device files lead to PNG files,
 * toasts, vibration and sound. A capture's result reaches the test only as a toast on the main
 * looper, so the tests poll for it. The last test drives ShakeListener on its own to check its
 * threshold and start/stop rules.
 */
package com.zenvaro.ericsson.screencapture.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import com.zenvaro.ericsson.screencapture.Phone;
import com.zenvaro.ericsson.screencapture.R;
import com.zenvaro.ericsson.screencapture.activity.ScreenCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaptureScreenServiceTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ScreenCapture home;
	private File folder;

	@Before
	public void switchOnFromHome() throws Exception {
		ScreenCapture.sdCardRoot = null;
		CaptureScreenService.isRunning = false;
		Phone.setUp();
		// Collects every media player the code creates, so a test can check whether the click
		// sound was started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		home = Robolectric.setupActivity(ScreenCapture.class);
		// Read after the home screen is set up, because that is when the card root and the store
		// folder are set.
		folder = new File(ScreenCapture.sdCardRoot + ScreenCapture.storeFile);
	}

	private void switchOn() {
		home.findViewById(R.id.rb_on).performClick();
		Phone.runStartedService(home);
	}

	/** The accelerometer reads (x, 0, 9.8) for each x. */
	private void accelerate(float... xs) {
		SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float x : xs) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
		}
	}

	private void shake() {
		// Readings (0, 0, 9.8) then (20, 0, 9.8) differ by 20, above the threshold of 12.
		accelerate(0, 20);
	}

	/** Runs the main looper until the service's handler has toasted. */
	private static String awaitToast() throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 seconds, sleeping so other threads can post and
		// idling the main looper so posted toasts run.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private File onlyCapture() {
		String[] names = folder.list();
		assertEquals(1, names.length);
		// Capture files are named by digits only, with a .png extension.
		assertTrue(names[0].matches("\\d+\\.png"));
		return new File(folder, names[0]);
	}

	@Test
	public void shakeSavesTheScreenAsPngWithSoundAndVibration() throws Exception {
		switchOn();
		shake();
		String toast = awaitToast();
		File png = onlyCapture();
		assertEquals(home.getString(R.string.capture_suc) + png.getPath(), toast);
		BufferedImage image = ImageIO.read(png);
		int[] pixels = image.getRGB(0, 0, 2, 2, null, 0, 2);
		// The pixels decoded from the PNG are compared in row order with the expected ARGB values.
		assertArrayEquals(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF}, pixels);
		assertEquals(200, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void shakeWithoutFramebufferToastsFailure() throws Exception {
		// With fb0 gone the capture cannot read the screen, so it must toast failure and write no
		// file.
		new File(Phone.DEVICES, "fb0").delete();
		switchOn();
		shake();
		assertEquals(home.getString(R.string.capture_fail), awaitToast());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void volumeKeyCapturesOnlyWhenItsWayIsOn() throws Exception {
		// Set after the home screen has loaded the saved settings in the setup method, so these
		// values are not overwritten.
		ScreenCapture.voiceup_capture = true;
		ScreenCapture.isPlayMusic = false;
		ScreenCapture.isVibrator = false;
		switchOn();
		Phone.pressKey(114);
		Phone.pressKey(115);
		String toast = awaitToast();
		assertEquals(home.getString(R.string.capture_suc) + onlyCapture().getPath(), toast);
		// a capture of the first key would have toasted right before
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The extra wait and idle give a late second toast the chance to appear, so a count of 1
		// shows only one key captured.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
	}

	@Test
	public void onlySharpChangesWhileListeningAreShakes() {
		int[] shakes = {0};
		ShakeListener listener = new ShakeListener(home);
		listener.setOnShakeListener(() -> shakes[0]++);
		listener.start();
		// The second start must not double the callbacks.
		listener.start();
		// Steps of 0.5, 2.5 and 2 all stay under 12, so no shake fires.
		accelerate(0, 0.5f, 3, 1);
		assertEquals(0, shakes[0]);
		shake();
		assertEquals(1, shakes[0]);
		// After stop, readings no longer arrive, so the next shake is not counted.
		listener.stop();
		shake();
		assertEquals(1, shakes[0]);
	}
}
