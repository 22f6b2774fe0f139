/*
 * Settings screen that edits the same preference file ScreenCapture loads. Each toggle flips the
 * matching static field on ScreenCapture, commits it at once and redraws its icon, so the home
 * screen sees the change without reloading. One onClick handles every view, including the views in
 * two dialogs that are built on first use and kept. The capture-way rows get their listeners only
 * when that dialog is first built. The path dialog refills its text field each time it opens, and
 * on confirm it saves the folder and creates it.
 */
package com.zenvaro.ericsson.screencapture.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaro.ericsson.screencapture.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private SharedPreferences sp;
	/**
	 * One editor, made in onCreate, is reused for every change; each commit writes synchronously,
	 * so nothing waits for the screen to close.
	 */
	private SharedPreferences.Editor sp_editor;
	
	/**
	 * rl_shake, rl_voiceup and rl_voicedown live in the capture-way dialog and are only looked up
	 * when that dialog is first built.
	 */
	private RelativeLayout rl_voice,rl_vibrator,rl_path,rl_captureset,rl_about,rl_shake,rl_voiceup,rl_voicedown;
	private ImageView iv_voice_select,iv_vibrator_select,iv_shake_select,iv_voiceup_select,iv_voicedown_select;
	
	private Button bt_return;
	private TextView tv_title;
    /* capture way dialog*/
	private View capturewayView;
	/**
	 * Null until the dialog is first opened, then kept and reused.
	 */
	private Dialog captureway_dialog = null;
	private Button bt_captureway_confirm;
	/* store path dialog*/	
	private View pathDialogView;
	private Dialog path_dialog = null;
	private Button bt_storepath_confirm, bt_storepath_cancel;
	private EditText et_path;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		// Same file name that ScreenCapture.getParameter reads, so both screens share the same
		// keys.
		sp = getSharedPreferences(ScreenCapture.SP_Name, MODE_PRIVATE);
		sp_editor = sp.edit();
		initWidget();
	}

	private void initWidget() {
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_vibrator = (RelativeLayout) findViewById(R.id.rl_vibrator);
		rl_path = (RelativeLayout) findViewById(R.id.rl_path);
		rl_captureset = (RelativeLayout) findViewById(R.id.rl_captureset);
		
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		iv_voice_select = (ImageView) findViewById(R.id.iv_voice_select);
		iv_vibrator_select = (ImageView) findViewById(R.id.iv_vibrator_select);
		
		bt_return = (Button) findViewById(R.id.bar_return);
		tv_title = (TextView) findViewById(R.id.bar_title);
		
		// Icons switch to the selected image only for true flags; a false flag leaves whatever
		// background the layout sets.
		if (ScreenCapture.isPlayMusic){
			iv_voice_select.setBackgroundResource(R.drawable.setting_icon_selected);
		}

		if (ScreenCapture.isVibrator){
			iv_vibrator_select.setBackgroundResource(R.drawable.setting_icon_selected);
		}
		tv_title.setText(R.string.set);
		bt_return.setVisibility(View.VISIBLE);
		bt_return.setOnClickListener(this);
		
		rl_voice.setOnClickListener(this);
		rl_vibrator.setOnClickListener(this);
		rl_path.setOnClickListener(this);
		rl_captureset.setOnClickListener(this);
		
		rl_about.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_voice:
			// The flag is flipped first, then saved, then the icon is redrawn from the new value,
			// so the field, the stored value and the icon agree.
			ScreenCapture.isPlayMusic = !ScreenCapture.isPlayMusic;
			sp_editor.putBoolean(ScreenCapture.SP_Voice, ScreenCapture.isPlayMusic);
			sp_editor.commit();
			if(ScreenCapture.isPlayMusic){
				iv_voice_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}else{
				iv_voice_select.setBackgroundResource(R.drawable.setting_icon_select);
			}
			break;
		case R.id.rl_vibrator:
			ScreenCapture.isVibrator = !ScreenCapture.isVibrator;
			sp_editor.putBoolean(ScreenCapture.SP_Vibrator, ScreenCapture.isVibrator);
			sp_editor.commit();
			if(ScreenCapture.isVibrator) {
				iv_vibrator_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}else {
				iv_vibrator_select.setBackgroundResource(R.drawable.setting_icon_select);
			}
			break;
		case R.id.rl_path:
			// Both dialog methods return the same Dialog on every call after the first build.
			pathDialog().show();
			break;
		case R.id.rl_captureset:
			captureWayDialog().show();
			break;
		case R.id.rl_about: 
			Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(intent);
		    break;
		case R.id.bar_return:
			this.finish();
			break;
		// These three cases fire only after captureWayDialog has registered this listener on the
		// dialog's rows.
		case R.id.rl_shake:
			ScreenCapture.shake_capture = !ScreenCapture.shake_capture;
			sp_editor.putBoolean(ScreenCapture.SP_Shake, ScreenCapture.shake_capture);
			sp_editor.commit();
			if(ScreenCapture.shake_capture){
				iv_shake_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}else {
				iv_shake_select.setBackgroundResource(R.drawable.setting_icon_select);
			}
			break;
		case R.id.rl_voiceup:
			ScreenCapture.voiceup_capture=!ScreenCapture.voiceup_capture;
			sp_editor.putBoolean(ScreenCapture.SP_Voiceup, ScreenCapture.voiceup_capture);
			sp_editor.commit();
			if(ScreenCapture.voiceup_capture){
				iv_voiceup_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}else {
				iv_voiceup_select.setBackgroundResource(R.drawable.setting_icon_select);
			}
			break;
		case R.id.rl_voicedown:
			ScreenCapture.voicedown_capture = !ScreenCapture.voicedown_capture;
			sp_editor.putBoolean(ScreenCapture.SP_Voicedown, ScreenCapture.voicedown_capture);
			sp_editor.commit();
			if(ScreenCapture.voicedown_capture){
				iv_voicedown_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}else {
				iv_voicedown_select.setBackgroundResource(R.drawable.setting_icon_select);
			}
			break;
		// Toggles are saved as they are tapped, so confirm only closes the dialog.
		case R.id.captureway_dialog_confirm:
			captureway_dialog.dismiss();
			break;
		case R.id.path_dialog_confirm:// store path dialog 
			// Saved as typed, including an empty string, which would make the folder sdCardRoot
			// itself. The folder is made now, so the next capture can go there.
			String path = et_path.getText().toString();
			ScreenCapture.storeFile = path;
			ScreenCapture.creatSDDir(path);
			// Stored under SP_Path, so the next getParameter call in ScreenCapture loads this
			// folder.
			sp_editor.putString(ScreenCapture.SP_Path,path);
			sp_editor.commit();
			path_dialog.dismiss();
			break;
		// Cancel discards the typed text; the next pathDialog call resets the field to storeFile.
		case R.id.path_dialog_cancel:
			path_dialog.dismiss();
			break;
		}
	}

	public Dialog captureWayDialog() {
		if (captureway_dialog == null) {
			capturewayView = LayoutInflater.from(SettingActivity.this).inflate(
					R.layout.captureway_dialog, null);
			captureway_dialog = new Dialog(SettingActivity.this, R.style.dialog);
			captureway_dialog.setContentView(capturewayView);
			rl_shake = (RelativeLayout) capturewayView
					.findViewById(R.id.rl_shake);
			rl_voiceup = (RelativeLayout) capturewayView
					.findViewById(R.id.rl_voiceup);
			rl_voicedown = (RelativeLayout) capturewayView
					.findViewById(R.id.rl_voicedown);
			iv_shake_select = (ImageView) capturewayView
					.findViewById(R.id.iv_shake_select);
			iv_voiceup_select = (ImageView) capturewayView
					.findViewById(R.id.iv_voiceup_select);
			iv_voicedown_select = (ImageView) capturewayView
					.findViewById(R.id.iv_voicedown_select);
			bt_captureway_confirm = (Button) capturewayView
					.findViewById(R.id.captureway_dialog_confirm);
   
			// Same starting icon logic as initWidget, applied once at build time; later changes go
			// through onClick, which redraws these icons.
			if (ScreenCapture.shake_capture ){
				iv_shake_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}
			if (ScreenCapture.voiceup_capture){
				iv_voiceup_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}
			if (ScreenCapture.voicedown_capture){
				iv_voicedown_select.setBackgroundResource(R.drawable.setting_icon_selected);
			}
 
			// All rows and the confirm button report to this activity's onClick, which tells them
			// apart by view id.
			rl_shake.setOnClickListener(this);
			rl_voiceup.setOnClickListener(this);
			rl_voicedown.setOnClickListener(this);

			bt_captureway_confirm.setOnClickListener(this);
		}
		return captureway_dialog;
	}

	public Dialog pathDialog() {
		if (path_dialog == null) {
			pathDialogView = LayoutInflater.from(SettingActivity.this).inflate(
					R.layout.path_dialog, null);
			path_dialog = new Dialog(SettingActivity.this, R.style.dialog);
			path_dialog.setContentView(pathDialogView);
			et_path = (EditText) pathDialogView.findViewById(R.id.et_path);
			bt_storepath_confirm = (Button) pathDialogView
					.findViewById(R.id.path_dialog_confirm);
			bt_storepath_cancel = (Button) pathDialogView
					.findViewById(R.id.path_dialog_cancel);

			bt_storepath_confirm.setOnClickListener(this);
			bt_storepath_cancel.setOnClickListener(this);
		}
		// This runs outside the null check, so each opening shows the current folder rather than
		// leftover text from an earlier edit.
		et_path.setText(ScreenCapture.storeFile);
		return path_dialog;
	}
}
