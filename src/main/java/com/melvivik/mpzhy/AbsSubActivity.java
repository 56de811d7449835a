package com.melvivik.mpzhy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;

import com.melvivik.mpzhy.view.ToastView;

/**
 * @Title: 标签页里的子Activity基础类
 * @Description: 由AbsActivityGroup放在容器中显示
 * 
 */
public class AbsSubActivity extends FragmentActivity {

	/** 屏幕宽度 */
	public int diaplayWidth = 320;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取屏幕宽度
		Display display = getWindowManager().getDefaultDisplay();
		diaplayWidth = display.getWidth();
	}

	/**
	 * @Title: showToast
	 * @Description: 显示一个Toast提示消息
	 * @param @param msg 提示内容
	 * @return void
	 * @throws
	 */
	public void showToast(final String msg) {
		ToastView toastView = new ToastView(this, msg);
		toastView.setGravity(Gravity.CENTER, 0, 0);
		toastView.show();
	}

	/**
	 * AbsActivityGroup.launchNewActivityForResult names the sub-activity that asked for this one;
	 * no screen here reads it back.
	 */
	public void setRequestSubActivity(AbsSubActivity requestSubActivity) {
	}
}
