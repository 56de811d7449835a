/*
 * Supplies one round head image per remembered login user to a Gallery-based view. init must run
 * before the first bind, as it creates the downloader and fixes the image size, and setUserList
 * must run before the view counts rows, since getCount reads the list.
 */
package com.melvivik.mpzhy.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.LoginUserObject;
import com.melvivik.mpzhy.view.CircleImageView;

import java.util.List;

/**
 * 记住的登录用户的头像，供登录页的FancyCoverFlow显示
 */
@SuppressWarnings("deprecation")
public class LoginUserImageAdapter extends BaseAdapter {
	private Context context;
	private List<LoginUserObject> list;
	private AbImageDownloader mAbImageDownloader;
	/** 头像边长，像素 */
	private int size;

	public void init(Context context) {
		this.context = context;
		// 80 density-independent pixels in device pixels, e.g. density 2.0 gives 160; the same
		// value sizes both the download and the view.
		size = (int) (80 * context.getResources().getDisplayMetrics().density);
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(size);
		mAbImageDownloader.setHeight(size);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setType(1);
	}

	public void setUserList(List<LoginUserObject> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view made here is a CircleImageView, so a recycled view can be cast back and only
		// needs its image rebound.
		CircleImageView imageView = (CircleImageView) convertView;
		if (imageView == null) {
			imageView = new CircleImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
		}
		mAbImageDownloader.display(imageView, list.get(position).headurl);
		return imageView;
	}
}
