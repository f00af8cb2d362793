/*
 * Tests the booking form. A time is picked through the date and time dialogs. Store, room and
 * beautician are chosen from popup lists whose rows show availability at that time. Project rows
 * are filled from held projects, and the form is submitted. Helpers reach each popup by clicking
 * its row and taking the latest PopupWindow's ListView. Held-project screens return through
 * deliver, which copies the finished activity's result into the booking screen. Every test starts
 * from logIn, which seeds preferences instead of using the login screen.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.pribenor.yueyi.activity.ChooseGroupProjectsActivity;
import org.pribenor.yueyi.activity.HoldProjectActivity;
import org.pribenor.yueyi.activity.OrderBookingActivity;
import org.pribenor.yueyi.fragment.MainActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends AppTestBase {

	/**
	 * Stores a login, then reaches the form from the member tab's rl_yuyue row.
	 */
	static OrderBookingActivity openBooking() {
		logIn();
		MainActivity main = startMain();
		click(MemberTest.memberTab(main), R.id.rl_yuyue);
		return follow(main, OrderBookingActivity.class);
	}

	/**
	 * Counts from now: day(1, 10, 30) is tomorrow at 10:30:00. Milliseconds keep their current
	 * value.
	 */
	static Calendar day(int fromToday, int hour, int minute) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		return day;
	}

	/** Picks the day, then the time, in the booking form's two dialogs. */
	static void pickTime(OrderBookingActivity booking, Calendar time) {
		// The row click shows a DatePickerDialog, and confirming it shows a TimePickerDialog. Each
		// is therefore taken as the latest dialog in turn, with a settle in between.
		click(booking.getWindow().getDecorView(), R.id.rl_booking_time);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static ListView selection(OrderBookingActivity booking, int rowId) {
		click(booking.getWindow().getDecorView(), rowId);
		// Each row click opens a new popup, so the latest popup is the one just opened.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void choose(ListView list, int position) {
		// No row view is passed; the position doubles as the item id.
		list.performItemClick(null, position, position);
		settle();
	}

	static String status(ListView list, int position) {
		// Builds a row view from the adapter, so the status can be read without the list being
		// laid out.
		return text(list.getAdapter().getView(position, null, list), R.id.textView_status);
	}

	static String field(OrderBookingActivity booking, int id) {
		return text(booking.getWindow().getDecorView(), id);
	}

	@Test
	public void roomsAndBeauticiansShowTheirStatusAtTheChosenTime() {
		// The seeded reservation starts at 10:00 tomorrow on bed o1-r1-b1 with staff o1-s1. The
		// chosen time, 10:30, falls half an hour after that start, and those rows show occupied.
		Calendar at = day(1, 10, 30);
		Map<String, Object> held = new HashMap<String, Object>();
		held.put("organ_id", "o1");
		held.put("reservation_bed_id", "o1-r1-b1");
		held.put("reservation_beautician_id", "o1-s1");
		// Digits and colons are not pattern letters, so this pattern prints the date followed by a
		// literal 10:00:00.
		held.put("reservation_time", new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(at.getTime()));
		((List) server.data.get("reservations")).add(held);
		OrderBookingActivity booking = openBooking();
		pickTime(booking, at);
		// The form echoes the time as two-digit year, month and day, then 10:30.
		assertEquals(new SimpleDateFormat("yy-MM-dd 10:30").format(at.getTime()), field(booking, R.id.editText_booking_time));

		// The store is chosen first, then its rooms and beauticians.
		choose(selection(booking, R.id.rl_organ), 0);
		assertEquals("丽颜美容·静安店", field(booking, R.id.editText_organ));
		ListView rooms = selection(booking, R.id.rl_room);
		// Three rooms cover the three states: row 0 is occupied by the seeded reservation, row 1
		// is in the bad state and row 2 is free.
		assertEquals(3, rooms.getAdapter().getCount());
		assertEquals(booking.getString(R.string.room_status_occ), status(rooms, 0));
		assertEquals(booking.getString(R.string.room_status_bad), status(rooms, 1));
		assertEquals(booking.getString(R.string.room_status_normal), status(rooms, 2));
		// The free room is picked; its field joins the room name and the bed number.
		choose(rooms, 2);
		assertEquals("茉莉房  1号床", field(booking, R.id.editText_room));
		ListView staff = selection(booking, R.id.rl_beautician);
		assertEquals(booking.getString(R.string.beautician_status_occ), status(staff, 0));
		assertEquals(booking.getString(R.string.beautician_status_normal), status(staff, 1));
		assertEquals(booking.getString(R.string.beautician_status_bad), status(staff, 2));
		choose(staff, 1);
		assertEquals("王芳", field(booking, R.id.editText_beautician));

		// At 15:00 the seeded reservation no longer overlaps, so the first room and the first
		// beautician read as normal.
		pickTime(booking, day(1, 15, 0));
		assertEquals(booking.getString(R.string.room_status_normal), status(selection(booking, R.id.rl_room), 0));
		assertEquals(booking.getString(R.string.beautician_status_normal), status(selection(booking, R.id.rl_beautician), 0));
		// Choosing the store again clears the room and beautician already picked.
		choose(selection(booking, R.id.rl_organ), 0);
		assertEquals("", field(booking, R.id.editText_room));
		assertEquals("", field(booking, R.id.editText_beautician));
	}

	/** Opens the held projects, taps the one at this position, and returns what it sends back. */
	static HoldProjectActivity holdProjects(OrderBookingActivity booking, int position) {
		click(booking.getWindow().getDecorView(), R.id.rl_project);
		HoldProjectActivity hold = follow(booking, HoldProjectActivity.class);
		GridView grid = (GridView) hold.findViewById(R.id.gridView_project);
		grid.performItemClick(null, position, position);
		settle();
		return hold;
	}

	static void deliver(OrderBookingActivity booking, HoldProjectActivity hold) {
		// The held-project screen must have finished itself after the tap before its result is
		// handed on.
		assertTrue(hold.isFinishing());
		// A new intent naming HoldProjectActivity stands for the request. The result code and data
		// come from the finished activity.
		shadowOf(booking).receiveResult(new Intent(booking, HoldProjectActivity.class), shadowOf(hold).getResultCode(), shadowOf(hold).getResultIntent());
	}

	@Test
	public void heldProjectsFoldersAndPackagesFillTheProjectRows() {
		OrderBookingActivity booking = openBooking();
		choose(selection(booking, R.id.rl_organ), 0);
		ViewGroup rows = (ViewGroup) booking.findViewById(R.id.ll_project_content);

		click(booking.getWindow().getDecorView(), R.id.rl_project);
		HoldProjectActivity hold = follow(booking, HoldProjectActivity.class);
		GridView grid = (GridView) hold.findViewById(R.id.gridView_project);
		// There are four held items. Row 3 is past its use date and shows the date limit in
		// dark_red; row 0 shows it in gray.
		assertEquals(4, grid.getAdapter().getCount());
		TextView expired = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.textView_use_date_limit);
		assertEquals(booking.getResources().getColor(R.color.dark_red), expired.getCurrentTextColor());
		TextView valid = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView_use_date_limit);
		assertEquals(booking.getResources().getColor(R.color.text_color_gray), valid.getCurrentTextColor());
		grid.performItemClick(null, 0, 0);
		deliver(booking, hold);
		assertEquals(1, rows.getChildCount());
		assertEquals("玻尿酸补水护理", text(rows.getChildAt(0), R.id.textView_project_name));

		// Adds seven copies of the first catalog entry, each with its own id from pf0 to pf6,
		// making the list long enough to page.
		List<Map> catalog = (List<Map>) server.data.get("catalog");
		for (int i = 0; i < 7; i++) {
			Map<String, Object> more = new HashMap<String, Object>(catalog.get(0));
			more.put("project_detail_id", "pf" + i);
			catalog.add(more);
		}
		hold = holdProjects(booking, 1);
		grid = (GridView) hold.findViewById(R.id.gridView_project);
		// The first load shows 8 items. Scrolling to the last item and reporting idle loads more,
		// bringing the count to 10.
		assertEquals(8, grid.getAdapter().getCount());
		grid.setSelection(7);
		// Lets the selection take effect before the scroll listener is called.
		shadowOf(hold.getMainLooper()).idle();
		// Nothing scrolls in the test, so the grid's own listener is called directly with the idle
		// state to trigger loading.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(10, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		deliver(booking, hold);
		assertEquals("眼部抗皱护理", text(rows.getChildAt(1), R.id.textView_project_name));

		// Position 2 opens a dialog of two groups instead of returning at once. Choosing the first
		// group starts ChooseGroupProjectsActivity.
		hold = holdProjects(booking, 2);
		ListView groups = (ListView) dialogWith(R.id.lv_groups).findViewById(R.id.lv_groups);
		assertEquals(2, groups.getAdapter().getCount());
		groups.performItemClick(null, 0, 0);
		settle();
		ChooseGroupProjectsActivity choose = follow(hold, ChooseGroupProjectsActivity.class);
		ViewGroup items = (ViewGroup) choose.findViewById(R.id.linearLayout_content);
		// Item 0 comes pre-checked and the remark reads 1; checking item 2 changes it to 0.
		assertTrue(((CheckBox) items.getChildAt(0).findViewById(R.id.checkBox_project)).isChecked());
		assertEquals("1", text(choose.getWindow().getDecorView(), R.id.textView_remark_content));
		((CheckBox) items.getChildAt(2).findViewById(R.id.checkBox_project)).setChecked(true);
		assertEquals("0", text(choose.getWindow().getDecorView(), R.id.textView_remark_content));
		click(choose.getWindow().getDecorView(), R.id.button_submit);
		assertTrue(choose.isFinishing());
		// The chosen items travel back as text in holdProjectStr, and the item left unchecked must
		// be absent.
		String chosen = shadowOf(choose).getResultIntent().getStringExtra("holdProjectStr");
		assertTrue(chosen.contains("玻尿酸精华") && chosen.contains("眼膜") && !chosen.contains("洁面泡沫"));
		// The choice goes first to the held-project screen, which then finishes and hands its own
		// result to the booking screen.
		shadowOf(hold).receiveResult(new Intent(hold, ChooseGroupProjectsActivity.class), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		deliver(booking, hold);
		// There are four rows now: the two single projects plus the two chosen items.
		assertEquals(4, rows.getChildCount());
		assertEquals("3", field(booking, R.id.editText_consume_project));
	}

	@Test
	public void submitNeedsARoomAndAComingDayThenStoresTheReservation() {
		OrderBookingActivity booking = openBooking();
		pickTime(booking, day(1, 11, 0));
		choose(selection(booking, R.id.rl_organ), 0);
		// Submitting with a store but no room is refused.
		assertEquals("请选择房间", toastAfter(booking, R.id.button_submit));
		choose(selection(booking, R.id.rl_room), 0);
		choose(selection(booking, R.id.rl_beautician), 0);
		deliver(booking, holdProjects(booking, 0));
		assertEquals("1", field(booking, R.id.editText_consume_project));
		// The minus button in the project row lowers the consumed count from 1 to 0. The stored
		// reservation's hold_project_arr is then empty.
		click(booking.findViewById(R.id.ll_project_content), R.id.button_minus);
		assertEquals("0", field(booking, R.id.editText_consume_project));
		assertEquals("预约成功，请准时到店", toastAfter(booking, R.id.button_submit));
		assertTrue(booking.isFinishing());
		// This is the live list from the server data. It still holds this reservation when the
		// second booking is checked below, because reset runs only between tests.
		List<Map> reservations = (List<Map>) server.data.get("reservations");
		assertEquals(1, reservations.size());
		assertEquals("o1-r1-b1", reservations.get(0).get("reservation_bed_id"));
		assertEquals("o1-s1", reservations.get(0).get("reservation_beautician_id"));
		assertEquals(0, ((List) reservations.get(0).get("hold_project_arr")).size());
		// The stored time includes seconds: tomorrow at 11:00:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 11:00:00").format(day(1, 11, 0).getTime()), reservations.get(0).get("reservation_time"));

		booking = openBooking();
		// Yesterday's date is accepted by the form but refused on submit, and no reservation is
		// added.
		pickTime(booking, day(-1, 11, 0));
		choose(selection(booking, R.id.rl_organ), 0);
		choose(selection(booking, R.id.rl_room), 2);
		assertEquals("您选择的日期小于当前日期", toastAfter(booking, R.id.button_submit));
		assertEquals(1, reservations.size());
	}
}
