/*
 * Binds NearReaderObject rows to list_near_reader_item. Each row shows the reader's head image,
 * name, time, location and distance, the linked message's title, summary and image, a comment
 * count and an optional comment block. Tapping the location opens MapActivity with the row's
 * coordinates, and tapping the message area opens WebContainerActivity with the message and its
 * media object. The list is held by reference from the owning activity, and each row view is
 * recycled through a ViewHolder kept in its tag.
 */
package com.melvivik.mpzhy.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.map.MapActivity;
import com.melvivik.mpzhy.net.entity.NearReaderObject;
import com.torletia.android.WebContainerActivity;

import java.util.List;

public class NearReaderListAdapter extends BaseAdapter {

	List<NearReaderObject> list;
	LayoutInflater mInflater;
	Context mContext;

	AbImageDownloader mAbImageDownloader = null;

	public NearReaderListAdapter(List<NearReaderObject> list, Context context) {
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		// The head and message images share one downloader configured for 100 by 100 images.
		mAbImageDownloader = new AbImageDownloader(mContext);
		mAbImageDownloader.setWidth(100);
		mAbImageDownloader.setHeight(100);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for new views; recycled views reuse
		// the holder from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_near_reader_item, null);
			holder = new ViewHolder();

			holder.sepLayout = (LinearLayout) convertView.findViewById(R.id.sepLayout);
			holder.nearHead = (ImageView) convertView.findViewById(R.id.near_head);
			holder.nearName = (TextView) convertView.findViewById(R.id.near_name);
			holder.nearTime = (TextView) convertView.findViewById(R.id.near_time);
			holder.nearAdd = (TextView) convertView.findViewById(R.id.near_add);
			holder.nearDistance = (TextView) convertView.findViewById(R.id.near_distance);
			holder.nearTitle = (TextView) convertView.findViewById(R.id.near_title);
			holder.nearSum = (TextView) convertView.findViewById(R.id.near_sum);
			holder.nearImg = (ImageView) convertView.findViewById(R.id.near_img);
			holder.msgLayout = (LinearLayout) convertView.findViewById(R.id.layout_msg);
			holder.commandLayout = (LinearLayout) convertView.findViewById(R.id.layout_command);
			holder.commandText = (TextView) convertView.findViewById(R.id.tv_command_text);
			holder.nearCommentNumber = (TextView) convertView.findViewById(R.id.near_comment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The separator is hidden above the first row only, so the list does not start with a
		// divider.
		if(position==0){
			holder.sepLayout.setVisibility(View.GONE);
		}else{
			holder.sepLayout.setVisibility(View.VISIBLE);
		}
		
		// The object is final so the click listeners created below capture this row's data. The
		// listeners are reattached on every bind, so a recycled view never keeps a listener for an
		// earlier row.
		final NearReaderObject object = list.get(position);
		mAbImageDownloader.display(holder.nearHead, object.readerInfo.headurl);
		holder.nearName.setText(object.readerInfo.nickname);
		holder.nearTime.setText(object.addtime);
		holder.nearAdd.setText(object.location);
		holder.nearAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MapActivity.class);
				intent.putExtra("lat", object.latitude);
				intent.putExtra("lon", object.longtitude);
				intent.putExtra("location", object.location);
				mContext.startActivity(intent);
			}
		});
		// Distance is shown as the raw value followed by 米 (metres).
		holder.nearDistance.setText(object.distance + "米");
		holder.nearTitle.setText(object.message.title);
		holder.nearSum.setText(object.message.sum);
		mAbImageDownloader.display(holder.nearImg, object.message.imgurl);

		holder.msgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebContainerActivity.class);
				intent.putExtra("media", object.message.mediaObject);
				intent.putExtra("msgObject", object.message);
				mContext.startActivity(intent);
			}
		});


		// The count label is hidden when the count is null or exactly "0"; any other string, such
		// as "5", shows as "5评". Both branches set visibility because a recycled row may still
		// carry the state of a previous one.
		if (object.message.discusscount == null || object.message.discusscount.equals("0")) {
			holder.nearCommentNumber.setVisibility(View.GONE);
		} else {
			holder.nearCommentNumber.setVisibility(View.VISIBLE);
			holder.nearCommentNumber.setText(object.message.discusscount+"评");
		}

		// bcomment decides whether the comment block shows. When it is neither null nor "0", the
		// block's text comes from commentObject.commentctx.
		if (object.bcomment == null || object.bcomment.equals("0")) {
			holder.commandLayout.setVisibility(View.GONE);
		} else {
			holder.commandLayout.setVisibility(View.VISIBLE);
			holder.commandText.setText(object.commentObject.commentctx);
			holder.commandLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		LinearLayout sepLayout;
		ImageView nearHead;
		TextView nearName;
		TextView nearTime;
		TextView nearAdd;
		TextView nearDistance;
		TextView nearTitle;
		TextView nearSum;
		ImageView nearImg;
		LinearLayout msgLayout;
		LinearLayout commandLayout;
		TextView commandText;
		TextView nearCommentNumber;
	}

}
