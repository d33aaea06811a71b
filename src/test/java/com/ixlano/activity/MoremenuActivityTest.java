/*
 * Checks the More screen reached through the tab bar: the cache size it shows, rows that open text
 * screens, share and home intents, the media rescan, cache cleaning, the back button and the
 * language switch. Before each test, setUp starts the host and fakes a cache size of 2500000
 * bytes. It then opens main, the list and, by clicking the second tab, More.
 */
package com.ixlano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlano.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixlano.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoremenuActivityTest {

	private MainActivity main;
	private MusicListActivity list;
	private MoremenuActivity more;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// The package stats the screen reads report this size, so the test compares against the
		// same formatting.
		cacheSize(2500000);
		open();
	}

	private void open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = Host.<MusicListActivity>openNext(main).get();
		Host.waitForScan(list);
		// Child 1 of the bar is the more tab, page 9; its click starts the More screen, whose
		// intent openNext follows.
		tabBar(main).getChildAt(1).performClick();
		more = Host.<MoremenuActivity>openNext(main).get();
		// Idle so that work posted to the main thread has run before any test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * These screens build their views in code, so the first child of the content frame is the
	 * TextView, ListView or tab bar itself.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ViewGroup tabBar(Activity main) {
		return (ViewGroup) content(main);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void cacheSize(long size) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageStats stats = new PackageStats("com.ixlano");
		stats.cacheSize = size;
		shadowOf(pm).addPackage(pm.getPackageInfo("com.ixlano", 0), stats);
	}

	/**
	 * Clicking a row starts a screen; openNext builds that started activity so its content can be
	 * read.
	 */
	private Activity openRow(int id) throws Exception {
		more.findViewById(id).performClick();
		return Host.openNext(more).get();
	}

	private static String shown(Activity screen) {
		return ((TextView) content(screen)).getText().toString();
	}

	@Test
	public void cacheSizeIsShown() {
		assertEquals(Formatter.formatFileSize(more, 2500000), text(more, R.id.tv_cachesize));
	}

	@Test
	public void rowsOpenScreensThatShowTheirText() throws Exception {
		assertEquals(more.getString(R.string.story_text), shown(openRow(R.id.rl_story)));
		assertEquals(more.getString(R.string.help_text), shown(openRow(R.id.rl_help)));
		String about = shown(openRow(R.id.rl_aboutus));
		// The about text must start with the app name and end with the version, here 1.0.
		assertTrue(about, about.startsWith(more.getString(R.string.app_name)) && about.endsWith(" 1.0"));
		assertEquals(2, ((ListView) content(openRow(R.id.rl_language))).getCount());
	}

	@Test
	public void shareAndHomeSendIntents() {
		more.findViewById(R.id.rl_share).performClick();
		Intent share = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(more.getString(R.string.app_share), share.getStringExtra(Intent.EXTRA_TEXT));
		more.findViewById(R.id.rl_home).performClick();
		Intent home = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.example.com", home.getDataString());
	}

	@Test
	public void scanSendsMediaScansAndRescansTheList() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "IxlaNo/Music/album");
		music.mkdirs();
		// The files live one folder deep below IxlaNo/Music, with ../a.mp3 directly in it. The
		// expected broadcasts cover a.mp3, b.jpg and d.mp3, so the test expects c.txt to be left
		// out.
		for (String name : new String[] { "../a.mp3", "b.jpg", "c.txt", "d.mp3" }) {
			new File(music, name).createNewFile();
		}
		Host.addSong("/music/New.mp3", 1258291, "Singer", "Album", 0);
		more.findViewById(R.id.rl_scan).performClick();
		List<String> scanned = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
				scanned.add(intent.getData().getLastPathSegment());
			}
		}
		// Sorted, because the order in which the files are found is not fixed.
		scanned.sort(null);
		assertEquals(List.of("a.mp3", "b.jpg", "d.mp3"), scanned);
		Host.waitForScan(list);
		// Only the one media-store song is queued; the created files are announced by broadcast
		// but never added to the store here.
		assertEquals(1, Host.service.getQueue().size());
	}

	@Test
	public void cleanCacheEmptiesTheCacheAndShowsTheSizeAgain() throws Exception {
		File[] caches = { more.getCacheDir(), more.getExternalCacheDir() };
		for (File cache : caches) {
			new File(cache, "images").mkdirs();
			new File(cache, "images/a.png").createNewFile();
			new File(cache, "b.tmp").createNewFile();
		}
		// Report zero, so the size shown after cleaning can be compared with 0 formatted.
		cacheSize(0);
		more.findViewById(R.id.rl_cleancache).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (File cache : caches) {
			// Both folders must be empty but still exist, since list() on a deleted folder would
			// return null.
			assertEquals(0, cache.list().length);
		}
		assertEquals(more.getString(R.string.cache_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(Formatter.formatFileSize(more, 0), text(more, R.id.tv_cachesize));
	}

	@Test
	public void backOpensTheTabShownBefore() {
		// Back reaches MainHandler message 5, which reopens the tab shown before More, here the
		// local list.
		more.findViewById(R.id.more_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MusicListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void languageIsSwitchedAndRemembered() throws Exception {
		// The device is set to Chinese first, so More starts in Chinese before the switch.
		RuntimeEnvironment.setQualifiers("zh");
		open();
		assertEquals("返回", text(more, R.id.more_back));
		Activity language = openRow(R.id.rl_language);
		ListView languages = (ListView) content(language);
		// Row 1 is English.
		shadowOf(languages).performItemClick(1);
		Intent restart = shadowOf(language).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Building main from the restart intent creates the new tab bar under the English locale
		// just saved.
		main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals("Local music", ((TextView) tabBar(main).getChildAt(0)).getText().toString());
		list = Host.<MusicListActivity>openNext(main).get();
		assertEquals("Unknown", list.getString(R.string.none));
		// the next start, on a device in Chinese
		RuntimeEnvironment.setQualifiers("zh");
		RuntimeEnvironment.getApplication().onCreate();
		open();
		assertEquals("Back", text(more, R.id.more_back));
	}
}
