/*
 * Keeps one static map, created lazily and shared by every caller, from picture path to a selected
 * flag. Writers either toggle a flag or set it directly, and readers treat a missing path as
 * unselected. The selected list, the count and the confirm label are all derived from this map on
 * each call, and clearPictureStatus replaces it with an empty map.
 */
package com.dalvetra.teacher.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将是否选中picture的状态进行保存，下次进入界面时判断是否选中
 *通过记录一个HashMap<String,Boolean>来记录选中的状态
 * true为选中的状态，false为非选中的状态
 *第一次调用changePictureStatus(path)时记为false，之后每次调用取反
 */
public class RestorePictureStatusUtil {
	/**
	 * This stays null until a write, a read or a clear creates it.
	 */
	public static HashMap<String,Boolean>pictureStatus;
	
	/**
	 * Used only in the label built by getConfirmText.
	 */
	public static final int maxSize = 9;
	
	public static void changePictureStatus(String path) {
		if (pictureStatus == null) {
			pictureStatus = new HashMap<String,Boolean>();
		}
		if(pictureStatus.containsKey(path)){
			//如果map中含有该key的话，就进行取反
			boolean flag = pictureStatus.get(path);
			pictureStatus.put(path, !flag);
		}else{
			// A new path starts as false, so it needs two toggles to become selected: absent, then
			// false, then true.
			pictureStatus.put(path, false);
		}
	}
	
	public static void clearPictureStatus() {
		pictureStatus = new HashMap<>();
	}
	
	
	public static void changePictureStatus(String path,boolean flag){
		if(pictureStatus==null){
			pictureStatus = new HashMap<>();
		}
		pictureStatus.put(path, flag);
	}
	
	
	public static boolean getPictureStatus(String path){
		if(pictureStatus==null){
			pictureStatus = new HashMap<>();
		}
		if(pictureStatus.containsKey(path)){
			return pictureStatus.get(path);
		}
		return false;
		
	}
	
	/**
	 * 返回已经选中的图片的path
	 * 通过HashMap<String,Boolean>获得已经选中的图片的path
	 * @return 选中的图片的path，尚无记录时返回null
	 */
	public static List<String> getSelectedPic(){
		List<String> strings = new ArrayList<>();
		// Returns null before any map exists, but an empty list after clearPictureStatus.
		// getSelectedSize counts both as 0.
		if(pictureStatus==null){
			return null;
		}else{
			Set<Map.Entry<String, Boolean>> set = pictureStatus.entrySet();  
			Iterator<Map.Entry<String, Boolean>> it = set.iterator();
			// The list follows HashMap iteration order, not the order in which pictures were
			// selected.
			while(it.hasNext()){
				Map.Entry<String, Boolean> map= it.next();
				boolean flag = map.getValue();
				if(flag){
					strings.add(map.getKey());
				}else{
					continue;
				}
			}
		}
		return strings;
		
	}

	
	public static int getSelectedSize() {
		List<String> selectedPic = getSelectedPic();
		return selectedPic==null?0:selectedPic.size();
	}

	public static String getConfirmText() {
		// Nothing here caps the count; 3 selected gives "确定(3/9)".
		return "确定(" + getSelectedSize()+"/"+maxSize+")";
	}
}
