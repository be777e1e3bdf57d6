/*
 * Loads a CommonComments reply and shows it as three tabs. loadData starts a GET on a background
 * thread. When a parsed reply has status true, it is kept in a field, the three radio buttons take
 * their labels from the first three results, and the HealthFragment tab is shown. Tab clicks then
 * swap the fragment in the common_containt container and recolour the labels through
 * changeTextStatus. getCommonComments hands the stored reply to other code.
 */
package com.dalvetra.teacher.ui.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.CommonComments;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.EducationFragment;
import com.dalvetra.teacher.ui.fragment.HealthFragment;
import com.dalvetra.teacher.ui.fragment.SafeFragment;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CommonCommentActivity extends BRBaseActivity {

	private ImageButton goback;
	private TextView title;

	private RadioButton rb_jk;//健康
	private RadioButton rb_jy;//教育
	private RadioButton rb_aq;//安全

	/**
	 * The fragment chosen most recently. It is kept across clicks, so onClick can commit it again
	 * when the clicked id matches no tab.
	 */
	private Fragment fragment = null;
	private Button add_micro_button;
	/**
	 * The last successfully parsed reply, shared through getCommonComments.
	 */
	CommonComments commonComments;
	@Override
	protected int setView() {
		return R.layout.common_comment_activity;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("常用评语");
		rb_jk = (RadioButton)findViewById(R.id.com_rb_jk);
		rb_jy = (RadioButton)findViewById(R.id.com_rb_jy);
		rb_aq = (RadioButton)findViewById(R.id.com_rb_aq);
		rb_jy.setOnClickListener(this);
		rb_jk.setOnClickListener(this);
		rb_aq.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		loadDatas();
	}

	/**
	 * 加载默认fragment
	 */
	private void initFragment(CommonComments commonComments) {
		// Expects result to hold at least three entries. The first labels the tab that opens
		// HealthFragment, the second EducationFragment, the third SafeFragment.
		rb_jk.setText(commonComments.result[0].getName());
		rb_jy.setText(commonComments.result[1].getName());
		rb_aq.setText(commonComments.result[2].getName());
		// Only this first tab gets the highlighted background here. changeTextStatus later changes
		// text colours, not backgrounds.
		rb_jk.setBackgroundResource(R.drawable.msg_pinglun_bg);
		rb_jk.setTextColor(Color.WHITE);
		fragment = new HealthFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.common_containt, fragment);
		// commitAllowingStateLoss lets the commit go through even if the reply arrives after the
		// activity state has been saved, where a plain commit would throw.
		ft.commitAllowingStateLoss();
	}
	private void loadDatas() {
		final HttpUtils utils = HttpCommonUtils.getInstance();
		// No query parameters are passed; the URL is built from the endpoint prefix and what
		// MyHeader supplies for this activity.
		final String url = CommonUtils.getUrl("vluation?", null, MyHeader.getHeader(this));
		new Thread(){
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						PromptManager.showContentFailed(CommonCommentActivity.this);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("result:", "" + responseInfo.result);
						try {
							commonComments = GsonUtils.parser(responseInfo.result,
									CommonComments.class);
						} catch (Exception e1) {
							e1.printStackTrace();
							PromptManager.showContentFailed(CommonCommentActivity.this);
						}
						// A parse exception leaves commonComments at its previous value, which is
						// null on the first load, so no tab is filled.
						if (commonComments != null) {
							// parseBoolean yields true only for the text true in any letter case.
							// A missing or other status counts as false and shows error_msg
							// instead.
							boolean status = Boolean
									.parseBoolean(commonComments.status);
							if (status) {
								initFragment(commonComments);
							} else {
								PromptManager
								.showToast(
										CommonCommentActivity.this,
										commonComments
										.error_msg);
							}
						}

					}
				});
			}
		}.start();
	}

	/**
	 * Returns null until a load has parsed successfully.
	 */
	public CommonComments getCommonComments(){
		return commonComments;
	}
	@Override
	public void onClick(View v) {
		// Each tab click builds a fresh fragment instance, so state from an earlier visit to that
		// tab is not reused.
		switch (v.getId()) {
		case R.id.com_rb_jk:
			fragment = new HealthFragment();
			changeTextStatus(v.getId());
			break;

		case R.id.com_rb_jy:
			fragment = new EducationFragment();
			changeTextStatus(v.getId());
			break;

		case R.id.com_rb_aq:
			fragment = new SafeFragment();
			changeTextStatus(v.getId());
			break;
		default:
			break;
		}
		// For ids that match no tab, the fragment chosen last, if any, is committed again.
		if(fragment!=null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(ft!=null){
				ft.replace(R.id.common_containt, fragment);
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 切换文字状态
	 * @param id
	 */
	private void changeTextStatus(int id) {
		// The clicked tab's text turns white and the other two grey (#666666). An unknown id
		// changes nothing.
		switch (id) {
		case R.id.com_rb_jk:
			rb_jk.setTextColor(Color.WHITE);
			rb_jy.setTextColor(Color.parseColor("#666666"));
			rb_aq.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.com_rb_jy:
			rb_jk.setTextColor(Color.parseColor("#666666"));
			rb_jy.setTextColor(Color.WHITE);
			rb_aq.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.com_rb_aq:
			rb_jk.setTextColor(Color.parseColor("#666666"));
			rb_jy.setTextColor(Color.parseColor("#666666"));
			rb_aq.setTextColor(Color.WHITE);
			break;
		}
	}
}
