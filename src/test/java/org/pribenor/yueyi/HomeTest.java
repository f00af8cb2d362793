/*
 * Drives MainActivity under Robolectric through the tab bar, the back key, receiver clean-up on
 * destroy, the update offer, the first-run city chooser and the home project grid. Each test sets
 * up its state first, through logIn, inShanghai or edits to server.data, and only then calls
 * startMain, because the version test shows the activity acting on that data while it starts. The
 * static choose helper walks the province and city dialog and is shared with ProjectTest.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.fragment.MainActivity;
import org.pribenor.yueyi.fragment.MyApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	/**
	 * Clicks a row by position through the list's item listener, with no row view passed, then
	 * settles before the caller reads the next dialog or any preferences.
	 */
	static void choose(Dialog dialog, int listId, int position) {
		ListView list = (ListView) dialog.findViewById(listId);
		list.performItemClick(null, position, position);
		settle();
	}

	@Test
	public void startShowsTheHomeTabAndSendsLoggedOutUsersToLogin() {
		inShanghai();
		MainActivity main = startMain();
		// The tests index the static fragments list directly: 0 home, 1 project, 2 organ page, 5
		// news, 7 member, 8 store list, so that order must be kept.
		assertTrue(MainActivity.fragments.get(0).isVisible());
		assertEquals(R.drawable.a16_2, shadowOf(((ImageView) main.findViewById(R.id.goumai)).getDrawable()).getCreatedFromResId());
		click(main.getWindow().getDecorView(), R.id.sezhi);
		// getNextStartedActivity removes the intent it returns, so the next check sees only what
		// the huiyuan tab started.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main.getWindow().getDecorView(), R.id.huiyuan);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Keys other than back must return false so the platform still handles them.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aClosedMainScreenLeavesNoReceiversBehind() {
		logIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		View tabs = controller.get().getWindow().getDecorView();
		// Every tab is opened so that each fragment exists and has registered its receivers before
		// the screen is destroyed.
		for (int tab : new int[] { R.id.tv_dianpu, R.id.zixun, R.id.sezhi, R.id.huiyuan }) {
			click(tabs, tab);
		}
		controller.pause().stop().destroy();
		// Sent after destroy so that any receiver still registered would run against a destroyed
		// screen; the loop then fails on any class name containing Fragment, which also catches
		// inner classes such as a name ending in Fragment$1.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("org.pribenor.login"));
		settle();
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver.getClass().getName(), receiver.broadcastReceiver.getClass().getName().contains("Fragment"));
		}
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloaded() {
		inShanghai();
		startMain();
		assertNull("same version: no offer", dialogWith(R.id.textView_version_desc));

		((Map) server.data.get("version")).put("apk_version", "1.1");
		MainActivity main = startMain();
		// fragments is static and this is the second MainActivity of the test, so 9 shows that the
		// second start did not add to the first one's list.
		assertEquals(9, MainActivity.fragments.size());
		Dialog offer = dialogWith(R.id.textView_version_desc);
		assertEquals("优化预约流程，修复已知问题", ((TextView) offer.findViewById(R.id.textView_version_desc)).getText().toString());
		offer.findViewById(R.id.bn_yes).performClick();
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request is looked up by MyApplication.DOWNLOAD_ID and must point at the server's
		// /download/yueyi.apk.
		assertEquals(server.url() + "/download/yueyi.apk", shadowOf(shadowOf(downloads).getRequest(MyApplication.DOWNLOAD_ID)).getUri().toString());
	}

	@Test
	public void choosingACityStoresItAndShowsTheNearestProjects() {
		// No inShanghai here, so the province dialog is expected once the activity has started.
		MainActivity main = startMain();
		choose(dialogWith(R.id.lv_province), R.id.lv_province, 1); // 云南省, no city on the server
		assertEquals("请您选择你当前所在的省份", ((TextView) dialogWith(R.id.lv_province).findViewById(R.id.tv_info)).getText().toString());
		choose(dialogWith(R.id.lv_province), R.id.lv_province, 11); // 广东省
		// The city step reuses the same lv_province list, so only the tv_info prompt tells the two
		// steps apart.
		Dialog cities = dialogWith(R.id.lv_province);
		assertEquals("请您选择你当前所在的城市", ((TextView) cities.findViewById(R.id.tv_info)).getText().toString());
		choose(cities, R.id.lv_province, 1);
		assertEquals("深圳市", prefs().getString("city", ""));
		assertEquals("22.5431", prefs().getString("user_latitude", ""));
		assertEquals("深圳市", ((TextView) main.findViewById(R.id.tv_didian)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.gv_info);
		assertEquals("o9", ((Map) grid.getAdapter().getItem(0)).get("organ_id"));
	}

	@Test
	public void theGridPagesByOffsetAndFiltersByTypeAndSearchText() {
		inShanghai();
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gv_info);
		assertEquals(20, grid.getAdapter().getCount());
		TextView distance = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_juli);
		assertEquals("距离：1Km", distance.getText().toString());

		// setSelection only takes effect once the main looper has run layout, so the looper is
		// idled and row 19 is checked before the scroll listener is fired by hand.
		grid.setSelection(19);
		shadowOf(main.getMainLooper()).idle();
		assertEquals(19, grid.getLastVisiblePosition());
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// Distinct project_id values are counted, not rows: 26 different projects means the offset
		// request added six to the first 20.
		Set<Object> ids = new HashSet<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((Map) grid.getAdapter().getItem(i)).get("project_id"));
		}
		assertEquals(26, ids.size());

		// The type filter replaces the rows with the 7 of type 2.
		click(main.getWindow().getDecorView(), R.id.iv_product);
		assertEquals(7, grid.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals("2", ((Map) grid.getAdapter().getItem(i)).get("type"));
		}

		((EditText) main.findViewById(R.id.et_search)).setText("护理");
		click(main.getWindow().getDecorView(), R.id.iv_search);
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			assertTrue(((Map) grid.getAdapter().getItem(i)).get("project_name").toString().contains("护理"));
		}
		assertFalse(dialogWith(R.id.lv_province) != null);
	}
}
