/*
 * Lets a teacher choose who receives a comment, notice or summary: a whole school or class, or
 * individual students from a contact list, and returns that choice to the calling screen. init
 * reads the earlier choice from the intent extras and starts the contact request; on success
 * generateAdapterData builds the rows, pre-checks them from the earlier choice and binds them to
 * the expandable list. The adapter's click callbacks keep totalSelectStudentList and
 * totalContactItemList in step with the check boxes, so choosing a whole group clears the
 * individual students and choosing a student clears the group. The confirm button packs both lists
 * into the result intent.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.MyAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ContactItemEntity;
import com.dalvetra.teacher.bean.Group;
import com.dalvetra.teacher.bean.NewContactInfo;
import com.dalvetra.teacher.bean.SelectStudentEntity;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学生界面
 */
public class SelectStudentActivity extends BRBaseActivity {

	private ImageButton goback;
	private Button addMicroButton;
	public static HashMap<String, Boolean> statusHashMap = new HashMap<String, Boolean>();
	/**
	 * Built in generateAdapterData; both click callbacks call notifyDataSetChanged on it after
	 * changing check states.
	 */
	MyAdapter myAdapter;
	private ExpandableListView listView;
	/**
	 * Row order is fixed: for role "Y" the school row comes first, then the class row, then the
	 * 指定学生 row holding the contacts. The parent-click callback uses the row position as the type,
	 * so this order must hold.
	 */
	private List<Group> groupList = new ArrayList<Group>(); // 父组所有项
	private boolean isReallData; // 是否是指定学生 true 指定学生 false 非指定学生
	// 选中的选择学生列表
	public List<SelectStudentEntity> totalSelectStudentList = new ArrayList<SelectStudentEntity>();
	// 选中的指定学生ID列表
	public List<ContactItemEntity> totalContactItemList = new ArrayList<ContactItemEntity>();
	/**
	 * "Y" adds a school-wide row in front of the class row and lets the parent click record type 0
	 * or 1.
	 */
	private String userRole; // 用户角色
	private TextView title;
	/**
	 * Compared against three fixed strings in onClick to pick the target class of the result
	 * intent.
	 */
	private String fromClass; // 从哪个界面过来，分别是ReportCommentActivity /
								// ReportNotifyActivity /
								// SummaryContentActivity
	private List<SelectStudentEntity> preSelectStudentList; // 上一次的选择的学生(班级或者学校)
	/**
	 * Read from the "param2" extra; its ids are matched against the fetched contacts to re-check
	 * students.
	 */
	private List<ContactItemEntity> preContactItemList; // 上一次选择的指定学生列表

	@Override
	protected int setView() {
		// Both result lists are replaced with empty ones here, so a new screen starts with no
		// selection before init fills them.
		totalSelectStudentList = new ArrayList<SelectStudentEntity>();
		totalContactItemList = new ArrayList<ContactItemEntity>();
		return R.layout.selectstu_acitivity;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		addMicroButton = (Button) findViewById(R.id.add_micro_button);
		addMicroButton.setVisibility(View.VISIBLE);
		addMicroButton.setOnClickListener(this);
		addMicroButton.setText("确定");
		title = (TextView) findViewById(R.id.title);
		title.setText("选择学生");
		listView = (ExpandableListView) findViewById(R.id.ex_list);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void init() {
		super.init();
		// The "class" extra decides which activity the result intent names; the two lists come
		// from the extras bundle.
		fromClass = getIntent().getStringExtra("class");
		Bundle bundle_data = getIntent().getExtras();

		Serializable params1 = bundle_data.getSerializable("param1");
		Serializable params2 = bundle_data.getSerializable("param2");
		Log.e("selectstudentActivity", "init");
		if (params1 != null) {
			// Unchecked casts: the caller must put a List of SelectStudentEntity under "param1"
			// and a List of ContactItemEntity under "param2".
			preSelectStudentList = (List<SelectStudentEntity>) params1;
			Log.e("selectstudentActivity", "params1 is not null");
		}
		if (params2 != null) {
			preContactItemList = (List<ContactItemEntity>) params2;
			Log.e("selectstudentActivity", "params2 is not null");
		}

		// The list stays empty until this request succeeds and generateAdapterData binds the
		// adapter.
		getContactListFromServer();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.goBack:
			this.finish();
			break;

		case R.id.add_micro_button:

			Intent intent = null;
			// The intent only names the target class; setResult hands it back to whichever
			// activity started this screen.
			if ("ReportCommentActivity".equals(fromClass)) {
				// 评语
				intent = new Intent(SelectStudentActivity.this, ReportCommentActivity.class);

			} else if ("ReportNotifyActivity".equals(fromClass)) {
				intent = new Intent(SelectStudentActivity.this, ReportNotifyActivity.class);

			} else if ("SummaryContentActivity".equals(fromClass)) {
				intent = new Intent(SelectStudentActivity.this, SummaryContentActivity.class);
			}

			Bundle bundle1 = new Bundle();
			// The group choice goes under "common" and the individual students under "student";
			// both lists are cast to Serializable, as putSerializable requires.
			bundle1.putSerializable("common", (Serializable) totalSelectStudentList);
			bundle1.putSerializable("student", (Serializable) totalContactItemList);

			intent.putExtras(bundle1);
			// Result code 1 is used, not RESULT_OK.
			setResult(1, intent);

			finish();
			break;

		default:
			break;
		}
	}

	// 获取班级所有人
	private void getContactListFromServer() {

		// GET contact with the stored token and DEFAULT_CLASS_ID, sent from a new thread.
		HttpUtils utils = HttpCommonUtils.getInstance();
		String token = SharedPreferencesUtils.getString(this, "token");
		String classId = SharedPreferencesUtils.getString(this, "DEFAULT_CLASS_ID");
		final String contactUrl = ConstantValue.BaseURL + "contact?token=" + token + "&class_id="
				+ classId;
		new Thread() {
			public void run() {
				// 下面就是执行HttpRequest的url 、HttpMethod 、 params 、
				// RequestCallBack
				utils.send(HttpRequest.HttpMethod.GET, contactUrl, new RequestCallBack<String>() {

					// 加载进度
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						NewContactInfo newcontactInfo = null;
						try {
							Log.e("result", "result:" + responseInfo.result);
							// A parse exception shows the failure prompt and stops, so the adapter
							// is never set and the list stays empty.
							newcontactInfo = GsonUtils.parser(responseInfo.result,
									NewContactInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
							PromptManager.showContentFailed(SelectStudentActivity.this);
							return;
						}
						// The status is compared as the string "true"; any other value goes to the
						// error branch.
						if ("true".equals(newcontactInfo.getStatus())) {
							generateAdapterData(newcontactInfo);
						}
						else {
							// "error_num": -1,表示登录失败
							JSONObject mjsonObject;
							// Only error_num -1 triggers a response; other numbers are ignored,
							// and a body without error_num throws JSONException, which is only
							// printed.
							try {
								mjsonObject = new JSONObject(responseInfo.result);
								int error_num = mjsonObject.getInt("error_num");
								if (error_num == -1) {
									// 退回到登录界面
									ExitTool exitTool = new ExitTool();
									exitTool.exit(SelectStudentActivity.this);
									PromptManager.showContentFailed(SelectStudentActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						PromptManager.showContentFailed(SelectStudentActivity.this);
					}
				});
			}
		}.start();

	}

	// 第一行学生类型（本园、本班），第二行指定学生
	private void generateAdapterData(NewContactInfo newcontactInfo) {
		boolean isSelect = false;
		String id = "";
		int type = 0; // 当type=0时，id=school_id;当type=1时，id=class_id
		boolean hasSelectedSchool = false;
		boolean hasSelectedAllClassStudent = false;
		userRole = LSBApplication.getInstance().getLoginInfo().result.user_role; // 用户角色
		String schoolId = SharedPreferencesUtils.getString(this, "DEFAULT_SCHOOL_ID");
		String classId = SharedPreferencesUtils.getString(this, "DEFAULT_CLASS_ID");

		// A group is preselected by default only when no students were chosen individually last
		// time; otherwise id stays "" and no group row starts checked.
		if (preContactItemList == null || preContactItemList.isEmpty() || preContactItemList.size() < 1) {

			// 默认选中本班学生或本园学生
			if ("Y".equals(userRole)) {
				type = 0;
				id = schoolId;
				hasSelectedSchool = true;
				hasSelectedAllClassStudent = false;

			} else {
				type = 1;
				id = classId;
				hasSelectedSchool = false;
				hasSelectedAllClassStudent = true;
			}

		}
		// The earlier group choice wins over the default, and its id is replaced by the stored
		// school or class id for its type. Example: role "Y", earlier entry type 1, so id =
		// classId, the class row is checked and the school row is not. A type other than 0 or 1
		// keeps the entry's own id and the flags set above.
		if (preSelectStudentList != null && preSelectStudentList.size() > 0) {
			id = preSelectStudentList.get(0).getId();
			type = preSelectStudentList.get(0).getType();
			if (type == 0) {
				id = schoolId;
				hasSelectedSchool = true;
				hasSelectedAllClassStudent = false;
			} else if (type == 1) {
				id = classId;
				hasSelectedSchool = false;
				hasSelectedAllClassStudent = true;
			}
		}

		Group groupItem = null;

		if ("Y".equals(userRole)) {
			groupItem = new Group(schoolId, "本园所有学生", hasSelectedSchool, false);
			Group groupItem1 = new Group(classId, "本班所有学生", hasSelectedAllClassStudent,
					false);
			groupList.add(groupItem);
			groupList.add(groupItem1);
			// An empty id means nothing was preselected, so no group entry is recorded.
			if (!"".equals(id)) {
				SelectStudentEntity entity = new SelectStudentEntity();
				entity.setId(id);
				entity.setType(type); // type:0 本园，type:1 本班
				totalSelectStudentList.add(entity);
			}

		} else {
			groupItem = new Group(classId, "本班所有学生", hasSelectedAllClassStudent, false);
			groupList.add(groupItem);
			if (!"".equals(id)) {
				SelectStudentEntity entity = new SelectStudentEntity();
				entity.setId(id);
				entity.setType(type); // type:0 本园，type:1 本班
				totalSelectStudentList.add(entity);
			}
		}

		if (newcontactInfo != null) {
			NewContactInfo.ContactResult result = newcontactInfo.result;
			if (result != null) {
				NewContactInfo.ContactResult.ContactClassInfo classInfo = result.class_info;
				NewContactInfo.ContactResult.ContactClassInfo.Contact[] contacts = classInfo.class_contact;
				if (contacts != null) {
					// 第二行 指定学生
					Group item6 = new Group("", "指定学生", false, true);
					// 指定学生id列表
					List<ContactItemEntity> contactItemList = new ArrayList<ContactItemEntity>();
					int len = contacts.length;
					for (int k = 0; k < len; k++) {
						NewContactInfo.ContactResult.ContactClassInfo.Contact contact = contacts[k];
						ContactItemEntity item = new ContactItemEntity();
						item.setId(contact.getContact_id());
						item.setName(contact.getContact_name());
						item.setIsFeed(contact.getIs_feed());
						// A contact is checked when its id equals any earlier id. Example: earlier
						// ids [a, b], contact b matches at m = 1, is checked, sets isSelect and is
						// added to totalContactItemList. A contact that matches none is set
						// unchecked when m reaches the last index.
						if (preContactItemList != null) {// 如果之前已经选择了指定学生
							int len1 = preContactItemList.size();
							for (int m = 0; m < len1; m++) {
								if (preContactItemList.get(m).getId().equals(contact.getContact_id())) {
									item.setChecked(true);
									isSelect = true;
									if (!totalContactItemList.contains(item)) {
										totalContactItemList.add(item);
									}
									break;
								} else {
									if (m == len1 - 1) {
										item.setChecked(false);
									}
								}
							}
						} else {// 之前没有指定学生
							item.setChecked(false);
						}

						item.setHeadImagePath(contact.getFace_url());
						contactItemList.add(item);
					}
					item6.setContactItemList(contactItemList);
					groupList.add(item6);
				}
			}
		}

		myAdapter = new MyAdapter(this, groupList, handlerOnClickListener);
		listView.setAdapter(myAdapter);

		// The 指定学生 row is last in groupList, so size minus one selects and expands it when any
		// earlier student was matched.
		if (isSelect) {
			// 之前有指定学生，则默认打开指定学生一栏
			listView.setSelectedGroup(groupList.size() - 1);
			listView.expandGroup(groupList.size() - 1);
		}

	}

	public interface ChildClickListener { // 子组每项的点击回调
		void onChildClick(List<ContactItemEntity> checkedList);
	}

	ChildClickListener childClickListener;

	private MyAdapter.HandlerOnClickListener handlerOnClickListener = new MyAdapter.HandlerOnClickListener() {
		@Override
		public void handleParentCheckBoxClickListener(Group item, int parentPosition) {

			totalSelectStudentList.clear();// 总的已选择学生列表
			List<ContactItemEntity> contactList; // 指定学生
			boolean status = item.isChecked();
			item.setChecked(!status); // 将选择的的状态进行相反的
			if (item.isChecked()) {
				for (int j = 0; j < groupList.size(); j++) {
					if (j != parentPosition) {
						// 不是选择的组
						groupList.get(j).setChecked(false);
						contactList = groupList.get(j).getContactItemList();

						for (int k = 0; k < contactList.size(); k++) {
							contactList.get(k).setChecked(false);
							if (totalContactItemList.contains(contactList.get(k))) {
								totalContactItemList.remove(contactList.get(k));
							}
						}
					} else {// 是选择的组
						contactList = groupList.get(j).getContactItemList();
						if (contactList != null && contactList.size() > 0) {
							isReallData = true;// 是指定学生

							for (int i = 0; i < contactList.size(); i++) {
								contactList.get(i).setChecked(true);
								if (!totalContactItemList.contains(contactList.get(i))) {
									totalContactItemList.add(contactList.get(i));
								}
							}
						}
					}
				}
				myAdapter.notifyDataSetChanged();

				// For role "Y" the row position becomes the type: row 0 gives the school (type 0)
				// and row 1 the class (type 1). Other roles have only the class row, so the type
				// is always 1. The 指定学生 row has an empty id and records nothing here.
				if (item.getId() != null && !"".equals(item.getId())) {
					SelectStudentEntity selectStudentEntity = new SelectStudentEntity();
					selectStudentEntity.setId(item.getId());
					if ("Y".equals(userRole)) { // 选择了学校或班级的条目
						selectStudentEntity.setType(parentPosition);
					} else { // 选择了班级的条目
						selectStudentEntity.setType(1);
					}
					totalSelectStudentList.add(selectStudentEntity);
				}

			}
		}

		@Override
		public void handleChildCheckBoxClickListener(int parentPosition, int childPosition) {
			boolean status = false;

			List<ContactItemEntity> contactList = groupList.get(parentPosition).getContactItemList();
			ContactItemEntity childItem = contactList.get(childPosition);
			status = contactList.get(childPosition).isChecked();

			contactList.get(childPosition).setChecked(!status);
			if (!status) {// 选中
				if (!totalContactItemList.contains(childItem)) {
					totalContactItemList.add(childItem);
				}
				totalSelectStudentList.clear();
				// 取消其他分组的选中状态
				for (int i = 0; i < groupList.size(); i++) {
					if (parentPosition != i) {
						groupList.get(i).setChecked(false);
					}
				}
			} else {
				if (totalContactItemList.contains(childItem)) {
					totalContactItemList.remove(childItem);
				}
			}
			myAdapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

}
