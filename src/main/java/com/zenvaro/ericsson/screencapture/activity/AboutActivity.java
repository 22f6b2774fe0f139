/*
 * Shows the about screen without a title bar and sets its version text to the version string
 * resource followed by this package's installed version name; if the package manager cannot find
 * the package, the stack trace is printed and the text stays as laid out.
 */
package com.zenvaro.ericsson.screencapture.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zenvaro.ericsson.screencapture.R;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, which Android rejects once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText(getString(R.string.version) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
