/*
 * Reply holding a child's attendance history. It has status and error fields at the top, then one
 * SignResult per date, each listing that day's entries with time, verify mode and sign type. The
 * nested classes are inner, not static, so creating one needs an enclosing instance.
 */
package com.dalvetra.teacher.bean;

public class StudentSignInfo {
	public String status;
	public String error_num;
	public String error_msg;
	/**
	 * Left null when never set, so callers must check it before looping over dates.
	 */
	public SignResult[] result;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError_num() {
		return error_num;
	}

	public void setError_num(String error_num) {
		this.error_num = error_num;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public SignResult[] getResult() {
		return result;
	}

	public void setResult(SignResult[] result) {
		this.result = result;
	}

	public class SignResult {
		/**
		 * Attendance entries for the date below, in whatever order the array was filled.
		 */
		public Attend_list[] attend_list;
		public String date;

		public Attend_list[] getAttend_list() {
			return attend_list;
		}

		public void setAttend_list(Attend_list[] attend_list) {
			this.attend_list = attend_list;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public class Attend_list {
			public String time;

			public String verifymode;

			public String sign_type;

			public String getTime() {
				return time;
			}

			public void setTime(String time) {
				this.time = time;
			}

			public String getVerifymode() {
				return verifymode;
			}

			public void setVerifymode(String verifymode) {
				this.verifymode = verifymode;
			}

			public String getSign_type() {
				return sign_type;
			}

			public void setSign_type(String sign_type) {
				this.sign_type = sign_type;
			}

		}

	}
}
