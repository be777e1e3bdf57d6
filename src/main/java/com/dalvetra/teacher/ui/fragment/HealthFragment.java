/*
 * Lists the first group of preset comment texts in CommonCommentActivity and otherwise routes taps
 * to the knowledge detail screen. onActivityCreated binds the message contents of result[0]. A tap
 * in CommonCommentActivity returns the trimmed row text to the caller as result data, with GO_BACK
 * set to -1. In other hosts a tap looks up the knowledge entry at the tapped position in
 * knowledgeInfo and passes it as a serialized extra under knowinfo.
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
import com.dalvetra.teacher.bean.KnowledgeInfo;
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

public class HealthFragment extends Fragment {

	@ViewInject(R.id.com_list)
	private ListView listView;
	private BRBaseActivity obj;
	/**
	 * Source of the entries opened from hosts other than CommonCommentActivity. It is read only in
	 * itemOnclick and must hold result.know_info by the time a row is tapped.
	 */
	KnowledgeInfo knowledgeInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_comment_fragment,
				container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		obj = (BRBaseActivity) getActivity();
		BaseAdapter adapter = null;
		if (obj instanceof CommonCommentActivity) {
			List<String> contents = new ArrayList<String>();
			CommonComments mCommonComments = ((CommonCommentActivity) obj)
					.getCommonComments();
			// Unlike groups 1 and 3 in the sibling fragments, an empty message array passes this
			// check and binds an empty list without the no-data toast. Only a missing array or no
			// groups at all trigger the toast.
			if (mCommonComments != null && mCommonComments.result != null && mCommonComments.result.length>0 && mCommonComments.result[0].getDefault_messages_info() != null) {
				for (int i = 0; i < mCommonComments.result[0].default_messages_info.length; i++) {
					contents.add(mCommonComments.result[0].default_messages_info[i]
							.getDefault_message_content());
				}
				adapter = new CommonCommentAdapter(getActivity(), contents);
			} else {
				PromptManager.showToast(getActivity(), "暂无数据！");
			}
		}
		// Null outside CommonCommentActivity, leaving the list empty.
		listView.setAdapter(adapter);
	}

	@OnItemClick(R.id.com_list)
	public void itemOnclick(AdapterView<?> parent, View convertView,
			int position, long id) {
		if (obj instanceof CommonCommentActivity) {
			TextView contenttv = (TextView) convertView
					.findViewById(R.id.com_content);
			String content = contenttv.getText().toString().trim();
			Intent intent = new Intent(getActivity(),
					ReportCommentActivity.class);
			//返回
			intent.putExtra("GO_BACK", -1);
			// GO_BACK -1 and the trimmed text are returned with result code 0, which is
			// Activity.RESULT_CANCELED, so the caller must not filter on RESULT_OK.
			intent.putExtra("content", content);
			getActivity().setResult(0, intent);
			getActivity().finish();
		} else {
			// position indexes know_info directly, so the rows must appear in the same order as
			// that array.
			KnowledgeInfo.KnowledgeResult.Knowledge_Info knowinfo = knowledgeInfo.result.getKnow_info()[position];

			Intent intent = new Intent(getActivity(),
					BaskKnowledgeDetialActivity.class);
			Bundle bundle = new Bundle();
			// The whole entry is passed as a Serializable extra under knowinfo, and the host is
			// then finished so pressing back skips it.
			bundle.putSerializable("knowinfo", knowinfo);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}
}
