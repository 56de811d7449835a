/*
 * Presents MessageObject items as groups of an ExpandableListView, each with zero children, so
 * only getGroupView builds rows. The delete button's visibility follows MyNewsActivity.showDelete
 * at each bind, so a change of edit mode shows once the rows are rebound. A delete removes the
 * item from the list object passed in, which the caller shares, and then rebinds.
 */
package com.melvivik.mpzhy.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.MessageObject;

import java.util.List;

/**
 * 我的消息列表。每条消息是一个没有子项的组；编辑状态下每行显示删除按钮，点击即删除该行。
 */
public class MyNewsAdapter extends BaseExpandableListAdapter {
	private List<MessageObject> list;
	private LayoutInflater mInflater;
	private MyNewsActivity context;

	public MyNewsAdapter(List<MessageObject> list, LayoutInflater mInflater,
			MyNewsActivity context, ListView listView) {
		this.list = list;
		this.mInflater = mInflater;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children per group, the list has no child rows to request, which is why the
		// child methods return placeholders.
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

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_my_news, parent, false);
		}
		MessageObject object = list.get(groupPosition);
		((TextView) convertView.findViewById(R.id.c_title)).setText(object.title);
		((TextView) convertView.findViewById(R.id.c_desc)).setText(object.sum);
		View delete = convertView.findViewById(R.id.delete);
		delete.setVisibility(context.showDelete ? View.VISIBLE : View.GONE);
		// Set again on every bind so the click removes the row shown now.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// remove(int) shifts later items up one place; notifyDataSetChanged rebinds the
				// visible rows so each listener captures its row's new position, e.g. deleting
				// position 1 of three makes the old position 2 bind as 1.
				list.remove(groupPosition);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
