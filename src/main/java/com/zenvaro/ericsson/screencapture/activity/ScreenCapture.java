/*
 * Main screen: it loads the saved preferences into public static fields, which SettingActivity
 * also reads and changes. It then checks that external storage is mounted, creates the store
 * folder and asks RootOperate for root. The radio group starts or stops CaptureScreenService, but
 * only when storage was found and the root result is not -1 or 0. The service's static isRunning
 * flag is flipped here, just before each start or stop call. onResume sets the radio buttons from
 * that flag each time the screen returns.
 */
package com.zenvaro.ericsson.screencapture.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvaro.ericsson.screencapture.R;
import com.zenvaro.ericsson.screencapture.service.CaptureScreenService;
import com.zenvaro.ericsson.screencapture.service.RootOperate;

import java.io.File;

public class ScreenCapture extends Activity {
	/**
	 * Root of external storage with a trailing slash, or null when storage was not mounted at the
	 * last check; every folder path is built by appending a name to it.
	 */
	public static  String sdCardRoot = null;
	public static  String DEFSTOREPATH="ScreenCapture";
	/**
	 * Folder name under sdCardRoot, loaded from preferences with DEFSTOREPATH as its default and
	 * replaced by SettingActivity when a new path is confirmed.
	 */
	public static  String storeFile;
	
	/**
	 * These flags mirror boolean preferences; they are static so SettingActivity can flip them and
	 * this screen sees the change without rereading preferences.
	 */
	public static  boolean isPlayMusic;
	public static  boolean isVibrator;
	public static  boolean shake_capture;
	public static  boolean voiceup_capture;
	public static  boolean voicedown_capture;
	public static  String SP_Name="arameter"; // sharedpreference share name
	
	public static  String SP_Voice="voice";
	public static  String SP_Vibrator = "vibrator";
	public static  String SP_Path = "path";
	public static  String SP_Shake = "shake_capture";
	public static  String SP_Voiceup="voiceup_capture";
	public static  String SP_Voicedown="voicedown_capture";
	
	private SharedPreferences sp;
	private RadioGroup radioGroup;
	private Button bt_setting;
	private TextView tv_title;

	// 0:no root permission
	// 1:no sd card or sd card error
	private int hasRoot = -1;
	/**
	 * Type codes for showTipsDialog; only noRootDialog is tested there, and any other value shows
	 * the storage message.
	 */
	public int noRootDialog = 0;
	public int noSDCardDialog = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		initWidget();
		getParameter();
		
		// Order matters: storeFile comes from getParameter and sdCardRoot from getSDCardPath, and
		// creatSDDir needs both to build the folder path.
		getSDCardPath();
		if (sdCardRoot == null) {
			showTipsDialog(noSDCardDialog);	
		}else{
			creatSDDir(storeFile);
			// Root is only requested when storage exists; otherwise hasRoot stays -1, which the
			// radio listener treats the same as 0.
			hasRoot = RootOperate.getRoot();
		}
	}

	private void initWidget() {
		bt_setting = (Button) findViewById(R.id.bar_setting);
		tv_title = (TextView) findViewById(R.id.bar_title);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		
		bt_setting.setVisibility(View.VISIBLE);	
		tv_title.setText(R.string.app_name);
		bt_setting.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenCapture.this, SettingActivity.class);
				ScreenCapture.this.startActivity(intent);
			}
		});
	
		radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {			
				// The checks run on every change, so with no storage or no root the dialog appears
				// and the service is left as it is.
				if(sdCardRoot==null)  {
					showTipsDialog(noSDCardDialog);
				}else{
					if(hasRoot==-1||hasRoot==0)
						showTipsDialog(noRootDialog);
					else{		
						switch(checkedId) {
							case R.id.rb_on:
								// The guard keeps a repeated selection, such as the check() call
								// in onResume, from starting or stopping the service a second
								// time.
								if(CaptureScreenService.isRunning == false){
									CaptureScreenService.modifyIsRunning();
									startService();
								} 
								break;
							case R.id.rb_off:
			                    if(CaptureScreenService.isRunning == true) {
			                    	CaptureScreenService.modifyIsRunning();
			                    	stopService();
			                    } 
								break;
							}
						}
			 	   }
			}
		    });
      	
	}
	
    // zoom image to newWidth*newHeight
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) { 
		float width = bgimage.getWidth(); 
		float height = bgimage.getHeight(); 
		Matrix matrix = new Matrix(); 
		float scaleWidth = ((float) newWidth)/width; 
		float scaleHeight = ((float) newHeight)/height; 
		// Width and height scale separately. Example: a 480x800 bitmap with newWidth 240 and
		// newHeight 400 gives scales of 0.5 and 0.5. The last argument, true, asks for filtered
		// scaling.
		matrix.postScale(scaleWidth, scaleHeight); 
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width, (int)height, matrix, true); 
		return bitmap; 
    } 
	
	private void getParameter() {
		sp = getSharedPreferences(SP_Name, MODE_PRIVATE);
		// Defaults apply when a key was never written: sound, vibration and shake are on, the
		// volume keys are off, and the folder is DEFSTOREPATH.
		isPlayMusic=sp.getBoolean(SP_Voice, true);
		isVibrator = sp.getBoolean(SP_Vibrator, true);
		shake_capture = sp.getBoolean(SP_Shake, true);
		voiceup_capture = sp.getBoolean(SP_Voiceup, false);
		voicedown_capture = sp.getBoolean(SP_Voicedown, false);
		storeFile = sp.getString(SP_Path, DEFSTOREPATH);
	}
	
	
	@Override
	protected void onResume() {
		// Runs on each return, for example from SettingActivity; check() on a different button
		// fires the change listener set in initWidget.
		if(CaptureScreenService.isRunning){
			radioGroup.check(R.id.rb_on);
		}
		else{
			radioGroup.check(R.id.rb_off);
		}
		super.onResume();
	}
	
	public void showTipsDialog(int type) {
		View tips_view = LayoutInflater.from(ScreenCapture.this).inflate(R.layout.tips_dialog, null);
	    final Dialog tipsDialog = new Dialog(ScreenCapture.this,R.style.dialog);
		tipsDialog.setContentView(tips_view);
		tipsDialog.show();
		// The language string resource picks the background, so the locale's resources decide
		// which image is used.
		boolean isChinese = getString(R.string.language).equals("Chinese");
		if (isChinese){
			tips_view.setBackgroundResource(R.drawable.tips_dialog_bg2);
		}
		TextView tv_message = (TextView) tips_view.findViewById(R.id.tips_message);
		if (type == noRootDialog)
			tv_message.setText(getString(R.string.root));
		else 
			tv_message.setText(getString(R.string.no_sdcard));
		Button bt_confirm = (Button) tips_view.findViewById(R.id.tips_dialog_confirm);
		bt_confirm.setOnClickListener( new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
			}
		});
  	}
    
	/*start captureScreenService*/
	private void startService() {
		Intent intent = new Intent();
		intent.setClass(ScreenCapture.this, CaptureScreenService.class);
		startService(intent);
	}

	/*stop captureScreenService*/
		private void stopService() {
		Intent intent = new Intent();
		intent.setClass(ScreenCapture.this, CaptureScreenService.class);
		stopService(intent);
	}
  
	/*create folder*/
	static File creatSDDir(String dirName) {
		// sdCardRoot already ends with '/', so the default gives <root>/ScreenCapture. mkdir makes
		// only the last path element and its result is not checked; the File is returned either
		// way.
		File dir = new File(sdCardRoot+dirName);
		if(!dir.exists()) 
			dir.mkdir();
		return dir;
	}
	
	/*get sdcard path*/
	private String getSDCardPath() {
		// Only MEDIA_MOUNTED counts; when storage is not mounted, sdCardRoot keeps its previous
		// static value, which is null on the first run.
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
		if(sdcardExist) {                                
		  sdCardRoot = Environment.getExternalStorageDirectory() + "/";                       
		} 
		return sdCardRoot;
	}
}
