/*
 * Covers what a logged-in user reaches from the member tab: switching membership, listing and
 * cancelling orders, the paged consumption history with its rating screen, and the message thread
 * with its picture upload. Each test logs in before startMain, and the helpers open fragment 7 and
 * then follow the activity a click starts, so every check runs on the screen that click produced.
 * Where the server's stored lists are checked, it shows that replies are written back to
 * server.data and not only to the screen.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RadioButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.pribenor.yueyi.activity.ConsumeCommentActivity;
import org.pribenor.yueyi.activity.CustomerRecordsActivity;
import org.pribenor.yueyi.activity.FormClient;
import org.pribenor.yueyi.activity.OrderProjectActivity;
import org.pribenor.yueyi.entry.Msg;
import org.pribenor.yueyi.fragment.MainActivity;
import org.pribenor.yueyi.view.ViewPagerActivity;
import org.robolectric.RuntimeEnvironment;

public class MemberTest extends AppTestBase {

	/** The member tab, logged in. */
	static View memberTab(MainActivity main) {
		click(main.getWindow().getDecorView(), R.id.huiyuan);
		// Fails here at once if the click did not switch to the member fragment.
		assertTrue(MainActivity.fragments.get(7).isVisible());
		return MainActivity.fragments.get(7).getView();
	}

	/**
	 * Opens the consumption history through the member tab and returns the CustomerRecordsActivity
	 * that this click started.
	 */
	static CustomerRecordsActivity history(MainActivity main) {
		click(memberTab(main), R.id.rl_history);
		return follow(main, CustomerRecordsActivity.class);
	}

	@Test
	public void choosingAMembershipMakesItCurrentAndReloadsTheHomeGrid() {
		logIn();
		MainActivity main = startMain();
		ListView memberships = (ListView) memberTab(main).findViewById(R.id.member_lv);
		assertEquals(2, memberships.getAdapter().getCount());
		assertEquals("丽颜美容", ((Map) memberships.getAdapter().getItem(0)).get("enterprise_name"));
		assertEquals("悦容SPA", ((Map) memberships.getAdapter().getItem(1)).get("enterprise_name"));

		// Choosing the second membership makes e2 and c2 the current enterprise and customer, and
		// the home grid reloads with e2's projects.
		memberships.performItemClick(null, 1, 1);
		settle();
		assertEquals("e2", prefs().getString("enterprise_id", ""));
		assertEquals("c2", prefs().getString("bi_customer_id", ""));
		GridView grid = (GridView) main.findViewById(R.id.gv_info);
		assertEquals("e2", ((Map) grid.getAdapter().getItem(0)).get("enterprise_id"));
	}

	@Test
	public void anOrderFromTheProjectPageIsListedAndCanBeCancelled() {
		logIn();
		MainActivity main = startMain();
		View project = ProjectTest.openProject(main, 0);
		click(project, R.id.tv_lijiyuyue);
		click(dialogWith(R.id.tv_descrip).getWindow().getDecorView(), R.id.bn_yes);
		List<Map> stored = (List<Map>) server.data.get("orders");
		// Copied so that the changes below make a second order instead of editing the one just
		// placed; the copy has status 1 and goes in at index 0.
		Map<String, Object> done = new HashMap<String, Object>(stored.get(0));
		done.put("order_detail_id", "d0");
		done.put("status", "1");
		stored.add(0, done);

		click(memberTab(main), R.id.rl_order_project);
		OrderProjectActivity records = follow(main, OrderProjectActivity.class);
		ListView orders = (ListView) records.findViewById(R.id.lv_orderList);
		assertEquals(2, orders.getAdapter().getCount());
		assertEquals("玻尿酸补水护理", ((Map) orders.getAdapter().getItem(0)).get("project_name"));

		// Pressing cancel on row 1 must open no confirmation; only row 0 asks.
		orders.getAdapter().getView(1, null, orders).findViewById(R.id.iv_quxiao).performClick();
		assertNull(dialogWith(R.id.tv_descrip));
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.iv_quxiao).performClick();
		click(dialogWith(R.id.tv_descrip).getWindow().getDecorView(), R.id.bn_yes);
		assertEquals(1, orders.getAdapter().getCount());
		// Index 1 holds the order placed through the project page, pushed there by the insert at
		// index 0; cancelling keeps it on the server with status 2 and drops it from the list.
		assertEquals("2", stored.get(1).get("status"));
	}

	@Test
	public void historyPagesAndARatingIsStoredAndShownBack() {
		logIn();
		MainActivity main = startMain();
		CustomerRecordsActivity history = history(main);
		ListView records = (ListView) history.findViewById(R.id.consumerecords);
		assertEquals(10, records.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(records).getOnScrollListener();
		// onScroll with first 0, visible 10 and total 10 reports that the last row was reached;
		// the idle state change then loads the next offset, so 10 rows become 12.
		scroll.onScroll(records, 0, 10, 10);
		scroll.onScrollStateChanged(records, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(12, records.getAdapter().getCount());

		View row = records.getAdapter().getView(0, null, records);
		assertEquals("评论", text(row, R.id.tv_comment));
		row.findViewById(R.id.tv_comment).performClick();
		ConsumeCommentActivity rate = follow(history, ConsumeCommentActivity.class);
		// Submitting with no text is refused with a toast.
		assertEquals("请填写评论内容", toastAfter(rate, R.id.tv_submit));
		((RatingBar) rate.findViewById(R.id.rb_quality)).setRating(4);
		((RadioButton) rate.findViewById(R.id.rd_cha)).setChecked(true);
		((EditText) rate.findViewById(R.id.et_comment)).setText("环境不错，等待太久");
		assertEquals("评论成功", toastAfter(rate, R.id.tv_submit));
		// A fresh row is built because the old row view keeps the text it was bound with.
		row = records.getAdapter().getView(0, null, records);
		assertEquals("查看评论", text(row, R.id.tv_comment));

		row.findViewById(R.id.tv_comment).performClick();
		ConsumeCommentActivity shown = follow(history, ConsumeCommentActivity.class);
		assertEquals(4f, ((RatingBar) shown.findViewById(R.id.rb_quality)).getRating(), 0);
		assertTrue(((RadioButton) shown.findViewById(R.id.rd_cha)).isChecked());
		assertEquals("环境不错，等待太久", text(shown.getWindow().getDecorView(), R.id.tv_comment));
	}

	@Test
	public void theThreadKeepsMessagesOnTheServerAndInFinalDb() throws Exception {
		logIn();
		MainActivity main = startMain();
		CustomerRecordsActivity history = history(main);
		ListView records = (ListView) history.findViewById(R.id.consumerecords);
		records.performItemClick(null, 0, 0);
		FormClient thread = follow(history, FormClient.class);
		ListView messages = (ListView) thread.findViewById(R.id.formclient_listview);
		assertEquals(2, messages.getAdapter().getCount());

		((EditText) thread.findViewById(R.id.formclient_text)).setText("今天效果很好");
		click(thread.getWindow().getDecorView(), R.id.formclient_btsend);
		// A send grows the list, the server's consume_messages and the local FinalDb rows of this
		// thread from 2 to 3 each.
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals("今天效果很好", ((Msg) messages.getAdapter().getItem(2)).getComment());
		assertEquals(3, ((List) server.data.get("consume_messages")).size());
		assertEquals(3, FinalDb.create(thread, false).findAllByWhere(Msg.class, "reservation_detail_id=101").size());

		click(thread.getWindow().getDecorView(), R.id.iv_tupian);
		// peek leaves the intent queued; receiveResult needs that same intent to find the request
		// code the screen asked with.
		Intent pick = shadowOf(thread).peekNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/9");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG is served at the content URI so that decoding the picked picture succeeds.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		settle();
		assertEquals(4, messages.getAdapter().getCount());
		Msg sent = (Msg) messages.getAdapter().getItem(3);
		// The picture arrives as a fourth message, of comment_type 2, and tapping it passes its
		// img_path as image_pic.
		assertEquals("2", sent.getComment_type());
		messages.getAdapter().getView(3, null, messages).findViewById(R.id.iv_img).performClick();
		Intent full = shadowOf(thread).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(sent.getImg_path(), full.getStringExtra("image_pic"));
	}
}
