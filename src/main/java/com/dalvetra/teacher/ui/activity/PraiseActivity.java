/*
 * Shows like messages for the default class and the logged-in user in a pull-to-refresh list,
 * paging by the queue id of the last row shown. onActivityCreated opens the local database and
 * loads the first page. init wires refresh, load-more and item taps, and each load goes through
 * loadDatas. loadDatas sends a GET request, stores the parsed rows in the database and merges them
 * into moreZans. initView then shows moreZans through one adapter created on first use, and a tap
 * opens HomeDetailActivity with the tapped row.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.MessageCommonAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.MessageZan;
import com.dalvetra.teacher.bean.MessageZanResult;
import com.dalvetra.teacher.ui.base.TPBaseFragment;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.widget.MMListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞
 */

public class PraiseActivity extends TPBaseFragment {

    /**
     * Filled by ViewUtils.inject in onCreateView, so it is null before the view is created.
     */
    @ViewInject(R.id.zan_listview)
    private MMListView listView;

    MessageCommonAdapter adapter;

    /**
     * Created in onActivityCreated just before the first load, so it exists when the first
     * response is written into it.
     */
    DbUtils db;

    /**
     * Holds the last parsed response. It is reset to null before each parse so that a response
     * that fails to parse is recognised after the try block.
     */
    MessageZan messageZan;

    int mpage=1;

    /**
     * Every row loaded since the last first-page load, in arrival order. Its last entry supplies
     * the paging id, and it is the list handed to the adapter.
     */
    List<MessageZanResult> moreZans = new ArrayList<MessageZanResult>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 创建视图
        View view = inflater.inflate(R.layout.praise_fragment, container,
                false);
        // 查找View
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Transactions and debug logging are turned on before loadDatas("0") asks for the first
        // page.
        db  = DbUtils.create(getActivity());
        db.configAllowTransaction(true);
        db.configDebug(true);
        loadDatas("0");
    }

    @Override
    public void init() {
        super.init();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Pull-up loading is enabled so that onLoadMore is called.
        listView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row is taken from the adapter by position and passed whole as the
                // Serializable extra "result".
                MessageZanResult messageZanResult = (MessageZanResult) parent
                        .getItemAtPosition(position);
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity(),
                        HomeDetailActivity.class);
                bundle.putSerializable("result", messageZanResult);
                intent.putExtras(bundle);
                startActivity(intent, -1);
            }
        });
        listView.setListViewListener(new MMListView.ICWListViewListener() {
            @Override
            public void onRefresh() {
                loadDatas("0");
            }

            @Override
            public void onLoadMore() {
                // If moreZans holds three rows and the last has zan_queue_id "57", the request
                // goes out with refresh_id 57. With nothing loaded yet it falls back to "0", which
                // loadDatas treats as a first-page load that clears the list.
                String firstStr = "0";
                if (moreZans != null && moreZans.size() > 0) {
                    firstStr = moreZans.get(moreZans.size() - 1).zan_queue_id;
                }
                loadDatas(firstStr);

            }
        });
    }

    public void loadDatas(final String first) {
        // Does nothing once the fragment is detached, since the dialog, resources and preferences
        // all need an activity.
        if (getActivity() != null) {
            PromptManager.showProgressDialog(getActivity(), getResources()
                    .getString(R.string.load_info));
            System.out.println("loadDatas------------------");
            LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
            String user_id = "";
            if (loginInfo != null && loginInfo.result != null) {
                user_id = loginInfo.result.user_id;
            }
            // The request asks for "zan" messages of the default class saved in preferences, with
            // refresh_id giving the paging position.
            Map<String, String> map = new HashMap<String, String>();
            map.put("class_id", SharedPreferencesUtils.getString(getActivity(),
                    "DEFAULT_CLASS_ID"));
            map.put("user_id", LSBApplication.user_id_info);
            map.put("type", "zan");
            map.put("refresh_id", first);

            // The URL and client are final so the thread below can use them.
            final String url = CommonUtils.getUrl("messageinfo?", map,
                    MyHeader.getHeader(getActivity()));
            final HttpUtils utils = HttpCommonUtils.getInstance();
            // Sets the shared client's default cache expiry to 0, so a repeated GET for the same
            // URL is not answered from cache.
            utils.configDefaultHttpCacheExpiry(0);
            new Thread() {
                public void run() {
                    utils.send(HttpRequest.HttpMethod.GET, url,
                            new RequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onFailure(HttpException error,
                                                      String arg1) {
                                    // Both list animations are stopped because the request may
                                    // have come from either a refresh or a load-more.
                                    PromptManager.closeProgressDialog();
                                    listView.stopLoadMore();
                                    listView.stopRefresh();
                                    PromptManager
                                            .showContentFailed(getActivity());
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    PromptManager.closeProgressDialog();
                                    listView.stopLoadMore();
                                    listView.stopRefresh();
                                    System.out
                                            .println(responseInfo.result
                                                    + "----------------onSuccess result");
                                    // A null body ends here with the dialog already closed and the
                                    // list unchanged.
                                    if (!(responseInfo.result == null)) {
                                        try {
                                            // Rows are saved to the local database before status
                                            // is checked. Any exception in this block is dropped;
                                            // a response that does not parse leaves messageZan
                                            // null, so no earlier rows are added again.
                                            messageZan = null;
                                            messageZan = GsonUtils
                                                    .parser(responseInfo.result,
                                                            MessageZan.class);
                                            List<MessageZanResult> alllist = new ArrayList<MessageZanResult>();
                                            for (int i = 0; i < messageZan
                                                    .getResult().length; i++) {
                                                alllist.add(messageZan
                                                        .getResult()[i]);
                                            }
                                            db.saveOrUpdateAll(alllist);
                                        } catch (Exception e) {

                                        }
                                        // A null messageZan means parsing failed, so only the
                                        // failure prompt is shown.
                                        if (messageZan == null) {
                                            PromptManager.showContentFailed(getActivity());
                                        } else {
                                            // parseBoolean is true only for "true" in any letter
                                            // case. A status of "false", "1" or null takes the
                                            // error branch.
                                            boolean success = Boolean
                                                    .parseBoolean(messageZan.status);
                                            if (!success) {
                                                PromptManager
                                                        .closeProgressDialog();
                                                listView.stopLoadMore();
                                                listView.stopRefresh();
                                                JSONObject result;
                                                try {
                                                    result = new JSONObject(
                                                            responseInfo.result);
                                                    // Only error_num -1 logs the user out through
                                                    // ExitTool and toasts error_msg; any other number
                                                    // ends silently, and a missing error_num throws a
                                                    // JSONException that is printed.
                                                    if (result
                                                            .getInt("error_num") == -1) {
                                                        new ExitTool()
                                                                .exit(getActivity());
                                                        PromptManager
                                                                .showToast(
                                                                        getActivity(),
                                                                        messageZan.error_msg);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // A first-page load replaces the list instead of
                                                // adding to it.
                                                if ("0".equals(first)) {
                                                    moreZans.clear();
                                                }
                                                // New rows are appended after earlier pages in
                                                // response order, and their last id becomes the next
                                                // paging position.
                                                for (int i = 0; i < messageZan.result.length; i++) {
                                                    moreZans.add(messageZan.result[i]);
                                                }
                                                if ("0".equals(first)) {
                                                    listView.setSelection(0);
                                                    // The first page marks the likes read, so the tab's count is asked for again.
                                                    MessageService.unReadMessageService.getUnReadMessage();
                                                }
                                                // Runs after moreZans has been updated so the list
                                                // shows the merged rows.
                                                initView();
                                            }
                                        }
                                    }
                                }
                            });
                }
            }.start();

        }
    }

    /**
     * The adapter is created once with moreZans and the "赞" label. Every later call only calls
     * notifyDataSetChanged so the list redraws from moreZans.
     */
    private void initView() {
        if (adapter == null) {
            adapter = new MessageCommonAdapter(getActivity(), "赞", moreZans, "");
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
