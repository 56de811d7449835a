/*
 * Hosts the registration steps in R.id.account and keeps the values the steps enter, between
 * steps. For address selection it loads the province, city and district tree from assets once and
 * drives three cascading wheels: a change on one wheel reloads the wheels below it and resets them
 * to their first entry, ending with the chosen district's name and id. SelectAddressFragment must
 * assign the three wheels before setUpData and setUpListener are called.
 */
package com.melvivik.mpzhy.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.melvivik.mpzhy.R;
import com.mrwujay.wheel.widget.OnWheelChangedListener;
import com.mrwujay.wheel.widget.WheelView;
import com.mrwujay.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：先显示RegisterFragment1，保存各步骤填写的内容，并为SelectAddressFragment的三个滚轮
 * 提供assets/region.json里的省、市、区数据
 */
public class RegisterActivity extends FragmentActivity implements OnWheelChangedListener {

	private String phone;
	private String code;
	private String nickname;
	private String password1;
	private String password2;

	public SelectAddressFragment selectAddressFragment;

	/** 省、市、区滚轮，由SelectAddressFragment从它的布局中赋值 */
	public WheelView mViewProvince;
	public WheelView mViewCity;
	public WheelView mViewDistrict;

	/** 选中的区的id，为空表示没有选择区域 */
	public String mRegionId;
	public String mCurrentProviceName;
	public String mCurrentCityName;
	public String mCurrentDistrictName;

	/** [{"id","name","cities":[{"id","name","districts":[{"id","name"}]}]}] */
	private JSONArray mProvinces;
	/**
	 * Children of the current province and city; each update replaces them, so they always match
	 * the current wheel positions.
	 */
	private JSONArray mCities;
	private JSONArray mDistricts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		changeFragment(new RegisterFragment1(this, this));
	}

	/**
	 * Replaces the shown step without a back-stack entry; the steps move between each other
	 * themselves.
	 */
	public void changeFragment(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.account, f);
		ft.commit();
	}

	public void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * Fills the wheels from the first province on, which also selects its first city and
	 * district.
	 */
	public void setUpData() {
		// The parsed file stays in mProvinces, so showing the address step again reuses it instead
		// of reading the asset a second time.
		if (mProvinces == null) {
			mProvinces = readRegions();
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, names(mProvinces)));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Runs the cascade: updateCities calls updateAreas, which calls updateDistrict, so
		// mRegionId and the three names are set even before the user moves a wheel.
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			updateDistrict();
		}
	}

	private void updateCities() {
		// The data must give every province a non-empty cities array and every city a non-empty
		// districts array, because the steps below read the entry at the current position, which
		// is reset to 0.
		JSONObject province = mProvinces.optJSONObject(mViewProvince.getCurrentItem());
		mCurrentProviceName = province.optString("name");
		mCities = province.optJSONArray("cities");
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, names(mCities)));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		JSONObject city = mCities.optJSONObject(mViewCity.getCurrentItem());
		mCurrentCityName = city.optString("name");
		mDistricts = city.optJSONArray("districts");
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, names(mDistricts)));
		mViewDistrict.setCurrentItem(0);
		updateDistrict();
	}

	private void updateDistrict() {
		JSONObject district = mDistricts.optJSONObject(mViewDistrict.getCurrentItem());
		mCurrentDistrictName = district.optString("name");
		// Only the district's id is stored; province and city ids are not read.
		mRegionId = district.optString("id");
	}

	/**
	 * Builds the wheel labels in array order, so a wheel position indexes the same JSON entry that
	 * the update methods read back.
	 */
	private String[] names(JSONArray array) {
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = array.optJSONObject(i).optString("name");
		}
		return names;
	}

	private JSONArray readRegions() {
		try {
			InputStream in = getAssets().open("region.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The whole asset is buffered 4096 bytes at a time and decoded as UTF-8 before
			// parsing; a read or parse error is rethrown as an unchecked RuntimeException and not
			// recovered here.
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword1() {
		return password1;
	}

	public void setPassword1(String password1) {
		this.password1 = password1;
	}

	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}
}
