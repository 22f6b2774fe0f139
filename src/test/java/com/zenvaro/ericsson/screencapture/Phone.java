/*
 * Sets up the Robolectric phone the tests run against and acts on it from outside. setUp must run
 * before any activity is built: it marks external storage mounted, adds an accelerometer,
 * registers the click sound so a media player can be set up with it, and rewrites the device
 * folder. pressKey writes raw key events into event0, and runStartedService runs the service that
 * a home screen asked to start.
 */
package com.zenvaro.ericsson.screencapture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.zenvaro.ericsson.screencapture.service.CaptureScreenService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The phone's part, for the tests and the start example: Robolectric and the stand-ins of stubs/. */
public final class Phone {
	/** The stand-in devices' folder that stubs/devices.c maps /dev/graphics/fb0 and /dev/input/event* to. */
	public static final File DEVICES = new File(System.getenv("STUB_DEVICES"));
	/** The stand-in screen: 2 x 2 pixels of 32 bits, blue, green, red, alpha in memory order. */
	public static final String SCREEN_GEOMETRY = "2 2 32 16 8 8 8 0 8";
	/**
	 * The service test compares the pixels of the saved PNG with fixed values, so a change here
	 * must change those values too.
	 */
	public static final byte[] SCREEN = {
			0, 0, (byte) 255, (byte) 255, 0, (byte) 255, 0, (byte) 255,
			(byte) 255, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255 };

	/** SD card mounted, an accelerometer, the click sound, the stand-in screen, and key devices not yet opened. */
	public static void setUp() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MediaInfo(100, 0) gives the sound a 100 ms duration and no preparation delay, so a
		// player using it is ready at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ context.getPackageName() + "/" + R.raw.camera_click), new ShadowMediaPlayer.MediaInfo(100, 0));
		// new FIFOs each time: a key thread of an earlier service keeps waiting on the old ones
		for (File file : DEVICES.listFiles()) {
			file.delete();
		}
		Files.writeString(new File(DEVICES, "fb0.info").toPath(), SCREEN_GEOMETRY);
		Files.write(new File(DEVICES, "fb0").toPath(), SCREEN);
	}

	/** Presses and releases a key on the stand-in key device event0. */
	public static void pressKey(int code) throws IOException {
		// 48 bytes are two 24-byte Linux input_event records in host byte order: two longs of
		// time, a short type, a short code and an int value.
		ByteBuffer events = ByteBuffer.allocate(48).order(ByteOrder.nativeOrder());
		// Value 1 and then 0 make the first record a press and the second a release; type 1 marks
		// a key event.
		for (int value = 1; value >= 0; value--) {
			events.putLong(0).putLong(0).putShort((short) 1).putShort((short) code).putInt(value);
		}
		try (FileOutputStream device = new FileOutputStream(new File(DEVICES, "event0"))) {
			device.write(events.array());
		}
	}

	/** What the phone does on startService: creates the service the home screen started and runs its start command. */
	public static CaptureScreenService runStartedService(Activity home) {
		// getNextStartedService removes the intent from the activity's queue, so a second call
		// finds only a later start; startCommand(0, 1) passes no flags and start id 1.
		return Robolectric.buildService(CaptureScreenService.class, shadowOf(home).getNextStartedService())
				.create().startCommand(0, 1).get();
	}
}
