/*
 * Runs a background loop that reads key events from native code and, when an enabled volume key is
 * pressed or the device is shaken with shake capture on, has native code save the screen as a BMP
 * under the configured storage folder. Each result is posted to a main-thread Handler, which shows
 * a toast and, on success, plays the click sound and vibrates as configured, then re-encodes the
 * BMP as PNG and deletes the BMP. The static isRunning flag, flipped by modifyIsRunning, controls
 * the loop and stops the shake listener; it must be true before onStartCommand, or the thread
 * exits at once. The native library loads when the class is first used, and onCreate calls
 * getDevEvent before any getEvent.
 */
package com.zenvaro.ericsson.screencapture.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.zenvaro.ericsson.screencapture.R;
import com.zenvaro.ericsson.screencapture.activity.ScreenCapture;
import com.zenvaro.ericsson.screencapture.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

public class CaptureScreenService extends Service{
	/**
	 * Compared against the value returned by getEvent to pick which key triggers a capture.
	 */
	public final int VOLUMEUPEVENT = 115, VOLUMEDOWNEVENT = 114;
	/**
	 * Values for Message.what, sent by saveScreenImage and handled in the Handler.
	 */
	public final int CAPTURESUCCESS = 1, CAPTUREFAIL = 2;
	private MediaPlayer mediaPlayer;
	/**
	 * Static so that modifyIsRunning can stop it; it is null until onCreate runs, so turning the
	 * flag off before then throws NullPointerException.
	 */
	private static ShakeListener mShakeListener = null; 
	private Handler handler;
	/**
	 * Volatile because it is flipped from outside the service and read by the capture thread on
	 * every pass.
	 */
	public static volatile boolean isRunning = false;
	private String toast_suc,toast_fail;
	/**
	 * Seconds, not milliseconds, so two captures in the same second get the same file name and the
	 * second overwrites the first.
	 */
	private long imageName;

	static {
		loadLibrary("ScreenCapture");
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("Service onCreate isRunning="+isRunning);

		//截图音效
		mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.camera_click);
		//摇一摇
		mShakeListener = new ShakeListener(getApplicationContext());
		mShakeListener.setOnShakeListener(new Shake());

		toast_suc = getString(R.string.capture_suc);
		toast_fail = getString(R.string.capture_fail);

		//非Activity环境下，调用Toast需要新建Handler。
		getDevEvent();
		// Built on the main thread, so handleMessage runs there even when messages come from the
		// capture thread or the shake callback.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case CAPTURESUCCESS:
					//将最终保存为PNG格式的路径
					Toast.makeText(getApplicationContext(), toast_suc+msg.obj.toString().replace(".bmp", ".png"), Toast.LENGTH_SHORT).show();
					//音效和振动
					soundAndVibrator();
					//将截图由BMP转为PNG,删除BMP
					bmp2png(msg.obj.toString());
					break;

				case CAPTUREFAIL:
					Toast.makeText(getApplicationContext(), toast_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		super.onCreate();
	} 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("Service onStartCommand");
		//开启摇一摇
		mShakeListener.start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Ends when isRunning is cleared elsewhere or a capture fails, because -1 flips
				// the flag to false.
				while(isRunning){
					if(touchEventToCaptureScreen() == -1)
						isRunning=!isRunning;
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	private int touchEventToCaptureScreen(){
		int event = getEvent();
		System.out.println("按键截屏 event="+event);
		boolean success = false;
		// Returning 0 rather than -1 matters: -1 would make the loop flip the just-cleared flag
		// back to true.
		if(!isRunning) 
			event = 0;
		else if((ScreenCapture.voiceup_capture && event==VOLUMEUPEVENT) || (ScreenCapture.voicedown_capture && event==VOLUMEDOWNEVENT) )
		{
			success = saveScreenImage();
			if(!success)
				event = -1;
		}
		return event;
	}

	private boolean saveScreenImage(){
		//获取系统时间
		imageName= System.currentTimeMillis()/1000; 
		String image = ScreenCapture.sdCardRoot+ScreenCapture.storeFile+"/"+imageName+".bmp"; 
		boolean success = captureScreen(image);
		Message message = new Message();
		if (success) 
			message.what = CAPTURESUCCESS;
		else 
			message.what = CAPTUREFAIL;
		message.obj = image;
		// Sent on failure too; the CAPTUREFAIL branch ignores the path in obj.
		handler.sendMessage(message);
		return success;
	}

	private void soundAndVibrator(){
		if (ScreenCapture.isPlayMusic) {
			mediaPlayer.start();
		}
		if(ScreenCapture.isVibrator){
			Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			mVibrator.vibrate(200);
		}
	}


	/**
	 * Only stops the shake listener; turning it back on happens in onStartCommand.
	 */
	public static void modifyIsRunning(){
		isRunning=!isRunning;
		if(!isRunning)
			mShakeListener.stop();
	}

	class Shake implements ShakeListener.OnShakeListener{
		public void onShake() {
			if (ScreenCapture.shake_capture) {
				// The result is ignored, so a failed shake capture only shows the fail toast and
				// never stops the key loop.
				saveScreenImage();	
			}
		}
	}
	public native int getEvent();

	public native void getDevEvent();
	/**
	 * 截图并保存,调用C层函数
	 * @param image 保存BMP图片的路径
	 * @return 是否截图成功
	 */
	public native boolean captureScreen(String image);

	/**
	 * BMP格式转为PNG
	 * @param bmpPath BMP图片的路径
	 * */
	private void bmp2png(String bmpPath){
		// If the file can't be decoded this is null, compress throws, the catch below logs it, and
		// the BMP stays on disk.
		Bitmap bmp = BitmapFactory.decodeFile(bmpPath);
		String pngPath = bmpPath.replace(".bmp", ".png");
		try {
			FileOutputStream fop = new FileOutputStream(pngPath);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fop);
			} finally {
				fop.close();
			}
			// Reached only after the PNG was written and its stream closed without an exception.
			deleteBmpImg(bmpPath);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 删除BMP图片
	 * @param path BMP图片的路径
	 */
	private void deleteBmpImg(String path){
		File file = new File(path);
		if(file.exists())
			file.delete();
	}

	/**
	 * Failure is only logged, so later native calls throw UnsatisfiedLinkError.
	 */
	public static boolean loadLibrary(String nLibName){  
		try{  
			System.loadLibrary(nLibName);  
			DebugLog.LOGI("Native library lib" + nLibName + ".so loaded");
			return true;  
		}catch (UnsatisfiedLinkError e){  
			DebugLog.LOGE("The library lib" + nLibName + ".so could not be loaded");
		}catch (SecurityException e){  
			DebugLog.LOGE("The library lib" + nLibName + ".so was not allowed to be loaded");  
		}  
		return false;  
	} 
}
