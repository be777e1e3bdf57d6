/*
 * Fills a list with stock comment texts taken from the host CommonCommentActivity and acts on a
 * tapped row by passing its text on. onCreateView inflates the layout and binds listView and the
 * item-click handler through xUtils injection. onActivityCreated then stores the host in obj and
 * builds the adapter. itemOnclick later reads obj to choose between returning the text as an
 * activity result and opening BaskKnowledgeDetialActivity with it.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.CommonCommentAdapter;
import com.dalvetra.teacher.bean.CommonComments;
import com.dalvetra.teacher.ui.activity.BaskKnowledgeDetialActivity;
import com.dalvetra.teacher.ui.activity.CommonCommentActivity;
import com.dalvetra.teacher.ui.activity.ReportCommentActivity;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class SafeFragment extends Fragment {

    @ViewInject(R.id.com_list)
    private ListView listView;

    BRBaseActivity obj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_comment_fragment, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast sits outside the try block, so a host that is not a BRBaseActivity fails here
        // rather than being caught below.
        obj = (BRBaseActivity) getActivity();

        BaseAdapter adapter = null;

        try {
            if (obj != null && obj instanceof CommonCommentActivity) {
                List<String> contents = new ArrayList<String>();

                CommonComments mCommonComments = ((CommonCommentActivity) obj).getCommonComments();
                // Only the third entry of result (index 2) supplies texts, so result needs at
                // least three entries and that entry needs a non-empty default_messages_info. For
                // example, three entries whose last holds four messages give four rows, while two
                // entries show the no-data toast.
                if (mCommonComments != null && mCommonComments.result != null &&
                        mCommonComments.result.length > 2 && mCommonComments.result[2].getDefault_messages_info() != null &&
                        mCommonComments.result[2].default_messages_info.length > 0) {

                    for (int i = 0; i < mCommonComments.result[2].default_messages_info.length; i++) {
                        contents.add(mCommonComments.result[2].default_messages_info[i].getDefault_message_content());
                    }

                    adapter = new CommonCommentAdapter(getActivity(), contents);

                } else {
                    PromptManager.showToast(getActivity(), "暂无数据！");
                }
            }
            // Reached with adapter still null when the host is another activity or the data check
            // failed, which leaves the list empty; any exception while building it is only
            // printed.
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnItemClick(R.id.com_list)
    public void itemOnclick(AdapterView<?> parent, View view, int position, long id) {

        // Each branch reads the row text from a different view id (com_content or bask_content),
        // so the row layout in use must match the host type.
        if (obj instanceof CommonCommentActivity) {
            //常用评语
            TextView contenttv = (TextView) view.findViewById(R.id.com_content);
            String content = contenttv.getText().toString().trim();
            Intent intent = new Intent(getActivity(), ReportCommentActivity.class);
            intent.putExtra("GO_BACK", -1);
            intent.putExtra("content", content);
            // The Intent only carries extras back to the activity that started the host, with
            // result code 0, GO_BACK set to -1 and the trimmed row text; its target class plays no
            // part in delivering a result.
            getActivity().setResult(0, intent);
            getActivity().finish();
        } else {
            //晒一晒详情
            TextView contenttv = (TextView) view.findViewById(R.id.bask_content);
            String content = contenttv.getText().toString().trim();

            Intent intent = new Intent(getActivity(), BaskKnowledgeDetialActivity.class);
            intent.putExtra("content", content);
            // Opens the detail screen with the tapped text and then finishes the host, so Back
            // does not return to this list.
            getActivity().startActivity(intent);
            getActivity().finish();

        }
    }


}
