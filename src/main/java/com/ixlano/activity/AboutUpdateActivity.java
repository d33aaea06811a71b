/*
 * Builds one TextView in onCreate with two lines: the app name, then the version label, a space
 * and the versionName the package manager reports for this package.
 */
package com.ixlano.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlano.R;

/**
 * Shows the app's name and version. There is no update server, so nothing is checked.
 */
public class AboutUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail; if it does, the second
			// line ends with the label and a trailing space.
			version = "";
		}
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + " "
				+ version);
		setContentView(text);
	}
}
