/*
 * Lists photo upload tasks read from the local database through PhotoUploadInfoService and lets a
 * row trigger a resend. init finds the views and builds a TaskListAdapter over queryData, passing
 * resendPhotoListener so the adapter can call back into this activity. refresh rebuilds the
 * adapter from a fresh query and needs taskList from init. The back button finishes the activity.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.TaskListAdapter;
import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.ui.base.BRBaseActivity;

import java.util.List;

public class TaskListActivity extends BRBaseActivity {
	private Context context;
	private ListView taskList;
	private TaskListAdapter adapter;
	private List<PhotoUploadInfo> list;
	private ImageButton goBack;
	private TextView title;
	/**
	 * Marks the task as status "1", in the row and in the database, and redraws it before the
	 * upload service starts. The service gets taskId and module "1".
	 */
	private TaskListAdapter.ResendPhotoListener resendPhotoListener = new TaskListAdapter.ResendPhotoListener() {
		@Override
		public void handleSendPhoto(PhotoUploadInfo info) {
			info.setStatus("1");
			new PhotoUploadInfoService(context).changeData("1", info.getTaskId());
			adapter.notifyDataSetChanged();
			Intent startServiceIntent = new Intent(TaskListActivity.this, PhotoUploadService.class);
			startServiceIntent.putExtra("taskId", info.getTaskId());
			startServiceIntent.putExtra("module", "1");
			startService(startServiceIntent);
		}
	};

	@Override
	protected int setView() {
		// Both refresh and the resend listener use context, which is assigned only here.
		context = this;
		return R.layout.task_list;
	}

	@Override
	protected void findViews() {
		super.findViews();
	}

	/**
	 * Builds a new adapter from a fresh query instead of updating the old one. Any exception is
	 * printed and swallowed, and taskList must already be set by init.
	 */
	public void refresh() {
		try {
			PhotoUploadInfoService service = new PhotoUploadInfoService(context);
			list = service.queryData();
			adapter = new TaskListAdapter(context, list, taskList,resendPhotoListener);
			taskList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init() {
		super.init();
        taskList = (ListView) findViewById(R.id.task_list);

        goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("任务列表");
        PhotoUploadInfoService service = new PhotoUploadInfoService(this);
        // Unlike refresh, a failure in this query or adapter setup is not caught here.
        list = service.queryData();
        adapter = new TaskListAdapter(this, list, taskList,resendPhotoListener);
        taskList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("resume", "resume");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; clicks from any other view are ignored.
		case R.id.goBack:
			finish();
			break;
		default:
			break;
		}
	}
}
