package com.dalvetra.teacher.utils;

import com.dalvetra.teacher.bean.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量和登录后的全局数据
 */
public class ConstantValue {
	/** 服务器地址，来自系统属性teacher.server */
	private static final String SERVER = System.getProperty("teacher.server", "http://127.0.0.1:8765");

	/** 老师端接口地址 */
	public static final String BaseURL = SERVER + "/v1/api/app/teacher/";
	/** 聊天接口地址 */
	public static final String ChartBaseUrl = SERVER + "/v1/api/app/";
	/** 公共接口地址(长连接) */
	public static final String CommonBaseUrl = SERVER + "/v1/api/";
	/** 图片服务器地址 */
	public static final String IMAGE_HOST = SERVER + "/thumbor/";
	/** 图片服务器签名的key */
	public static final String IMAGE_KEY = "localkey";

	/** 请求头中token的名称 */
	public static final String token = "token";

	/** 登录信息 */
	public static LoginInfo userInfo;

	/** 选中的发送对象 */
	public static List<Object> lists = new ArrayList<Object>();

	/** 首页是否第一次加载 */
	public static boolean first = true;
}
