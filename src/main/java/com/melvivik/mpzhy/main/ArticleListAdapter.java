/*
 * Builds list rows for ArticleInfoObjects, each with a cover image, title, time, head image, name
 * and four counters. The constructor reads the screen width from the host activity, so covers
 * download at full width and 145 high. Head images use a separate 24 by 24 downloader, and both
 * downloaders use the same black placeholder. getView recycles rows through a ViewHolder kept in
 * the view's tag. It turns the numeric string fields into labelled counters and hides a counter
 * when its value is zero or less.
 */
package com.melvivik.mpzhy.main;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.ArticleInfoObject;
import com.melvivik.mpzhy.view.CircleImageView;

import java.util.ArrayList;

public class ArticleListAdapter extends BaseAdapter {
	/**
	 * Caches the child views of one inflated row so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {  
        ImageView ivCover;
        TextView tvTitle;
        TextView tvCreateTime;
        TextView tvTotalAmount;
        TextView tvLeftAmount;
        CircleImageView ivHeadImage;
        TextView tvWxName;
        TextView tvReadCount;
        TextView tvPraiseCount;
    }  
	
	private Context context;	
	private ArrayList<ArticleInfoObject> articleList;
	private LayoutInflater inflater;	
	private AbImageDownloader mAbCoverImageDownloader = null;	
	private AbImageDownloader mAbHeadImageDownloader = null;
		
	public ArticleListAdapter(Context context, ArrayList<ArticleInfoObject> alInfoList) {
		
		this.context = context;
		this.articleList = alInfoList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		DisplayMetrics dm = new DisplayMetrics();   
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		Activity activity = (Activity) context;			
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // The cover downloader below requests images as wide as the display in pixels.
        Integer screenWidth = dm.widthPixels;
        
        this.mAbCoverImageDownloader = new AbImageDownloader(context);
        mAbCoverImageDownloader.setWidth(screenWidth);
        mAbCoverImageDownloader.setHeight(145);
        mAbCoverImageDownloader.setLoadingImage(R.drawable.bg_black);
        mAbCoverImageDownloader.setErrorImage(R.drawable.bg_black);
        mAbCoverImageDownloader.setNoImage(R.drawable.bg_black);
        mAbCoverImageDownloader.setType(1);
               
        this.mAbHeadImageDownloader = new AbImageDownloader(context);
        mAbHeadImageDownloader.setWidth(24);
        mAbHeadImageDownloader.setHeight(24);
        mAbHeadImageDownloader.setLoadingImage(R.drawable.bg_black);
        mAbHeadImageDownloader.setErrorImage(R.drawable.bg_black);
        mAbHeadImageDownloader.setNoImage(R.drawable.bg_black);
        mAbHeadImageDownloader.setType(1);
	}

	@Override
	public int getCount() {		
		return articleList != null ? articleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		return articleList != null ? articleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		
		if (convertView == null) {			
			// Passing the parent with attachToRoot false keeps the layout's own LayoutParams
			// without attaching the view here.
			convertView = inflater.inflate(R.layout.layout_article_info, parent, false);
			
			holder = new ViewHolder();  
            holder.ivCover = (ImageView) convertView.findViewById(R.id.id_iv_cover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.tvCreateTime = (TextView) convertView.findViewById(R.id.id_tv_time);
            holder.tvTotalAmount = (TextView) convertView.findViewById(R.id.id_tv_total_amount);	            
            holder.tvLeftAmount = (TextView) convertView.findViewById(R.id.id_tv_left_amount);
            holder.ivHeadImage = (CircleImageView) convertView.findViewById(R.id.id_iv_headimage);
            holder.tvWxName = (TextView) convertView.findViewById(R.id.id_tv_wxname);
            holder.tvReadCount = (TextView) convertView.findViewById(R.id.id_tv_readcount);
            holder.tvPraiseCount = (TextView) convertView.findViewById(R.id.id_tv_praisecount);
            convertView.setTag(holder);  
		} else {
			// A recycled row may still show the last item, so every view below is set again.
			holder=(ViewHolder)convertView.getTag();			
		}
		
        ArticleInfoObject articleInfo = articleList.get(position);
        holder.tvTitle.setText(articleInfo.strTitle);
        mAbCoverImageDownloader.display(holder.ivCover, articleInfo.strCoverUrl);        
        holder.tvCreateTime.setText(articleInfo.strCreateTime);
        
        // Each count field must hold decimal integer text; null or other text makes parseInt throw
        // NumberFormatException while the row is bound.
        Integer nTotalAmount = Integer.parseInt(articleInfo.strTotalAmount);
        if(nTotalAmount > 0)
        {
        	holder.tvTotalAmount.setText("投放" + nTotalAmount);
        	holder.tvTotalAmount.setVisibility(View.VISIBLE);
        }
        else{
        	// INVISIBLE keeps the label's space in the layout. Because every branch sets
        	// visibility, a recycled row never carries over the previous item's state.
        	holder.tvTotalAmount.setVisibility(View.INVISIBLE);
        }
        
        Integer nLeftAmount = Integer.parseInt(articleInfo.strLeftAmount);
        if(nLeftAmount > 0)
        {
        	holder.tvLeftAmount.setText("剩余" + nLeftAmount);
        	holder.tvLeftAmount.setVisibility(View.VISIBLE);
        }
        else if(nTotalAmount > 0)
        {
        	// A positive total with nothing left still shows the remainder, e.g. total 100 and
        	// left 0 give "投放100" and "剩余0"; the label is hidden only when both values are zero or
        	// less.
        	holder.tvLeftAmount.setText("剩余" + nLeftAmount);
        	holder.tvLeftAmount.setVisibility(View.VISIBLE);
        }
        else{
        	holder.tvLeftAmount.setVisibility(View.INVISIBLE);
        }
        
        mAbHeadImageDownloader.display(holder.ivHeadImage, articleInfo.strHeadImage);        
        holder.tvWxName.setText(articleInfo.strWxName);
        
        // Read and praise counts follow the same rule as the total: 0 hides the label, while 5
        // shows it with the number appended to the prefix.
        Integer nReadCount = Integer.parseInt(articleInfo.strReadCount);
        if(nReadCount > 0)
        {
        	holder.tvReadCount.setText("阅读" + nReadCount);
        	holder.tvReadCount.setVisibility(View.VISIBLE);
        }
        else{
        	holder.tvReadCount.setVisibility(View.INVISIBLE);
        }
        
        Integer nPraiseCount = Integer.parseInt(articleInfo.strPraiseCount);
        if(nPraiseCount > 0)
        {
        	holder.tvPraiseCount.setText("点赞" + nPraiseCount);
        	holder.tvPraiseCount.setVisibility(View.VISIBLE);
        }
        else{
        	holder.tvPraiseCount.setVisibility(View.INVISIBLE);
        }       
        
		return convertView;
	}
}
