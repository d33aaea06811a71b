/*
 * Application subclass that sets up process-wide state once at startup and keeps shared constants
 * for the rest of the app. In onCreate it records the singleton, creates the music preferences,
 * configures the image loader, installs the crash handler and registers a headset receiver that
 * pauses playback when a headset is unplugged. Activities exchange their handlers through the
 * setter and getter pairs, and read static storage paths, page-type codes, tab indices and
 * parallel tab icon and name arrays.
 */
package ixlano;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixlano.R;
import com.ixlano.activity.BaseActivity;
import com.ixlano.activity.DownloadActivity;
import com.ixlano.crash.CrashHandler;
import com.ixlano.util.MusicPreference;

public class IxlaNo extends Application {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Stays null until setHandler is called, so getHandler callers must handle null; mainhandler
	 * follows the same rule.
	 */
	private DownloadActivity.MyHandler handler = null;
	private MainActivity.MainHandler mainhandler = null;
	/**
	 * Returns null until onCreate has run, because instance is only assigned there.
	 */
	public static IxlaNo getInstance() {
		return instance;
	}

	private static IxlaNo instance;
	public static ImageView OLD_PLAY_BTN;//记录上一首歌曲播放按键---
	public static final String Temp = "mnt/sdcard/IxlaNo/Temp/";
	public static final String Lyric = "mnt/sdcard/IxlaNo/Lyric/";
	public static final String Album = "mnt/sdcard/IxlaNo/Album/";
	public static final String Music = "mnt/sdcard/IxlaNo/Music/";
	public static final String Pitch = "mnt/sdcard/IxlaNo/Pitch/";
	public static final int ONLINE = 0;// 搜索和下载所用页面的类型
	public static final int LOCAL = 1;
	public static final int PLAYINGLOCAL = 100;
	public static final int PLAYINGSEARCH = 101;
	public static final int PLAYINGFAVORITE = 102;
	public static final int PLAYINGDOWNLOAD = 103;
	/**
	 * These playing-state fields start at -1, meaning no value has been set yet; they are mutable
	 * statics shared by every caller.
	 */
	public static int PLAYING_PAGE = -1;
	public static int PLAYING_TYPE = -1;
	public static int PLAYING_LOCAL_ID = -1;
	/**
	 * Each tab index matches the position of the same activity in ContentActivityname, e.g.
	 * PITCHACTIVITY 6 picks "PitchActivity" and the sixth-based icon pair in mTabIconArray and
	 * mTabPressedIconArray.
	 */
	public static int RELATEDACTIVITY = 0;
	public static int SEARCHMUSICACTIVITY = 1;
	public static int DOWNLOADACTIVITY = 2;
	public static int MUSICLISTACTIVITY = 3;
	public static int FAVORITEACTIVITY = 4;
	public static int PLAYACTIVITY = 5;
	public static int PITCHACTIVITY = 6;
	public static int EQACTIVITY = 7;
	public static int MODEACTIVITY = 8;
	
	
	public static int[] SURROUND = { 1000, 1000 };
	public static int[] ROOM = { 1000, 0 };
	public static int[] NORMAL = { 0, 0 };
	public static int[] FREE = { 0, 1000 };
	
	public static MusicPreference musicPreference;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pauses only when the extra is present and equal to 0: a missing extra reads 0 here
			// but 1 on the second read below, so no pause follows.
			int state = intent.getIntExtra("state", 0);
			if (state == 1) {
			} else {
				state = intent.getIntExtra("state", 1);
				if (state == 0) {
					// 说明是拔掉耳机
					if (null != BaseActivity.mediaPlaybackService) {
						BaseActivity.mediaPlaybackService.pause();
					}
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mHandler = new Handler();
		musicPreference = new MusicPreference(this);
		// Set before any other component can call getInstance during startup.
		instance = this;
		IntentFilter filter=new IntentFilter();
		// Must run before any ImageLoader use, since the shared loader has no configuration until
		// init.
		initImageLoader(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(mContext);
		filter.addAction("android.intent.action.HEADSET_PLUG");
		// The receiver lives as long as the application object, so it is never unregistered here.
		registerReceiver(receiver,filter);
	}

	public Context getMContext() {
		return mContext;
	}

	public void setHandler(DownloadActivity.MyHandler handler) {
		this.handler = handler;
	}

	public DownloadActivity.MyHandler getHandler() {
		return handler;
	}

	public Handler getMHandler() {
		return mHandler;
	}

	public MainActivity.MainHandler getMainhandler() {
		return mainhandler;
	}

	public void setMainhandler(MainActivity.MainHandler mainhandler) {
		this.mainhandler = mainhandler;
	}
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Gives loader threads priority 3 (5 minus 2) so image decoding yields to UI work.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52428800 bytes of disk cache, with file names hashed by MD5.
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO loads the most recently requested image first, which favours rows just scrolled
		// into view.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}
	/*
	 * 放背景的图片，手动定义不需要读取文件夹
	 */
	public static final int[] mTabIconArray = { R.drawable.related,
			R.drawable.search, R.drawable.cloud, R.drawable.local,
		    R.drawable.favorite_guide, R.drawable.player, R.drawable.pitch, R.drawable.eq,R.drawable.mode,R.drawable.more };
	// 数组,存放类名
		public static final String[] ContentActivityname = {
			"RelatedActivity", "SearchMusicActivity", "DownloadActivity",
			"MusicListActivity","FavoriteActivity", "PlayActivity",
			"PitchActivity", "EQActivity","ModeActivity","MoremenuActivity" };

	
	// 数组,存放背景图
	public static final int[] mTabPressedIconArray = { R.drawable.related2,
			R.drawable.search2, R.drawable.cloud2, R.drawable.local2,
			R.drawable.favorite2_guide, R.drawable.player2, R.drawable.pitch2, R.drawable.eq2,R.drawable.mode2,R.drawable.more2 };
	
}
