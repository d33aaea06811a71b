/*
 * Shows the "more" menu, whose rows open other screens, share the app text, open the home page,
 * clear the cache, or rescan the music folder. In onCreate the click handlers are bound first and
 * then an asynchronous cache-size query starts. The query's result arrives on a binder callback
 * thread and is passed to the UI through the handler as a what = 1 message carrying a formatted
 * String. The scan row sends one media-scanner broadcast per matching file, then sends
 * MusicListActivity's static handler the code 10086, which rebuilds that screen's list.
 */
package com.ixlano.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixlano.R;
import com.ixlano.util.CacheUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ixlano.IxlaNo;

public class MoremenuActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so it holds the back view of whichever instance ran onCreate most recently.
	 */
	public static View more_back;

	private TextView tv_cachesize;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Only
	 * what == 1 is handled, and its obj must be the String sent from getCacheSize's callback.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(1 == msg.what) {
				String cacheSize = (String) msg.obj;
				tv_cachesize.setText(cacheSize);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_moremenu_activity);
		more_back = findViewById(R.id.more_back);
		more_back.setOnClickListener(this);
		// Must run before getCacheSize, because the handler writes to tv_cachesize and initview is
		// where that field is assigned.
		initview();
		//统计缓存数据大小
		getCacheSize();
	}

	/*****************************************************方法、事件区**********************************************************/
	public void initview(){
		RelativeLayout rl_story = findViewById(R.id.rl_story);
		RelativeLayout rl_share = findViewById(R.id.rl_share);
		RelativeLayout rl_scan = findViewById(R.id.rl_scan);
		RelativeLayout rl_home = findViewById(R.id.rl_home);
		RelativeLayout rl_language = findViewById(R.id.rl_language);
		RelativeLayout rl_help = findViewById(R.id.rl_help);
		RelativeLayout rl_cleancache = findViewById(R.id.rl_cleancache);
		RelativeLayout rl_aboutus = findViewById(R.id.rl_aboutus);

		tv_cachesize = findViewById(R.id.tv_cachesize);

		//为各个条目设置点击事件
		rl_story.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_scan.setOnClickListener(this);
		rl_home.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_cleancache.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
	}
	
	@Override
	protected void onInitEnd() {
	}

	// 启动分享GUI
	private void showShare(boolean silent, String platform) {
		// Builds and shows the share dialog. A null platform leaves no platform preset, and silent
		// decides whether a preset platform is shared to directly or the platform list is shown.
		OnekeyShare oks = new OnekeyShare();
		
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));

		// 要分享的平台是否直接调用分享，如果不是的话分享GUI会出现列表
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 分享短信通知
		oks.setAddress("\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba\u53f7\u7801");
		// 分享的标题
		oks.setTitle(getResources().getString(R.string.share_to));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("baidu.com");
		// text是分享文本
		oks.setText(getResources().getString(R.string.app_share));
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://img.baidu.com/img/iknow/avarta/66/r6s1g6.gif");
		// 分享的链接
		oks.setUrl("http://www.baidu.com/");
		// comment是我对分享的评论
		oks.setComment(getString(R.string.mycomment));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// Venue name, description and coordinates are fixed values passed unchanged to the share
		// dialog.
		oks.setVenueName("ShareSDK");
		oks.setVenueDescription("This is a beautiful place!");
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.38571f);

		// 启动分享
		oks.show(this);
	}

	@Override
	public void onVisible() {

	}

	@Override
	public void onInvisible() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_scan:
			scanSdCard();
			// 10086 is the code MusicListHandler treats as a request to requery MediaStore and
			// rebuild the local list.
			MusicListActivity.mlistHandler.sendEmptyMessage(10086);// 扫面SD卡更新音乐列表
			break;

		case R.id.rl_story:
			Intent storyIntent = new Intent(MoremenuActivity.this,
					StoryActivity.class);
			startActivity(storyIntent);
			break;

		case R.id.rl_share:
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// The wildcard type lets any app that handles ACTION_SEND receive the text, and the
			// intent is started directly without a chooser.
			shareIntent.setType("*/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.app_share));
			shareIntent.putExtra(Intent.EXTRA_TITLE, "StarPlay");
			startActivity(shareIntent);
			break;

		case R.id.rl_home:
			// 打开主页
			Intent homeIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://" + getString(R.string.home_url)));
			startActivity(homeIntent);
			break;

		case R.id.rl_language:
			Intent languageIntent = new Intent(MoremenuActivity.this,
					LanguageActivity.class);
			startActivity(languageIntent);
			break;

		case R.id.rl_help:

			Intent helpIntent = new Intent(MoremenuActivity.this,
					HelpActivity.class);
			startActivity(helpIntent);
			break;

		case R.id.rl_cleancache:
			// 清空缓存
			Context context = IxlaNo.getInstance().getMContext();
			// Clearing uses the application context from IxlaNo, not this activity.
			CacheUtils.cleanApplicationData(context);
			// The toast uses the same application context that was passed to cleanApplicationData.
			Toast.makeText(context, R.string.cache_tip, Toast.LENGTH_SHORT)
					.show();
			// Queries the size again so the label reflects the cleared cache.
			getCacheSize();
			break;

		case R.id.rl_aboutus:
			Intent aboutIntent = new Intent(MoremenuActivity.this,
					AboutUpdateActivity.class);
			startActivity(aboutIntent);
			break;
		
			case R.id.more_back:
				// The meaning of what = 5 is decided by the handler that getMainHandler returns.
				Message message = new Message();
				message.what = 5;
				getMainHandler().sendMessage(message);
				break;

		default:
			break;
		}
	}

	// 通过反射方法调用
	// 得到程序的缓存的大小
	public void getCacheSize() {
		// Calls getPackageSizeInfo through reflection, because that method is not part of the
		// public PackageManager API. The stats arrive later in onGetStatsCompleted on a binder
		// thread, so the view is never touched there. Any reflection failure is only printed, and
		// the label then keeps its previous text.
		try {
			Context context = IxlaNo.getInstance().getMContext();
			PackageManager pm = context.getPackageManager();
			Method method = PackageManager.class.getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			method.invoke(pm, context.getPackageName(),
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) throws RemoteException {
							// 回调中取得缓存大小，交给handler显示
							long cacheSize = pStats.cacheSize;
							// cacheSize is a byte count, and format turns it into a localized size
							// string for display.
							System.out.println("大小为" + cacheSize);
							System.out.println(format(IxlaNo.getInstance()
									.getMContext(), cacheSize));

							String appCacheSize = format(IxlaNo.getInstance()
									.getMContext(), cacheSize);

							// Message.obtain takes a pooled message; what = 1 is the only code the
							// handler reacts to.
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = appCacheSize;
							handler.sendMessage(msg);
						}
					});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Delegates to Formatter.formatFileSize, which picks the unit from the byte count and the
	 * context's locale.
	 */
	public String format(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
	
	
	/*****************************************************************************************************************************************/
	// 扫描默认的SD卡路径，将所有音乐，视频，图片刷新
	private void scanSdCard() {
		// Only the IxlaNo/Music tree on external storage is scanned, not the whole card.
		String rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/IxlaNo/Music/";
		// The path ends with a slash, so folderScan receives a directory path.
		folderScan(rootPath);
	}

	// 扫描指定文件名
	private void fileScan(String path) {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + path)));
	}

	private void folderScan(String path) {
		File dir = new File(path);
		// A missing path, or one that is a plain file, makes the scan a no-op.
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}

		File[] files = dir.listFiles();
		File file = null;
		String name = null;
		// listFiles returns null when the directory cannot be read, and the loop condition checks
		// for that.
		for (int i = 0; files != null && i < files.length; ++i) {
			file = files[i];
			if (file.isFile()) {
				name = file.getName();
				// The suffix match is case-sensitive, so "song.MP3" is skipped while "song.mp3" is
				// scanned.
				if (name.endsWith(".mp4") || name.endsWith(".mp3")
						|| name.endsWith(".jpg")) {
					// 文件名检查
					fileScan(file.getAbsolutePath());
				}
			} else {
				// Every entry that is not a file is scanned recursively, to any depth.
				folderScan(file.getAbsolutePath());
			}
		}
	}

}
