/*
 * Binds MessageObject rows to the recommend grid's item layout, showing title, read count, add
 * time and an image. The image is loaded through one AbImageDownloader that the constructor
 * configures once. The list is kept by reference, so its owner changes it and calls
 * notifyDataSetChanged to refresh. getView inflates a row only when no recycled view is passed in,
 * and caches that row's child views in a ViewHolder on the view's tag.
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

public class RecommendListAdapter extends BaseAdapter {
	Context context;
	List<MessageObject> messageList;
	private LayoutInflater mInflater ;
	    
	private AbImageDownloader mAbImageDownloader = null;
	    
	public RecommendListAdapter(Context context, List<MessageObject> list){
		this.context=context;
		// No copy is made, so the grid shows whatever the caller has put in this list.
		this.messageList=list;
		  mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      mAbImageDownloader = new AbImageDownloader(context);
	      // Every image is requested at 200 by 160, with the loading, error and no-image drawables
	      // set below.
	      mAbImageDownloader.setWidth(200);
	      mAbImageDownloader.setHeight(160);
	      mAbImageDownloader.setType(1);
	      mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
	      mAbImageDownloader.setErrorImage(R.drawable.image_error);
	      mAbImageDownloader.setNoImage(R.drawable.image_no);
	      mAbImageDownloader.setAnimation(true);
	}
	@Override
	public int getCount() {
		// A null list reports zero rows rather than throwing.
		return messageList!=null?messageList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return messageList!=null?messageList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
	    if (convertView == null) {  
	    	convertView=mInflater.inflate(R.layout.grid_recommend_item, null);
	    	holder=new ViewHolder();
	    	holder.icon=(ImageView) convertView.findViewById(R.id.re_image);
	    	holder.title=(TextView) convertView.findViewById(R.id.re_title);
	    	holder.read=(TextView) convertView.findViewById(R.id.re_read);
	    	holder.date=(TextView) convertView.findViewById(R.id.re_date);
	    	convertView.setTag(holder);
	    }else {
	    	// A recycled row reuses its holder, so every field is reassigned below; otherwise the
	    	// row would keep showing the previous item's data.
	    	holder=(ViewHolder)convertView.getTag();
	    }
	    MessageObject object=messageList.get(position);
	    holder.title.setText(object.title);
	    holder.read.setText("阅读数"+object.readcount);
	    holder.date.setText(object.addtime);
	    mAbImageDownloader.display(holder.icon, object.orgimgurl);
		return convertView;
	}
	 /**
	  * Holds one row's child views so that recycled rows skip the findViewById lookups.
	  */
	 static class ViewHolder {
	        ImageView icon;
	        TextView title;
	        TextView read;
	        TextView date;
	}


}
