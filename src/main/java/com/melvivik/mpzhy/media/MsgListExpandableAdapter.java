/*
 * Feeds the message list on MediaDetailActivity: each group is an InfoObject, and its children are
 * the MessageObjects in its msglist. The list is the same object the activity fills before calling
 * notifyDataSetChanged, so the adapter never loads data itself. Group headers show the first
 * message's addtime, and children show a title, summary, image and discussion count.
 */
package com.melvivik.mpzhy.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.InfoObject;
import com.melvivik.mpzhy.net.entity.MessageObject;

import java.util.ArrayList;

public class MsgListExpandableAdapter extends BaseExpandableListAdapter {
	private AbImageDownloader mAbImageDownloader1 = null;
	Context context;
	LayoutInflater inflater;
	ArrayList<InfoObject> list;

	public MsgListExpandableAdapter(Context context, ArrayList<InfoObject> list) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The downloader is shared by all child rows, so every message image is drawn at the same
		// size with the same placeholders.
		mAbImageDownloader1 = new AbImageDownloader(context);
		mAbImageDownloader1.setWidth(70);
		mAbImageDownloader1.setHeight(50);
		mAbImageDownloader1.setType(1);
		mAbImageDownloader1.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader1.setErrorImage(R.drawable.image_error);
		mAbImageDownloader1.setNoImage(R.drawable.image_no);
		this.list = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A group whose msglist is null reports no children, here and in getChildrenCount, so it
		// shows as a header only.
		return list.get(groupPosition).msglist != null ? list.get(
				groupPosition).msglist.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_child_item, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.childIcon  = (ImageView) convertView.findViewById(R.id.c_icon);
			childViewHolder.childTitle  = (TextView) convertView.findViewById(R.id.c_title);
			childViewHolder.childText = (TextView) convertView.findViewById(R.id.c_desc);
			childViewHolder.discussText  = (TextView) convertView.findViewById(R.id.tv_discuss);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		MessageObject object = list.get(groupPosition).msglist.get(childPosition);
		childViewHolder.childTitle.setText(object.title);
		childViewHolder.childText.setText(object.sum);
				
		// A null, empty or "0" count hides the label, and INVISIBLE keeps its space so child rows
		// stay aligned. A count of "5" makes the label read "5评".
		if (object.discusscount == null || object.discusscount.length() == 0
				|| object.discusscount.equals("0")) {
			childViewHolder.discussText.setText("评论：0");
			childViewHolder.discussText.setVisibility(View.INVISIBLE);
		} else {
			childViewHolder.discussText.setText(object.discusscount + "评");
			childViewHolder.discussText.setVisibility(View.VISIBLE);
		}

		mAbImageDownloader1.display(childViewHolder.childIcon, object.imgurl);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).msglist != null ? list.get(
				groupPosition).msglist.size() : 0;
	}

	@Override
	public Object getGroup(int index) {
		return list != null ? list.get(index) : null;
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public long getGroupId(int index) {
		return index;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_time, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_time);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		InfoObject infoObject = list.get(groupPosition);	
		// The header text comes from the group's first message, so every group drawn needs at
		// least one message.
		groupViewHolder.groupTitle.setText(infoObject.msglist.get(0).addtime);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, and a refresh inserts groups at the top, shifting every
		// position, so ids cannot be declared stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the activity's OnChildClickListener to receive taps.
		return true;
	}
	
	static class GroupViewHolder {
		TextView groupTitle;
	}
	
	static class ChildViewHolder {
		ImageView childIcon;
		TextView childTitle;
		TextView childText;
		TextView discussText;
	}

}
