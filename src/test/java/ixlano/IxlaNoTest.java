/*
 * Checks the application-wide setup of IxlaNo under Robolectric. Once the test application exists,
 * it expects the instance, music preferences, image loader, crash handler and launcher entry to be
 * in place. A headset-unplug broadcast must pause playback, and the crash handler must write a log
 * file before passing the exception on to the handler it replaced.
 */
package ixlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlano.activity.BaseActivity;
import com.ixlano.activity.Host;
import com.ixlano.crash.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxlaNoTest {

	@Test
	public void startSetsUpTheApp() {
		// Robolectric creates the manifest's application class before each test, so this test
		// needs no Host.start to find the app set up.
		IxlaNo app = (IxlaNo) RuntimeEnvironment.getApplication();
		assertSame(app, IxlaNo.getInstance());
		assertNotNull(IxlaNo.musicPreference);
		assertTrue(ImageLoader.getInstance().isInited());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The launcher intent for the package has to resolve to MainActivity.
		assertEquals(MainActivity.class.getName(), app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
	}

	@Test
	public void headsetUnplugPausesPlayback() throws Exception {
		Host.start();
		Host.addSong("/music/a.mp3", 2000000, "A", "B", 0);
		Host.openList();
		// Playback is driven through BaseActivity.mediaPlaybackService after Host.openList, then
		// the looper is idled so that the player starts.
		BaseActivity.mediaPlaybackService.play(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent plug = new Intent("android.intent.action.HEADSET_PLUG");
		// A plug broadcast without a state extra and one with state 1 must both leave playback
		// running; only state 0 below pauses it.
		RuntimeEnvironment.getApplication().sendBroadcast(plug);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(plug).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.service.isPlaying());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(plug).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Host.service.isPlaying());
	}

	@Test
	public void crashIsLoggedThenHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// Installed before init, so CrashHandler captures this lambda as the handler to pass
		// crashes on to; the one-slot array lets the lambda record what it receives.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		// The files directory must hold exactly one file, the crash log, and its text must contain
		// the exception message "boom".
		File[] logs = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom"));
	}
}
