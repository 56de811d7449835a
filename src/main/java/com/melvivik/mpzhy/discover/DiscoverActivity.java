/*
 * Serves as the discover tab's entry screen. The search button and the search field both open
 * SearchActivity, while searchClick routes the other entries by the string tag of the clicked
 * view. The chosen tag is forwarded as the "tag" extra so the list screen can tell which list to
 * show.
 */
package com.melvivik.mpzhy.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;

import com.melvivik.mpzhy.AbsSubActivity;
import com.melvivik.mpzhy.R;

public class DiscoverActivity extends AbsSubActivity implements OnClickListener{

	private Button search;
	private EditText searchEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		
		
		search = (Button)findViewById(R.id.button1);
		searchEt = (EditText)findViewById(R.id.editText1);
		// Because search opens on focus gain, this field never takes typing here; touching it
		// launches SearchActivity instead.
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Intent intent = new Intent(DiscoverActivity.this,SearchActivity.class);
					startActivity(intent);
				}
				
			}
		});
		search.setOnClickListener(this);
	}

	public void searchClick(View view){
		String tag = (String)view.getTag();
		Intent intent = new Intent();
		// Tag "4" opens the recommend list and "3" the nearby readers. Any other tag opens
		// DiscoverListActivity, which only loads data for "2".
		if(tag.equals("4")){
			intent.setClass(this, RecommendListActivity.class);
		}else if(tag.equals("3")){
			intent.setClass(this, NearReaderListActivity.class);
		}else{
			intent.setClass(this, DiscoverListActivity.class);
		}
		
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button1:
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

}
