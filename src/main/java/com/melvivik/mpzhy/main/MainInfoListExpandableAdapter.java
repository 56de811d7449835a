/*
 * Feeds an expandable list in which each group is an InfoObject and its children are the
 * MessageObject entries in that object's msglist. Group rows show the nickname, wxno and head
 * image of the group's mediaObject. Child rows show a message's title, summary, optional
 * discussion count and image. Both kinds of row reuse recycled views through holders kept in the
 * view tag. Images come from two downloaders set up once in the constructor, one for each kind of
 * row. The list is read in place, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.melvivik.mpzhy.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.entity.InfoObject;
import com.melvivik.mpzhy.net.entity.MessageObject;

import java.util.ArrayList;

public class MainInfoListExpandableAdapter extends BaseExpandableListAdapter {  
	  
    Context context;  
    LayoutInflater inflater; 

    /**
     * Downloader for group head images, set to 128 by 96. mAbImageDownloader1 serves the child
     * images at 70 by 50.
     */
    private AbImageDownloader mAbImageDownloader = null;
    private AbImageDownloader mAbImageDownloader1 = null;
    
    /**
     * Held by reference, not copied. It may be null, in which case the group count is 0.
     */
    ArrayList<InfoObject> list;	  
      
    public MainInfoListExpandableAdapter(Context context, ArrayList<InfoObject> list) {  
        this.context = context;  
        inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mAbImageDownloader = new AbImageDownloader(context);
        mAbImageDownloader.setWidth(128);     
        mAbImageDownloader.setHeight(96);
        mAbImageDownloader.setType(1);
        //设置图片
        mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
        mAbImageDownloader.setErrorImage(R.drawable.image_error);
        mAbImageDownloader.setNoImage(R.drawable.image_no);
        
        mAbImageDownloader1 = new AbImageDownloader(context);
        mAbImageDownloader1.setWidth(70);     
        mAbImageDownloader1.setHeight(50);
        mAbImageDownloader1.setType(1);
        //设置图片
        mAbImageDownloader1.setLoadingImage(R.drawable.image_loading);
        mAbImageDownloader1.setErrorImage(R.drawable.image_error);
        mAbImageDownloader1.setNoImage(R.drawable.image_no);
        
        this.list = list;
    }  
  
    @Override  
    public Object getChild(int groupPosition, int childPosition) {  
    	// A group whose msglist is null has no children, so this returns null instead of indexing
    	// into it.
    	return  list.get(groupPosition).msglist != null ? list.get(groupPosition).msglist.get(childPosition) : null;
    }  
  
    @Override  
    public long getChildId(int groupPosition, int childPosition) {  
        // Child ids are just positions within a group, so they repeat across groups, and
        // hasStableIds reports false.
        return childPosition;  
    }  
      
    static class ChildViewHolder {  
        ImageView childIcon;  
        TextView childTitle;  
        TextView childText; 
        TextView readText;
        TextView badText;
        TextView goodText;
        TextView discussText;
    }   
  
    @Override  
    public View getChildView(int groupPosition, int childPosition,  
            boolean isLastChild, View convertView, ViewGroup parent) {  
        final ChildViewHolder childViewHolder;  
        // A null convertView means no recycled row is available. In that case a row is inflated
        // and its views are cached in a holder, so later binds skip findViewById.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_child_item, null);  
            childViewHolder = new ChildViewHolder();  
            childViewHolder.childIcon = (ImageView)convertView.findViewById(R.id.c_icon);
            childViewHolder.childTitle = (TextView)convertView.findViewById(R.id.c_title);
            childViewHolder.childText = (TextView)convertView.findViewById(R.id.c_desc);
            childViewHolder.discussText = (TextView)convertView.findViewById(R.id.tv_discuss);
            convertView.setTag(childViewHolder);  
        } else {  
            childViewHolder = (ChildViewHolder) convertView.getTag();  
        }  
        // msglist is not null-checked here because getChildrenCount reports 0 for a null msglist,
        // so the list never asks for a child view of such a group.
        final MessageObject data = list.get(groupPosition).msglist.get(childPosition);
        childViewHolder.childTitle.setText(data.title);
        childViewHolder.childText.setText(data.sum);
        // The count is shown with a fixed suffix only when it is non-empty and not "0"; for
        // example, "12" becomes "12评". Otherwise the text is cleared as well as hidden, because a
        // recycled row could still carry the previous message's count. INVISIBLE keeps the row's
        // layout space.
        if(data.discusscount!=null&&data.discusscount.length()!=0&&!data.discusscount.equals("0")){
        	childViewHolder.discussText.setText(data.discusscount+"评");
        	childViewHolder.discussText.setVisibility(View.VISIBLE);
        }else{
        	childViewHolder.discussText.setText("");
        	childViewHolder.discussText.setVisibility(View.INVISIBLE);
        }
        // Child images use the smaller 70 by 50 downloader, fed this row's ImageView on every
        // bind.
        mAbImageDownloader1.display(childViewHolder.childIcon, data.imgurl);
        return convertView;  
    }  
  
    @Override  
    public int getChildrenCount(int groupPosition) {  
        return list.get(groupPosition).msglist != null ? list.get(groupPosition).msglist.size() : 0;  
    }  
  
    @Override  
    public Object getGroup(int groupPosition) {  
        return list != null ? list.get(groupPosition) : null;  
    }  
  
    @Override  
    public int getGroupCount() {  
        return list != null ? list.size() : 0;  
    }  
  
    @Override  
    public long getGroupId(int groupPosition) {  
        return groupPosition;  
    }  
      
    static class GroupViewHolder {  
        ImageView groupIcon;  
        TextView groupTitle;  
        TextView groupDesc;
        LinearLayout blankLayout;
    }   
  
    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded,  
            View convertView, ViewGroup parent) {  
        final GroupViewHolder groupViewHolder;  
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_group_item, null);  
            groupViewHolder = new GroupViewHolder();  
            
            groupViewHolder.blankLayout = (LinearLayout)convertView.findViewById(R.id.group_blank);
            groupViewHolder.groupIcon = (ImageView)convertView.findViewById(R.id.p_icon);
            groupViewHolder.groupTitle = (TextView)convertView.findViewById(R.id.p_title);
            groupViewHolder.groupDesc = (TextView)convertView.findViewById(R.id.p_desc);
            convertView.setTag(groupViewHolder);  
        } else {  
            groupViewHolder = (GroupViewHolder) convertView.getTag();  
        }  
        InfoObject data = list.get(groupPosition);  
        // Group 0 hides the blank layout and every other group shows it. Both branches are needed
        // because a recycled view may come from either kind of position.
        if(groupPosition==0) groupViewHolder.blankLayout.setVisibility(View.GONE);
        else groupViewHolder.blankLayout.setVisibility(View.VISIBLE);
        groupViewHolder.groupTitle.setText(data.mediaObject.nickname);
        // The description line is a fixed label followed by the mediaObject's wxno.
        groupViewHolder.groupDesc.setText("来自微信公众号："+data.mediaObject.wxno);
        mAbImageDownloader.display(groupViewHolder.groupIcon, data.mediaObject.headurl);
        return convertView;  
    }  
  
    @Override  
    public boolean hasStableIds() {  
        // Ids are positions, which shift whenever the list changes, so they are not stable.
        return false;  
    }  
  
    @Override  
    public boolean isChildSelectable(int groupPosition, int childPosition) {  
        return true;  
    }  
      
}
