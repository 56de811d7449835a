/*
 * Binds the withdrawal records list to rows that show the amount, the status time, and a status
 * label with a matching icon. It reads the list that the activity owns and mutates, so the
 * activity must call notifyDataSetChanged after changing it. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.melvivik.mpzhy.withdraw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.unit.CommonUtils;

import java.util.ArrayList;

public class WithdrawRecordAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<WithdrawInfoObject> listWithdraw;
	
	public WithdrawRecordAdapter(Context context, ArrayList<WithdrawInfoObject> listWithdraw){
		this.context = context;
		this.listWithdraw = listWithdraw;
	    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing.
		return listWithdraw != null?listWithdraw.size():0;
	}

	@Override
	public Object getItem(int position) {
		return listWithdraw != null?listWithdraw.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so the activity's click handler indexes its own list with
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row layout is inflated and its views looked up only for a new row; recycled rows
		// reuse the holder stored in their tag.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.layout_withdraw_info, null);
			holder = new ViewHolder();
			holder.tvAmount = (TextView)convertView.findViewById(R.id.id_tv_amount);
			holder.tvTime = (TextView)convertView.findViewById(R.id.id_tv_time);
			holder.tvStatus = (TextView)convertView.findViewById(R.id.id_tv_status);
			holder.ivTick = (ImageView)convertView.findViewById(R.id.id_iv_tick);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		WithdrawInfoObject withdrawInfo = listWithdraw.get(position);
		String strAmount = CommonUtils.getMoneyType(withdrawInfo.amount);
		holder.tvAmount.setText(strAmount);
		holder.tvTime.setText(withdrawInfo.statustime);
		String strStatus;
		// The status string is parsed on every bind and must be numeric.
		Integer status = Integer.parseInt(withdrawInfo.status);
		//0,申请中;1,提现中;2,提现成功;3,提现失败,余额不足;4,提现失败,帐号错误;其他,提现失败,系统错误
		if(status == 0){
			strStatus = "申请中";
			holder.ivTick.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tick_progress_gray));
		}
		else if(status == 1){
			strStatus = "提现中";
			holder.ivTick.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tick_progress_gray));
		}
		else if(status == 2){
			strStatus = "提现成功";
			holder.ivTick.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tick_success_blue));
		}
		else if(status == 3){
			strStatus = "提现失败\n余额不足";
			holder.ivTick.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_error));
		}
		else if(status == 4){
			strStatus = "提现失败\n帐号错误";
			holder.ivTick.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_error));
		}
		else{
			strStatus = "提现失败\n系统错误";
			holder.ivTick.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_error));
		}
		holder.tvStatus.setText(strStatus);
		return convertView;
	}

	
	static class ViewHolder{
		TextView tvAmount;
		TextView tvTime;
		TextView tvStatus;
		ImageView ivTick;
	}
	
}
