/*
 * Renders each MyCommentObject as one row of an expandable list with no children. Each row shows
 * the first comment in its commentList next to the message it was made on. getGroupView fills a
 * recycled row through a ViewHolder and rebinds the per-row listeners. The thumb icon and praise
 * button call addPraise, the copy button calls clip, and the reply icon toggles an action panel
 * that each of its four buttons closes. addPraise sends a praise request through MainServer and
 * writes the returned count into the row's counter; tapping the title bar opens
 * WebContainerActivity with the message.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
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
import com.melvivik.mpzhy.net.entity.CommentObject;
import com.melvivik.mpzhy.net.entity.MyCommentObject;
import com.torletia.android.WebContainerActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentAdapter extends BaseExpandableListAdapter {
	/**
	 * This is the same list object that the activity appends to.
	 */
	private List<MyCommentObject> list = null;
	private MyCommentActivity context;
	private LayoutInflater mInflater;
	private ListView listView;
private String messageId="";
	private AbImageDownloader mAbImageDownloader = null;

	public MyCommentAdapter(List<MyCommentObject> list,
			LayoutInflater mInflater, MyCommentActivity context,
			ListView listView) {
		super();
		this.list = list;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listView = listView;
		// 初始化图片下载器
		mAbImageDownloader = new AbImageDownloader(context);
		// One downloader serves every row, sized 200 by 200, with separate placeholders for a
		// loading image, a failed image and a missing image.
		mAbImageDownloader.setWidth(200);
		mAbImageDownloader.setHeight(200);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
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
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for every group. Rows take their data straight from the list in
		// getGroupView.
		return null;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		final MyCommentObject object = list.get(groupPosition);
		// Only the first comment is shown, so each item must carry at least one comment or get(0)
		// throws IndexOutOfBoundsException.
		final CommentObject commentObject = object.commentList.get(0);
		final ViewHolder holder;
		// Listeners attached in this branch are set only when the view is first inflated and use
		// no row's data. The thumb and the four panel buttons' listeners are reset on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_my_comment, parent,
					false);
			holder = new ViewHolder();
			holder.replyIcon = (ImageView) convertView
					.findViewById(R.id.icon_reply_normal);
			holder.replyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showToast("添加评论");
				}
			});
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.commentTime = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.countGood = (TextView) convertView.findViewById(R.id.textView3);
			holder.desc = (TextView) convertView.findViewById(R.id.textView4);
			holder.headIcon = (ImageView) convertView.findViewById(R.id.c_icon);
			holder.good = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.replyComment = (ImageView) convertView
					.findViewById(R.id.imageView3);
			holder.replyComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the action panel holding the four buttons.
					if (holder.comment_dialog.getVisibility() == View.VISIBLE)
						holder.comment_dialog.setVisibility(View.GONE);
					else
						holder.comment_dialog.setVisibility(View.VISIBLE);
				}

			});
			holder.blockButton = (Button) convertView.findViewById(R.id.button1);
			holder.praiseButton = (Button) convertView.findViewById(R.id.button2);
			holder.copyButton = (Button) convertView.findViewById(R.id.button3);
			holder.replyButton = (Button) convertView.findViewById(R.id.button4);
			holder.address = (LinearLayout) convertView
					.findViewById(R.id.address);
			holder.address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.showToast("查看位置");
				}
			});
			holder.title = (TextView) convertView.findViewById(R.id.c_title);
			holder.comment_dialog = (LinearLayout) convertView
					.findViewById(R.id.c_dialog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// These fields are set on every bind because a recycled view still holds the previous
		// row's values.
		holder.name.setText(commentObject.userObject.nickname);
		holder.commentTime.setText(commentObject.addtime);
		// The counter starts from the message's good value; a successful praise overwrites it with
		// the server's description.
		holder.countGood.setText(object.messageObject.good);
		// A status of "1" shows the comment text in black; any other value shows a gray
		// placeholder instead. A null status throws NullPointerException here.
		if (commentObject.status.equals("1")) {
			holder.desc.setTextColor(Color.BLACK);
			holder.desc.setText(commentObject.commentctx);
		} else {
			holder.desc.setTextColor(Color.GRAY);
			holder.desc.setText("(评论已经屏蔽)");
		}
		
		// Loads the comment author's avatar through the shared downloader.
		mAbImageDownloader.display(holder.headIcon,commentObject.userObject.headurl);
		// Captures this row's holder, object and comment, so the thumb praises the comment bound
		// now rather than one from an earlier use of the view.
		holder.good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPraise(holder,object.messageObject.messageid,commentObject);
			}
		});
		// blockButton changes only this view and sends no request. The next bind restores the text
		// from commentObject.status.
		holder.blockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.showToast("屏蔽内容" + holder.desc.getText());
				holder.desc.setTextColor(Color.GRAY);
				holder.desc.setText("(评论已经屏蔽)");
				holder.comment_dialog.setVisibility(View.GONE);
			}
		});
		// praiseButton sends the same praise request as the thumb icon, then closes the panel.
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPraise(holder,object.messageObject.messageid,commentObject);
				holder.comment_dialog.setVisibility(View.GONE);
			}
		});
		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip(holder);

				holder.comment_dialog.setVisibility(View.GONE);
			}
		});
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.showToast("回复");
				holder.comment_dialog.setVisibility(View.GONE);
			}
		});

		// The title bar is looked up on every bind rather than cached, and is made visible each
		// time.
		holder.comment_title = (LinearLayout) convertView
				.findViewById(R.id.comment_title);
		holder.comment_title.setVisibility(View.VISIBLE);
		holder.comment_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						WebContainerActivity.class);
				// Passes the whole message object, which the putExtra overload accepts only
				// because it is Serializable or Parcelable.
				intent.putExtra("msgObject", object.messageObject);
				context.startActivity(intent);
			}
		});

		// Prefixes the message title with "原文：" to form the row's title.
		holder.title.setText("原文："+object.messageObject.title);
		return convertView;
	}

	/**
	 * Copies whatever the comment text view currently shows, so a row blocked with blockButton
	 * copies the placeholder. It then confirms the copy in a dialog with a bold 25sp title and a
	 * 20sp message.
	 */
	@SuppressLint("NewApi") private void clip(final ViewHolder holder) {
		// 获取系统剪贴板
		ClipboardManager cbm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("simple text",
				holder.desc.getText());
		cbm.setPrimaryClip(clip);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView title = new TextView(context);
		title.setText("众阅见闻");
		title.setTextSize(25);
		title.setGravity(Gravity.CENTER);
		title.getPaint().setFakeBoldText(true);
		builder.setCustomTitle(title);
		LinearLayout layout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setTextSize(20);
		String str = holder.desc.getText().toString().trim();
		// Text longer than 100 characters is cut to its first 99 plus "……". A 150-character
		// comment shows 99 characters and the ellipsis, while one of exactly 100 characters is
		// shown whole.
		if (str.length() > 100)
			str = str.substring(0, 99) + "……";
		String cText = "内容：" + "\"" + str
				+ "\"\n已经复制到粘贴板";
		tv.setText(cText);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);
		builder.setView(layout);
		// The empty handler is enough, because clicking an AlertDialog's positive button dismisses
		// it.
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Praises the given comment, identified by the comment's id and its author's user id.
	 */
	private void addPraise(final ViewHolder holder, String msgId, CommentObject commentObject) {
		MainServer server = MainServer.getInstance();
		// The listener is installed before addCommentPraise is called.
		server.setListener(new MainServerListener() {
			@Override
			public void requestSuccess(String result) {
				try {
					// Strips a doubled U+FEFF byte-order mark in front of the opening brace so
					// JSONObject can parse the reply.
					result = result.replace("\ufeff\ufeff{", "{");
					JSONObject json = new JSONObject(result);
					if (json != null) {
						// "1001" writes the description into the captured holder's counter as the
						// new count, "1002" means the comment was already praised, and any other
						// result shows the description. A missing description throws
						// JSONException, which is only printed.
						if (json.has("result")
								&& json.getString("result").equals("1001")) {
							holder.countGood.setText(""+ json.getString("description"));
							context.showToast("成功点赞");
						} else if (json.has("result")
								&& json.getString("result").equals("1002")) {
							context.showToast("已点赞");
						} else
							context.showToast(""+ json.getString("description"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String desc) {
				// A request failure is only printed; the counter keeps its value.
				System.out.println(desc);
			}
		});
		server.addCommentPraise(commentObject.commentid, commentObject.userObject.userid);
	}

	/**
	 * Holds the views looked up once per inflated row, kept in the row's tag.
	 */
	static class ViewHolder {
		ImageView headIcon;
		ImageView replyIcon;
		TextView name;
		TextView commentTime;
		TextView countGood;
		TextView desc;
		TextView title;
		ImageView good;
		ImageView replyComment;
		Button blockButton;
		Button praiseButton;
		Button copyButton;
		Button replyButton;
		ListView commentList;
		LinearLayout comment_title;
		LinearLayout comment_dialog;
		LinearLayout address;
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
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
