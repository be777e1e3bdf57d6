/*
 * Contact group that both notifies and observes. Calling changeChecked flips the group's check
 * state and notifies its observers with the new value. When an observed object reports a change,
 * update recomputes the group's state so that it is checked only if every member in
 * contactItemList is checked.
 */
package com.dalvetra.teacher.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Group extends Observable implements Observer {

	private String id;
	/** 类名 */
	private String name;
	/** 选中状态 */
	private boolean isChecked;
	
	private String isFeed;
	/** 是否有关联数据 */
	private boolean isRelaData;
	
	/** 该分组中的成员集合 */
	private List<ContactItemEntity> contactItemList = new ArrayList<ContactItemEntity>();

	/**
	 * This constructor leaves isFeed null; use the five-argument form to set it.
	 */
	public Group(String id, String name, boolean isChecked, boolean isRelaData) {
		super();
		this.id = id;
		this.name = name;
		this.isChecked = isChecked;
		this.isRelaData = isRelaData;
	}
	
	public Group(String id, String name, boolean isChecked, boolean isRelaData,String isFeed) {
		super();
		this.id = id;
		this.name = name;
		this.isChecked = isChecked;
		this.isRelaData = isRelaData;
		this.isFeed = isFeed;
	}

	public String getIsFeed() {
		return isFeed;
	}

	public void setIsFeed(String isFeed) {
		this.isFeed = isFeed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public List<ContactItemEntity> getContactItemList() {
		return contactItemList;
	}

	/**
	 * update reads whatever list is set here, so a null list makes the next update throw
	 * NullPointerException.
	 */
	public void setContactItemList(List<ContactItemEntity> contactItemList) {
		this.contactItemList = contactItemList;
	}

	/**
	 * setChanged must come before notifyObservers, or Observable skips the notification; observers
	 * receive the new state as a Boolean.
	 */
	public void changeChecked() {
		isChecked = !isChecked;
		setChanged();
		notifyObservers(isChecked);
	}
	
	/**
	 * An empty member list leaves the group checked. Recomputing the state does not notify this
	 * group's own observers. The loop does not stop at the first unchecked member, but the result
	 * is the same.
	 */
	@Override
	public void update(Observable observable, Object data) {
		boolean checked = true;
		for (ContactItemEntity city : contactItemList) {
			if (!city.isChecked()) {
				checked = false;
			}
		}
		this.isChecked = checked;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isRelaData() {
		return isRelaData;
	}

	public void setRelaData(boolean isRelaData) {
		this.isRelaData = isRelaData;
	}
	
}
