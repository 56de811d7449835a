/*
 * Base activity that subclasses extend to get a title-less portrait screen with slide transitions,
 * a back button and title bound from the layout, toasts, a progress dialog, and three reusable
 * dialogs anchored at the bottom, center or top. onCreate measures the screen and derives
 * dialogPadding from its width. showDialog(int, View) and setDialogLayoutParams then size each
 * dialog to the screen width minus that padding. The three dialogs reach the framework's
 * managed-dialog mechanism through onCreateDialog, keyed by ids 1 to 3.
 */
package com.melvivik.mpzhy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.melvivik.mpzhy.unit.Settings;
import com.melvivik.mpzhy.view.MyProgressDialog;
import com.melvivik.mpzhy.view.ToastView;

/**
 * @Title: 基础Activity
 * @Description:
 * 
 */
public class AbsActivity extends Activity {

	private String TAG = AbsActivity.class.getSimpleName();
	
    /** Dialog的消息 */
    private String mProgressMessage = "请稍候...";
	
	/** Dialog */
	public ProgressDialog mProgressDialog;
	/**
	 * Created lazily by showDialog(int, View) for ids 1, 2 and 3 and then reused; only its content
	 * view changes on later calls.
	 */
	private Dialog mCenterDialog;
	private Dialog mBottomDialog;
	private Dialog mTopDialog;
	/**Dialog的View **/
	private View mCenterDialogView = null;
	private View mTopDialogView = null;
	private View mBottomDialogView = null;
	
	/**
	 * Total horizontal space left beside a dialog; onCreate lowers it to 30 or raises it to 50
	 * depending on screen width.
	 */
	private int dialogPadding= 40;
	
	public LayoutInflater mInflater;
	/**
	 * 配置文件
	 */
	protected Settings settings;
	protected Button backButton;
	protected TextView title;
	/** 屏幕宽度 */
	public int diaplayWidth = 320;
	/** 屏幕高度 */
	public int diaplayHeight = 480;
	private WindowManager mWindowManager = null;
	
	/** Toast View */
	private ToastView toastView;

	private MyProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settings = new Settings(this);
		// Plays the left slide on entry; finish plays the matching right slide on exit.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		mWindowManager = getWindowManager();
		// 获取屏幕宽高
		Display display = mWindowManager.getDefaultDisplay();
		diaplayWidth = display.getWidth();
		diaplayHeight = display.getHeight();
		
		// Narrow screens get less padding and wide ones more: width 320 gives 30, 1080 gives 50,
		// and 480 keeps the default 40, so a dialog on a 480-pixel screen is 440 pixels wide.
		if(diaplayWidth<400){
			dialogPadding = 30;
		}else if(diaplayWidth>700){
			dialogPadding = 50;
		}
		
	}
	
	
	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		super.onResume();
		// Runs on resume rather than in onCreate so the subclass has already called setContentView
		// before the header views are looked up.
		findBaseView();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the right-hand slide replaces the default exit
		// animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * @Title: showToast
	 * @Description: 显示一个Toast提示消息
	 * @param @param msg 提示内容
	 * @return void
	 * @throws
	 */
	public void showToast(final String msg) {
		toastView = new ToastView(this, msg);
		toastView.setGravity(Gravity.CENTER, 0, 0);
		toastView.show();
	}
	/**
	 * 通过类型弹出Dialog
	 * 
	 * @param dialogId Id
	 * @param view View
	 */
	public void showDialog(final int dialogId, final View view) {
		
		// Id 1 is the bottom dialog, 2 the center one and 3 the top one; each keeps the most
		// recent view it was given, while window settings are applied only when the dialog is
		// first created.
		if(dialogId == 1){
			this.mBottomDialogView = view;
			if(mBottomDialog==null){
				mBottomDialog = new Dialog(this);
				setDialogLayoutParams(mBottomDialog,dialogPadding,Gravity.BOTTOM);
			}
			mBottomDialog.setContentView(mBottomDialogView, new LinearLayout.LayoutParams(diaplayWidth - dialogPadding,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Goes through the Activity's managed dialogs, which call onCreateDialog only the
			// first time an id is shown and reuse that Dialog afterwards.
			showDialog(dialogId);
		}else if(dialogId == 2){
			this.mCenterDialogView = view;
			if(mCenterDialog==null){
				mCenterDialog = new Dialog(this);
				setDialogLayoutParams(mCenterDialog,dialogPadding,Gravity.CENTER);
			}
			mCenterDialog.setContentView(mCenterDialogView, new LinearLayout.LayoutParams(diaplayWidth - dialogPadding,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			showDialog(dialogId);
		}else if(dialogId == 3){
			this.mTopDialogView = view;
			if(mTopDialog==null){
				mTopDialog = new Dialog(this);
				setDialogLayoutParams(mTopDialog,dialogPadding,Gravity.TOP);
			}
			mTopDialog.setContentView(mTopDialogView, new LinearLayout.LayoutParams(diaplayWidth - dialogPadding,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			showDialog(dialogId);
		}else{
			Log.i(TAG, "Dialog的ID传错了，请参考AbConstant类定义");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog mDialog = null;
		
		// Maps each id to the dialog built earlier; an unknown id, or a slot not yet built,
		// returns null after logging.
		switch (id) {
			
		case 0:
			if(mProgressDialog==null){
				Log.i(TAG, "Dialog方法调用错误,请调用showProgressDialog()!");
			}
			mDialog = mProgressDialog;
			break;
			
		case 1:
			if(mBottomDialog==null){
				Log.i(TAG, "Dialog方法调用错误,请调用showDialog(int id,View view)!");
			}
			mDialog = mBottomDialog;
			break;
			
		case 2:
			if(mCenterDialog==null){
				Log.i(TAG, "Dialog方法调用错误,请调用showDialog(int id,View view)!");
			}
			mDialog = mCenterDialog;
			break;
			
		case 3:
			if(mTopDialog==null){
				Log.i(TAG, "Dialog方法调用错误,请调用showDialog(int id,View view)!");
			}
			mDialog = mTopDialog;
			break;
		
		default:
			break;
	    }
	    return mDialog;
	}
	
	/** 
	 * @Title: setDialogLayoutParams
	 * @Description: 设置Dialog属性
	 * @param @param dialog
	 * @param @param padding
	 * @param @param gravity   Dialog在窗口中的位置
	 * @return void
	 * @throws 
	 */
	private void setDialogLayoutParams(final Dialog dialog,
			final int padding, final int gravity) {
		// Must run before setContentView, which showDialog calls after this method, because a
		// window feature cannot be requested once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(gravity);
		layoutParams.width = diaplayWidth - padding;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// Dialogs are drawn at 80% opacity and leave the screen behind them undimmed.
		layoutParams.alpha = 0.8f;
		layoutParams.dimAmount = 0.0f;
		window.setAttributes(layoutParams);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * @Description: 显示进度框 
	 */
	public void showProgressDialog() {
		// 获取实例
		showProgressDialog(null);
	}
	
	/**
	 * @Description: 显示进度框 
	 */
	public void showProgressDialog(String message) {
		// 获取实例
		removeProgressDialog();
		if(!AbStrUtil.isEmpty(message))
		progressDialog = new MyProgressDialog(this, message);
		else
			progressDialog = new MyProgressDialog(this, "请稍等");
		// A new dialog is created on every call; the one shown before is dismissed first, as
		// only the latest one is kept for removeProgressDialog.
		progressDialog.show();
	}
	
	/**
	 * @Description: 移除进度框 
	 */
	public void removeProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	

	/**
	 * Looks the back button and title up only while they are still null, so a layout without them
	 * leaves the fields null and later resumes retry the lookup.
	 */
	protected void findBaseView() {
		if (backButton == null) {
			backButton = (Button) findViewById(R.id.left_bt);
			if (backButton != null){
				backButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

			}
		}
		if (title == null) {
			title = (TextView) findViewById(R.id.title);
		}

	}


	

}
