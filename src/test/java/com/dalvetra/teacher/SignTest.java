/*
 * Checks attendance under Robolectric: signing students in and out on today's list, making up
 * missing signs for a past day, and the monthly summary with its per-student detail. Each test
 * seeds or reads the server's sign records under a lock on its state. Rows are found by student
 * name, and the tests wait on laid-out list children because rows fill in only after the server
 * answers. Students 2001, 2002 and 2003 are the rows named 小明, 小红 and 小刚.
 */
package com.dalvetra.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalvetra.teacher.ui.activity.CheckInQueryActivity;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.SignActivity;
import com.dalvetra.teacher.ui.activity.StudentSignDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import schoolserver.State;

public class SignTest extends AppTestBase {

	/** Opens SignActivity as the home tools row's sign-in button does. */
	private SignActivity openSign() throws Exception {
		MainActivity main = login(TEACHER_PHONE, PASSWORD);
		// The new-task flag and the GO_BACK extra of -1 match the intent the home button sends.
		Intent intent = new Intent(main, SignActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("GO_BACK", -1);
		final SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		// The class has three students; the test waits until the laid-out list has all three rows.
		waitFor(() -> list(sign, R.id.sign_list).getChildCount() == 3);
		return sign;
	}

	/** The list laid out, so that its rows are its children. */
	private static ListView list(Activity activity, int id) {
		return laidOut((ListView) activity.findViewById(id), 4000);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Copies the matching records out under the state's lock so callers read them after releasing
	 * it; they keep the server's insertion order, which the tests index by.
	 */
	private static List<State.SignRecord> signs(String studentId) {
		List<State.SignRecord> list = new ArrayList<State.SignRecord>();
		synchronized (server.state()) {
			for (State.SignRecord r : server.state().signs) {
				if (r.student_id.equals(studentId)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	@Test
	public void signInAndOutTodayShowsServerTimesAndTheMonthCountsTheDay() throws Exception {
		final SignActivity sign = openSign();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, ((TextView) sign.findViewById(R.id.query_date)).getText().toString());
		// Before any sign-in, today's row hides the sign-in time.
		assertEquals(View.GONE, row(list(sign, R.id.sign_list), R.id.userName, "小刚").findViewById(R.id.signInTime).getVisibility());

		row(list(sign, R.id.sign_list), R.id.userName, "小刚").findViewById(R.id.signInButton).performClick();
		// Waits for both the stored record and the row's update; sign_type 1 is a sign-in, and the
		// row shows the time the server stored.
		waitFor(() -> signs("2003").size() == 1 && row(list(sign, R.id.sign_list), R.id.userName, "小刚")
				.findViewById(R.id.signInTime).getVisibility() == View.VISIBLE);
		State.SignRecord in = signs("2003").get(0);
		assertEquals("1", in.sign_type);
		assertEquals(today, in.date);
		assertEquals("1001", in.user_id);
		assertEquals(in.time, text(row(list(sign, R.id.sign_list), R.id.userName, "小刚"), R.id.signInTime));

		row(list(sign, R.id.sign_list), R.id.userName, "小刚").findViewById(R.id.signOutButton).performClick();
		waitFor(() -> signs("2003").size() == 2 && row(list(sign, R.id.sign_list), R.id.userName, "小刚")
				.findViewById(R.id.signOutTime).getVisibility() == View.VISIBLE);
		// The second record for 2003 is the sign-out, with sign_type 2.
		State.SignRecord out = signs("2003").get(1);
		assertEquals("2", out.sign_type);
		assertEquals(today, out.date);
		assertEquals(out.time, text(row(list(sign, R.id.sign_list), R.id.userName, "小刚"), R.id.signOutTime));

		// add_micro_button opens the monthly query for the current month, where the one signed day
		// counts as 1.
		sign.findViewById(R.id.add_micro_button).performClick();
		Intent query = nextStarted(sign);
		assertEquals(CheckInQueryActivity.class.getName(), query.getComponent().getClassName());
		final CheckInQueryActivity check = Robolectric.buildActivity(CheckInQueryActivity.class, query).setup().get();
		waitFor(() -> list(check, R.id.query_signin_list).getChildCount() == 3);
		assertEquals(today.substring(0, 7), ((TextView) check.findViewById(R.id.query_sign_date)).getText().toString());
		assertEquals("1", text(row(list(check, R.id.query_signin_list), R.id.check_name, "小刚"), R.id.check_day));
	}

	@Test
	public void pastDateShowsItsRecordsAndAsksBeforeTheMakeUpSign() throws Exception {
		synchronized (server.state()) {
			// 小刚's card signed him out that day without a sign-in
			State.SignRecord out = new State.SignRecord();
			out.id = "807";
			out.student_id = "2003";
			out.class_id = "21";
			out.date = "2024-11-28";
			out.time = "17:00";
			out.sign_type = "2";
			out.device_type = "1";
			server.state().signs.add(out);
		}
		final SignActivity sign = openSign();
		sign.findViewById(R.id.query_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.timePicker1)).updateDate(2024, 10, 28);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("2024-11-28", ((TextView) sign.findViewById(R.id.query_date)).getText().toString());
		// The rows refill from the server for the picked day: 小明 has both times, 小红 only a sign-in
		// so her sign-out button shows, and 小刚 only the seeded sign-out so his sign-in button
		// shows.
		waitFor(() -> "08:05".equals(text(row(list(sign, R.id.sign_list), R.id.userName, "小明"), R.id.signInTime)));
		assertEquals("16:35", text(row(list(sign, R.id.sign_list), R.id.userName, "小明"), R.id.signOutTime));
		View xiaohong = row(list(sign, R.id.sign_list), R.id.userName, "小红");
		assertEquals("08:20", text(xiaohong, R.id.signInTime));
		assertEquals(View.VISIBLE, xiaohong.findViewById(R.id.signOutButtonDiv).getVisibility());
		View xiaogang = row(list(sign, R.id.sign_list), R.id.userName, "小刚");
		assertEquals("17:00", text(xiaogang, R.id.signOutTime));
		assertEquals(View.VISIBLE, xiaogang.findViewById(R.id.signInButtonDiv).getVisibility());

		xiaohong.findViewById(R.id.signOutButton).performClick();
		// A sign on a past day asks first, and nothing is stored until the positive button is
		// tapped.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals("您确认要补签考勤记录吗？", shadowOf(ask).getMessage().toString());
		assertEquals(1, signs("2002").size());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> signs("2002").size() == 2 && row(list(sign, R.id.sign_list), R.id.userName, "小红")
				.findViewById(R.id.signOutTime).getVisibility() == View.VISIBLE);
		// The new record is the second for 2002 and carries the picked day, not today.
		State.SignRecord out = signs("2002").get(1);
		assertEquals("2", out.sign_type);
		assertEquals("2024-11-28", out.date);
		assertEquals(out.time, text(row(list(sign, R.id.sign_list), R.id.userName, "小红"), R.id.signOutTime));
	}

	@Test
	public void pickedMonthSumsDaysAndTimeAndTheStudentsMonthPairsEachDay() throws Exception {
		login(TEACHER_PHONE, PASSWORD);
		// Opened directly after login, the query starts on the current month.
		final CheckInQueryActivity check = Robolectric.buildActivity(CheckInQueryActivity.class).setup().get();
		waitFor(() -> list(check, R.id.query_signin_list).getChildCount() == 3);
		check.findViewById(R.id.query_sign_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(2024);
		((NumberPicker) picker.findViewById(R.id.month)).setValue(11);
		// Confirming the picked year and month reloads the summary for that month.
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("2024-11", ((TextView) check.findViewById(R.id.query_sign_date)).getText().toString());
		waitFor(() -> "2".equals(text(row(list(check, R.id.query_signin_list), R.id.check_name, "小明"), R.id.check_day)));
		// check_houre sums each day's in-to-out spans: 08:05 to 16:35 is 8 h 30 and 08:10 to 11:30
		// is 3 h 20, giving 11 h 50; the open 14:00 sign-in adds nothing.
		assertEquals("11小时50分", text(row(list(check, R.id.query_signin_list), R.id.check_name, "小明"), R.id.check_houre));
		assertEquals("1", text(row(list(check, R.id.query_signin_list), R.id.check_name, "小红"), R.id.check_day));
		assertEquals("0", text(row(list(check, R.id.query_signin_list), R.id.check_name, "小刚"), R.id.check_day));
		// and a day with only a leave
		synchronized (server.state()) {
			State.SignRecord out = new State.SignRecord();
			out.id = server.state().newId();
			out.student_id = "2001";
			out.class_id = "21";
			out.date = "2024-11-30";
			out.time = "17:00";
			out.sign_type = "2";
			// verifymode 4 marks this sign-out as the leave; it is added after the summary has
			// loaded, so only the detail screen sees it.
			out.verifymode = "4";
			server.state().signs.add(out);
		}

		row(list(check, R.id.query_signin_list), R.id.check_name, "小明").findViewById(R.id.check_name).performClick();
		Intent detail = nextStarted(check);
		// Tapping a name passes the month and the student id to the detail screen.
		assertEquals("2024-11", detail.getStringExtra("date"));
		assertEquals("2001", detail.getStringExtra("student_id"));
		final StudentSignDetailActivity student = Robolectric.buildActivity(StudentSignDetailActivity.class, detail).setup().get();
		// The detail lists three days: the two from the summary and the added leave day.
		waitFor(() -> list(student, R.id.stu_detail_list).getChildCount() == 3);
		ListView days = list(student, R.id.stu_detail_list);
		assertEquals("2024-11-28", text(days.getChildAt(0), R.id.sign_name));
		assertEquals("2024-11-29", text(days.getChildAt(1), R.id.sign_name));
		ViewGroup first = (ViewGroup) days.getChildAt(0).findViewById(R.id.sign_datalist);
		// A full in-and-out pair is one row.
		assertEquals(1, first.getChildCount());
		assertEquals("08:05", text(first.getChildAt(0), R.id.stu_sign_checkin));
		assertEquals("16:35", text(first.getChildAt(0), R.id.stu_sign_checkout));
		// in, out, in again: the open sign-in at the day's end is a row of its own
		ViewGroup second = (ViewGroup) days.getChildAt(1).findViewById(R.id.sign_datalist);
		assertEquals(2, second.getChildCount());
		assertEquals("08:10", text(second.getChildAt(0), R.id.stu_sign_checkin));
		assertEquals("11:30", text(second.getChildAt(0), R.id.stu_sign_checkout));
		assertEquals("14:00", text(second.getChildAt(1), R.id.stu_sign_checkin));
		// The unmatched sign-in shows -- for its sign-out.
		assertEquals("--", text(second.getChildAt(1), R.id.stu_sign_checkout));
		// the leave alone is one row
		ViewGroup third = (ViewGroup) days.getChildAt(2).findViewById(R.id.sign_datalist);
		assertEquals(1, third.getChildCount());
		assertEquals("--", text(third.getChildAt(0), R.id.stu_sign_checkin));
		assertEquals("17:00", text(third.getChildAt(0), R.id.stu_sign_checkout));
		// 2001 has six records in all: two, three and one across the three days.
		assertEquals(6, signs("2001").size());
	}
}
