/*
 * Binds a flat list of MessageObject rows with the same child layout and binding steps as the
 * child rows of MainInfoListExpandableAdapter: title, summary, an optional discussion count and a
 * 70 by 50 image. Rows are recycled through a holder kept in each view's tag, and one downloader
 * serves every row.
 */
package com.melvivik.mpzhy.main;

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

public class MessageAdapter extends BaseAdapter {

	/** 上下文*/
    Context context;
    /** 队列*/
    List<MessageObject> list;
    /** 视图容器*/
    LayoutInflater inflater;
    /**
     * 网络图片加载类
     */
    private AbImageDownloader mAbImageDownloader1 = null;
    
    /**
     * Keeps the caller's list by reference, so edits to it show after notifyDataSetChanged. The
     * downloader is configured once here and reused for every row.
     */
    public MessageAdapter(Context context, List<MessageObject> list) {
		this.context = context;
		this.list = list;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAbImageDownloader1 = new AbImageDownloader(context);
        mAbImageDownloader1.setWidth(70);     
        mAbImageDownloader1.setHeight(50);
        mAbImageDownloader1.setType(1);
        //设置图片
        mAbImageDownloader1.setLoadingImage(R.drawable.image_loading);
        mAbImageDownloader1.setErrorImage(R.drawable.image_error);
        mAbImageDownloader1.setNoImage(R.drawable.image_no);
		
	}

    /**
     * 函数功能：获取队列长度
     */
	@Override
	public int getCount() {
		// A null list and an empty list both give a count of 0, so getView is not asked for rows
		// in either case.
		return (list != null && list.size()>0) ? list.size() : 0;
	}

	 /**
     * 函数功能：获取元素
     */
	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty; otherwise it returns the element at that
		// position.
		return (list != null && list.size()>0) ? list.get(position) : null;
	}

	 /**
     * 函数功能：获取元素ID
     */
	@Override
	public long getItemId(int position) {
		return position;
	}
	static class ChildViewHolder {  
        ImageView childIcon;  
        TextView childTitle;  
        TextView childText; 
        TextView discussText;
    }
	/**
     * 函数功能：获取元素视图
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;  
        // The views are inflated and cached only when there is no recycled row to reuse.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_child_item, null);  
            childViewHolder = new ChildViewHolder();  
            childViewHolder.childIcon = (ImageView)convertView.findViewById(R.id.c_icon);
            childViewHolder.childTitle = (TextView)convertView.findViewById(R.id.c_title);
            childViewHolder.childText = (TextView)convertView.findViewById(R.id.c_desc);
            childViewHolder.discussText = (TextView)convertView.findViewById(R.id.tv_discuss);
            convertView.setTag(childViewHolder);  
        } else {  
            childViewHolder = (ChildViewHolder) convertView.getTag();  
        }  
        final MessageObject data = list.get(position);
        childViewHolder.childTitle.setText(data.title);
        childViewHolder.childText.setText(data.sum);
        // Same rule as the expandable adapter: "5" shows as "5评", while null, empty or "0" clears
        // and hides the text so a recycled row does not keep an old count.
        if(data.discusscount!=null&&data.discusscount.length()!=0&&!data.discusscount.equals("0")){
        	childViewHolder.discussText.setText(data.discusscount+"评");
        	childViewHolder.discussText.setVisibility(View.VISIBLE);
        }else{
        	childViewHolder.discussText.setText("");
        	childViewHolder.discussText.setVisibility(View.INVISIBLE);
        }
        // Each bind passes the current row's icon view and URL, so a recycled row is pointed at
        // the new image.
        mAbImageDownloader1.display(childViewHolder.childIcon, data.imgurl);
		return convertView;
	}

}
