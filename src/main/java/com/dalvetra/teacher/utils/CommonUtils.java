package com.dalvetra.teacher.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.DialogClickListener;

import org.apache.http.Header;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * 常用工具：MD5、设备标识、版本号、日期、接口地址、表单检查、确认对话框
 */
public class CommonUtils {

	/**
	 * @return 字符串的MD5(32位小写十六进制)
	 */
	public static String addMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return 本机安装的设备标识，不会为null
	 */
	public static String getdeviceToken(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		String token = SharedPreferencesUtils.getString(context, "DEVICE_TOKEN");
		if (TextUtils.isEmpty(token)) {
			token = UUID.randomUUID().toString().replace("-", "");
			SharedPreferencesUtils.saveString(context, "DEVICE_TOKEN", token);
		}
		return token;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return 今天的日期，如 2015年3月2日
	 */
	public static String getChineseDate() {
		return new SimpleDateFormat("yyyy年M月d日").format(new Date());
	}

	/**
	 * @param time 毫秒
	 * @return 刚刚、x分钟前、今天 HH:mm、昨天 HH:mm 或 yyyy-MM-dd HH:mm
	 */
	public static String getSpecialDate(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		String hm = new SimpleDateFormat("HH:mm").format(new Date(time));
		if (time >= today.getTimeInMillis()) {
			return "今天 " + hm;
		}
		if (time >= today.getTimeInMillis() - 24 * 60 * 60 * 1000L) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * @return 上传任务状态的名称：1 正在上传，2 上传失败，3 上传成功
	 */
	public static String getStatusName(String status) {
		if ("1".equals(status)) {
			return "正在上传";
		} else if ("2".equals(status)) {
			return "上传失败";
		} else if ("3".equals(status)) {
			return "上传成功";
		}
		return "";
	}

	/**
	 * 接口地址：BaseURL + path + 请求头的值(token=xxx) + 每个参数的 &k=v
	 */
	public static String getUrl(String path, Map<String, String> params, Header[] headers) {
		StringBuilder url = new StringBuilder(ConstantValue.BaseURL).append(path);
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				url.append(headers[i].getValue());
			}
		}
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append("&").append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return url.toString();
	}

	/**
	 * 检查表单，key为名称，value为输入的值；有空值时提示"名称不能为空"并返回false
	 */
	public static boolean comfirm(Context context, Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (TextUtils.isEmpty(entry.getValue())) {
				PromptManager.showToast(context, entry.getKey() + "不能为空");
				return false;
			}
		}
		return true;
	}

	/**
	 * 确认对话框，点确定时调用listener.check()
	 */
	public static void showDialog(Context context, String message, final DialogClickListener listener) {
		MessageBox.showConfirmDialog(context, "温馨提示", message, new MessageBox.ConfirmDialogListener() {
			@Override
			public void onOK(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.check();
				}
			}

			@Override
			public void onCancel(DialogInterface dialog, int which) {
			}
		});
	}
}
