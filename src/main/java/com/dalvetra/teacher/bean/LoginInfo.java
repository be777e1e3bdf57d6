/*
 * Login response model. It holds status and error fields plus a nested result with the user's id,
 * name, role, token, photo, phone list, default school and class, and each school with its
 * classes. Every nested type is a Serializable inner class, so serializing one also serializes its
 * enclosing instances.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable{

	public String status;
	
	public String error_num;
	
	public String error_msg;
	
	public LoginResul result;
	
	public class LoginResul implements Serializable{
		
		public String photo_url;
		
		public String user_id;
		
		public String user_login_mobile;
		
		public String token;
		
		public Def default_info;
		
		public String user_name;
		
		public String user_role;
		
		public Mobile [] user_mobiles;
		
		public SchoolInfo [] school_info;
		
		public class Mobile implements Serializable{
			public String name;
			public String mobile;
		}
		
		public class Def implements Serializable{
			public String default_school_name;
			public String default_class_name;
			public String default_class_id;
			public String default_school_id;
			public String headmaster_id;
		}
		
		public class SchoolInfo implements Serializable{
			
			public String school_id;
			
			public String school_name;
			
			public ClassInfo [] class_info;

			public String getSchool_id() {
				return school_id;
			}

			public void setSchool_id(String school_id) {
				this.school_id = school_id;
			}

			public String getSchool_name() {
				return school_name;
			}

			public void setSchool_name(String school_name) {
				this.school_name = school_name;
			}

			public ClassInfo[] getClass_info() {
				return class_info;
			}

			public void setClass_info(ClassInfo[] class_info) {
				this.class_info = class_info;
			}

			public class ClassInfo implements Serializable{
				
				public String class_id;
				
				public String class_name;
				
				public String headmaster_id;

				public String getClass_id() {
					return class_id;
				}

				public void setClass_id(String class_id) {
					this.class_id = class_id;
				}

				public String getClass_name() {
					return class_name;
				}

				public void setClass_name(String class_name) {
					this.class_name = class_name;
				}

				public String getHeadmaster_id() {
					return headmaster_id;
				}

				public void setHeadmaster_id(String headmaster_id) {
					this.headmaster_id = headmaster_id;
				}
				
			}
			
		}
		
		/**
		 * Searches school_info in order and returns the first entry whose school_id equals
		 * schoolId. If none matches, it falls back to the first school; for example, ids ["a","b"]
		 * with lookup "c" return school "a". A null or empty array returns null. schoolId may be
		 * null, but each entry's school_id must be non-null.
		 */
		public SchoolInfo getSchoolInfoById(String schoolId) {
			
			if(school_info != null && school_info.length > 0)
			{
				for (int i = 0; i < school_info.length; i++) {
					if (school_info[i].getSchool_id().equals(schoolId)) {
						return school_info[i];
					}
				}
				
				return school_info[0];
			}else
			{
				return null;
			}
		}
	}
}
