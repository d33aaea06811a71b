/*
 * Builds a horizontal bar of equal-width text tabs, registers its MainHandler with IxlaNo and
 * opens the local music tab. showTab highlights the chosen tab's icon and starts the screen that
 * IxlaNo.ContentActivityname names at that page index. If that screen already exists, it is
 * reordered to the front instead of created again. The previous tab is remembered so that message
 * 5 can return to it.
 */
package ixlano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlano.R;

/**
 * The tab bar of the screens this program holds; a tab opens its screen by intent.
 */
public class MainActivity extends Activity {

	// 本程序里有的页面：本地音乐和更多（下标 9）
	private static final int[] TABS = { IxlaNo.MUSICLISTACTIVITY, 9 };
	/**
	 * Parallel to TABS: entry i labels the tab whose page index is TABS[i].
	 */
	private static final int[] TAB_NAMES = { R.string.tab_local, R.string.tab_more };

	private TextView[] tabViews = new TextView[TABS.length];
	private int currentTab = -1;
	private int previousTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout tabBar = new LinearLayout(this);
		for (int i = 0; i < TABS.length; i++) {
			final int tab = TABS[i];
			tabViews[i] = new TextView(this);
			tabViews[i].setText(TAB_NAMES[i]);
			tabViews[i].setGravity(Gravity.CENTER);
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
			tabBar.addView(tabViews[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		setContentView(tabBar);
		IxlaNo.getInstance().setMainhandler(new MainHandler());
		showTab(IxlaNo.MUSICLISTACTIVITY);
	}

	private void showTab(int tab) {
		// Reselecting the current tab keeps previousTab, so the back message still returns to the
		// tab shown before.
		if (tab != currentTab) {
			previousTab = currentTab;
			currentTab = tab;
		}
		for (int i = 0; i < TABS.length; i++) {
			// Both icon arrays are indexed by page index, not by position in the bar.
			int icon = TABS[i] == currentTab ? IxlaNo.mTabPressedIconArray[TABS[i]]
					: IxlaNo.mTabIconArray[TABS[i]];
			tabViews[i].setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		}
		try {
			Intent intent = new Intent(this, Class.forName("com.ixlano.activity."
					+ IxlaNo.ContentActivityname[tab]));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			// A name with no matching class cannot be recovered from here, so it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 5：更多页面的返回，回到之前的页面
			if (msg.what == 5 && previousTab != -1) {
				showTab(previousTab);
			}
		}
	}
}
