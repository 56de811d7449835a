/*
 * Feeds a list view with one row per delivered article: its cover image, title, formatted creation
 * time and earnings. The list passed in is kept by reference, so changes to it appear once the
 * adapter is notified, and a null list yields zero rows. Rows are recycled through a ViewHolder
 * stored in each view's tag. Every row's cover is loaded by one downloader, set up once in the
 * constructor.
 */
package com.melvivik.mpzhy.withdraw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.unit.CommonUtils;

import java.util.ArrayList;

public class IncomeRecordAdpater extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DeliverInfoObject> listDeliver;
    
    private AbImageDownloader mAbCoverImageDownloader = null;

    public IncomeRecordAdpater(Context context, ArrayList<DeliverInfoObject> listDeliver) {
        this.context=context;
        this.listDeliver = listDeliver;
        
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // One downloader serves all rows. It is sized 100 by 80 and uses the bg_black drawable as
        // the loading, error and no-image placeholder.
        mAbCoverImageDownloader = new AbImageDownloader(context);
        mAbCoverImageDownloader.setWidth(100);
        mAbCoverImageDownloader.setHeight(80);
        mAbCoverImageDownloader.setLoadingImage(R.drawable.bg_black);
        mAbCoverImageDownloader.setErrorImage(R.drawable.bg_black);
        mAbCoverImageDownloader.setNoImage(R.drawable.bg_black);
        mAbCoverImageDownloader.setType(1);
    }

    @Override
    public int getCount() {
        return (listDeliver != null)? listDeliver.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (listDeliver != null)? listDeliver.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only for a fresh row. Otherwise the holder saved in its tag is
        // reused, which avoids repeating the findViewById lookups on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_income_info, null);
            holder = new ViewHolder();
            holder.ivCover = (ImageView)convertView.findViewById(R.id.id_iv_cover);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.id_tv_title);
            holder.tvTime = (TextView)convertView.findViewById(R.id.id_tv_time);
            holder.tvAmount = (TextView)convertView.findViewById(R.id.id_tv_income);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike getCount, this has no null check. Rows are requested only when getCount reported
        // some, so the list is non-null here.
        final DeliverInfoObject deliverInfo = listDeliver.get(position);

        holder.tvTitle.setText(deliverInfo.title);
        // display is called on every bind, recycled rows included, with the current row's cover
        // URL.
        mAbCoverImageDownloader.display(holder.ivCover, deliverInfo.coverurl);
        holder.tvTime.setText(deliverInfo.createtime);
        // The raw total_amount string is formatted by CommonUtils.getMoneyType and prefixed with
        // the earnings label.
        String strIncome = CommonUtils.getMoneyType(deliverInfo.total_amount);
        holder.tvAmount.setText("收益:" + strIncome);
        
        return convertView;
    }

    static class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvTime;
        TextView tvAmount;
    }
}
