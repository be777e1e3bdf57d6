/*
 * Lists comment messages for the default class in an MMListView with pull-to-refresh and
 * load-more. Each load sends messageinfo with type comment and a refresh_id cursor. Cursor 0
 * replaces the accumulated list, and any other value appends to it. moreComs is the store the
 * adapter is built from and the source of the next cursor. Tapping a row opens HomeDetailActivity
 * with that item.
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
import com.dalvetra.teacher.bean.MessageComment;
import com.dalvetra.teacher.bean.MessageCommentResult;
import com.dalvetra.teacher.ui.base.TPBaseFragment;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.widget.MMListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationAvtivity extends TPBaseFragment {
    private MessageCommonAdapter adapter;
    @ViewInject(R.id.pj_listview)
    private MMListView listview;
    int mpage =1;
    /**
     * Every comment loaded since the last cursor-0 load, in arrival order. Its last element
     * supplies the load-more cursor.
     */
    List<MessageCommentResult> moreComs = new ArrayList<MessageCommentResult>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evaluation_fragment, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An exception while starting the first load is reported to Umeng analytics instead of
        // crashing the fragment.
        try {
            loadDatas("0");
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getActivity(), e.getLocalizedMessage());
        }
    }

    @Override
    public void init() {
        super.init();
        // A transparent selector hides the default row highlight.
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listview.setPullLoadEnable(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is passed whole, serialized under the key result.
                MessageCommentResult commentResult = (MessageCommentResult) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                bundle.putSerializable("result", commentResult);
                intent.putExtras(bundle);
                startActivity(intent, -1);
            }
        });

        listview.setListViewListener(new MMListView.ICWListViewListener() {


            @Override
            public void onRefresh() {
                loadDatas("0");
            }


            @Override
            public void onLoadMore() {
                String page = "0";
                // Load-more uses the comment_queue_id of the last item held as the cursor. For
                // example, after a first page of 10 items the request sends item 10's id, and the
                // reply is appended as items 11 onward. With nothing loaded, it falls back to 0,
                // which is a full reload.
                if(null != moreComs && moreComs.size()>0 ){
                    page = moreComs.get(moreComs.size()-1).comment_queue_id;
                }
                loadDatas(page);
            }
        });
    }

    public void loadDatas(final String page) {
        // The dialog opened here is closed in both callbacks.
        PromptManager.showProgressDialog(getActivity(), getResources().getString(R.string.load_info));
        Map<String, String> params = new HashMap<String, String>();
        // class_id comes from the stored default class and user_id from a static field on the
        // application class.
        params.put("class_id", SharedPreferencesUtils.getString(getActivity(), "DEFAULT_CLASS_ID"));
        params.put("user_id", LSBApplication.user_id_info);
        params.put("type", "comment");
        params.put("refresh_id", page);
        final HttpUtils utils = HttpCommonUtils.getInstance();
        // A zero default cache expiry makes each GET reach the server instead of reusing a cached
        // reply for the same URL, which a refresh with cursor 0 depends on.
        utils.configDefaultHttpCacheExpiry(0L);
        final String url = CommonUtils.getUrl("messageinfo?", params, MyHeader.getHeader(getActivity()));
        LogUtil.info(EvaluationAvtivity.class,url);
        new Thread() {
            public void run() {
                utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Whichever way the request ends, the dialog is closed and the refresh and
                        // load-more indicators are stopped, so the list does not stay in its
                        // loading state.
                        PromptManager.closeProgressDialog();
                        listview.stopRefresh();
                        listview.stopLoadMore();
                        PromptManager.showContentFailed(getActivity());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PromptManager.closeProgressDialog();
                        listview.stopRefresh();
                        listview.stopLoadMore();
                        MessageComment messageComment = null;
                        // A parse exception leaves messageComment null, so nothing below runs and
                        // the list keeps its current contents.
                        try {
                            messageComment = GsonUtils.parser(responseInfo.result, MessageComment.class);
                        } catch (Exception e) {
                            listview.stopRefresh();
                            listview.stopLoadMore();
                            PromptManager.showContentFailed(getActivity());
                        }
                        if (messageComment != null) {
                            boolean status = Boolean.parseBoolean(messageComment.status);
                            if (status) {
                                // Clearing only for cursor 0 is what makes a refresh replace the
                                // list and a load-more extend it.
                                if ("0".equals(page)) {
                                    moreComs.clear();
                                }
                                // Assumes result is present whenever status is true. Entries are
                                // appended in reply order.
                                for (int i = 0; i < messageComment.result.length; i++) {
                                    moreComs.add(messageComment.result[i]);
                                }
                                if ("0".equals(page)) {
                                    initData();
                                    // After a fresh load, the list jumps back to its first row.
                                    listview.setSelection(0);
                                    // The first page marks the comments read, so the tab's count is asked for again.
                                    MessageService.unReadMessageService.getUnReadMessage();
                                } else {
                                    initData();
                                }
                            } else {
                                int errorNum;
                                try {
                                    PromptManager.closeProgressDialog();
                                    listview.stopRefresh();
                                    listview.stopLoadMore();
                                    // A false status is checked against the raw JSON. Only
                                    // error_num -1 calls ExitTool and shows error_msg, and other
                                    // codes are silent.
                                    JSONObject json = new JSONObject(responseInfo.result);
                                    errorNum = json.getInt("error_num");
                                    if (errorNum == -1) {
                                        new ExitTool().exit(getActivity());
                                        PromptManager.showToast(getActivity(), messageComment.error_msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

        }.start();

    }

    /**
     * Builds the adapter over moreComs and sets it on the list on the first call only. Every call,
     * the first included, then notifies the adapter so the rows are redrawn.
     */
    private void initData() {
        if (adapter == null) {
            adapter = new MessageCommonAdapter(getActivity(), "评论", moreComs);
            listview.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
