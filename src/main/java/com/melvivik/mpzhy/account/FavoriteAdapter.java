/*
 * Binds FavoriteInfoObject items to rows of layout_favorite_info. getView inflates a row only when
 * no recycled view is offered, caches its four child views in a ViewHolder tag, then fills the
 * title and counts and hands the cover URL to one AbImageDownloader set up in the constructor. The
 * adapter keeps the caller's list object itself, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.melvivik.mpzhy.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;

import java.util.List;

/**
 * 我的收藏列表：封面、标题、阅读数和点赞数
 */
public class FavoriteAdapter extends BaseAdapter {
	private List<FavoriteInfoObject> list;
	private LayoutInflater mInflater;
	private AbImageDownloader mAbImageDownloader;

	public FavoriteAdapter(Context context, List<FavoriteInfoObject> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		mAbImageDownloader = new AbImageDownloader(context);
		// One downloader serves every row, so the 200 by 200 size and the placeholder drawables
		// set below apply to every cover this adapter shows.
		mAbImageDownloader.setWidth(200);
		mAbImageDownloader.setHeight(200);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setType(1);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * FavoriteActivity indexes its list with the row id, so the id is the position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder from an earlier inflate, so findViewById
		// runs once per row view, not once per bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_favorite_info, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.id_iv_cover);
			holder.title = (TextView) convertView.findViewById(R.id.id_tv_title);
			holder.readcount = (TextView) convertView.findViewById(R.id.id_tv_readcount);
			holder.praisecount = (TextView) convertView.findViewById(R.id.id_tv_praisecount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavoriteInfoObject favorite = list.get(position);
		holder.title.setText(favorite.title);
		// The counts are shown as the server sent them, e.g. readcount "12" gives "阅读 12".
		holder.readcount.setText("阅读 " + favorite.readcount);
		holder.praisecount.setText("赞 " + favorite.praisecount);
		mAbImageDownloader.display(holder.cover, favorite.coverurl);
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView readcount;
		TextView praisecount;
	}
}
