/*
 * Lists the fourth group of preset comment texts when hosted by CommonCommentActivity and opens
 * the next screen with the tapped text. The flow matches the sibling comment fragments, but it
 * reads result[3]. On a tap in CommonCommentActivity it starts ReportCommentActivity directly with
 * the text and closes the host, instead of returning the text as a result. In any other host a tap
 * opens the knowledge detail screen.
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

public class EntranceFragment extends Fragment {

	@ViewInject(R.id.com_list)
	private ListView listView;
	private BRBaseActivity obj;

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
		if(obj instanceof CommonCommentActivity){
			List<String> contents = new ArrayList<String>();
			CommonComments mCommonComments = ((CommonCommentActivity) obj).getCommonComments();
			// Group 3 needs at least four groups and a non-empty message array; otherwise a toast
			// reports no data and no adapter is built.
			if(mCommonComments!=null && mCommonComments.result!=null && mCommonComments.result.length>3 && mCommonComments.result[3].getDefault_messages_info()!=null && mCommonComments.result[3].default_messages_info.length>0){
				for (int i = 0; i < mCommonComments.result[3].default_messages_info.length; i++) {
					contents.add(mCommonComments.result[3].default_messages_info[i]
							.getDefault_message_content());
				}
			adapter = new CommonCommentAdapter(getActivity(), contents);
			}else{
				PromptManager.showToast(getActivity(), "暂无数据！");
			}
		}
		// Null unless the host is CommonCommentActivity and group 3 had messages.
		listView.setAdapter(adapter);
	}

	@OnItemClick(R.id.com_list)
	public void itemOnclick(AdapterView<?> parent, View view, int position,
			long id) {
		if (obj instanceof CommonCommentActivity) {
			TextView contenttv = (TextView) view.findViewById(R.id.com_content);
			String content = contenttv.getText().toString().trim();
			Intent intent = new Intent(getActivity(),
					ReportCommentActivity.class);
			// Only content is passed and no GO_BACK flag is added, because the report screen is
			// started as a new activity rather than returned to the caller as a result.
			intent.putExtra("content", content);
			getActivity().startActivity(intent);
			// Finishing after the start removes this screen from the back stack, so pressing back
			// on the report screen skips it.
			getActivity().finish();
		} else {
			TextView contenttv = (TextView) view
					.findViewById(R.id.bask_content);
			// In other hosts the row must contain bask_content, and its trimmed text is the only
			// extra the detail screen receives.
			String content = contenttv.getText().toString().trim();
			Intent intent = new Intent(getActivity(),
					BaskKnowledgeDetialActivity.class);
			intent.putExtra("content", content);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}

}
