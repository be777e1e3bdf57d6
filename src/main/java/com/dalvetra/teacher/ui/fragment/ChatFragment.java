/*
 * Shows the current class's contacts for chat, each with its unread count and last message, and
 * opens a chat screen for a tapped contact. loadData reads the logged-in user id. A user whose id
 * matches the stored headmaster id sees the list and triggers a server fetch; any other user sees
 * a refusal panel. In both cases the list is also built from contacts cached in the local database
 * for the default class. A server response is saved to that database, turned into the list and
 * shown through the adapter. The contact list and adapter are static, so every instance shares
 * them; refresh runs on each resume, re-reads the counts into the list and updates the chat tab's
 * count.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.ChatAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.NewContactInfo;
import com.dalvetra.teacher.database.entity.ContactInfoEntity;
import com.dalvetra.teacher.database.entity.MessageInfo;
import com.dalvetra.teacher.database.service.ContactInfoService;
import com.dalvetra.teacher.database.service.MessageInfoService;
import com.dalvetra.teacher.ui.activity.ChatItemActivity;
import com.dalvetra.teacher.ui.activity.MessageService;
import com.dalvetra.teacher.ui.base.TPBaseFragment;
import com.dalvetra.teacher.utils.CommonUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends TPBaseFragment {

	private TextView menu_title;
	/**
	 * Static, so it outlives this fragment instance and is shared with any other; refresh and the
	 * server callback both use it.
	 */
	private static ChatAdapter adapter;
	private Context context;
	private ListView listview;
	private LinearLayout showRefuseContent;
	/**
	 * Taken from the login info in loadData; it stays null when there is no login info or no
	 * result.
	 */
	private String userId;

	@Override
	public int setView() {
		return R.layout.chat_fragment;
	}

	@Override
	public void preCreate() {
		super.preCreate();
		context = getActivity();
	}

	@Override
	public void findViews() {
		super.findViews();
		menu_title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.chat_listview);
		listview.setOnItemClickListener(itemClickListener);
		showRefuseContent = (LinearLayout) findViewById(R.id.show_refuse_content);
		
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void loadData() {
		super.loadData();
		PromptManager.showProgressDialog(getActivity(), getResources().getString(R.string.load_info));
		menu_title.setText("聊天");
		LoginInfo info = ((LSBApplication) getActivity().getApplication()).getLoginInfo();
		if(info != null){
			if(info.result != null){
				userId = info.result.user_id;
			}
		}
		
		// Without a user id, only the server fetch starts and the progress dialog closes at once
		// without waiting for it; the database list is skipped.
		if(userId == null){
			getContactListFromServer();
			PromptManager.closeProgressDialog();
		}else{
			// If the headmaster preference is missing, equals(null) is false, so the refusal panel
			// is shown.
			if(userId.equals(SharedPreferencesUtils.getString(context, "HEADMASTER_ID"))){
				listview.setVisibility(View.VISIBLE);
				showRefuseContent.setVisibility(View.GONE);
				getContactListFromServer();
			}else{
				listview.setVisibility(View.GONE);
				showRefuseContent.setVisibility(View.VISIBLE);
			}
			
			ContactInfoService infoService = new ContactInfoService(context);
			// The database lookup is keyed by the default class id, the same key the server fetch
			// uses for its URL.
			classId = SharedPreferencesUtils.getString(getActivity().getApplicationContext(), "DEFAULT_CLASS_ID");
			List<ContactInfoEntity> contactInfoList = infoService.getContactList(classId);
			PromptManager.closeProgressDialog();
			if(contactInfoList != null){
				generateContactListDataByDb(contactInfoList);
				adapter = new ChatAdapter(getActivity(), contacts);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so counts change after returning from a chat; it does nothing
		// until some load has filled the contacts.
		refresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause", "onPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Re-reads unread counts and last messages for the contacts already shown, each by its own
	 * contact id, then has the chat tab's count recounted. Login info with a result must exist.
	 */
	public void refresh(){
		if(contacts != null){
			int unReadCount = 0;
			// Each contact's unread number is added into the total; for example, contacts with 2,
			// 0 and 5 unread give a chat tab count of 7.
			for(int i = 0;i < contacts.size();i++){
				MessageInfoService messageInfoService = new MessageInfoService(context);
				LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
				String contactId = contacts.get(i).getContact_id();
				int unReadNum = messageInfoService.getUnReadableMessageCount(contactId);
				contacts.get(i).setUnReadNum(unReadNum);
				unReadCount += unReadNum;
				String userId = loginInfo.result.user_id;
				MessageInfo info = messageInfoService.getOneHistoryMessage(contactId,userId);
				if(info != null){
					contacts.get(i).setLastMessageContent(info.getContent());
					// createTime is scaled to milliseconds; because of the 1000L the product is a
					// long, so 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
					contacts.get(i).setLastMessageTime(CommonUtils.getSpecialDate(info.getCreateTime()*1000L));
					contacts.get(i).setLastMessageType(info.getType());
					contacts.get(i).setLastMessageStatus(info.getStatus());
				}
			}
			// If no adapter exists yet, the exception is caught, and the tab count below is still
			// set.
			try {
				adapter.setContacts(contacts);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageService.chartCommon.setChartMessageCount(unReadCount);
		}
	}

	

	/**
	 * Set from the DEFAULT_CLASS_ID preference by loadData and by getContactListFromServer;
	 * generateContactDbInfoData tags each entity with it.
	 */
	private String classId;
	
	/**
	 * 跳转到聊天页面
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NewContactInfo.ContactResult.ContactClassInfo.Contact contact = (NewContactInfo.ContactResult.ContactClassInfo.Contact) parent.getAdapter().getItem(position);
			String isFeed = contact.getIs_feed();
			// "1".equals is used, so a null is_feed also takes the toast branch.
			if("1".equals(isFeed)){
				MessageInfoService infoService = new MessageInfoService(context);
				//更新状态为已读
				infoService.updateStatusToHasRead(contact.getContact_id());
				Intent intent = new Intent(getActivity(), ChatItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contact", contact);
				intent.putExtras(bundle);
				ChatFragment.this.startActivity(intent, -1);
			}else{
				PromptManager.showToast(getActivity(), "该用户未开通博苑家，暂不能与其聊天");
			}
			
		}
	};
	
	/**
	 * Replaced as a whole by both list builders; refresh changes its entries in place.
	 */
	private static List<NewContactInfo.ContactResult.ContactClassInfo.Contact> contacts;
	
	/**
	 * 生成数据库所需用户信息列表，用于数据库存储
	 */
	private List<ContactInfoEntity> generateContactDbInfoData(NewContactInfo newContactInfo){
		if(newContactInfo != null){
			if(newContactInfo.result != null){
				// An empty array gives an empty list; a missing response, result or array gives
				// null.
				NewContactInfo.ContactResult.ContactClassInfo.Contact[] contacts = newContactInfo.result.class_info.class_contact;
				if(contacts != null){
					List<ContactInfoEntity> list = new ArrayList<ContactInfoEntity>();
					for(int i = 0;i < contacts.length;i++){
						NewContactInfo.ContactResult.ContactClassInfo.Contact contact = contacts[i];
						ContactInfoEntity infoEntity = new ContactInfoEntity();
						infoEntity.setClassId(classId);
						infoEntity.setContactId(contact.getContact_id());
						infoEntity.setContactName(contact.getContact_name());
						infoEntity.setFaceUrl(contact.getFace_url());
						infoEntity.setIsFeed(contact.getIs_feed());
						// Each entity also records the logged-in user id held in the field, which
						// loadData sets.
						infoEntity.setUserId(userId);
						list.add(infoEntity);
					}
					return list;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * 从数据库拿回联系人信息数据,生成列表适配器所需数据
	 */
	private void generateContactListDataByDb(List<ContactInfoEntity> contactInfoList){
		// Replaces the static list, in the database row order.
		contacts = new ArrayList<NewContactInfo.ContactResult.ContactClassInfo.Contact>();
		
		for(int i = 0;i < contactInfoList.size();i++){
			ContactInfoEntity infoEntity = contactInfoList.get(i);
			// Contact is an inner class, so each level needs an instance of the class that
			// encloses it, which is why the chain of new expressions is used.
			NewContactInfo.ContactResult.ContactClassInfo.Contact neContact = (new NewContactInfo()).new ContactResult().new ContactClassInfo().new Contact();
			neContact.setContact_id(infoEntity.getContactId());
			neContact.setContact_name(infoEntity.getContactName());
			neContact.setFace_url(infoEntity.getFaceUrl());
			neContact.setIs_feed(infoEntity.getIsFeed());
			MessageInfoService infoService = new MessageInfoService(context);
			LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
			
			int unReadNum = infoService.getUnReadableMessageCount(infoEntity.getContactId());
			neContact.setUnReadNum(unReadNum);
			String userId = loginInfo.result.user_id;
			MessageInfo info = infoService.getOneHistoryMessage(infoEntity.getContactId(),userId);
			if(info != null){
				neContact.setLastMessageContent(info.getContent());
				neContact.setLastMessageTime(CommonUtils.getSpecialDate(info.getCreateTime()*1000L));
				neContact.setUnReadNum(infoService.getUnReadableMessageCount(infoEntity.getContactId()));
				neContact.setLastMessageType(info.getType());
				neContact.setLastMessageStatus(info.getStatus());
			}
			contacts.add(neContact);
		}
		
	}
	
	private void generateContactListData(NewContactInfo newcontactInfo){
		if(newcontactInfo != null){
			if(newcontactInfo.result != null){
				NewContactInfo.ContactResult.ContactClassInfo.Contact[] contactArray = newcontactInfo.result.class_info.class_contact;
				// When the response has no contact array, the previous static list is kept
				// unchanged.
				if(null != contactArray){
					contacts = new ArrayList<NewContactInfo.ContactResult.ContactClassInfo.Contact>();
					Log.e("ChatFragment", contactArray.length+"-------------------contactArray");
					for(int i = 0;i < contactArray.length;i++){
						
						
						NewContactInfo.ContactResult.ContactClassInfo.Contact contact = contactArray[i];
						MessageInfoService infoService = new MessageInfoService(context);
						LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
						
						int unReadNum = infoService.getUnReadableMessageCount(contact.getContact_id());
						// The server's own Contact objects are reused and given the local unread
						// count and last message before they are added.
						contact.setUnReadNum(unReadNum);
						String userId = loginInfo.result.user_id;
						MessageInfo info = infoService.getOneHistoryMessage(contact.getContact_id(),userId);
						if(info != null){
							contact.setLastMessageContent(info.getContent());
							contact.setLastMessageTime(CommonUtils.getSpecialDate(info.getCreateTime()*1000L));
							contact.setUnReadNum(infoService.getUnReadableMessageCount(contact.getContact_id()));
							contact.setLastMessageType(info.getType());
							contact.setLastMessageStatus(info.getStatus());
						}
						contacts.add(contact);
						System.out.println("添加到列表中");
					}
				}
			}
		}
	}



	private void getContactListFromServer(){
		final HttpUtils utils = HttpCommonUtils.getInstance();
		String token = SharedPreferencesUtils.getString(getActivity().getApplicationContext(), "token");
		// This also sets the classId field, which generateContactDbInfoData later reads when
		// tagging entities.
		classId = SharedPreferencesUtils.getString(getActivity().getApplicationContext(), "DEFAULT_CLASS_ID");
		final String contactUrl = ConstantValue.BaseURL+ "contact?token="+token+"&class_id="+classId;
		// The request is issued from a new thread, and the results come back through the callback
		// below.
		new Thread(){
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET,contactUrl, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						NewContactInfo newcontactInfo; 
						try {
							Log.e("result", "result:" + responseInfo.result);
							newcontactInfo = GsonUtils.parser(responseInfo.result,NewContactInfo.class);
						} catch (Exception e) {
							//解析失败回调
							e.printStackTrace();
							// A response that cannot be parsed shows the failure prompt and stops,
							// so nothing is saved or shown.
							PromptManager.showContentFailed(context);
							return;
						}
						// The status is compared as the string "true", so any other value, or
						// null, goes to the error branch.
						if("true".equals(newcontactInfo.getStatus())){
							try {
								ContactInfoService contactInfoService = new ContactInfoService(context);
								// The contacts are saved to the database before the list is built
								// from the same response, so the next loadData can show them
								// without a server call.
								contactInfoService.insertMessage(generateContactDbInfoData(newcontactInfo));
								generateContactListData(newcontactInfo);
								// The adapter is created on the first load that succeeds, and again
								// when this fragment's list does not show it; later loads reuse it.
								if(adapter == null || listview.getAdapter() != adapter){
									adapter = new ChatAdapter(getActivity(), contacts);
									listview.setAdapter(adapter);
								}
								// Hands the new list to the adapter and, now that the contacts are
								// saved, has the chat tab's count recounted.
								refresh();
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								MobclickAgent.reportError(context, e.getLocalizedMessage());
							}
							
						}else{
							try {
								// Only an error_num that parses to -1 calls ExitTool and shows the
								// server's message; any other number leaves the screen as it is,
								// and a non-numeric or missing value is caught.
								if(Integer.parseInt(newcontactInfo.error_num) == -1){
									new ExitTool().exit(getActivity());
									PromptManager.showToast(getActivity(), newcontactInfo.getError_msg());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only shows the failure prompt; the list already shown
						// stays unchanged.
						PromptManager.showContentFailed(context);
					}
				});
			};
		}.start();
		
		
	}
}
