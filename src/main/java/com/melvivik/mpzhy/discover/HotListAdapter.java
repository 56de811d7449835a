/*
 * Binds MessageObject rows to the list_hot_search layout. Title and summary are shown as HTML with
 * the row's keywords highlighted, and an image is loaded via AbImageDownloader. The list is held
 * by reference from the caller, and row views are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.melvivik.mpzhy.discover;

import android.content.Context;
import android.text.Html;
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
public class HotListAdapter extends BaseAdapter {
	
	Context context;
	List<MessageObject> messageList;

	private LayoutInflater mInflater;
	private AbImageDownloader mAbImageDownloader = null;
	
	public HotListAdapter(Context context,List<MessageObject> messageList){
		this.context = context;
		this.messageList = messageList;
		
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Images are requested at 70 by 50 for this layout.
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(70);
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setType(1);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setAnimation(true);
	}
	
	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_hot_search, null);
			holder = new ViewHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.hot_icon);
			holder.title = (TextView) convertView.findViewById(R.id.hot_title);
			holder.sum = (TextView) convertView.findViewById(R.id.hot_sum);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageObject object = messageList.get(position);
		String strTitle = object.title;// 默认文本
		String strSum = object.sum;
		// Highlighting runs only for non-null, non-empty keywords; otherwise the plain title and
		// sum go to Html.fromHtml unchanged.
		if(object.keywords!=null && !object.keywords.equals("")){
			strTitle = getHighLightString(object.title, object.keywords,"#272727", "#FF0000");
			strSum = getHighLightString(object.sum, object.keywords,"#272727", "#FF0000");
		}
				
		// Html.fromHtml turns the inserted font tags into colored text in the TextView.
		holder.title.setText(Html.fromHtml(strTitle));
		holder.sum.setText(Html.fromHtml(strSum));
		
		mAbImageDownloader.display(holder.icon, object.imgurl);
		
		return convertView;
	}
	
	/**
	 * * @param src 原始文本
	 * * @param keywords 关键字
	 * * @param mainColor 主色调
	 * * @param hlColor 高亮色调
	 * * @return
	 * */ 
	private String getHighLightString(String src,String keywords,String mainColor, String hlColor) {
		// 转换标签
		src = src.replace(keywords , String.format("<font color=\"%s\">%s</font>", hlColor, keywords)); 
		// Every exact, case-sensitive occurrence of keywords is wrapped in a font tag with
		// hlColor. For example, src "Learn Java" with keywords "Java" and hlColor "#FF0000" gives
		// Learn <font color="#FF0000">Java</font>.
		return src;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView sum;
		
	}
}
