/* Stand-in of the school's server for tests and the start command: the state that SchoolServer
 * holds in memory. The seed part is read from stubs/server/seed.json (same field names); the
 * routes change it. Lock on this object while reading it from a test. */
package schoolserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all data in public lists and maps that callers read and change directly, with nested
 * record classes linked to one another by string ids such as a class's school_id or a post's
 * sender_id. Each lookup method scans its list in order and returns the first record whose id
 * equals the argument, or null if none does. accountByPhone skips accounts that have no phone.
 * newId returns the current next_id as text and then raises it by one, so two calls never return
 * the same value.
 */
public class State {
	public List<School> schools = new ArrayList<School>();
	public List<SchoolClass> classes = new ArrayList<SchoolClass>();
	/** Teachers and parents, all who can log in. A parent's id is the id of their child. */
	public List<Account> accounts = new ArrayList<Account>();
	public List<Student> students = new ArrayList<Student>();
	/** The feed: school, class and student posts with their comments, likes and shares. */
	public List<Post> posts = new ArrayList<Post>();
	public List<SignRecord> signs = new ArrayList<SignRecord>();
	public List<Album> albums = new ArrayList<Album>();
	public List<Upload> uploads = new ArrayList<Upload>();
	public List<ChatMessage> chats = new ArrayList<ChatMessage>();
	public List<Knowledge> knowledge = new ArrayList<Knowledge>();
	/** Comment templates (vluation), one group per tab. */
	public List<TemplateGroup> templates = new ArrayList<TemplateGroup>();

	/** token → user id */
	public Map<String, String> tokens = new HashMap<String, String>();
	/** device_token given at login → user id (for the long poll) */
	public Map<String, String> devices = new HashMap<String, String>();
	/** phone → the verification code getcode issued */
	public Map<String, String> codes = new HashMap<String, String>();
	/** user id → pending long-poll events ("chatmsg", "message") */
	public Map<String, List<String>> events = new HashMap<String, List<String>>();
	/** name under /files/ → bytes (the seed pictures and every upload) */
	public Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** next id handed out to anything new (seed ids stay below it) */
	public long next_id = 10001;

	public static class School {
		public String id;
		public String name;
	}

	public static class SchoolClass {
		public String id;
		public String school_id;
		public String name;
		/** the class admin teacher */
		public String headmaster_id;
		/** every teacher of the class, the headmaster included */
		public List<String> teacher_ids = new ArrayList<String>();
	}

	public static class Account {
		public String id;
		/** "teacher" or "parent" */
		public String role;
		public String phone;
		/** the plain password of the seed; null once it was changed. password_md5 is what counts */
		public String password;
		public String password_md5;
		public String name;
		/** "Y" = school admin */
		public String user_role = "N";
		public String default_class_id;
		public String photo;
		public String sex;
		public String birthday;
		public String birthplace;
		public String device_token;
		public String baidu_push_user_id;
		public String baidu_push_channel_id;
	}

	public static class Student {
		public String id;
		public String class_id;
		public String name;
		public String sex;
		public String birthday;
		public String birthplace;
		public String photo;
	}

	public static class Post {
		public String id;
		/** message_type */
		public String type;
		/** message_type_name, e.g. 班级通知, 园校通知, 班级相册, 家庭作业, 点评, 育儿知识 */
		public String type_name;
		/** "school", "class" or "students" */
		public String scope;
		public String school_id;
		public String class_id;
		public List<String> student_ids = new ArrayList<String>();
		public String sender_id;
		/** epoch seconds */
		public long time;
		public String title;
		public String content;
		/** names under /files/ */
		public List<String> pictures = new ArrayList<String>();
		/** a single picture, name under /files/ */
		public String url;
		public String album_id;
		public String photo_desc;
		public String homework_content;
		public String knowledge_id;
		public String task_id;
		public List<Comment> comments = new ArrayList<Comment>();
		public List<Like> likes = new ArrayList<Like>();
		public List<Share> shares = new ArrayList<Share>();
	}

	public static class Comment {
		public String id;
		public String user_id;
		/** the post's sender for a comment on the post, the answered comment's author for a reply */
		public String to_user_id;
		/** "0" for a comment on the post, else the id of the answered comment */
		public String reply_to = "0";
		public String content;
		public long time;
		/** read by to_user_id (messageinfo type comment) */
		public boolean read;
	}

	public static class Like {
		public String id;
		public String user_id;
		public long time;
		/** read by the post's sender (messageinfo type zan) */
		public boolean read;
	}

	public static class Share {
		public String user_id;
		public long time;
	}

	public static class SignRecord {
		public String id;
		public String student_id;
		public String class_id;
		/** yyyy-MM-dd */
		public String date;
		/** HH:mm */
		public String time;
		/** "1" in, "2" out */
		public String sign_type;
		/** "4" = entered in the teacher app */
		public String device_type;
		public String verifymode;
		public String user_id;
	}

	public static class Album {
		public String id;
		public String class_id;
		public String user_id;
		public String name;
		public String desc;
		public String browse;
		public long time;
	}

	public static class Upload {
		public String id;
		public String album_id;
		public String class_id;
		public String user_id;
		public String task_id;
		/** name under /files/ */
		public String file;
		public long time;
	}

	public static class ChatMessage {
		public String id;
		public String from_id;
		public String to_id;
		/** "100" text, "110" voice, "120" video */
		public String type;
		/** the text, or the absolute URL of the file */
		public String content;
		public long time;
		/** handed to to_id by chat/list */
		public boolean delivered;
	}

	public static class Knowledge {
		public String id;
		/** "5" 健康, "7" 教育, "17" 安全, "21" 入学 */
		public String type;
		public String title;
		public String outline;
		public String created;
		/** the article page, HTML */
		public String body;
		/** name under /files/, may be null */
		public String picture;
		/** users who sent it on with know_send */
		public List<String> shared_by = new ArrayList<String>();
	}

	public static class TemplateGroup {
		public String name;
		public List<String> messages = new ArrayList<String>();
	}

	public Account account(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public Account accountByPhone(String phone) {
		for (Account a : accounts) {
			if (a.phone != null && a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	public Student student(String id) {
		for (Student s : students) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	public School school(String id) {
		for (School s : schools) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	public SchoolClass schoolClass(String id) {
		for (SchoolClass c : classes) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public Album album(String id) {
		for (Album a : albums) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public Knowledge knowledge(String id) {
		for (Knowledge k : knowledge) {
			if (k.id.equals(id)) {
				return k;
			}
		}
		return null;
	}

	public String newId() {
		return String.valueOf(next_id++);
	}
}
