/*
 * Reads local audio from MediaStore on a worker thread, shows it in an ExpandableListView, queues
 * it in the playback service and passes it to the favorites screen. onInitEnd sends 10086 to the
 * static handler, which starts GetSDCardMusicThread unless a scan is already running, as tracked
 * by musicIsRefreshing. The thread posts the clear, then each add, then a final step to the UI
 * thread, so musicPathList is changed only on the main thread and in that order. Favorite flags
 * are updated afterwards by local id, either through message 10010 or through the remove_favorite
 * broadcast.
 */
package com.ixlano.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixlano.R;
import com.ixlano.adapter.LocalMusicAdapter;
import com.ixlano.db.DatabaseUtil;
import com.ixlano.domain.MyMusic;
import com.ixlano.util.MusicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixlano.IxlaNo;

public class MusicListActivity extends BaseActivity {
	//listview
	private static ExpandableListView listView;
	/**
	 * Assigned by the final step of each scan and replaced on every rescan.
	 */
	private LocalMusicAdapter exadapter;
	
	/**
	 * Static and set up in init, so other screens can ask for a rescan by sending it 10086.
	 */
	public static MusicListHandler mlistHandler;
	SharedPreferences sharedPreferences;
	//进度显示对话框
	private ProgressDialog progressDialog;
	//当前本地播放列表
	private ArrayList<MyMusic> musicPathList = new ArrayList<MyMusic>();
	
	public static final String REMOVE_ONLINE_MUSIC = "com.ixlano.music.remove";
	
	//列表里第一个可见的item
	private int index;
	/**
	 * index, v and top store the scroll position between onInvisible and onVisible.
	 */
	private View v;
	private int top;
	GetSDCardMusicThread refreshMusicThread;
	//标记是否正在刷新音乐条目
	private static boolean musicIsRefreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_localmusic_activity);
		listView = findViewById(R.id.localmusic_list);
		init();
	}

	/*****************************************************方法、事件区**********************************************************/
	private void init(){
		// Saved preferences are held in the private "com.ixlano" store.
		sharedPreferences = getSharedPreferences("com.ixlano", MODE_PRIVATE);
		mlistHandler = new MusicListHandler();
		progressDialog = new ProgressDialog(MusicListActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.searchingmusic));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Not cancelable, so the dialog stays up until the scan's final UI step dismisses it.
		progressDialog.show();
		//注册广播接收
		infoBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("com.ixlano.refresh.local_list")){
					exadapter.notifyDataSetChanged();
				}else if(action.equals("com.ixlano.remove_favorite")){
					// Defaults to -1 when the extra is missing; the matching entry's favorite
					// state is set from the "action" extra, which defaults to 2.
					int local_id=intent.getIntExtra("local_id", -1);
					for(int i=0;i<musicPathList.size();i++){
						if(musicPathList.get(i).getLocal_id()==local_id){
							musicPathList.get(i).setIsFavorite(intent.getIntExtra("action", 2));
						exadapter.setData(musicPathList);
						exadapter.notifyDataSetChanged();
						break;
						}
					}
					
				}
			}
		};
		// Both actions must be in the filter for the receiver above to see them. The receiver is
		// unregistered in onDestroy.
		infoFilter.addAction("com.ixlano.refresh.local_list");
		infoFilter.addAction("com.ixlano.remove_favorite");
		registerReceiver(infoBroadcastReceiver, infoFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(infoBroadcastReceiver);
	}
	
	
	/**
	 * 获取专辑封面的Uri
	 * @param album_id
	 * @return
	 */
	private String getAlbumArt(int album_id) {
		// Queries the album row by id, for example album_id 12 gives ".../albums/12", and reads
		// the album_art column of the first row. It returns null when the cursor is null or empty
		// or when reading throws.
		String mUriAlbums = "content://media/external/audio/albums";
		String[] projection = new String[] { "album_art" };
		Cursor cur = this.getContentResolver().query(
				Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
				projection, null, null, null);
		String album_art = null;
		try {
			if (cur != null && cur.getCount() > 0 && cur.getColumnCount() > 0) {
				cur.moveToNext();
				album_art = cur.getString(0);
			}
		} catch (Exception e) {
		}
		if (cur != null) {
			cur.close();
		}
		return album_art;
	}
	
	
	@Override
	protected void onInitEnd() {
		// Starts the first scan once initialisation has finished.
		mlistHandler.sendEmptyMessage(10086);
	}
	
	@Override
	public void onVisible() {
		listView.setSelectionFromTop(index, top);
	}

	@Override
	public void onInvisible() {
		index = listView.getFirstVisiblePosition();
		v = listView.getChildAt(0);
		// top is the first child's pixel offset, or 0 when no child is laid out; onVisible
		// restores position and offset together.
		top = (v == null) ? 0 : v.getTop();
	}
	
	class GetSDCardMusicThread extends Thread {
		
		protected static final String TAG = "GetSDCardMusicThread";
		
		@Override
		public void run() {
			//标记正在扫描本地音乐
			musicIsRefreshing = true;
			// The flag is set again here, and the clear is posted to the UI thread so it runs
			// before the adds posted later.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!musicPathList.isEmpty())
						musicPathList.clear();
				}
			});
			Cursor cursor = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				cursor = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Audio.Media.TITLE_KEY);
				while (cursor.moveToNext()) {
					long size = cursor.getLong(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					// 0.8 MB is 838860.8 bytes, so a file of 838860 bytes is skipped and one of
					// 838861 bytes is kept.
					double sizeMB = size / 1024.0 / 1024.0;
					if (sizeMB < 0.8)// 判断是否是音乐文件,把过小的文件过滤掉
						continue;

					int id = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

					String artist = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					// MediaStore's "<unknown>" placeholder is replaced with the localized
					// R.string.none.
					if (artist.equals("<unknown>"))
						artist = getResources().getString(R.string.none);
					String album = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					if (album.equals("<unknown>"))
						album = getResources().getString(R.string.none);
					int album_id = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					String url = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					MusicUtils.println(url);
					String title = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					int duration = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					final String display_name = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

					String type = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
					// Keeps the MIME subtype, so "audio/mpeg" becomes "mpeg".
					type = type.substring(type.indexOf("/") + 1);
					
					String albumArt = getAlbumArt(album_id);
					
					//开始设置比特率
					int bitrate = 0;
					// .ape paths are not passed to the retriever. The bitrate is bits per second
					// divided by 1000, so "320000" gives 320, and any failure leaves it at 0.
					try{
						if(!url.contains(".ape")){
							retriever.setDataSource(url);
							bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE))/1000;
						}
					}catch(Exception e){
						//没办法，有些音乐文件解析不出来
					}
					//设置比特率结束
					final MyMusic mediaFile = new MyMusic(id, url, title, artist, album, duration, size, display_name, type,albumArt,bitrate);
					// Entries whose display name contains "-转码" are built but never added.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!display_name.contains("-转码")) {
								musicPathList.add(mediaFile);// 把本地音乐加到要播放的列表
							}
						}
					});

				}
			}
			
			catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The retriever is shared by all rows and is released once, after the cursor loop
				// ends.
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (cursor != null)
					cursor.close();
			}

			// Posted after every add, so this final step sees the full list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//监测是否收藏
					DatabaseUtil db = new DatabaseUtil(MusicListActivity.this);
					List<Integer> favoriteList = db.queryIfIsFavorite(musicPathList);
					// favoriteList is index-aligned with musicPathList and holds 0 for not
					// favorite or 1 for favorite. A shorter list throws, is caught, and ends in a
					// toast.
					try {
						//这里favoriteList里面存放的是收藏相应位置本地的音乐的状态0或者1，0未收藏，1收藏
						for(int i=0;i<musicPathList.size();i++){
							musicPathList.get(i).setIsFavorite(favoriteList.get(i));
						}
					} catch (Exception e) {
						Toast.makeText(MusicListActivity.this, getResources().getString(R.string.getstorefail), 2000).show();
					}
					listView.setGroupIndicator(null);
					listView.setDivider(null);
					exadapter = new LocalMusicAdapter(musicPathList,MusicListActivity.this,listView);
					for (MyMusic musicInfo : musicPathList) {
						String album_logo = musicInfo.getAlbum_logo();
						Log.i(TAG, "album_logo="+album_logo);
					}
					exadapter.notifyDataSetChanged();
					listView.setAdapter(exadapter);
					// Returning true consumes group clicks, so groups do not expand or collapse on
					// tap.
					listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							return true;
						}
					});
					//把扫描到的本地列表添加到播放队列里面去
					mediaPlaybackService.enqueue(musicPathList, true, IxlaNo.PLAYINGLOCAL);
					//通知收藏列表
					Message message = new Message();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", musicPathList);
					message.setData(bundle);
					if(FavoriteActivity.fhandler!=null){
						FavoriteActivity.fhandler.sendMessage(message);
					}
					// Cleared last, so any 10086 that arrives before this point starts no second
					// scan.
					musicIsRefreshing = false;
					progressDialog.dismiss();
				}
			});
		}
	}

	public class MusicListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10086) {
				// A new thread starts when none exists yet or when the previous scan has finished.
				if (refreshMusicThread == null) {
					musicIsRefreshing = true;
					refreshMusicThread = new GetSDCardMusicThread();
					refreshMusicThread.start();
				}else{
					if(!musicIsRefreshing){
						//线程当前没有在扫描过程中才新建线程扫描
						musicIsRefreshing = true;
						refreshMusicThread = new GetSDCardMusicThread();
						refreshMusicThread.start();
					}
				}
			} else if (msg.what == 10010) {
				// For 10010, arg1 is the local id and arg2 the new favorite state. Only the first
				// matching entry is updated.
				for (int location = 0; location < musicPathList.size(); location++) {
					if (musicPathList.get(location).getLocal_id() == msg.arg1) {
						musicPathList.get(location).setIsFavorite(msg.arg2);
						exadapter.setData(musicPathList);
						exadapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	
	
}
