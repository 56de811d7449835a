/*
 * Binds MessageObject rows to the list_child_item layout: a title, a summary, four counters and an
 * icon loaded through AbImageDownloader. The adapter keeps the caller's list by reference, so the
 * owner adds rows and calls notifyDataSetChanged for them to appear. Row views are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.melvivik.mpzhy.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.MessageObject;

import java.util.List;

//ListView的适配器
public class DiscoverListAdapter extends BaseAdapter {
	
	Context context;
	List<MessageObject> messageList;

	private LayoutInflater mInflater;
	private AbImageDownloader mAbImageDownloader = null;
	
	public DiscoverListAdapter(Context context,List<MessageObject> messageList){
		this.context = context;
		this.messageList = messageList;
		
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// One downloader serves every row. It requests 35 by 35 images and is given loading, error
		// and no-image drawables.
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(35);
		mAbImageDownloader.setHeight(35);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setAnimation(true);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows; getItem returns null in that case.
		return (messageList != null) ? messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (messageList != null) ? messageList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. A recycled view already
		// carries its holder in its tag, which saves repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_child_item, null);
			holder = new ViewHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.c_icon);
			holder.title = (TextView) convertView.findViewById(R.id.c_title);
			holder.text = (TextView) convertView.findViewById(R.id.c_desc);
			holder.goodText = (TextView) convertView.findViewById(R.id.textView1);
			holder.badText = (TextView) convertView.findViewById(R.id.textView2);
			holder.discussText = (TextView) convertView.findViewById(R.id.textView3);
			holder.readText = (TextView) convertView.findViewById(R.id.textView4);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageObject object = messageList.get(position);
		holder.title.setText(object.title);
		holder.text.setText(object.sum);
		// Each counter falls back to 0 when its string is null or empty, so a missing count reads
		// "赞：0" rather than a bare label. Otherwise the raw string is appended; for example, good
		// "12" gives "赞：12".
		if(object.good == null || object.good.length()==0){
			holder.goodText.setText("赞：0");
		}else{
			holder.goodText.setText("赞："+object.good);
		}
		if(object.bad == null || object.bad.length()==0){
			holder.badText.setText("踩：0");
		}else{
			holder.badText.setText("踩："+object.bad);
		}
		if(object.discusscount == null || object.discusscount.length()==0){
			holder.discussText.setText("评论：0");
		}else{
			holder.discussText.setText("评论："+object.discusscount);
		}
		if(object.readcount == null || object.readcount.length()==0){
			holder.readText.setText("阅读：0");
		}else{
			holder.readText.setText("阅读："+object.readcount);
		}
		
				
		
		// This runs on every bind, so a recycled icon view is pointed at the current row's imgurl
		// rather than keeping an earlier image.
		mAbImageDownloader.display(holder.icon, object.imgurl);
		
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView text;
		TextView goodText;
		TextView badText;
		TextView discussText;
		TextView readText;
	}
}
