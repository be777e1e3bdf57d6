/*
 * Maps the daily attendance response for a class: each student entry carries its id, name and the
 * sign records made that day. It declares the status fields itself rather than extending BaseInfo.
 */
package com.dalvetra.teacher.bean;

/**
 * 班级某一天的考勤列表
 */
public class ClassListSignResult {

	public String status;

	public String error_num;

	public String error_msg;

	public ClassListResult[] result;

	public class ClassListResult {

		public String student_id;

		public String student_name;

		public Sign[] attend_list;

		public String getStudent_id() {
			return student_id;
		}

		public String getStudent_name() {
			return student_name;
		}

		public Sign[] getAttend_list() {
			return attend_list;
		}

		/**
		 * Each record is one event, so a day with both a check-in and a check-out gives two
		 * entries.
		 */
		public class Sign {

			/** "1" 签到，"2" 签退 */
			public String sign_type;

			/** HH:mm */
			public String sign_time;

			/** "4" 老师手动补签 */
			public String device_type;

			public String getSign_type() {
				return sign_type;
			}

			public String getSign_time() {
				return sign_time;
			}

			public String getDevice_type() {
				return device_type;
			}
		}
	}
}
