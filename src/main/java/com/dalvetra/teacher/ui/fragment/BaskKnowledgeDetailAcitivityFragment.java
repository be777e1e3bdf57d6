/*
 * Shows the title, outline and creation time of a knowledge item that the host activity received
 * as the "knowinfo" serializable extra. It also wires the activity's add_micro_button: the shown
 * outline and the item's id go to SummaryContentActivity, and the host activity closes. The views
 * are bound by xUtils injection in onCreateView, so they can be used from onActivityCreated
 * onward.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.KnowledgeInfo;
import com.dalvetra.teacher.ui.activity.SummaryContentActivity;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BaskKnowledgeDetailAcitivityFragment extends Fragment {

	@ViewInject(R.id.bask_detail_title)
	private TextView bask_title;
	@ViewInject(R.id.bask_detail_content)
	private TextView bask_content;
	@ViewInject(R.id.bask_detail_time)
	private TextView bask_time;
	
	KnowledgeInfo.KnowledgeResult.Knowledge_Info info;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bask_knowlege_detail_fragment, container, false);
		// Fills the @ViewInject fields from the inflated view; until this runs, those fields are
		// null.
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		info = (KnowledgeInfo.KnowledgeResult.Knowledge_Info) getActivity().getIntent().getExtras().getSerializable("knowinfo");
		// When the extra holds no item, the views keep their layout text.
		if(info != null){
			bask_title.setText(info.getTitle());
			bask_content.setText(info.getOutline());
			bask_time.setText(info.getCreated());
		}
		
		// The button belongs to the activity's layout, not this fragment's view, so it is looked
		// up through getActivity().
		final Button send = (Button)getActivity().findViewById(R.id.add_micro_button);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SummaryContentActivity.class);
				// The check uses the text shown in the view, trimmed; an outline that is empty or
				// only whitespace shows a toast and stays on this screen.
				String content = bask_content.getText().toString().trim();
				if(!TextUtils.isEmpty(content)){
					intent.putExtra("sumContent", content);
					intent.putExtra("messageid", info.id);
					getActivity().startActivity(intent);
					// The detail activity is finished right after the summary screen starts, so it
					// does not stay beneath it.
					getActivity().finish();

				}else{
					PromptManager.showToast(getActivity(), "概要内容不能为空！");
				}
			}
		});
	}
	
	
}
