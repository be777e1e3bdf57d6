/*
 * Maps the profile response: result holds the student's name, sex, birthday, birthplace, avatar
 * and an array of phone entries. Each nested class is Serializable because, as non-static inner
 * classes, they carry references to their enclosing instances and are serialized along with them.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 个人资料
 */
public class SelfInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;

	public SelfInfoResult result;

	public SelfInfoResult getResult() {
		return result;
	}

	public class SelfInfoResult implements Serializable {

		private static final long serialVersionUID = 1L;

		public String student_name;

		public String student_sex;

		public String birthday;

		public String birthplace;

		public String student_header;

		/**
		 * One entry per phone number; each entry wraps a single tel string.
		 */
		public StudentTel[] student_tel;

		public String getStudent_name() {
			return student_name;
		}

		public String getStudent_sex() {
			return student_sex;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getBirthplace() {
			return birthplace;
		}

		public String getStudent_header() {
			return student_header;
		}

		public StudentTel[] getStudent_tel() {
			return student_tel;
		}

		public class StudentTel implements Serializable {

			private static final long serialVersionUID = 1L;

			public String tel;

			public String getTel() {
				return tel;
			}
		}
	}
}
