/*
 * Shows a user's saved items as rows of an expandable list that never expands, each row built from
 * a CollectObject and its MessageObject. getGroupView fills a recycled row view through a cached
 * ViewHolder and loads the thumbnail with an image downloader that the constructor configures
 * once. It also wires a delete button and a tap area. Tapping the row opens WebContainerActivity
 * with the message. Delete sends a remove request through MainServer; when the reply reports
 * success, it drops the item from the adapter's list and sends message 1 to the owning
 * MyCollectActivity's handler.
 */
package com.melvivik.mpzhy.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.CollectObject;
import com.melvivik.mpzhy.net.entity.MessageObject;
import com.melvivik.mpzhy.unit.Settings;
import com.torletia.android.WebContainerActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends BaseExpandableListAdapter {
	/**
	 * Held by reference, not copied. A null list makes getGroupCount return 0 and getGroup return
	 * null.
	 */
	private List<CollectObject> list;
	private MyCollectActivity context;
	private LayoutInflater mInflater;
	private ListView listView;
	private Settings settings;

	private AbImageDownloader mAbImageDownloader = null;

	public MyCollectAdapter(List<CollectObject> list, LayoutInflater mInflater,
			MyCollectActivity context, ListView listView) {
		super();
		this.list = list;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listView = listView;
		this.settings = new Settings(context);
		// 初始化图片下载器
		mAbImageDownloader = new AbImageDownloader(context);
		// One downloader serves every row, sized 200 by 200, with separate placeholders for a
		// loading image, a failed image and a missing image.
		mAbImageDownloader.setWidth(200);
		mAbImageDownloader.setHeight(200);
		mAbImageDownloader
				.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setType(1);
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has zero children, so rows have nothing to expand into and all visible
		// content comes from getGroupView.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list != null ? list.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(childPosition) != null ? list.get(childPosition)
				: null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so after a delete every later row's id shifts down by one; this
		// matches hasStableIds returning false.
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
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row. A recycled row reuses the holder
		// stored in its tag, so every field below must be set on each bind or the row would show
		// the previous item's data.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_my_collect, parent,
					false);
			holder = new ViewHolder();
			holder.itemsIcon = (ImageView) convertView
					.findViewById(R.id.c_icon);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			holder.name = (TextView) convertView.findViewById(R.id.c_title);
			holder.desc = (TextView) convertView.findViewById(R.id.c_desc);
			holder.discussText = (TextView) convertView
					.findViewById(R.id.tv_discuss);
			holder.c_time = (TextView) convertView.findViewById(R.id.c_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position and message are captured as finals for the click listeners below. Those
		// listeners are replaced on every bind so they act on the item now shown.
		final CollectObject collect = list.get(groupPosition);

		final MessageObject object = collect.message;
		holder.c_time.setText(collect.msTodate(collect.addtime));
		holder.name.setText(object.title);
		holder.desc.setText(object.sum + "");
		// A count of "12" shows "12评". A null, empty or "0" count blanks the label and uses
		// INVISIBLE, which keeps its space in the layout.
		if (object.discusscount != null && object.discusscount.length() != 0
				&& !object.discusscount.equals("0")) {
			holder.discussText.setText(object.discusscount + "评");
			holder.discussText.setVisibility(View.VISIBLE);
		} else {
			holder.discussText.setText("");
			holder.discussText.setVisibility(View.INVISIBLE);
		}
		// With a null URL the icon shows the no-image placeholder, not a recycled row's image.
		if (object.imgurl != null) {
			String imageUrlStr = object.imgurl;
			mAbImageDownloader.display(holder.itemsIcon, imageUrlStr);
		} else {
			holder.itemsIcon.setImageResource(R.drawable.image_no);
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(object.messageid, groupPosition);
			}

		});

		// The tap area is looked up on each bind instead of being cached in the holder.
		LinearLayout info = (LinearLayout) convertView.findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						WebContainerActivity.class);
				// Passes the whole MessageObject, which the putExtra overload accepts only because
				// it is Serializable or Parcelable.
				intent.putExtra("msgObject", object);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Removes a bookmark for the current user name. The position is the one captured when the row
	 * was bound. On success that index is removed from the list before the activity's handler is
	 * signalled.
	 */
	private void delete(String messageId, final int position) {
		MainServer server = MainServer.getInstance();
		// The listener is installed before removeBookmark is called.
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					// Strips a doubled U+FEFF byte-order mark in front of the opening brace so
					// JSONObject can parse the reply.
					result = result.replace("\ufeff\ufeff{", "{");
					JSONObject json = new JSONObject(result);
					if (json != null) {
						// Only a result of "1001" counts as success. Any other value, or a reply
						// with no result key, shows the failure toast and leaves the list
						// unchanged. A parse error is only printed.
						if (json.has("result")
								&& json.getString("result").equals("1001")) {
							list.remove(position);
							context.handler.sendEmptyMessage(1);
							context.showToast("删除成功");
						} else {
							context.showToast("删除收藏失败");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String desc) {
				// A request failure is only printed; the list and the screen stay as they were.
				System.out.println(desc);
			}
		});
		server.removeBookmark(settings.getUserName(), messageId);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the views looked up once per inflated row, kept in the row's tag.
	 */
	static class ViewHolder {
		ImageView itemsIcon;
		Button delete;
		TextView name;
		TextView desc;
		TextView discussText;
		TextView c_time;
	}
}
