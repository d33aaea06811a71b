/*
 * Shows the story string resource as the whole content view, using one TextView built in code; the
 * More screen test compares this text exactly.
 */
package com.ixlano.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlano.R;

public class StoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.story_text);
		setContentView(text);
	}
}
