package com.melvivik.mpzhy.discover;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;

public class SearchActivity extends AbsActivity implements View.OnClickListener {
	private Button search;
	private TextView articleTv,mediaTv;
	private EditText searchEt;
	/**
	 * "1" while the article tab is selected, "2" for the media tab. The screen starts on the
	 * article tab.
	 */
	private String ctxid="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		search=(Button) findViewById(R.id.button1);
		articleTv=(TextView) findViewById(R.id.articleTv);
		mediaTv=(TextView) findViewById(R.id.mediaTv);
		searchEt=(EditText) findViewById(R.id.editText1);
		search.setOnClickListener(this);
		articleTv.setOnClickListener(this);
		mediaTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The text is passed exactly as typed, including when it is empty.
			String word=searchEt.getText().toString();
			// The search always starts at offset 0. Articles ask for 10 results, media for 20.
			if (ctxid.equals("1")) {
				search(ctxid, word, "0", "10");
			}else {
				search(ctxid, word, "0", "20");
			}
			break;
		case R.id.articleTv:
			articleTv.setTextColor(Color.BLUE);
			mediaTv.setTextColor(Color.GRAY);
			ctxid="1";
			break;
		case R.id.mediaTv:
			articleTv.setTextColor(Color.GRAY);
			mediaTv.setTextColor(Color.BLUE);
			ctxid="2";
			break;
		default:
			break;
		}
		
	}
	private void search(String ctx,String word,String pageoffset,String pagesize){
		
	}

}
