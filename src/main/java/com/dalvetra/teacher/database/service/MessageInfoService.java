/*
 * Stores and queries local chat messages in the message_info table through xUtils DbUtils. Every
 * row belongs to the logged-in user, read from the application's login info, and queries match
 * that user_id together with create_user_id or to_user_id to pick received or sent messages.
 * Updates load the matching rows, change fields in memory and write them back with
 * saveOrUpdateAll. Database errors are printed and swallowed, so reads then come back empty and
 * writes are skipped without notice.
 */
package com.dalvetra.teacher.database.service;

import android.content.Context;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.database.entity.MessageInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天消息表
 */
public class MessageInfoService {
	/** 未读 */
	private static final int STATUS_UNREAD = 0;
	/** 已读 */
	private static final int STATUS_READ = 1;
	/** 发送成功 */
	private static final int STATUS_SENT = 3;
	/** 发送失败 */
	private static final int STATUS_FAILED = -1;

	private Context context;

	public MessageInfoService(Context context) {
		this.context = context;
	}

	/**
	 * Calls DbUtils.create on every use and reapplies the transaction and debug settings each
	 * time.
	 */
	private DbUtils getDb() {
		DbUtils db = DbUtils.create(context);
		db.configAllowTransaction(true);
		db.configDebug(true);
		return db;
	}

	/**
	 * 当前登录用户的id，没有登录信息时为""
	 */
	private String getLoginUserId() {
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
		if (loginInfo != null && loginInfo.result != null) {
			return loginInfo.result.user_id;
		}
		return "";
	}

	/**
	 * 保存从服务器取回的消息，已保存过的(相同消息id)不再保存
	 */
	public void insertMessage(List<MessageInfo> messageList) {
		List<MessageInfo> newList = new ArrayList<MessageInfo>();
		// One lookup per message; only ids already in the table are skipped, so two entries with
		// the same id in one list are both saved.
		for (MessageInfo info : messageList) {
			if (findByMessageId(info.getMessageId()).size() == 0) {
				newList.add(info);
			}
		}
		save(newList);
	}

	/**
	 * 保存当前用户发出的一条消息
	 *
	 * @param createTime 时间(秒)
	 */
	public void insertSingleMessage(String messageId, String toUserId, String type, String content,
			int status, long createTime) {
		// The same id fills both owner and sender, which marks the row as outgoing for
		// getConversation.
		String userId = getLoginUserId();
		MessageInfo info = new MessageInfo();
		info.setMessageId(messageId);
		info.setUserId(userId);
		info.setCreateUserId(userId);
		info.setToUserId(toUserId);
		info.setType(type);
		info.setContent(content);
		info.setStatus(status);
		info.setCreateTime(createTime);
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		list.add(info);
		save(list);
	}

	/**
	 * 收到的消息中最新的时间(秒)，没有时为0
	 */
	public long getMaxTimestamp() {
		String userId = getLoginUserId();
		long max = 0;
		// Only rows sent to this user count: received at 100 and 250 plus a sent one at 300 gives
		// 250.
		List<MessageInfo> list = find(Selector.from(MessageInfo.class).where("user_id", "=", userId)
				.and("to_user_id", "=", userId));
		for (MessageInfo info : list) {
			if (info.getCreateTime() > max) {
				max = info.getCreateTime();
			}
		}
		return max;
	}

	/**
	 * 与联系人之间最近的count条消息，按时间从早到晚排列
	 */
	public List<MessageInfo> getHistoryMessage(String contactId, String userId, int count) {
		List<MessageInfo> list = getConversation(contactId, userId);
		// Keeps the newest count entries: with 25 messages and count 10, subList(15, 25) is copied
		// into a new list so the result does not depend on the full one. A count of 0 gives an
		// empty list.
		if (list.size() > count) {
			list = new ArrayList<MessageInfo>(list.subList(list.size() - count, list.size()));
		}
		return list;
	}

	/**
	 * 与联系人之间最新的一条消息，没有时为null
	 */
	public MessageInfo getOneHistoryMessage(String contactId, String userId) {
		List<MessageInfo> list = getConversation(contactId, userId);
		if (list.size() == 0) {
			return null;
		}
		// The list is sorted oldest first, so the last entry is the newest.
		return list.get(list.size() - 1);
	}

	/**
	 * 联系人发来的未读消息数
	 */
	public int getUnReadableMessageCount(String contactId) {
		return findUnread(contactId).size();
	}

	/**
	 * 发给当前用户的未读消息数
	 */
	public int getUnReadableMessageCount() {
		String userId = getLoginUserId();
		return find(Selector.from(MessageInfo.class).where("user_id", "=", userId)
				.and("to_user_id", "=", userId).and("status", "=", STATUS_UNREAD)).size();
	}

	/**
	 * 把联系人发来的消息都设为已读
	 */
	public void updateStatusToHasRead(String contactId) {
		// findUnread does not filter on to_user_id, so every unread row from this sender in the
		// user's rows is marked.
		List<MessageInfo> list = findUnread(contactId);
		for (MessageInfo info : list) {
			info.setStatus(STATUS_READ);
		}
		save(list);
	}

	/**
	 * 把一条未读消息设为已读
	 */
	public void updateSingleRecordStatusToHasRead(String messageId) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		for (MessageInfo info : findByMessageId(messageId)) {
			// Rows that are read, sent or failed keep their status; only unread ones change and
			// are saved.
			if (info.getStatus() == STATUS_UNREAD) {
				info.setStatus(STATUS_READ);
				list.add(info);
			}
		}
		save(list);
	}

	/**
	 * 发送成功：换成服务器的消息id和时间(秒)，状态为发送成功
	 */
	public void updateAfterSuccessSendMessage(String localMessageId, String messageId, int timestamp) {
		List<MessageInfo> list = findByMessageId(localMessageId);
		// Every row holding the local id gets the server id, the server time widened from int to
		// long, and the sent status.
		for (MessageInfo info : list) {
			info.setMessageId(messageId);
			info.setCreateTime(timestamp);
			info.setStatus(STATUS_SENT);
		}
		save(list);
	}

	/**
	 * 发送失败
	 */
	public void updateAfterErrorSendMessage(String localMessageId) {
		List<MessageInfo> list = findByMessageId(localMessageId);
		for (MessageInfo info : list) {
			info.setStatus(STATUS_FAILED);
		}
		save(list);
	}

	/**
	 * 用户与联系人之间的消息(双方发出的)，按时间从早到晚排列
	 */
	private List<MessageInfo> getConversation(String contactId, String userId) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// The first query picks what the contact sent to the user and the second what the user
		// sent to the contact; neither query orders its rows, hence the sort.
		list.addAll(find(Selector.from(MessageInfo.class).where("user_id", "=", userId)
				.and("create_user_id", "=", contactId).and("to_user_id", "=", userId)));
		list.addAll(find(Selector.from(MessageInfo.class).where("user_id", "=", userId)
				.and("create_user_id", "=", userId).and("to_user_id", "=", contactId)));
		Collections.sort(list, new Comparator<MessageInfo>() {
			@Override
			public int compare(MessageInfo lhs, MessageInfo rhs) {
				if (lhs.getCreateTime() != rhs.getCreateTime()) {
					return lhs.getCreateTime() < rhs.getCreateTime() ? -1 : 1;
				}
				// Equal times fall back to the row id, so messages at 100, 100 and 90 come out as
				// 90 first, then the two at 100 by ascending id.
				return lhs.getId() - rhs.getId();
			}
		});
		return list;
	}

	private List<MessageInfo> findUnread(String contactId) {
		return find(Selector.from(MessageInfo.class).where("user_id", "=", getLoginUserId())
				.and("create_user_id", "=", contactId).and("status", "=", STATUS_UNREAD));
	}

	private List<MessageInfo> findByMessageId(String messageId) {
		return find(Selector.from(MessageInfo.class).where("message_id", "=", messageId));
	}

	private List<MessageInfo> find(Selector selector) {
		List<MessageInfo> list = null;
		try {
			list = getDb().findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Never returns null, so callers can call size() directly even after a database error.
		return list != null ? list : new ArrayList<MessageInfo>();
	}

	private void save(List<MessageInfo> list) {
		try {
			getDb().saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
