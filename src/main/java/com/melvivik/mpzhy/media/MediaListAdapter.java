/*
 * Binds a list of MediaObject rows, each showing the account's name, WeChat number and head image,
 * plus a follow button. Tapping the row opens MediaDetailActivity with the object as the "media"
 * extra. The button either sends the user to LoginActivity or, when logged in, asks the server to
 * follow or unfollow through addOrCancel. A successful change calls the fragment's selfRefresh so
 * the rows are rebuilt with the new follow state.
 */
package com.melvivik.mpzhy.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.account.LoginActivity;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.net.entity.MediaObject;
import com.melvivik.mpzhy.unit.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaListAdapter extends BaseAdapter {

	private List<MediaObject> list;
	private LayoutInflater mInflater;
	private MediaActivity context;
	FragmentMedia fragmentMedia;
	Settings settings;
	private ListView listView;
	private AbImageDownloader mAbImageDownloader = null;

	/**
	 * The activity supplies the Settings used for login state and user details, and it is the
	 * context for starting activities and showing toasts.
	 */
	public MediaListAdapter(FragmentMedia fragment, MediaActivity context,
			List<MediaObject> subjects, ListView listView) {
		this.context = context;
		this.list = subjects;
		this.listView = listView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One downloader serves every row, so its size and placeholder images apply to all head
		// images.
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(200);
		mAbImageDownloader.setHeight(200);
		mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
		mAbImageDownloader.setErrorImage(R.drawable.image_error);
		mAbImageDownloader.setNoImage(R.drawable.image_no);
		mAbImageDownloader.setType(1);
		fragmentMedia = fragment;
		settings = context.settings;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_media_item,
					parent, false);
			holder = new ViewHolder();
			holder.itemsIcon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.weixin = (TextView) convertView.findViewById(R.id.textView2);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.media_layout);
			holder.button = (Button) convertView.findViewById(R.id.button1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MediaObject object = list.get(position);
		// Listeners are set again on every bind, because a recycled row would otherwise still act
		// on the object it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MediaDetailActivity.class);
				intent.putExtra("media", object);
				context.startActivity(intent);
			}
		});
		
		// Each branch sets drawable, colour, text and listener together, so a recycled row never
		// keeps the other state's look or action. A payattention of "0" means not followed, and
		// any other value means followed.
		if (settings.getIsLogin()) { // 登录了状态
			if (object.payattention.equals("0")) { // 未关注
				Drawable drawableLeft = context.getResources().getDrawable(
						R.drawable.icon_add_text);
				drawableLeft.setBounds(0, 0,
						drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				holder.button.setCompoundDrawables(drawableLeft, null,
						null, null);
				holder.button.setTextColor(Color.rgb(0, 0, 255)); // blue
				holder.button.setText("添加关注");
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Login is checked again at click time because it may have changed after
						// the row was bound; a logged-out user goes to LoginActivity instead.
						if (settings.getIsLogin()) {
							// An isCancel of "0" adds the follow, and "1" below removes it.
							addOrCancel(object.providerid, "0"); // 添加
						} else {
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
						}
					}
				});
			} else { // 已关注
				Drawable drawableLeft = context.getResources().getDrawable(
						R.drawable.icon_tick_text);
				drawableLeft.setBounds(0, 0,
						drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				holder.button.setCompoundDrawables(drawableLeft, null,
						null, null);
				holder.button.setTextColor(Color.rgb(199, 199, 199));
				holder.button.setText("取消关注");
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addOrCancel(object.providerid, "1"); // 取消
					}
				});
			}
		} else {
			Drawable drawableLeft = context.getResources().getDrawable(
					R.drawable.icon_add_text);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			holder.button.setCompoundDrawables(drawableLeft, null, null,
					null);
			holder.button.setTextColor(Color.rgb(0, 0, 255)); // blue
			holder.button.setText("添加关注");
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			});
		}

		holder.name.setText(object.nickname);
		holder.weixin.setText("来自微信公众平台：公众号（" + object.wxno + ")");
		mAbImageDownloader.display(holder.itemsIcon, object.headurl);
		return convertView;
	}

	static class ViewHolder {
		ImageView itemsIcon;
		TextView name;
		TextView weixin;
		LinearLayout layout;
		Button button;
	}

	/**
	 * The listener set here replaces whatever the shared MainServer held, so it must be set before
	 * addPayattention is sent. A response counts as success only when its "result" equals
	 * MainServer.result1, and any other result shows a toast. Failure responses are ignored.
	 */
	private void addOrCancel(String mediaId, String isCancel) {
		MainServer mainServer = MainServer.getInstance();
		mainServer.setListener(new MainServerListener() {

			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject jObject = new JSONObject(json);
					if (jObject != null && jObject.has("result")
							&& jObject.getString("result").equals(MainServer.result1)) {
						fragmentMedia.selfRefresh();
					} else {
						context.showToast("异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(String json) {
			}
		});
		mainServer.addPayattention(mediaId, isCancel, settings.getUserId(),
				settings.getUserName());
	}
}
