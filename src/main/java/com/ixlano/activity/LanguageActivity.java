/*
 * Lists language names in code. A tap saves and applies the matching locale code through IxlaNo's
 * shared MusicPreference. It then restarts MainActivity with CLEAR_TOP and finishes itself, so the
 * tab bar and the screens are built again in the new language.
 */
package com.ixlano.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ixlano.IxlaNo;
import ixlano.MainActivity;

/**
 * Lists the languages the app's strings come in; picking one rebuilds the screens in it.
 */
public class LanguageActivity extends Activity {

	/**
	 * Must stay parallel to NAMES, because the tapped row's position indexes both arrays; for
	 * example, position 1 shows English and saves en.
	 */
	private static final String[] LANGUAGES = { "zh", "en" };
	private static final String[] NAMES = { "中文", "English" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IxlaNo.musicPreference.setLanguage(LANGUAGES[position]);
				Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		setContentView(list);
	}
}
