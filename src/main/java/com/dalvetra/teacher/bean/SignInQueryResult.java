/*
 * Maps the monthly attendance summary for a class: one entry per student with id, name, days
 * present and total time present. The counts arrive as strings and must be parsed before any
 * arithmetic.
 */
package com.dalvetra.teacher.bean;

/**
 * 班级某个月的考勤统计
 */
public class SignInQueryResult {

	public String status;

	public String error_num;

	public String error_msg;

	public SignInfo_result[] result;

	public class SignInfo_result {

		public String student_id;

		public String student_name;

		/** 出勤天数 */
		public String turn_out_num;

		/** 出勤总时长 */
		public String turn_out_totaltime;

		public String getStudent_id() {
			return student_id;
		}

		public String getStudent_name() {
			return student_name;
		}

		public String getTurn_out_num() {
			return turn_out_num;
		}

		public String getTurn_out_totaltime() {
			return turn_out_totaltime;
		}
	}
}
