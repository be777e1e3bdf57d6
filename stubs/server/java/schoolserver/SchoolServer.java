/* Stand-in of the school's server for tests and the start command: a small HTTP server (JDK
 * com.sun.net.httpserver + Gson) answering the routes the teacher app calls, computed from an
 * in-memory State loaded from stubs/server/seed.json (pictures in stubs/server/files/). It routes
 * on the path's end, so BaseURL, ChartBaseUrl, CommonBaseUrl and IMAGE_HOST may all point at it. */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SchoolServer {

	/** Folder of seed.json and files/, relative to the working directory (the project root). */
	private static final String DIR = "stubs/server";
	private static final int PAGE = 10;
	private static final long POLL_WAIT_MS = 3000;
	private static final Pattern SIZE = Pattern.compile("(-?\\d+)x(-?\\d+)");

	private final HttpServer http;
	private final ExecutorService executor;
	private final State state = new State();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();

	private SchoolServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "schoolserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "application/json; charset=utf-8",
							gson.toJson(fail("500", "服务器错误")).getBytes("UTF-8"));
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	/** Starts on 127.0.0.1 at port (0 = a free port). */
	public static SchoolServer start(int port) throws IOException {
		return new SchoolServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:8765, the value for the system property teacher.server */
	public String baseAddress() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public State state() {
		return state;
	}

	/** Reloads the seed: everything the requests changed, tokens and events are dropped. */
	public void reset() {
		State fresh;
		try {
			Reader in = new InputStreamReader(new FileInputStream(new File(DIR, "seed.json")), "UTF-8");
			try {
				fresh = gson.fromJson(in, State.class);
			} finally {
				in.close();
			}
			File[] pictures = new File(DIR, "files").listFiles();
			if (pictures != null) {
				for (File f : pictures) {
					fresh.files.put(f.getName(), readAll(new FileInputStream(f)));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read the seed in " + new File(DIR).getAbsolutePath(), e);
		}
		for (State.Account a : fresh.accounts) {
			a.password_md5 = md5(a.password);
		}
		synchronized (state) {
			try {
				for (Field f : State.class.getFields()) {
					f.set(state, f.get(fresh));
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			state.notifyAll();
		}
	}

	/** Starts the server on the port given (default 8765) and keeps it running. */
	public static void main(String[] args) throws IOException {
		SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("school server at " + server.baseAddress());
	}

	// ---------------------------------------------------------------- routing

	private void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		int at = path.indexOf("/thumbor/");
		if (at >= 0) {
			thumbor(ex, path.substring(at + "/thumbor/".length()));
			return;
		}
		at = path.indexOf("/files/");
		if (at >= 0) {
			file(ex, decode(path.substring(at + "/files/".length())), 0, 0);
			return;
		}
		byte[] body = readAll(ex.getRequestBody());
		String name;
		if (path.contains("/device/online/status/")) {
			name = "poll";
		} else if (path.contains("/chat/new")) {
			name = "chat/new";
		} else if (path.contains("/chat/list/")) {
			name = "chat/list";
		} else {
			String p = path;
			while (p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			name = p.substring(p.lastIndexOf('/') + 1);
		}
		Map<String, String> q = new LinkedHashMap<String, String>() {
			@Override
			public String get(Object name) {
				String value = super.get(name);
				return value == null ? "" : value;
			}
		};
		parse(ex.getRequestURI().getRawQuery(), q);
		boolean raw = "up_photo".equals(name) || "chat/new".equals(name);
		if (!raw && body.length > 0) {
			parse(new String(body, "UTF-8"), q);
		}
		if ("poll".equals(name)) {
			String device = path.substring(path.indexOf("/device/online/status/") + "/device/online/status/".length());
			sendJson(ex, poll(decode(device.replace("/", ""))));
			return;
		}
		if ("know_detail".equals(name)) {
			knowDetail(ex, q);
			return;
		}
		Object answer;
		synchronized (state) {
			answer = answer(name, q, body);
		}
		if (answer == null) {
			send(ex, 404, "application/json; charset=utf-8", gson.toJson(fail("404", "接口不存在")).getBytes("UTF-8"));
		} else {
			sendJson(ex, answer);
		}
	}

	/** The JSON answer of a route, or null for an unknown route. Runs locked on the state. */
	private Object answer(String name, Map<String, String> q, byte[] body) throws Exception {
		if ("login".equals(name)) {
			return login(q);
		} else if ("getcode".equals(name)) {
			return getcode(q);
		} else if ("forgetPassword".equals(name)) {
			return forgetPassword(q);
		}
		State.Account me = user(q);
		if (me == null) {
			return fail("-1", "登录已失效，请重新登录");
		}
		if ("setpassword".equals(name)) {
			return setpassword(me, q);
		} else if ("selfinfo".equals(name)) {
			return selfinfo(q);
		} else if ("home".equals(name)) {
			return home(me, q);
		} else if ("message".equals(name)) {
			return message(q);
		} else if ("comment".equals(name)) {
			return comment(me, q);
		} else if ("zan".equals(name)) {
			return zan(me, q);
		} else if ("share".equals(name)) {
			return share(me, q);
		} else if ("messageinfo".equals(name)) {
			return messageinfo(me, q);
		} else if ("unread".equals(name)) {
			return unread(me, q);
		} else if ("sign_list".equals(name)) {
			return signList(q);
		} else if ("sign".equals(name)) {
			return sign(me, q);
		} else if ("sign_month".equals(name)) {
			return signMonth(q);
		} else if ("signdetail".equals(name)) {
			return signDetail(q);
		} else if ("contact".equals(name)) {
			return contact(me, q);
		} else if ("chat/new".equals(name)) {
			return chatNew(me, q, body);
		} else if ("chat/list".equals(name)) {
			return chatList(me, q);
		} else if ("album_list".equals(name)) {
			return albumList(me, q);
		} else if ("newablum".equals(name)) {
			return newAlbum(me, q);
		} else if ("up_photo".equals(name)) {
			return upPhoto(me, q, body);
		} else if ("photo_desc".equals(name)) {
			return photoDesc(me, q);
		} else if ("send".equals(name)) {
			return notice(me, q);
		} else if ("postVluation".equals(name)) {
			return evaluation(me, q);
		} else if ("postContent".equals(name)) {
			return homework(me, q);
		} else if ("vluation".equals(name)) {
			return templates();
		} else if ("know".equals(name)) {
			return know(me, q);
		} else if ("know_send".equals(name)) {
			return knowSend(me, q);
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts

	private Object login(Map<String, String> q) {
		State.Account a = state.accountByPhone(q.get("username"));
		if (a == null || a.password_md5 == null || !a.password_md5.equalsIgnoreCase(q.get("password"))) {
			return fail("1", "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		state.tokens.put(token, a.id);
		if (!q.get("device_token").isEmpty()) {
			state.devices.put(q.get("device_token"), a.id);
			a.device_token = q.get("device_token");
		}
		if (!q.get("baidu_push_user_id").isEmpty()) {
			a.baidu_push_user_id = q.get("baidu_push_user_id");
		}
		if (!q.get("baidu_push_channel_id").isEmpty()) {
			a.baidu_push_channel_id = q.get("baidu_push_channel_id");
		}
		List<State.SchoolClass> mine = classesOf(a);
		State.SchoolClass def = null;
		for (State.SchoolClass c : mine) {
			if (c.id.equals(a.default_class_id) || def == null) {
				def = c;
			}
		}
		Map<String, Object> r = obj("user_id", a.id, "user_name", a.name, "user_login_mobile", a.phone,
				"user_role", a.user_role, "photo_url", fileUrl(a.photo), "token", token);
		if (def != null) {
			State.School s = state.school(def.school_id);
			r.put("default_info", obj("default_school_id", def.school_id, "default_school_name", s == null ? "" : s.name,
					"default_class_id", def.id, "default_class_name", def.name, "headmaster_id", def.headmaster_id));
		}
		r.put("user_mobiles", Collections.singletonList(obj("name", a.name, "mobile", a.phone)));
		List<Object> schools = new ArrayList<Object>();
		for (State.School s : state.schools) {
			List<Object> classInfo = new ArrayList<Object>();
			for (State.SchoolClass c : mine) {
				if (c.school_id.equals(s.id)) {
					classInfo.add(obj("class_id", c.id, "class_name", c.name, "headmaster_id", c.headmaster_id));
				}
			}
			if (!classInfo.isEmpty()) {
				schools.add(obj("school_id", s.id, "school_name", s.name, "class_info", classInfo));
			}
		}
		r.put("school_info", schools);
		return ok(r);
	}

	private Object getcode(Map<String, String> q) {
		if (state.accountByPhone(q.get("username")) == null) {
			return fail("1", "手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		state.codes.put(q.get("username"), code);
		return ok(null);
	}

	private Object forgetPassword(Map<String, String> q) {
		State.Account a = state.accountByPhone(q.get("username"));
		String code = state.codes.get(q.get("username"));
		if (a == null || code == null || !code.equals(q.get("captcha"))) {
			return fail("2", "验证码错误");
		}
		if (q.get("new_password").isEmpty()) {
			return fail("2", "新密码不能为空");
		}
		state.codes.remove(q.get("username"));
		a.password_md5 = q.get("new_password").toLowerCase();
		a.password = null;
		return ok(null);
	}

	private Object setpassword(State.Account me, Map<String, String> q) {
		if (!me.password_md5.equalsIgnoreCase(q.get("old_password"))) {
			return fail("3", "原密码错误");
		}
		if (q.get("new_password").isEmpty()) {
			return fail("3", "新密码不能为空");
		}
		me.password_md5 = q.get("new_password").toLowerCase();
		me.password = null;
		return ok(null);
	}

	private Object selfinfo(Map<String, String> q) {
		String id = q.get("student_id");
		State.Student s = state.student(id);
		State.Account a = state.account(id);
		if (s != null) {
			return ok(obj("student_name", s.name, "student_sex", s.sex, "birthday", s.birthday, "birthplace", s.birthplace,
					"student_header", fileUrl(s.photo),
					"student_tel", Collections.singletonList(obj("tel", a == null ? "" : a.phone))));
		}
		if (a != null) {
			return ok(obj("student_name", a.name, "student_sex", a.sex, "birthday", a.birthday, "birthplace", a.birthplace,
					"student_header", fileUrl(a.photo), "student_tel", Collections.singletonList(obj("tel", a.phone))));
		}
		return fail("4", "用户不存在");
	}

	// ---------------------------------------------------------------- feed

	private Object home(State.Account me, Map<String, String> q) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		String schoolId = c != null ? c.school_id : q.get("school_id");
		long before = cursor(q.get("refresh_id"));
		List<State.Post> list = new ArrayList<State.Post>();
		for (State.Post p : state.posts) {
			boolean visible = "school".equals(p.scope) ? p.school_id.equals(schoolId) : p.class_id != null && p.class_id.equals(q.get("class_id"));
			// a post to chosen students: of the parents, only theirs see it
			if ("students".equals(p.scope) && "parent".equals(me.role) && !p.student_ids.contains(me.id)) {
				visible = false;
			}
			if (visible && num(p.id) < before) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<State.Post>() {
			@Override
			public int compare(State.Post a, State.Post b) {
				return Long.compare(num(b.id), num(a.id));
			}
		});
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < list.size() && i < PAGE; i++) {
			result.add(postJson(list.get(i)));
		}
		return ok(result);
	}

	private Object message(Map<String, String> q) {
		State.Post p = state.post(q.get("message_id"));
		if (p == null) {
			return fail("5", "该信息不存在");
		}
		List<Object> comments = new ArrayList<Object>();
		for (State.Comment c : p.comments) {
			comments.add(obj("comment_queue_id", c.id, "user_id", c.user_id, "user_name", name(c.user_id),
					"comment_content", c.content, "reply_to_comment_queue_id", c.reply_to,
					"comment_user_id", c.to_user_id, "comment_user_name", name(c.to_user_id), "time", String.valueOf(c.time)));
		}
		List<Object> zans = new ArrayList<Object>();
		for (State.Like l : p.likes) {
			zans.add(obj("user_id", l.user_id, "user_name", name(l.user_id)));
		}
		return ok(obj("info", postJson(p), "comments", comments,
				"zans", obj("zan_num", String.valueOf(p.likes.size()), "zan_list", zans)));
	}

	private Object comment(State.Account me, Map<String, String> q) {
		State.Post p = state.post(q.get("message_id"));
		if (p == null) {
			return fail("5", "该信息不存在");
		}
		if (q.get("content").trim().isEmpty()) {
			return fail("11", "评论内容不能为空");
		}
		State.Comment c = new State.Comment();
		c.id = state.newId();
		c.user_id = me.id;
		c.content = q.get("content");
		c.time = now();
		String answered = q.get("comment_id");
		if (answered.isEmpty() || "0".equals(answered)) {
			c.reply_to = "0";
			c.to_user_id = p.sender_id;
		} else {
			State.Comment target = null;
			for (State.Comment o : p.comments) {
				if (o.id.equals(answered)) {
					target = o;
				}
			}
			if (target == null) {
				return fail("11", "回复的评论不存在");
			}
			c.reply_to = target.id;
			c.to_user_id = target.user_id;
		}
		p.comments.add(c);
		if (!c.to_user_id.equals(me.id)) {
			event(c.to_user_id, "message");
		}
		return ok(null);
	}

	private Object zan(State.Account me, Map<String, String> q) {
		State.Post p = state.post(q.get("info_id"));
		if (p == null) {
			return fail("5", "该信息不存在");
		}
		for (State.Like l : p.likes) {
			if (l.user_id.equals(me.id)) {
				return fail("6", "已赞过");
			}
		}
		State.Like l = new State.Like();
		l.id = state.newId();
		l.user_id = me.id;
		l.time = now();
		p.likes.add(l);
		if (!p.sender_id.equals(me.id)) {
			event(p.sender_id, "message");
		}
		return ok(null);
	}

	private Object share(State.Account me, Map<String, String> q) {
		State.Post p = state.post(q.get("info_id"));
		if (p == null) {
			return fail("5", "该信息不存在");
		}
		State.Share s = new State.Share();
		s.user_id = me.id;
		s.time = now();
		p.shares.add(s);
		return ok(null);
	}

	/**
	 * Comments to the user and likes on the user's posts, by others, on the posts of the class (and
	 * its school); reading them marks them read.
	 */
	private Object messageinfo(State.Account me, Map<String, String> q) {
		if (!"comment".equals(q.get("type")) && !"zan".equals(q.get("type"))) {
			return fail("12", "类型错误");
		}
		final Map<Object, State.Post> postOf = new LinkedHashMap<Object, State.Post>();
		for (State.Post p : state.posts) {
			if (!inClass(p, q.get("class_id"))) {
				continue;
			} else if ("comment".equals(q.get("type"))) {
				for (State.Comment c : p.comments) {
					if (me.id.equals(c.to_user_id) && !me.id.equals(c.user_id)) {
						postOf.put(c, p);
					}
				}
			} else {
				for (State.Like l : p.likes) {
					if (me.id.equals(p.sender_id) && !me.id.equals(l.user_id)) {
						postOf.put(l, p);
					}
				}
			}
		}
		List<Object> items = new ArrayList<Object>(postOf.keySet());
		Collections.sort(items, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				return Long.compare(num(idOf(b)), num(idOf(a)));
			}
		});
		long before = cursor(q.get("refresh_id"));
		List<Object> result = new ArrayList<Object>();
		for (Object item : items) {
			if (num(idOf(item)) >= before || result.size() >= PAGE) {
				continue;
			}
			State.Post p = postOf.get(item);
			if (item instanceof State.Comment) {
				State.Comment c = (State.Comment) item;
				Map<String, Object> m = obj("comment_queue_id", c.id, "comment_user_id", c.user_id,
						"comment_user_name", name(c.user_id), "user_header", head(c.user_id),
						"comment_content", c.content, "time", String.valueOf(c.time), "content_info", contentInfo(p));
				for (State.Comment o : p.comments) {
					if (o.id.equals(c.reply_to)) {
						m.put("reply_to_comment_info", obj("reply_to_comment_queue_id", o.id, "reply_to_comment_user_id", o.user_id,
								"reply_to_comment_user_name", name(o.user_id), "reply_to_comment_content", o.content));
					}
				}
				result.add(m);
			} else {
				State.Like l = (State.Like) item;
				result.add(obj("zan_queue_id", l.id, "zan_user_id", l.user_id, "zan_user_name", name(l.user_id),
						"user_header", head(l.user_id), "time", String.valueOf(l.time), "content_info", contentInfo(p)));
			}
		}
		for (Object item : items) {
			if (item instanceof State.Comment) {
				((State.Comment) item).read = true;
			} else {
				((State.Like) item).read = true;
			}
		}
		return ok(result);
	}

	private Object unread(State.Account me, Map<String, String> q) {
		int comments = 0;
		int zans = 0;
		for (State.Post p : state.posts) {
			if (!inClass(p, q.get("class_id"))) {
				continue;
			}
			for (State.Comment c : p.comments) {
				if (!c.read && me.id.equals(c.to_user_id) && !me.id.equals(c.user_id)) {
					comments++;
				}
			}
			for (State.Like l : p.likes) {
				if (!l.read && me.id.equals(p.sender_id) && !me.id.equals(l.user_id)) {
					zans++;
				}
			}
		}
		return ok(obj("comment_number", comments, "zan_number", zans));
	}

	// ---------------------------------------------------------------- attendance

	private Object sign(State.Account me, Map<String, String> q) {
		State.Student s = state.student(q.get("student_id"));
		State.SchoolClass c = s == null ? null : state.schoolClass(s.class_id);
		if (c == null || !inSchool(me, c.school_id)) {
			return fail("7", "没有这个学生");
		}
		String type = q.get("sign_type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return fail("7", "签到类型错误");
		}
		String date = q.get("date").isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : q.get("date");
		if ("2".equals(type)) {
			boolean signedIn = false;
			for (State.SignRecord r : state.signs) {
				signedIn |= r.student_id.equals(s.id) && r.date.equals(date) && "1".equals(r.sign_type);
			}
			if (!signedIn) {
				return fail("7", s.name + "当天还没有签到");
			}
		}
		State.SignRecord r = new State.SignRecord();
		r.id = state.newId();
		r.student_id = s.id;
		r.class_id = s.class_id;
		r.date = date;
		r.time = new SimpleDateFormat("HH:mm").format(new Date());
		r.sign_type = type;
		r.device_type = "4";
		r.verifymode = "4";
		r.user_id = me.id;
		state.signs.add(r);
		return ok(obj("sign_time", r.time));
	}

	private Object signList(Map<String, String> q) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		if (c == null) {
			return fail("8", "班级不存在");
		}
		List<Object> result = new ArrayList<Object>();
		for (State.Student s : state.students) {
			if (s.class_id.equals(c.id)) {
				List<Object> attend = new ArrayList<Object>();
				for (State.SignRecord r : records(s.id, q.get("date"))) {
					attend.add(obj("sign_type", r.sign_type, "sign_time", r.time, "device_type", r.device_type));
				}
				result.add(obj("student_id", s.id, "student_name", s.name, "attend_list", attend));
			}
		}
		return ok(result);
	}

	private Object signMonth(Map<String, String> q) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		if (c == null) {
			return fail("8", "班级不存在");
		}
		List<Object> result = new ArrayList<Object>();
		for (State.Student s : state.students) {
			if (!s.class_id.equals(c.id)) {
				continue;
			}
			int days = 0;
			int minutes = 0;
			for (List<State.SignRecord> day : byDay(s.id, q.get("date")).values()) {
				String in = null;
				String out = null;
				for (State.SignRecord r : day) {
					if ("1".equals(r.sign_type) && in == null) {
						in = r.time;
					} else if ("2".equals(r.sign_type)) {
						out = r.time;
					}
				}
				if (in != null) {
					days++;
					if (out != null && minutes(out) > minutes(in)) {
						minutes += minutes(out) - minutes(in);
					}
				}
			}
			String total = minutes % 60 == 0 ? minutes / 60 + "小时" : minutes / 60 + "小时" + minutes % 60 + "分";
			result.add(obj("student_id", s.id, "student_name", s.name, "turn_out_num", String.valueOf(days),
					"turn_out_totaltime", total));
		}
		return ok(result);
	}

	private Object signDetail(Map<String, String> q) {
		if (state.student(q.get("student_id")) == null) {
			return fail("7", "没有这个学生");
		}
		List<Object> result = new ArrayList<Object>();
		for (Map.Entry<String, List<State.SignRecord>> day : byDay(q.get("student_id"), q.get("month")).entrySet()) {
			List<Object> attend = new ArrayList<Object>();
			for (State.SignRecord r : day.getValue()) {
				attend.add(obj("time", r.time, "verifymode", r.verifymode, "sign_type", r.sign_type));
			}
			result.add(obj("date", day.getKey(), "attend_list", attend));
		}
		return ok(result);
	}

	/** The student's records of one day, in time order. */
	private List<State.SignRecord> records(String studentId, String date) {
		List<State.SignRecord> list = new ArrayList<State.SignRecord>();
		for (State.SignRecord r : state.signs) {
			if (r.student_id.equals(studentId) && r.date.equals(date)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<State.SignRecord>() {
			@Override
			public int compare(State.SignRecord a, State.SignRecord b) {
				return a.time.compareTo(b.time);
			}
		});
		return list;
	}

	/** The student's records of a month (yyyy-MM), by day in date order. */
	private Map<String, List<State.SignRecord>> byDay(String studentId, String month) {
		Map<String, List<State.SignRecord>> days = new TreeMap<String, List<State.SignRecord>>();
		for (State.SignRecord r : state.signs) {
			if (r.student_id.equals(studentId) && !month.isEmpty() && r.date.startsWith(month) && !days.containsKey(r.date)) {
				days.put(r.date, records(studentId, r.date));
			}
		}
		return days;
	}

	// ---------------------------------------------------------------- contacts and chat

	private Object contact(State.Account me, Map<String, String> q) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		if (c == null || !teaches(me, c)) {
			return fail("9", "您不是该班级的老师");
		}
		List<Object> contacts = new ArrayList<Object>();
		for (State.Student s : state.students) {
			if (s.class_id.equals(c.id)) {
				contacts.add(obj("contact_id", s.id, "contact_name", s.name, "face_url", fileUrl(s.photo),
						"is_feed", state.account(s.id) != null ? "1" : "0"));
			}
		}
		return ok(obj("class_info", obj("class_id", c.id, "class_name", c.name, "class_contact", contacts)));
	}

	private Object chatNew(State.Account me, Map<String, String> q, byte[] body) throws IOException {
		State.Account to = state.account(q.get("to_user_id"));
		if (to == null) {
			return fail("10", "接收人不存在");
		}
		if (body.length == 0) {
			return fail("10", "消息内容不能为空");
		}
		State.ChatMessage m = new State.ChatMessage();
		m.id = state.newId();
		m.from_id = me.id;
		m.to_id = to.id;
		m.type = q.get("type").isEmpty() ? "100" : q.get("type");
		m.time = now();
		if ("100".equals(m.type)) {
			m.content = new String(body, "UTF-8");
		} else {
			String file = "chat/" + m.id + ("110".equals(m.type) ? ".amr" : ".mp4");
			state.files.put(file, body);
			m.content = fileUrl(file);
		}
		state.chats.add(m);
		event(to.id, "chatmsg");
		return ok(obj("msg_id", m.id, "msg_content_id", m.id, "timestamp", (int) m.time));
	}

	/** Messages to the user newer than timestamp or not yet handed over (and, from 0, the user's own). */
	private Object chatList(State.Account me, Map<String, String> q) {
		long since = num(q.get("timestamp"));
		List<State.ChatMessage> list = new ArrayList<State.ChatMessage>();
		for (State.ChatMessage m : state.chats) {
			if ((m.to_id.equals(me.id) && (m.time > since || !m.delivered)) || (since == 0 && m.from_id.equals(me.id))) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<State.ChatMessage>() {
			@Override
			public int compare(State.ChatMessage a, State.ChatMessage b) {
				return a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(num(a.id), num(b.id));
			}
		});
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < list.size() && i < 500; i++) {
			State.ChatMessage m = list.get(i);
			if (m.to_id.equals(me.id)) {
				m.delivered = true;
			}
			result.add(obj("id", m.id, "content", m.content, "createTime", String.valueOf(m.time),
					"createUserId", m.from_id, "toUserId", m.to_id, "type", m.type, "isDownLoad", 0));
		}
		return ok(result);
	}

	/** The long poll: one pending event of the device's user, or "no news" after a short wait. */
	private Object poll(String device) throws InterruptedException {
		synchronized (state) {
			long end = System.currentTimeMillis() + POLL_WAIT_MS;
			while (true) {
				String uid = state.devices.get(device);
				List<String> pending = uid == null ? null : state.events.get(uid);
				if (pending != null && !pending.isEmpty()) {
					return obj("status", "true", "newData", "true", "error_num", "0", "error_msg", "",
							"result", obj("type", pending.remove(0)));
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				state.wait(left);
			}
		}
		return obj("status", "true", "newData", "false", "error_num", "0", "error_msg", "", "result", obj("type", ""));
	}

	private void event(String userId, String type) {
		List<String> pending = state.events.get(userId);
		if (pending == null) {
			pending = new LinkedList<String>();
			state.events.put(userId, pending);
		}
		pending.add(type);
		state.notifyAll();
	}

	// ---------------------------------------------------------------- albums and photos

	private Object albumList(State.Account me, Map<String, String> q) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		if (c == null || !me.id.equals(c.headmaster_id)) {
			return fail("8", "您不是班级管理员老师，不能传照片");
		}
		List<State.Album> list = new ArrayList<State.Album>();
		for (State.Album a : state.albums) {
			if (a.class_id.equals(c.id)) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<State.Album>() {
			@Override
			public int compare(State.Album a, State.Album b) {
				return Long.compare(num(b.id), num(a.id));
			}
		});
		List<Object> result = new ArrayList<Object>();
		for (State.Album a : list) {
			result.add(obj("album_id", a.id, "album_name", a.name));
		}
		return ok(result);
	}

	private Object newAlbum(State.Account me, Map<String, String> q) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		if (c == null || !me.id.equals(c.headmaster_id)) {
			return fail("8", "您不是班级管理员老师，不能新建相册");
		}
		String name = q.get("album_name").trim();
		if (name.isEmpty()) {
			return fail("13", "相册名称不能为空");
		}
		for (State.Album a : state.albums) {
			if (a.class_id.equals(c.id) && a.name.equals(name)) {
				return fail("13", "相册名称已存在");
			}
		}
		State.Album a = new State.Album();
		a.id = state.newId();
		a.class_id = c.id;
		a.user_id = me.id;
		a.name = name;
		a.desc = q.get("album_desc");
		a.browse = q.get("browse").isEmpty() ? "1" : q.get("browse");
		a.time = now();
		state.albums.add(a);
		return ok(obj("album_id", a.id));
	}

	private Object upPhoto(State.Account me, Map<String, String> q, byte[] body) {
		State.SchoolClass c = state.schoolClass(q.get("class_id"));
		if (c == null || !me.id.equals(c.headmaster_id)) {
			return fail("8", "您不是班级管理员老师，不能传照片");
		}
		State.Album album = state.album(q.get("album_id"));
		if (!q.get("album_id").isEmpty() && (album == null || !album.class_id.equals(c.id))) {
			return fail("13", "相册不存在");
		}
		if (!"image/jpeg".equals(type(body))) {
			return fail("14", "照片不是JPEG图片");
		}
		State.Upload u = new State.Upload();
		u.id = state.newId();
		u.album_id = q.get("album_id");
		u.class_id = c.id;
		u.user_id = me.id;
		u.task_id = q.get("task_id");
		u.file = "photo/" + u.id + ".jpg";
		u.time = now();
		state.files.put(u.file, body);
		state.uploads.add(u);
		return ok(obj("photo_id", u.id, "url", fileUrl(u.file)));
	}

	/** Ends an upload task: its album post (one per task) joins the class feed. */
	private Object photoDesc(State.Account me, Map<String, String> q) {
		List<String> pictures = new ArrayList<String>();
		for (State.Upload u : state.uploads) {
			if (u.task_id.equals(q.get("task_id")) && !q.get("task_id").isEmpty()) {
				pictures.add(u.file);
			}
		}
		if (pictures.isEmpty()) {
			return fail("14", "没有上传的照片");
		}
		State.Post p = null;
		for (State.Post o : state.posts) {
			if (q.get("task_id").equals(o.task_id)) {
				p = o;
			}
		}
		if (p == null) {
			p = newPost(me, "6", "班级相册", q.get("class_id"));
			if (p == null) {
				return fail("8", "班级不存在");
			}
			p.task_id = q.get("task_id");
		}
		p.album_id = q.get("album_id").isEmpty() ? null : q.get("album_id");
		p.pictures = pictures;
		p.photo_desc = q.get("photo_desc");
		p.content = q.get("photo_desc");
		return ok(null);
	}

	// ---------------------------------------------------------------- notices, evaluations, homework

	private Object notice(State.Account me, Map<String, String> q) {
		if (q.get("notice_content").trim().isEmpty()) {
			return fail("15", "请输入通知正文");
		}
		State.Post p;
		if ("1".equals(q.get("type"))) {
			if (!"Y".equals(me.user_role) || state.school(q.get("id")) == null || !inSchool(me, q.get("id"))) {
				return fail("15", "您没有发送全园通知的权限");
			}
			p = newPost(me, "1", "园校通知", null);
			p.scope = "school";
			p.school_id = q.get("id");
		} else {
			p = newPost(me, "2", "班级通知", q.get("id"));
			if (p == null) {
				return fail("8", "班级不存在");
			}
			if ("3".equals(q.get("type"))) {
				p.scope = "students";
				p.student_ids = ids(q.get("student_id"));
			}
		}
		p.title = q.get("notice_title");
		p.content = q.get("notice_content");
		return ok(null);
	}

	private Object evaluation(State.Account me, Map<String, String> q) {
		if (q.get("vluation_content").trim().isEmpty()) {
			return fail("16", "点评内容不能为空");
		}
		String target = q.get("student_id");
		State.Post p;
		if (state.school(target) != null) {
			p = newPost(me, "4", "点评", null);
			p.scope = "school";
			p.school_id = target;
		} else {
			p = newPost(me, "4", "点评", q.get("class_id"));
			if (p == null) {
				return fail("8", "班级不存在");
			}
			if (!target.isEmpty() && !target.equals(q.get("class_id"))) {
				p.scope = "students";
				p.student_ids = ids(target);
			}
		}
		p.content = q.get("vluation_content");
		return ok(null);
	}

	private Object homework(State.Account me, Map<String, String> q) {
		if (q.get("content").trim().isEmpty()) {
			return fail("17", "作业内容不能为空");
		}
		State.Post p = newPost(me, "3", "家庭作业", q.get("class_id"));
		if (p == null) {
			return fail("8", "班级不存在");
		}
		p.title = q.get("title");
		p.content = q.get("content");
		p.homework_content = q.get("content");
		return ok(null);
	}

	private Object templates() {
		List<Object> result = new ArrayList<Object>();
		for (State.TemplateGroup g : state.templates) {
			List<Object> messages = new ArrayList<Object>();
			for (String m : g.messages) {
				messages.add(obj("default_message_content", m));
			}
			result.add(obj("name", g.name, "default_messages_info", messages));
		}
		return ok(result);
	}

	// ---------------------------------------------------------------- knowledge

	private Object know(State.Account me, Map<String, String> q) {
		List<State.Knowledge> list = new ArrayList<State.Knowledge>();
		for (State.Knowledge k : state.knowledge) {
			if (k.type.equals(q.get("type"))) {
				list.add(k);
			}
		}
		Collections.sort(list, new Comparator<State.Knowledge>() {
			@Override
			public int compare(State.Knowledge a, State.Knowledge b) {
				return Long.compare(num(b.id), num(a.id));
			}
		});
		int page = (int) Math.max(1, num(q.get("page")));
		List<Object> items = new ArrayList<Object>();
		for (int i = (page - 1) * PAGE; i < list.size() && i < page * PAGE; i++) {
			State.Knowledge k = list.get(i);
			items.add(obj("id", k.id, "title", k.title, "outline", k.outline, "created", k.created,
					"infourl", baseAddress() + "/v1/api/app/teacher/know_detail?id=" + k.id,
					"flag", k.shared_by.contains(me.id) ? "1" : "0"));
		}
		Map<String, Object> answer = ok(obj("know_info", items));
		// the app reads this status as a JSON boolean
		answer.put("status", true);
		return answer;
	}

	private void knowDetail(HttpExchange ex, Map<String, String> q) throws IOException {
		String html;
		int code = 200;
		synchronized (state) {
			State.Knowledge k = state.knowledge(q.get("id"));
			if (user(q) == null) {
				code = 403;
				html = page("登录已失效", "<p>登录已失效，请重新登录</p>");
			} else if (k == null) {
				code = 404;
				html = page("文章不存在", "<p>文章不存在</p>");
			} else {
				html = page(k.title, "<h3>" + escape(k.title) + "</h3><p>" + escape(k.created) + "</p>" + k.body);
			}
		}
		send(ex, code, "text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	private Object knowSend(State.Account me, Map<String, String> q) {
		State.Knowledge k = state.knowledge(q.get("message_id"));
		if (k == null) {
			return fail("18", "该知识不存在");
		}
		if (q.get("message").trim().isEmpty()) {
			return fail("18", "不能发送空白消息");
		}
		State.Post p;
		if ("1".equals(q.get("range"))) {
			State.SchoolClass c = state.schoolClass(q.get("class_id"));
			String schoolId = q.get("school_id").isEmpty() && c != null ? c.school_id : q.get("school_id");
			if (!"Y".equals(me.user_role) || state.school(schoolId) == null || !inSchool(me, schoolId)) {
				return fail("15", "您没有发送到全园的权限");
			}
			p = newPost(me, "5", "育儿知识", null);
			p.scope = "school";
			p.school_id = schoolId;
		} else {
			p = newPost(me, "5", "育儿知识", q.get("class_id"));
			if (p == null) {
				return fail("8", "班级不存在");
			}
			if ("3".equals(q.get("range"))) {
				p.scope = "students";
				p.student_ids = ids(q.get("student_id"));
			}
		}
		p.title = k.title;
		p.content = q.get("message");
		p.url = k.picture;
		p.knowledge_id = k.id;
		if (!k.shared_by.contains(me.id)) {
			k.shared_by.add(me.id);
		}
		return ok(null);
	}

	// ---------------------------------------------------------------- pictures

	/** /thumbor/<signature>/<options…>/<original address>: the stored picture at the size asked. */
	private void thumbor(HttpExchange ex, String rest) throws IOException {
		String[] segs = rest.split("/");
		int w = 0;
		int h = 0;
		// The first segment is skipped without being read. Thumbor checks it as the URL's HMAC
		// signature, unless it is unsafe and unsafe URLs are allowed, and refuses a URL whose
		// signature does not match.
		int i = 1;
		// Options such as fit-in, smart, trim, filters, a manual crop AxB:CxD and the alignments
		// are only skipped, so the picture is always filled to the box and cropped around its
		// centre. Thumbor applies them: for example, fit-in fits the whole image inside the box
		// without cropping, and smart places the crop by detected features.
		for (; i < segs.length; i++) {
			String s = segs[i];
			Matcher m = SIZE.matcher(s);
			if (m.matches()) {
				// Math.abs drops the sign, so -300x200 gives the same picture as 300x200. Thumbor
				// flips the image horizontally for a negative width and vertically for a negative
				// height.
				w = Math.abs(Integer.parseInt(m.group(1)));
				h = Math.abs(Integer.parseInt(m.group(2)));
			} else if (!(s.isEmpty() || s.equals("smart") || s.endsWith("fit-in") || s.equals("meta") || s.startsWith("trim")
					|| s.startsWith("filters:") || s.matches("\\d+x\\d+:\\d+x\\d+")
					|| s.matches("left|center|right|top|middle|bottom|orig"))) {
				break;
			}
		}
		StringBuilder address = new StringBuilder();
		for (; i < segs.length; i++) {
			address.append('/').append(segs[i]);
		}
		String original = decode(address.toString());
		// Only pictures this server keeps under /files/ are served, and any other address gives
		// 404. Thumbor fetches the original image from the address itself, wherever it is hosted.
		int at = original.indexOf("/files/");
		if (at < 0) {
			send(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes("UTF-8"));
			return;
		}
		file(ex, original.substring(at + "/files/".length()), w, h);
	}

	/** Serves a stored file; pictures scaled and cropped to w x h when a size is given. */
	private void file(HttpExchange ex, String name, int w, int h) throws IOException {
		byte[] bytes;
		synchronized (state) {
			bytes = state.files.get(name);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes("UTF-8"));
			return;
		}
		String type = type(bytes);
		if ((w > 0 || h > 0) && type.startsWith("image/")) {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
			if (src != null) {
				bytes = scale(src, w, h, type.equals("image/png") ? "png" : "jpg");
			}
		}
		send(ex, 200, type, bytes);
	}

	private static byte[] scale(BufferedImage src, int w, int h, String format) throws IOException {
		if (w == 0) {
			w = Math.max(1, src.getWidth() * h / src.getHeight());
		}
		if (h == 0) {
			h = Math.max(1, src.getHeight() * w / src.getWidth());
		}
		double k = Math.max((double) w / src.getWidth(), (double) h / src.getHeight());
		int sw = (int) Math.ceil(src.getWidth() * k);
		int sh = (int) Math.ceil(src.getHeight() * k);
		BufferedImage out = new BufferedImage(w, h, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, format, bytes);
		return bytes.toByteArray();
	}

	private static String type(byte[] b) {
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 5 && new String(b, 0, 5).equals("#!AMR")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- helpers

	/** The user of the token parameter (also read as "token=XXX"), or null. */
	private State.Account user(Map<String, String> q) {
		String token = q.get("token");
		if (token.startsWith("token=")) {
			token = token.substring("token=".length());
		}
		String id = state.tokens.get(token);
		return id == null ? null : state.account(id);
	}

	/** The classes a teacher teaches, or a parent's child's class. */
	private List<State.SchoolClass> classesOf(State.Account a) {
		List<State.SchoolClass> list = new ArrayList<State.SchoolClass>();
		State.Student child = state.student(a.id);
		for (State.SchoolClass c : state.classes) {
			if (teaches(a, c) || (child != null && "parent".equals(a.role) && c.id.equals(child.class_id))) {
				list.add(c);
			}
		}
		return list;
	}

	private static boolean teaches(State.Account a, State.SchoolClass c) {
		return a.id.equals(c.headmaster_id) || c.teacher_ids.contains(a.id);
	}

	private boolean inSchool(State.Account a, String schoolId) {
		for (State.SchoolClass c : classesOf(a)) {
			if (c.school_id.equals(schoolId)) {
				return true;
			}
		}
		return false;
	}

	/** A new class post of me in the feed (null for an unknown class; classId null: no class). */
	private State.Post newPost(State.Account me, String type, String typeName, String classId) {
		State.SchoolClass c = classId == null ? null : state.schoolClass(classId);
		if (classId != null && c == null) {
			return null;
		}
		State.Post p = new State.Post();
		p.id = state.newId();
		p.type = type;
		p.type_name = typeName;
		p.scope = "class";
		if (c != null) {
			p.class_id = c.id;
			p.school_id = c.school_id;
		}
		p.sender_id = me.id;
		p.time = now();
		state.posts.add(p);
		return p;
	}

	private Map<String, Object> postJson(State.Post p) {
		List<String> photos = new ArrayList<String>();
		for (String f : p.pictures) {
			photos.add(fileUrl(f));
		}
		State.Album album = p.album_id == null ? null : state.album(p.album_id);
		Map<String, Object> m = obj("message_id", p.id, "content_queue_id", p.id, "message_type", p.type,
				"message_type_name", p.type_name, "sender_id", p.sender_id, "sender_name", name(p.sender_id),
				"sender_head", head(p.sender_id), "send_time", String.valueOf(p.time), "send_title", p.title,
				"send_content", p.content, "photo_url", photos, "album_id", p.album_id,
				"album_name", album == null ? null : album.name, "photo_desc", p.photo_desc,
				"homework_content", p.homework_content, "zan_num", String.valueOf(p.likes.size()),
				"share_num", String.valueOf(p.shares.size()), "comments_num", String.valueOf(p.comments.size()));
		if (p.url != null && !p.url.isEmpty()) {
			m.put("url", fileUrl(p.url));
		}
		return m;
	}

	private Map<String, Object> contentInfo(State.Post p) {
		String url = p.url != null && !p.url.isEmpty() ? p.url : p.pictures.isEmpty() ? null : p.pictures.get(0);
		String content = p.content != null && !p.content.isEmpty() ? p.content : p.title;
		return obj("content_queue_id", p.id, "content", content == null ? "" : content, "module_name", p.type_name,
				"url", url == null ? "" : fileUrl(url));
	}

	private String name(String userId) {
		State.Account a = state.account(userId);
		if (a != null) {
			return a.name;
		}
		State.Student s = state.student(userId);
		return s == null ? "" : s.name;
	}

	private String head(String userId) {
		State.Account a = state.account(userId);
		if (a != null && a.photo != null) {
			return fileUrl(a.photo);
		}
		State.Student s = state.student(userId);
		return s == null ? "" : fileUrl(s.photo);
	}

	private String fileUrl(String name) {
		return name == null || name.isEmpty() ? "" : baseAddress() + "/files/" + name;
	}

	/** A post shown in the class: one of the class's own, or a notice to its whole school. */
	private boolean inClass(State.Post p, String classId) {
		State.SchoolClass c = state.schoolClass(classId);
		return c != null && ("school".equals(p.scope) ? p.school_id.equals(c.school_id) : classId.equals(p.class_id));
	}

	private static Object idOf(Object item) {
		return item instanceof State.Comment ? ((State.Comment) item).id : ((State.Like) item).id;
	}

	private static long num(Object id) {
		try {
			return Long.parseLong(String.valueOf(id));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A paging cursor: "0" or "" = from the newest, else ids below it. */
	private static long cursor(String refreshId) {
		long n = num(refreshId);
		return n <= 0 ? Long.MAX_VALUE : n;
	}

	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	private static List<String> ids(String commaList) {
		List<String> list = new ArrayList<String>();
		for (String s : commaList.split(",")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object result) {
		Map<String, Object> m = obj("status", "true", "error_num", "0", "error_msg", "");
		if (result != null) {
			m.put("result", result);
		}
		return m;
	}

	private static Map<String, Object> fail(String num, String msg) {
		return obj("status", "false", "error_num", num, "error_msg", msg);
	}

	/**
	 * Adds name=value pairs to q: the first non-empty value of a name counts, the value "null" is
	 * empty, empty pieces and names are skipped. Reading q gives "" for a name not sent.
	 */
	private static void parse(String query, Map<String, String> q) {
		if (query == null) {
			return;
		}
		for (String piece : query.split("&")) {
			int eq = piece.indexOf('=');
			String name = decode(eq < 0 ? piece : piece.substring(0, eq));
			String value = eq < 0 ? "" : decode(piece.substring(eq + 1));
			if (name.isEmpty()) {
				continue;
			}
			if ("null".equals(value)) {
				value = "";
			}
			if (!q.containsKey(name) || q.get(name).isEmpty()) {
				q.put(name, value);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void sendJson(HttpExchange ex, Object answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
