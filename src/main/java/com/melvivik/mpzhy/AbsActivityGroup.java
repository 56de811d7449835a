/*
 * Abstract host that shows one embedded child activity at a time inside a container, switched by a
 * row of radio buttons acting as tabs. Subclasses supply the layout, button ids, icons, labels and
 * an activity class for each button. onCreate calls setData to pair button ids with classes, then
 * initWidgetStatic to wire the buttons and start the first child. Two maps are kept: classes holds
 * each tab's root activity and currentClasses the class last shown in that tab, so switching tabs
 * restores the previous screen while tapping a tab returns to its root. Every launch empties the
 * container and adds the decor view of the child started through the LocalActivityManager.
 */
package com.melvivik.mpzhy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *ActivityGroup基础类
 * 
 */
@SuppressWarnings("deprecation")
public abstract class AbsActivityGroup extends ActivityGroup {
	protected int level;
	protected Intent fromIntent;//传递过来的intent
	/**
	 * Shared by every launch; addFlags changes it in place, so a flag added once stays on it for
	 * later launches.
	 */
	protected Intent targetIntent = new Intent();  // 每次要跳转的Intent对象

	private LinearLayout container = null;  // Activity容器
	private RadioGroup radioGroup = null;   // RadioGroup 
	private RadioButton[] radioButtons = null;  // RadioButton集合
	/**
	 * Id of the tab whose content is on screen, used as the key when recording that tab's current
	 * class before a switch.
	 */
	private int radioGroupCheckId;	// RadioGroup 被选中的值
	private int[] radioButtonIds = null;	// RadioButton IDS
	private int[] radioButtonImageIds; // radioButton图片IDS
	private String[] radioButtonTexts; // radioButton文本
	private Map<Integer, Class<? extends Activity>> classes = new HashMap<Integer, Class<? extends Activity>>();  // RadioButton ID 与 要被显示的Activity的映射关系

	/**
	 * Normal icons, indexed by child position in the RadioGroup. selectedIconIds holds the
	 * selected versions in the same order. Both arrays have two entries, so tab positions beyond 1
	 * have no icon.
	 */
	private int[] normalIconIds={R.drawable.icon_news_normal,
			R.drawable.icon_me_normal};
	private int[] selectedIconIds={R.drawable.icon_news_selected,
			R.drawable.icon_me_selected};

	private int[] initialIconIds={R.drawable.icon_news_selected,
			R.drawable.icon_me_normal};
	private boolean changedFlag;
	/**
	 * Tab id to the class last shown in that tab; it starts equal to classes and is updated before
	 * each switch.
	 */
	public Map<Integer, Class<? extends Activity>> currentClasses = new HashMap<Integer, Class<? extends Activity>>();  // RadioButton ID 与 要被显示的当前Activity的映射关系
	/**
	 * Starts as all zeros, and initWidgetStatic checks the first button whose entry is 0, so by
	 * default button 0 is selected; if every entry is nonzero, the button checked in the layout
	 * decides.
	 */
	public int[] buttonIds = new int[2];
	private int width;// 屏幕宽度
	// 需要被显示的Activity数组
	public abstract Class<? extends Activity>[] getClasses();
	/**
	 * 返回主布局的ID
	 * @return
	 */
	protected abstract int getLayoutResourceId();
	/**
	 * 返回RadioButton ID 的集合
	 * @return
	 */
	protected abstract int[] getRadioButtonIds();
	/**
	 * 返回RadioButton图片ID的集合
	 * @return
	 */
	protected abstract int[] getRadioButtonImageIds();
	/**
	 * 返回RadioButton文本的集合
	 * @return
	 */
	protected abstract String[] getRadioButtonTexts();
	private RelativeLayout relaLy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//弹出软键盘时平移窗口内容
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(getLayoutResourceId());
		//获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		relaLy= (RelativeLayout) findViewById(R.id.relaLy);
		this.fromIntent = getIntent();
		setData();		
		initWidgetStatic();
	}
	
	public void addTextView(){
		TextView tv = new TextView(this);
		tv.setId(4444);
		tv.setBackgroundResource(R.drawable.tap_text_bg);
		tv.setLines(1);
		tv.setText("1");
		tv.setVisibility(View.INVISIBLE);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		// The badge is a square one twelfth of the screen width, placed at three fifths of the
		// width minus a thirteenth: at 720 pixels it is 60 by 60 with a left margin of 432 - 55 =
		// 377.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width/12,width/12);//定义参数：宽和高
		 params.leftMargin = width*3/5-width/13;//设置边距
		 params.topMargin=0;
		 params.bottomMargin = 0;
		 params.rightMargin = 5;
		 relaLy.addView(tv, params);//将布局的参数和view对象作为参数添加到视图中。
	}

	 
	protected void setData() {
		radioButtonIds = getRadioButtonIds();
		radioButtonImageIds = getRadioButtonImageIds();
		radioButtonTexts = getRadioButtonTexts();
		// radioButtonId 与 Class的映射关系
		for (int i = 0; i < radioButtonIds.length; i++) {
			classes.put(radioButtonIds[i], getClasses()[i]);
			currentClasses.put(radioButtonIds[i], getClasses()[i]);
		}
	}

	/**
	 * 静态绑定事件
	 */
	@SuppressLint("NewApi") public void initWidgetStatic() {
		// 获取容器
		container = (LinearLayout) findViewById(R.id.activity_group_container);
		// 绑定getRadioButtonIds方法中返回的RadioButton ID的监听
		radioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		radioButtons = new RadioButton[radioButtonIds.length];
		int i=0;
		for (; i < radioButtons.length; i++) {
			radioButtons[i] = (RadioButton) findViewById(radioButtonIds[i]);
			// Labels are set only together with icons, taken from the text array at the same
			// index.
			if (radioButtonImageIds != null) {
				radioButtons[i].setText(radioButtonTexts[i]);
				Drawable drawable=getResources().getDrawable(radioButtonImageIds[i]);
				radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			radioButtons[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A RadioButton applies its check change before its click listener runs, so
					// onCheckedChanged has already updated radioGroupCheckId here; the tap then
					// relaunches that tab's root class from classes rather than its last shown
					// class.
					targetIntent.setClass(AbsActivityGroup.this, classes.get(radioGroupCheckId));
					launchActivity(targetIntent);
					changedFlag=false;
					// Resets every tab to its normal icon and black text, then gives the tapped
					// one its selected icon and blue text.
					for (int i = 0; i < radioGroup.getChildCount(); i++) {
						RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
						Drawable drawable = i < normalIconIds.length ? getResources().getDrawable(
								normalIconIds[i]) : null;
						radioButtons[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
						radioButtons[i].setTextColor(Color.BLACK);
						if(rb.getId() == v.getId()){
							drawable = i < selectedIconIds.length ? getResources().getDrawable(
									selectedIconIds[i]) : null;
							radioButtons[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
							radioButtons[i].setTextColor(Color.BLUE);
						}
					}
					
				}
			});
		}
		
		// With the default all-zero buttonIds the loop stops at i = 0: button 0 is checked, styled
		// and its activity started, and i stays 0, so the fallback below is skipped.
		for (i = 0; i < buttonIds.length; i++) {
			if (buttonIds[i] == 0) {
				radioButtons[i].setChecked(true);
				Drawable drawable = i < selectedIconIds.length ? getResources().getDrawable(
						selectedIconIds[i]) : null;
				radioButtons[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
				radioButtons[i].setTextColor(Color.BLUE);
				// 设置默认显示的RadioButton
				//显示当前指定的Activity
				radioGroupCheckId = getCheckedRadioButtonId();
				setTargetIntent(radioGroupCheckId);
				launchNewActivity(targetIntent);
				break;
			}
		}
		// 绑定RadioGroup的改变事件
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0;i < group.getChildCount(); i++) {
					RadioButton rb = (RadioButton) group.getChildAt(i);
					Drawable drawable = i < normalIconIds.length ? getResources().getDrawable(
							normalIconIds[i]) : null;
					radioButtons[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
					radioButtons[i].setTextColor(Color.BLACK);
					if(rb.getId() == checkedId){
						drawable = i < selectedIconIds.length ? getResources().getDrawable(
								selectedIconIds[i]) : null;
						radioButtons[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
						radioButtons[i].setTextColor(Color.BLUE);
					}
				}
				// 记录切换前选项当前显示的Activity
				currentClasses.put(radioGroupCheckId, getCurrentActivity().getClass());
				setTargetIntent(checkedId);
				launchActivity(targetIntent);
				radioGroupCheckId = checkedId;
				changedFlag=true;
			}
		});
		//显示当前指定的Activity
		if (i == buttonIds.length) {
			radioGroupCheckId = getCheckedRadioButtonId();
			setTargetIntent(radioGroupCheckId);
			launchNewActivity(targetIntent);
		}	
	}
	public void setTargetIntent(int checkedId) {
		// Uses the tab's last shown class, unlike the click handler, which uses the root class.
		targetIntent.setClass(AbsActivityGroup.this, currentClasses.get(checkedId));
	}
	/**
	 * 
	 * @Title: launchNewActivity
	 * @Description:生成新的activity
	 * @param @param intent   
	 * @return void  返回类型
	 * @throws
	 */
	public void launchNewActivity(Intent intent) {
		// 将容器中的View释放掉，方便再次接收其他View
		container.removeAllViews();
		// 真正实施新的Activity与旧的Activity的切换
		container.addView(this.getLocalActivityManager().startActivity(intent.getComponent().getShortClassName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		System.out.println("activity=="+intent.getComponent().getShortClassName());
	}
	/**
	 * 
	 * @Title: launchNewActivityForResult
	 * @Description:生成新的activity
	 * @param @param intent   
	 * @return void  返回类型
	 * @throws
	 */
	public void launchNewActivityForResult(final AbsSubActivity requestSubActivity,final Intent intent,final int requestCode) {
		// The request code travels as an extra; the requesting activity is handed over only after
		// the start, because getCurrentActivity must return the new child, which must be an
		// AbsSubActivity for the cast to succeed.
		intent.putExtra("requestCode", requestCode);
		// 将容器中的View释放掉，方便再次接收其他View
		container.removeAllViews();
		// 真正实施新的Activity与旧的Activity的切换
		container.addView(this.getLocalActivityManager().startActivity(intent.getComponent().getShortClassName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		((AbsSubActivity)getCurrentActivity()).setRequestSubActivity(requestSubActivity);
	}
		
	/**
	 * 加载当前的Activity
	 */
	public void launchActivity(Intent intent) {
		// 将容器中的View释放掉，方便再次接收其他View
		container.removeAllViews();
		// 真正实施新的Activity与旧的Activity的切换
		container.addView(this.getLocalActivityManager().startActivity(intent.getComponent().getShortClassName(), intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView());
		System.out.println("launchActivity=="+intent.getComponent().getShortClassName());
	}

	/**
	 * 获取被选中的RadioButton ID
	 * @return
	 */
	public int getCheckedRadioButtonId() {
		// Returns -1 when no button is checked, as RadioGroup does.
		return radioGroup.getCheckedRadioButtonId();
	}
	/**
	 * Selects a tab from code: restyles all buttons, checks the given one, saves the previous
	 * tab's current class, shows the chosen tab's last shown class and then shows the root class
	 * of whichever button is checked.
	 */
	@SuppressLint("NewApi") public void setCurryRadioButton(int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			Drawable drawable = i < normalIconIds.length ? getResources().getDrawable(
					normalIconIds[i]) : null;
			rb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
			rb.setTextColor(Color.BLACK);
			if(rb.getId() == checkedId){
				drawable = i < selectedIconIds.length ? getResources().getDrawable(
						selectedIconIds[i]) : null;
				rb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable,null, null);
				rb.setTextColor(Color.BLUE);
				// Checking from code still fires the group's change listener when the selection
				// changes, so that handler runs its own switch before the lines below.
				rb.setChecked(true);
			}
		}
		// 记录切换前选项当前显示的Activity
		currentClasses.put(radioGroupCheckId, getCurrentActivity().getClass());
		setTargetIntent(checkedId);
		launchActivity(targetIntent);
		radioGroupCheckId = checkedId;
		changedFlag=false;
		
		
		// Ends by showing the root class from classes for the button now checked, replacing the
		// class launched just above.
		radioGroupCheckId = getCheckedRadioButtonId();
		setTargetIntent(radioGroupCheckId);
		targetIntent.setClass(AbsActivityGroup.this,
				classes.get(radioGroupCheckId));
		launchActivity(targetIntent);
	}
}
