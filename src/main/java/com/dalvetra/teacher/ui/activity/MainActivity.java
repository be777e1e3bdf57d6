/*
 * Hosts the four bottom tabs and keeps their badges and the home notice bar up to date. init
 * registers this activity as an observer of MessageService.chartCommon and of a new
 * UnReadMessageService, and as a listener of NetworkStateReceiver and PhotoUploadService;
 * onDestroy removes all four. showTab keeps one instance per tab, adds each fragment once under
 * its tab id as tag and afterwards only shows and hides it. Upload and network callbacks reach the
 * home fragment through runOnUiThread.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.UnReadMessageEntity;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.database.entity.ContactInfoEntity;
import com.dalvetra.teacher.database.service.ContactInfoService;
import com.dalvetra.teacher.database.service.MessageInfoService;
import com.dalvetra.teacher.receiver.NetworkStateReceiver;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.base.ChartCommon;
import com.dalvetra.teacher.ui.base.TPBaseFragment;
import com.dalvetra.teacher.ui.fragment.ChatFragment;
import com.dalvetra.teacher.ui.fragment.HomeFragment;
import com.dalvetra.teacher.ui.fragment.MessageFragment;
import com.dalvetra.teacher.ui.fragment.SettingFragment;
import com.dalvetra.teacher.ui.service.UnReadMessageService;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.application.DCApplication;
import com.drametro.libs.widget.IndicateText;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 主界面：底部标签首页、消息、聊天、我的
 */
public class MainActivity extends BRBaseActivity implements PhotoUploadService.NoticeListener,
		NetworkStateReceiver.NetWorkStateListener, Observer {

	/** 当前显示的标签(标签按钮id的字符串) */
	public static String id = "";
	public static Activity activity;

	private RadioGroup radioMenu;
	private IndicateText msgNum;
	private IndicateText chatNum;
	/**
	 * The fragment on screen; showTab hides it when a different tab is chosen.
	 */
	private TPBaseFragment curFragment;

	public HomeFragment homeFragment;
	public MessageFragment messageFragment;
	public ChatFragment chatFragment;
	public SettingFragment settingFragment;

	@Override
	protected int setView() {
		return R.layout.main;
	}

	@Override
	protected void findViews() {
		radioMenu = (RadioGroup) findViewById(R.id.radioMenu);
		msgNum = (IndicateText) findViewById(R.id.msg_tv);
		chatNum = (IndicateText) findViewById(R.id.chat_tv);
	}

	@Override
	protected void init() {
		activity = this;
		// Screen width in pixels is shared through LSBApplication.map under the key screenW.
		LSBApplication.map.put("screenW", getResources().getDisplayMetrics().widthPixels);
		// 聊天未读数和评论、赞的未读数
		if (MessageService.chartCommon == null) {
			MessageService.chartCommon = new ChartCommon();
		}
		MessageService.chartCommon.addObserver(this);
		// A new UnReadMessageService replaces any earlier one each time init runs, and this
		// activity observes the new one.
		MessageService.unReadMessageService = new UnReadMessageService(this);
		MessageService.unReadMessageService.addObserver(this);
		NetworkStateReceiver.networkStateListListener.add(this);
		PhotoUploadService.noticeListListener.add(this);
		startService(new Intent(this, MessageService.class));
	}

	@Override
	protected void initEvent() {
		radioMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
	}

	@Override
	protected void loadData() {
		// Checking the home button fires the change listener set in initEvent, which is what shows
		// the home tab.
		radioMenu.check(R.id.home);
		showChatCount();
		MessageService.unReadMessageService.getUnReadMessage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 发送成功后回到首页
		radioMenu.check(R.id.home);
	}

	/**
	 * 显示标签对应的页面，页面第一次显示时加入，之后显示/隐藏
	 */
	private void showTab(int tabId) {
		TPBaseFragment fragment = null;
		switch (tabId) {
		case R.id.home:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			} else if (LSBApplication.isChangeClassId) {
				// 切换班级后首页按新班级重新加载
				homeFragment.loadDatas("0", false);
			}
			// Cleared on every home visit so the reload runs once per class change.
			LSBApplication.isChangeClassId = false;
			fragment = homeFragment;
			break;
		case R.id.message:
			// After a class change an existing message fragment is torn down here and a fresh
			// instance is created just below.
			if (messageFragment != null && LSBApplication.isChangeClassMsg) {
				removeMessageFragment();
			}
			LSBApplication.isChangeClassMsg = false;
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
			}
			fragment = messageFragment;
			break;
		case R.id.chat:
			if (chatFragment == null) {
				chatFragment = new ChatFragment();
			} else if (chatFragment.getView() != null) {
				// 聊天页面再次显示时，重读各联系人的未读数和最后一条消息
				chatFragment.refresh();
			}
			fragment = chatFragment;
			break;
		case R.id.setting:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			fragment = settingFragment;
			break;
		}
		// The tab id as a string is the fragment tag, so findFragmentByTag tells whether this
		// tab's fragment was already added.
		id = String.valueOf(tabId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fragment != null) {
			if (fm.findFragmentByTag(id) == null) {
				ft.add(R.id.continer, fragment, id);
			} else {
				ft.show(fragment);
			}
		}
		// Selecting the visible tab again leaves it shown; only a different previous fragment is
		// hidden.
		if (curFragment != null && curFragment != fragment) {
			ft.hide(curFragment);
		}
		curFragment = fragment;
		// commitAllowingStateLoss lets the switch happen even after the activity state has been
		// saved, at the cost of the change not being restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 切换班级后消息页面按新班级重建：去掉它和它放在continer_message里的评论、赞列表
	 */
	private void removeMessageFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment sub = fm.findFragmentById(R.id.continer_message);
		// Child fragments in continer_message are removed one at a time;
		// executePendingTransactions makes each removal take effect so the next lookup returns the
		// next fragment or null.
		while (sub != null) {
			fm.beginTransaction().remove(sub).commitAllowingStateLoss();
			fm.executePendingTransactions();
			sub = fm.findFragmentById(R.id.continer_message);
		}
		fm.beginTransaction().remove(messageFragment).commitAllowingStateLoss();
		fm.executePendingTransactions();
		// Clearing curFragment keeps showTab from hiding a fragment that has already been removed.
		if (curFragment == messageFragment) {
			curFragment = null;
		}
		messageFragment = null;
	}

	/**
	 * 切换班级后：聊天页面按新班级重建，重新统计聊天未读数
	 */
	public void initChatCount() {
		// Only a chat fragment that is not on screen is removed and nulled, so showTab builds a
		// fresh one on the next visit; a visible one stays.
		if (chatFragment != null && curFragment != chatFragment) {
			getSupportFragmentManager().beginTransaction().remove(chatFragment).commitAllowingStateLoss();
			chatFragment = null;
		}
		showChatCount();
	}

	/**
	 * 默认班级的聊天未读数；聊天页面还没保存这个班级的联系人时，为发给当前用户的未读消息数
	 */
	private void showChatCount() {
		String classId = SharedPreferencesUtils.getString(this, "DEFAULT_CLASS_ID");
		// For example three contacts with 2, 0 and 5 unread messages give a badge of 7; with no
		// stored contacts the count for the current user is used instead.
		List<ContactInfoEntity> contacts = new ContactInfoService(this).getContactList(classId);
		MessageInfoService infoService = new MessageInfoService(this);
		int count = 0;
		if (contacts != null && contacts.size() > 0) {
			for (ContactInfoEntity contact : contacts) {
				count += infoService.getUnReadableMessageCount(contact.getContactId());
			}
		} else {
			count = infoService.getUnReadableMessageCount();
		}
		showNum(chatNum, count);
	}

	private void showNum(IndicateText view, int num) {
		// Zero or negative counts hide the badge rather than showing 0.
		if (num > 0) {
			view.setText(String.valueOf(num));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any change signalled by chartCommon recounts chat unread messages from the database;
		// other observables are used only when they send an UnReadMessageEntity with a result.
		if (observable == MessageService.chartCommon) {
			showChatCount();
		} else if (data instanceof UnReadMessageEntity && ((UnReadMessageEntity) data).getResult() != null) {
			UnReadMessageEntity.UnReadMessage unRead = ((UnReadMessageEntity) data).getResult();
			// Badge is comments plus likes, e.g. 2 comments and 3 likes show 5.
			showNum(msgNum, unRead.getComment_number() + unRead.getZan_number());
		}
	}

	/**
	 * 首页通知栏：1无网络、2正在上传、3发送失败、4发送成功
	 */
	private void showNotice(final boolean isVisible, final String fType) {
		// 上传服务从工作线程通知，界面在主线程改
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when the home fragment was never created or has no view yet.
				if (homeFragment != null && homeFragment.getView() != null) {
					homeFragment.refreshData(isVisible, fType);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 详情页返回(请求码1，从HomeFragment启动时高位是Fragment的序号)：更新那条消息的赞、转、评数
		if ((requestCode & 0xffff) == 1 && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("messageId") != null && homeFragment != null) {
			homeFragment.refreshSingleMessage(data.getStringExtra("messageId"), data.getIntExtra("zanNum", 0),
					data.getIntExtra("shareNum", 0), data.getIntExtra("commentNum", 0));
		}
		// super runs afterwards so the support library still delivers the result to the fragment
		// that started the request.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNetWorkChanged(boolean isNetWorkConnected) {
		// The no-network notice is shown while disconnected and hidden once connected again.
		showNotice(!isNetWorkConnected, "1");
	}

	@Override
	public void onStart(String task_id) {
		showNotice(true, "2");
	}

	@Override
	public void onSuccess(String task_id) {
		showNotice(true, "4");
	}

	@Override
	public void onFailed(String task_id) {
		showNotice(true, "3");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageBox.showConfirmDialog(this, "", "确认要退出博苑家老师版吗？", new MessageBox.ConfirmDialogListener() {
				@Override
				public void onOK(DialogInterface dialog, int which) {
					// All three background services are stopped before every activity is finished
					// and the process exits, so none of them keeps running.
					stopService(new Intent(MainActivity.this, MessageService.class));
					stopService(new Intent(MainActivity.this, PhotoUploadBackgroundService.class));
					stopService(new Intent(MainActivity.this, PhotoUploadService.class));
					LSBApplication.getInstance().finshActivity();
					DCApplication.instance().exit(true);
				}

				@Override
				public void onCancel(DialogInterface dialog, int which) {
				}
			});
			// Returning true consumes the back key; the screen closes only through the dialog's
			// OK.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes every registration from init; the observed objects and listener lists are reached
		// statically and would otherwise keep this destroyed activity.
		MessageService.chartCommon.deleteObserver(this);
		MessageService.unReadMessageService.deleteObserver(this);
		NetworkStateReceiver.networkStateListListener.remove(this);
		PhotoUploadService.noticeListListener.remove(this);
	}

	@Override
	public void onClick(View v) {
	}
}
