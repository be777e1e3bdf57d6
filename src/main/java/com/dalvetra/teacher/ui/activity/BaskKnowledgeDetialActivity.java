/*
 * Shows one knowledge item passed in by the list screen: its title, creation time, a category
 * label taken from the type code, and its content loaded into a WebView from the item's info URL
 * with the stored token appended. The "选择" button passes the same item on to
 * SummaryContentActivity.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.KnowledgeInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;

public class BaskKnowledgeDetialActivity extends BRBaseActivity{

	 private ImageButton goback;
	 private TextView title;
	 private TextView bask_title;
	 private WebView bask_content;
	 private TextView bask_time;
	 private TextView baskDetailKeyword;
	 private Button add_micro_button;
	 KnowledgeInfo.KnowledgeResult.Knowledge_Info info;
	 private String type;
	 @Override
	 protected int setView() {
		 return R.layout.bask_knowlege_detail_activity;
	 }
	 @Override
	 protected void findViews() {
		 super.findViews();
		 goback = (ImageButton) findViewById(R.id.goBack);
		 goback.setVisibility(View.VISIBLE);
		 goback.setOnClickListener(this);

		 add_micro_button = (Button) findViewById(R.id.add_micro_button);
		 add_micro_button.setVisibility(View.VISIBLE);
		 add_micro_button.setOnClickListener(this);
		 add_micro_button.setText("选择");

		 title = (TextView) findViewById(R.id.title);
		 bask_title = (TextView) findViewById(R.id.bask_detail_title);
		 bask_content = (WebView) findViewById(R.id.bask_detail_content);
		 bask_time = (TextView) findViewById(R.id.bask_detail_time);
		 baskDetailKeyword = (TextView) findViewById(R.id.baskdetail_keyword);


		 title.setText("详情");	
		 // Reads the extras the list screen stored under "knowinfo" and "type"; getExtras expects
		 // the intent to carry a bundle.
		 info = (KnowledgeInfo.KnowledgeResult.Knowledge_Info) getIntent().getExtras().getSerializable("knowinfo");
		 type = getIntent().getExtras().getString("type");

		 if(info!=null){
			 bask_title.setText(info.getTitle());
			 bask_time.setText(info.getCreated());
			 baskDetailKeyword.setText(getkeyWord(type));
			 String token = SharedPreferencesUtils.getString(this, "token");
			 // The token from shared preferences is joined to the info URL with "&" as a token
			 // query parameter.
			 bask_content.loadUrl(info.getInfourl()+"&token="+token);	 
		 }

	 }

	 /**
	  * Turns the list screen's category codes into their labels; an unknown or null code gives an
	  * empty string.
	  */
	 private String getkeyWord(String type){
		 String keyWord = "";
		 if ("5".equals(type)) {
			 keyWord = "健康";
		 } else if ("7".equals(type)) {
			 keyWord = "教育";
		 } else if ("17".equals(type)) {
			 keyWord = "安全";
		 }else if ("21".equals(type)) {
			 keyWord = "入学";
		 }
		 return keyWord;
	 }
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_micro_button:
				Intent intent = new Intent(BaskKnowledgeDetialActivity.this,	SummaryContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("knowinfo", info);
				intent.putExtras(bundle);
				startActivity(intent, -1);		
				break;
			}
		}
}
