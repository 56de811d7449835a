/*
 * Shows a three-wheel region picker inside RegisterActivity. When the view is built, it stores the
 * layout's province, city and district wheels in the activity's fields, then calls the activity's
 * setUpListener and setUpData. Both buttons return to RegisterFragment2; cancel first clears the
 * activity's mRegionId.
 */
package com.melvivik.mpzhy.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mrwujay.wheel.widget.WheelView;
import com.melvivik.mpzhy.R;

@SuppressLint("ValidFragment")
public class SelectAddressFragment extends Fragment implements View.OnClickListener {
	private Activity mActivity = null;
	private RegisterActivity context;
	protected View v;
	private TextView ok;
	private TextView cancel;
	protected TextView proviceTv;
	protected TextView cityTv;
	protected TextView distTv;

	public SelectAddressFragment(Activity mActivity, RegisterActivity context) {
		this.mActivity = mActivity;
		this.context = context;
	}

	/** The framework's form, used when it rebuilds the fragment on a restore; onAttach joins it to its activity. */
	public SelectAddressFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The cast requires the host activity to be a RegisterActivity; any other host throws
		// ClassCastException.
		this.context = (RegisterActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.select_region, container, false);
		ok = (TextView) v.findViewById(R.id.okTv);
		ok.setOnClickListener(this);
		cancel = (TextView) v.findViewById(R.id.cancelTv);
		cancel.setOnClickListener(this);
		proviceTv = (TextView) v.findViewById(R.id.proviceTv);
		cityTv = (TextView) v.findViewById(R.id.cityTv);
		distTv = (TextView) v.findViewById(R.id.distTv);
	
		// The wheels are placed on the activity before setUpListener and setUpData are called.
		context.mViewProvince = (WheelView) v.findViewById(R.id.id_province);
		context.mViewCity = (WheelView) v.findViewById(R.id.id_city);
		context.mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		context.setUpListener();
		context.setUpData();

		return v;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.okTv:
			// OK keeps whatever region the activity recorded and builds a fresh RegisterFragment2.
			context.changeFragment(new RegisterFragment2(mActivity, context));

			break;
		case R.id.cancelTv:
			// Cancel clears the chosen region id before returning.
			context.mRegionId = null;
			context.changeFragment(new RegisterFragment2(mActivity, context));
			break;
		default:
			break;
		}

	}
}
