/*
 * Shows the teacher's home feed. loadDatas fetches a page of Result items from the home endpoint
 * for the saved class and school and keeps them in resultTotalList, and HomeAdapter renders that
 * same list. Pull-to-refresh and the upload broadcast reload from refresh id "0", while load-more
 * sends the message id of lastResult as a cursor, so pages are appended in order. After a page-0
 * load, a blank Result is inserted at index 0 as the first row. refreshData drives a notice bar
 * for network and upload states, and refreshSingleMessage patches one item's counters in place.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.HomeAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.DetailInfo;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.Result;
import com.dalvetra.teacher.ui.activity.HomeDetailActivity;
import com.dalvetra.teacher.ui.activity.TaskListActivity;
import com.dalvetra.teacher.ui.base.TPBaseFragment;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.widget.MMListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends TPBaseFragment {

    @ViewInject(R.id.home_list)
    public MMListView listView;

    private HomeAdapter adapter;
    private BitmapUtils bitmapUtils;

    @ViewInject(R.id.title)
    private TextView titleMenu;
    
    @ViewInject(R.id.noticeTitle)
    private TextView noticeTitle;
    
    /**
     * Last item of the most recent non-empty page. Its message id is the cursor for the next
     * load-more, and an empty page leaves it unchanged.
     */
    private Result lastResult;

    DbUtils db;


    /**
     * HomeAdapter is given this list by reference in initListView, so it must be changed in place
     * and never reassigned. The screen updates by clearing, adding or inserting here and then
     * calling notifyDataSetChanged.
     */
    List<Result> resultTotalList = new ArrayList<Result>();
    /**
     * Static, so it is shared by every instance. Once the user taps the "3" notice, "3" notices
     * stay hidden even when isVisible is true, until the next upload starts ("2").
     */
    public static boolean hasShownFailedTitle = false;
    /**
     * Stays true until a first-load response arrives while ConstantValue.first is set. The upload
     * broadcast passes it as isFirst, so early broadcasts reload as a first load and later ones as
     * a refresh that scrolls to the top.
     */
    boolean mfirst = true;
    int index;
    String userId;
    UMSocialService mController;
    LoginInfo info;

    /**
     * One receiver instance per fragment, so the register and unregister calls refer to the same
     * object.
     */
    ImageUploadBroadCast broadCast = new ImageUploadBroadCast();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_fragment, container, false);
        ViewUtils.inject(this, view);
        getActivity().registerReceiver(broadCast, new IntentFilter("com.hmkcode.android.USER_ACTION"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        db = DbUtils.create(getActivity());
        db.configAllowTransaction(true);
        db.configDebug(true);
        Log.d("HomeFragment", "HomeFragement On Created");
        if (titleMenu != null) {
            titleMenu.setText("首页");
        }
        // The sharing service is read here and passed to HomeAdapter when initListView first
        // builds it.
        mController = ((LSBApplication) getActivity().getApplication())
                .getUMSocialService();
        info = LSBApplication.getInstance().getLoginInfo();
        if(info != null && info.result != null) {
            userId = info.result.user_id;
        }
        // The first load always starts at refresh id "0" with isFirst true. This clears the list
        // and adds the leading blank row.
        loadDatas("0", true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so a send finished while this screen is
        // paused still reloads the feed.
        getActivity().unregisterReceiver(broadCast);
    }

    /**
     * Sets the notice bar from fType: "1" means no network, "2" uploading, "3" send failed and "4"
     * sent. Any other code keeps the previous text but still applies the visibility rule.
     * Visibility is decided before "2" clears hasShownFailedTitle; only "3" reads that flag.
     * Example: after the user taps a "3" notice, refreshData(true, "3") hides the bar, while
     * refreshData(true, "2") shows it and lets the next failed notice appear again.
     */
    public void refreshData(boolean isVisible, final String fType) {
    	String networkText = "当前网络不可用，请检查你的网络设置";
    	String taskFailedText = "有内容发送失败，已存入任务列表。";
    	String photoUploadText = "照片正在上传...";
    	String taskSuccessText = "发送成功";
    	if (isVisible) {
			if("3".equals(fType) && hasShownFailedTitle) {
				noticeTitle.setVisibility(View.GONE);
			} else {
				noticeTitle.setVisibility(View.VISIBLE);
			}
		} else {
			noticeTitle.setVisibility(View.GONE); 
		}
		
		if ("1".equals(fType)) {
			noticeTitle.setText(networkText);
		} else if ("2".equals(fType)) {
			hasShownFailedTitle = false;
			noticeTitle.setText(photoUploadText);
		} else if ("3".equals(fType)){
			noticeTitle.setText(taskFailedText);
		} else if ("4".equals(fType)) {
			noticeTitle.setText(taskSuccessText);
		}
		
		//点击事件
		noticeTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//照片上传和发送失败时可跳转到任务列表界面
				if("2".equals(fType) || "3".equals(fType)) {
					if("3".equals(fType)) {
						hasShownFailedTitle = true;
					}
					Intent intent = new Intent(getActivity(), TaskListActivity.class);
	                intent.putExtra("GO_BACK",-1);
	                startActivity(intent);
				}
			}
		});
	}

    @Override
    public void init() {
        super.init();
        bitmapUtils = new BitmapUtils(getActivity());
        // A transparent selector and no divider leave row styling to the adapter.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// Every row except position 1 opens HomeDetailActivity, passing the tapped Result
            	// as a serializable extra under "result".
            	if(position != 1) {
            		//点击列表中的item是跳转到HomeDetailActivity
                    Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                    Result result = (Result) parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", result);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1, -1);
                }
            }
        });
        listView.setPullLoadEnable(true);
        listView.setListViewListener(new MMListView.ICWListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-down reloads from the top as a refresh, which clears the list and scrolls
                // back to row 0.
                loadDatas("0", false);
            }


            @Override
            public void onLoadMore() {
                // Load-more continues after the last item seen. With none seen yet, it falls back
                // to a first load from "0".
                if (lastResult != null) {
                    String lastMsgId = lastResult.getMessage_id();
                    loadDatas(lastMsgId, false);
                } else {
                    loadDatas("0", true);
                }
            }
        });
    }

    /**
     * Finds the first item whose message id equals messageId, which must be non-null, and stores
     * the three counts as strings. With no match nothing changes. Example:
     * refreshSingleMessage("42", 3, 1, 5) sets zan 3, share 1 and comments 5 on that item and
     * redraws.
     */
    public void refreshSingleMessage(String messageId, int zanNum, int shareNum, int commitNum) {
        if (resultTotalList != null) {
            for (int i = 0; i < resultTotalList.size(); i++) {
                if (messageId.equals(resultTotalList.get(i).getMessage_id())) {
                    resultTotalList.get(i).setZan_num(String.valueOf(zanNum));
                    resultTotalList.get(i).setShare_num(String.valueOf(shareNum));
                    resultTotalList.get(i).setComments_num(String.valueOf(commitNum));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }

        }
    }

    /**
     * page is the refresh id sent to the server: "0" for the newest items, or a message id to
     * fetch what follows it. isFirst chooses how the list is rebuilt on success. The progress
     * dialog opened here is closed in each callback path.
     */
    public void loadDatas(final String page, final boolean isFirst) {
        Log.e("loadDatas", "loadDatas-------------HomeFragment");
        PromptManager.showProgressDialog(getActivity(), getResources().getString(R.string.load_info));
        final HttpUtils httpUtils = new HttpUtils();
        // Cache expiry 0, here and again on the current request, makes each load go to the network
        // instead of reusing a cached response.
        httpUtils.configDefaultHttpCacheExpiry(0);
        Map<String, String> params = new HashMap<String, String>();
        // The logged-in user id is copied into the static LSBApplication.user_id_info. Without
        // login info, whatever value that static already holds is sent.
        LoginInfo info = LSBApplication.getInstance().getLoginInfo();
        if (info != null && info.result != null) {
            LSBApplication.user_id_info = info.result.user_id;
        }
        params.put("user_id", LSBApplication.user_id_info);
        params.put("class_id", SharedPreferencesUtils.getString(getActivity(), "DEFAULT_CLASS_ID"));
        params.put("school_id", SharedPreferencesUtils.getString(getActivity(), "DEFAULT_SCHOOL_ID"));
        // A null page is sent as "0".
        if (page != null) {
            params.put("refresh_id", page);
        } else {
            params.put("refresh_id", "0");
        }

        final String url = CommonUtils.getUrl("home?", params, MyHeader.getHeader(getActivity()));
        Log.e("url", "" + url);
        LogUtil.info(HomeFragment.class, url);
        new Thread() {
            @Override
            public void run() {
                httpUtils.configCurrentHttpCacheExpiry(0);
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failed request empties the list down to one blank Result, so only the
                        // leading row remains, and lastResult keeps its old value.
                        PromptManager.closeProgressDialog();
                        PromptManager.showToast(getActivity(), "网络连接失败");
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        PromptManager
                                .showContentFailed(HomeFragment.this.getActivity());
                        resultTotalList.clear();
                        resultTotalList.add(new Result());
                        initListView();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        final DetailInfo info;
                        try {
                            PromptManager.closeProgressDialog();
                            Log.d("homeFragment", "" + arg0.result);
                            info = GsonUtils.parser(arg0.result,
                                    DetailInfo.class);
                        } catch (Exception e) {
                            // An unparseable body stops the spinners and shows the failure prompt
                            // but leaves the current list as it was.
                            PromptManager.closeProgressDialog();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            PromptManager
                                    .showContentFailed(HomeFragment.this.getActivity());
                            return;
                        }
                        // A missing result array skips every list change; the spinners still stop
                        // below.
                        if (info.result != null) {
                            // Only a page-0 response clears the list; any other cursor appends.
                            if (page != null && Integer.parseInt(page) == 0) {
                                resultTotalList.clear();

                            }
                            // Example: a page-0 response with 10 items adds 10 entries and sets
                            // lastResult to item 9; after the blank row is inserted the list holds
                            // 11. A load-more with item 9's id that returns 10 more makes 21, with
                            // no second blank row.
                            for (int i = 0; i < info.result.length; i++) {

                                resultTotalList.add(info.result[i]);
                                if (i == info.result.length - 1) {
                                    lastResult = info.result[i];
                                }

                            }
                            // Refresh path: page 0 gets the blank row and a scroll to the top,
                            // while a load-more only redraws. page is parsed as an integer here,
                            // so it must be numeric.
                            if (!isFirst) {
                                if (Integer.parseInt(page) == 0) {
                                    resultTotalList.add(0, new Result());
                                    initListView();
                                    listView.setSelection(0);
                                } else {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {

                                // Every isFirst call in this class passes "0", so the list was
                                // cleared above and holds exactly one blank row after this insert.
                                resultTotalList.add(0, new Result());
                                // While ConstantValue.first is set, the adapter is bound or
                                // redrawn and mfirst turns false, so later broadcasts take the
                                // refresh path.
                                if (ConstantValue.first) {
                                    initListView();
                                    index = resultTotalList.size();
                                    mfirst = false;
                                } else {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        initListView();
                                        index = resultTotalList.size();
                                    }
                                }

                            }


                        }
                        PromptManager.closeProgressDialog();
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        try {
                            // An error_num of -1 ends the session through ExitTool. A missing or
                            // non-numeric error_num is caught and ignored.
                            if (Integer.parseInt(info.error_num) == -1) {
                                new ExitTool().exit(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        }.start();

    }

    /**
     * Builds the adapter once around resultTotalList and sets it on the list; later calls only
     * redraw.
     */
    private void initListView() {
        if (adapter == null) {
            adapter = new HomeAdapter(getActivity(), resultTotalList, mController, bitmapUtils);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    //图片上传完成发送的广播
    class ImageUploadBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("接收广播", "接收广播");
            loadDatas("0", mfirst);
        }

    }

}
