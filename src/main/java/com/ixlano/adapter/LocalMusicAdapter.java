/*
 * Turns each MyMusic in the list into a row with album art, song and singer names, a favourite
 * mark and a play button, reusing convertView when one is given. The row whose local id equals the
 * static IxlaNo.PLAYING_LOCAL_ID is highlighted, and its button reads pause while the shared
 * service is playing. A tap plays that queue index through the service, records the song's local
 * id as the playing one and redraws all rows.
 */
package com.ixlano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlano.R;
import com.ixlano.activity.BaseActivity;
import com.ixlano.domain.MyMusic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ixlano.IxlaNo;

/**
 * The local music list: one group per song and no children, since the list never expands. The
 * list is the playback queue of page 100, so a row's position is its queue index.
 */
public class LocalMusicAdapter extends BaseExpandableListAdapter {

	private ArrayList<MyMusic> list;
	private final Context context;

	public LocalMusicAdapter(ArrayList<MyMusic> list, Context context, ExpandableListView listView) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards for the view
	 * to show the new list.
	 */
	public void setData(ArrayList<MyMusic> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which point at different songs after setData, so they are not
	 * declared stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_localmusic_item,
					parent, false);
		}
		final MyMusic music = list.get(groupPosition);
		ImageView albumLogo = convertView.findViewById(R.id.album_logo);
		if (music.getAlbum_logo() != null) {
			ImageLoader.getInstance().displayImage("file://" + music.getAlbum_logo(), albumLogo);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(albumLogo);
			albumLogo.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.song_name)).setText(music.getSong_name());
		((TextView) convertView.findViewById(R.id.singer_name)).setText(music.getArtist_name());
		convertView.findViewById(R.id.favorite_mark).setVisibility(
				music.getIsFavorite() == 1 ? View.VISIBLE : View.GONE);
		// 正在播放的条目高亮，按键显示暂停
		boolean playingRow = music.getLocal_id() == IxlaNo.PLAYING_LOCAL_ID;
		// Resource 0 clears the background, so a recycled row that was highlighted loses the
		// colour.
		convertView.setBackgroundResource(playingRow ? R.color.playing_row : 0);
		Button playBtn = convertView.findViewById(R.id.play_btn);
		// Pause shows only when this row is the playing one and the service is playing; a paused
		// current song shows play.
		playBtn.setText(playingRow && BaseActivity.mediaPlaybackService.isPlaying() ? R.string.pause
				: R.string.play);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 再次点击正在播放的歌曲时，服务自己切换暂停与播放
				BaseActivity.mediaPlaybackService.play(groupPosition);
				// Set after play(index) so the highlight follows the tapped song;
				// notifyDataSetChanged then rebinds every row, which removes the old highlight.
				IxlaNo.PLAYING_LOCAL_ID = music.getLocal_id();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
