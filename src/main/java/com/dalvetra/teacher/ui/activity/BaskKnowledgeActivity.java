/*
 * Shows a paged list of knowledge articles in four categories picked by radio buttons, with a
 * separate list, adapter and page counter for each category. Picking a category or pulling to
 * refresh sets that category's counter to 1 and calls loadDatas. Loading more first raises the
 * counter through setPage. loadDatas sends a GET with type, page and the logged-in user id; on
 * success the parsed items go to showData, which fills the category's list and binds its adapter
 * to the one shared list view. Tapping a row opens BaskKnowledgeDetialActivity with the item and
 * the current type.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.BaskKnowledgeAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.KnowledgeInfo;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.drametro.libs.widget.MMListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaskKnowledgeActivity extends BRBaseActivity{


	/**
	 * One list view serves all four categories; showData rebinds it to the adapter of whichever
	 * category just loaded.
	 */
	private MMListView knowledgeListView;
	private ImageButton goback;
	private TextView title;
	private BaskKnowledgeAdapter adapter1;//健康
	private BaskKnowledgeAdapter adapter2;//教育
	private BaskKnowledgeAdapter adapter3;//安全
	private BaskKnowledgeAdapter adapter4;//入学
	
	private RadioButton rb_jk;
	private RadioButton rb_jy;
	private RadioButton rb_aq;
	private RadioButton rb_rx;
	
	/**
	 * Each list is handed to its adapter only once, so it is cleared and appended in place rather
	 * than replaced.
	 */
	private List<KnowledgeInfo.KnowledgeResult.Knowledge_Info> healthList = new ArrayList<KnowledgeInfo.KnowledgeResult.Knowledge_Info>();
	private List<KnowledgeInfo.KnowledgeResult.Knowledge_Info> educationList = new ArrayList<KnowledgeInfo.KnowledgeResult.Knowledge_Info>();
	private List<KnowledgeInfo.KnowledgeResult.Knowledge_Info> safeList = new ArrayList<KnowledgeInfo.KnowledgeResult.Knowledge_Info>();
	private List<KnowledgeInfo.KnowledgeResult.Knowledge_Info> schoolList = new ArrayList<KnowledgeInfo.KnowledgeResult.Knowledge_Info>();
	private String type;//5：健康 ,7:教育,17：安全,21：入学 ,默认进来的时候选的为健康
	/**
	 * Last page requested per category, in the order 5, 7, 17, 21. It stays 0 until the category
	 * is first opened, is set to 1 by a refresh or a button tap, is raised by setPage before a
	 * load-more, and is lowered again by onFailure.
	 */
	private int page1=0;
	private int page2=0;
	private int page3=0;
	private int page4=0;
	/**
	 * Overwritten by every successful response, whatever its category.
	 */
	KnowledgeInfo knowledgeInfo;
	@Override
	protected int setView() {
		return R.layout.bask_knowlege_activity;
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("晒知识");
		
		rb_jk = (RadioButton) findViewById(R.id.com_rb_jk);
		rb_jy = (RadioButton) findViewById(R.id.com_rb_jy);
		rb_aq = (RadioButton) findViewById(R.id.com_rb_aq);
		rb_rx = (RadioButton) findViewById(R.id.com_rb_rx);
		
		rb_jy.setOnClickListener(this);
		rb_jk.setOnClickListener(this);
		rb_aq.setOnClickListener(this);
		rb_rx.setOnClickListener(this);
		knowledgeListView = (MMListView) findViewById(R.id.KnowledgeList);
		knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Asking the parent's adapter returns the item from whichever category adapter is
				// bound at the moment of the tap.
				KnowledgeInfo.KnowledgeResult.Knowledge_Info knowinfo = (KnowledgeInfo.KnowledgeResult.Knowledge_Info) parent.getAdapter().getItem(position);
				Intent intent = new Intent(BaskKnowledgeActivity.this,
						BaskKnowledgeDetialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("knowinfo", knowinfo);
				// The detail screen turns this code into the category label it shows.
				bundle.putString("type", type);
				intent.putExtras(bundle);
				startActivity(intent, -1);	
			}
		});
		
		knowledgeListView.setPullLoadEnable(true);
		knowledgeListView.setListViewListener(new MMListView.ICWListViewListener() {

			@Override
			public void onRefresh() {
				// Only the current category's counter is reset; the other categories keep their
				// page positions.
				if ("5".equals(type)) {
					page1 = 1;
				} else if ("7".equals(type)) {
					page2 = 1;
				} else if ("17".equals(type)) {
					page3 = 1;
				} else if ("21".equals(type)) {
					page4 = 1;
				}
				loadDatas(type, 1);
			}

			@Override
			public void onLoadMore() {
				// The counter is raised before the request is sent, so a counter at 1 asks for
				// page 2; if that request fails, onFailure puts the counter back to 1.
				int page = setPage(type);
				loadDatas(type, page);
			}
		});
	}
	@Override
	protected void loadData() {
		super.loadData();
		// The first screen shows category 5. Its button is highlighted by hand here because no
		// click has taken place.
		type = "5";
		page1 = 1;
		loadDatas(type,1);
		rb_jk.setBackgroundResource(R.drawable.msg_pinglun_bg);
		rb_jk.setTextColor(Color.WHITE);
		
	}
	
	/**
	 * Works from the type parameter, not the field. The callbacks compare a copy of it with the
	 * field, which tells them whether the user switched category while the request was pending.
	 */
	private void loadDatas(String type, final int page) {

		PromptManager.showProgressDialog(this,getResources().getString(R.string.load_info));
		final HttpUtils utils = HttpCommonUtils.getInstance();
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("type", type);
		parmas.put("page", String.valueOf(page));
		LoginInfo info = LSBApplication.getInstance().getLoginInfo();
		String userId = "";
		// With no login info or no result, user_id is sent as an empty string.
		if(null!=info&&null!=info.result){
			userId = info.result.user_id;
		}
		parmas.put("user_id", userId);
		final String url = CommonUtils.getUrl("know?&",
				parmas, MyHeader.getHeader(BaskKnowledgeActivity.this));
		
		// The parameter shadows the field, so this final copy lets the callbacks use both the
		// requested category and the current one.
		final String fType = type;
		new Thread(){
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, url,	
						new RequestCallBack<String>() {
							
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException error,String msg) {
								PromptManager.closeProgressDialog();
								PromptManager.showContentFailed(BaskKnowledgeActivity.this);
								knowledgeListView.stopRefresh();
								knowledgeListView.stopLoadMore();
								// 加载更多失败时页码退回，下次仍取这一页
								if (page > 1) {
									if ("5".equals(fType) && page1 == page) {
										page1--;
									} else if ("7".equals(fType) && page2 == page) {
										page2--;
									} else if ("17".equals(fType) && page3 == page) {
										page3--;
									} else if ("21".equals(fType) && page4 == page) {
										page4--;
									}
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								Log.e("showKnw", ""+responseInfo.result);
								// The progress dialog is closed before the category check, so it
								// is also dismissed for results that are dropped.
								PromptManager.closeProgressDialog();
								// 已切换到别的分类时，旧分类的结果不再显示
								if (!fType.equals(BaskKnowledgeActivity.this.type)) {
									return;
								}
								boolean status=false;
								try{
									JSONObject jsonObj = new JSONObject(responseInfo.result);
									status = (Boolean) jsonObj.get("status");
									Log.e("status", ""+status);
								}catch(Exception e){
									e.printStackTrace();
								}
								
								
								try {
									// A response Gson cannot parse ends the callback after both
									// list indicators are stopped, and the current list is left as
									// it is.
									knowledgeInfo = GsonUtils.parser(responseInfo.result,KnowledgeInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
									knowledgeListView.stopRefresh();
									knowledgeListView.stopLoadMore();
									return;
								}
								try {
									// A missing or empty know_info array is treated as the end of
									// the data: the list gets dataLoadComplete instead of
									// stopLoadMore, and the page counter stays at the page
									// requested.
									if(knowledgeInfo!=null&&knowledgeInfo.result.know_info!=null&&knowledgeInfo.result.know_info.length>0){
										// status arrives as a string. Boolean.parseBoolean accepts
										// only "true" in any letter case; every other value shows
										// error_msg as a toast.
										boolean loginstatus = Boolean.parseBoolean(knowledgeInfo.status);
										if(loginstatus){
											showData(fType,page, knowledgeInfo.result.know_info);
										}else{
											PromptManager.showToast(BaskKnowledgeActivity.this,knowledgeInfo.error_msg);
											knowledgeListView.stopRefresh();
											knowledgeListView.stopLoadMore();
										}
									}else{
										Log.e("loadComplete", "loadComplete");
										knowledgeListView.stopRefresh();
										knowledgeListView.dataLoadComplete();
									}
								} catch (Exception e) {
									e.printStackTrace();
									MobclickAgent.reportError(getBaseContext(), e.getLocalizedMessage());
									knowledgeListView.stopRefresh();
									knowledgeListView.stopLoadMore();
								}							
							}
						});
			}
		}.start();
	}
	
	/**
	 * Raises and returns the counter for the given category code. Example: page2 at 1 and type "7"
	 * gives 2. An unknown code changes no counter and returns 0.
	 */
	public int setPage(String type) {
		int page=0;
		if ("5".equals(type)) {
			page1 ++ ;
			page = page1;
		} else if ("7".equals(type)) {
			page2 ++ ;
			page = page2;
		} else if ("17".equals(type)) {
			page3 ++ ;
			page = page3;
		}else if ("21".equals(type)) {
			page4 ++ ;
			page = page4;
		}
		return page;
	}
	
	/**
	 * On page 1 the category's list is replaced; on later pages the new items are appended and the
	 * list scrolls to the last one. Example: 10 health items plus a page-2 response of 10 gives 20
	 * items, with selection set to index 19. Each adapter is created once and reused, but it is
	 * set on the shared view every time because another category may have been bound there.
	 */
	public void showData(String type, int page,
			KnowledgeInfo.KnowledgeResult.Knowledge_Info[] info) {

		if ("5".equals(type)) {
			if (page == 1) {
				healthList.clear();
			}
			for (int i = 0; i < info.length; i++) {
				healthList.add(info[i]);
			}

			if (adapter1 == null) {
				adapter1 = new BaskKnowledgeAdapter(this, healthList);
			}
			knowledgeListView.setAdapter(adapter1);
			if (page != 1) {
				knowledgeListView.setSelection(healthList.size() - 1);
			}
			adapter1.notifyDataSetChanged();
		} else if ("7".equals(type)) {
			if (page == 1) {
				educationList.clear();
			}
			for (int i = 0; i < info.length; i++) {
				educationList.add(info[i]);
			}

			if (adapter2 == null) {
				adapter2 = new BaskKnowledgeAdapter(this, educationList);
			}

			knowledgeListView.setAdapter(adapter2);
			if (page != 1) {
				knowledgeListView.setSelection(educationList.size() - 1);
			}
			adapter2.notifyDataSetChanged();
		}else if ("17".equals(type)) {
			if (page == 1) {
				safeList.clear();
			}
			for (int i = 0; i < info.length; i++) {
				safeList.add(info[i]);
			}

			if (adapter3 == null) {
				adapter3 = new BaskKnowledgeAdapter(this, safeList);
			}

			knowledgeListView.setAdapter(adapter3);
			if (page != 1) {
				knowledgeListView.setSelection(safeList.size() - 1);
			}
			adapter3.notifyDataSetChanged();
		}else if ("21".equals(type)) {
			if (page == 1) {
				schoolList.clear();
			}
			for (int i = 0; i < info.length; i++) {
				schoolList.add(info[i]);
			}

			if (adapter4 == null) {
				adapter4 = new BaskKnowledgeAdapter(this, schoolList);
			}
			knowledgeListView.setAdapter(adapter4);
			if (page != 1) {
				knowledgeListView.setSelection(schoolList.size() - 1);
			}
			adapter4.notifyDataSetChanged();
		}
		// Runs for every category code, including an unknown one, which leaves all lists
		// unchanged.
		knowledgeListView.stopRefresh();
		knowledgeListView.stopLoadMore();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.com_rb_jk:
			type = "5";
			page1 = 1;
			loadDatas(type, 1);
			changeTextStatus(view.getId());
			break;
		case R.id.com_rb_jy:
			type = "7";
			page2 = 1;
			loadDatas(type, 1);
			changeTextStatus(view.getId());
			break;
		case R.id.com_rb_aq:
			type = "17";
			page3 = 1;
			loadDatas(type, 1);
			changeTextStatus(view.getId());
			break;
		case R.id.com_rb_rx:
			type = "21";
			page4 = 1;
			loadDatas(type, 1);
			changeTextStatus(view.getId());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gives the selected button white text and the others grey; button backgrounds are not changed
	 * here.
	 */
	private void changeTextStatus(int id){
		switch(id){
		case R.id.com_rb_jk:
			rb_jk.setTextColor(Color.WHITE);
			rb_jy.setTextColor(Color.parseColor("#666666"));
			rb_aq.setTextColor(Color.parseColor("#666666"));
			rb_rx.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.com_rb_jy:
			rb_jk.setTextColor(Color.parseColor("#666666"));
			rb_jy.setTextColor(Color.WHITE);
			rb_aq.setTextColor(Color.parseColor("#666666"));
			rb_rx.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.com_rb_aq:
			rb_jk.setTextColor(Color.parseColor("#666666"));
			rb_jy.setTextColor(Color.parseColor("#666666"));
			rb_aq.setTextColor(Color.WHITE);
			rb_rx.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.com_rb_rx:
			rb_jk.setTextColor(Color.parseColor("#666666"));
			rb_jy.setTextColor(Color.parseColor("#666666"));
			rb_aq.setTextColor(Color.parseColor("#666666"));
			rb_rx.setTextColor(Color.WHITE);
			break;
		}
	}

}
