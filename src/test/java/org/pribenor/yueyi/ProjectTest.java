/*
 * Covers the project page (fragment 1), the organ page it leads to (fragment 2) and the store list
 * (fragment 8). openProject and gridPositionOf find a project in the home grid and open it as a
 * tap does, and MemberTest reuses openProject. Several tests edit server.data before the step that
 * fetches it, so the edit only shows in the reply that follows. Ordering needs a logged-in user
 * and then switches the current membership to the enterprise ordered from.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.fragment.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProjectTest extends AppTestBase {

	/** Opens the grid's project at this position, as a tap does. */
	static View openProject(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gv_info);
		grid.performItemClick(null, position, position);
		settle();
		assertTrue(MainActivity.fragments.get(1).isVisible());
		return MainActivity.fragments.get(1).getView();
	}

	/**
	 * Gives the first grid position whose enterprise_id matches; if there is none it throws an
	 * AssertionError that names the id.
	 */
	static int gridPositionOf(MainActivity main, String enterpriseId) {
		GridView grid = (GridView) main.findViewById(R.id.gv_info);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (enterpriseId.equals(((Map) grid.getAdapter().getItem(i)).get("enterprise_id"))) {
				return i;
			}
		}
		throw new AssertionError("no project of " + enterpriseId);
	}

	@Test
	public void theDetailShowsTheChosenProjectAndARecommendedOneReplacesIt() {
		inShanghai();
		Map plainRow = (Map) ((List) ((List<Map>) server.data.get("projects")).get(0).get("descrip")).get(2);
		// Taking color and font_size away makes row 2 an unstyled row for the recycling check
		// below.
		plainRow.remove("color");
		plainRow.remove("font_size");
		View project = openProject(startMain(), 0);
		assertEquals("玻尿酸补水护理", text(project, R.id.tv_name));
		assertEquals("￥125.0", text(project, R.id.tv_generalize_price));
		assertEquals("丽颜美容·静安店", text(project, R.id.tv_organ_name));
		assertEquals("1Km", text(project, R.id.tv_juli));
		ListView descrips = (ListView) project.findViewById(R.id.lv_descrip);
		assertEquals(3, descrips.getAdapter().getCount());
		TextView plain = (TextView) descrips.getAdapter().getView(2, null, descrips).findViewById(R.id.tv_content);
		TextView recycled = (TextView) descrips.getAdapter().getView(2, descrips.getAdapter().getView(0, null, descrips), descrips).findViewById(R.id.tv_content);
		// A view first bound to the styled row 0 and then reused for the unstyled row 2 must look
		// like a new one, so the adapter has to reset size and colour and not keep row 0's.
		assertEquals(plain.getTextSize(), recycled.getTextSize(), 0);
		assertEquals(plain.getCurrentTextColor(), recycled.getCurrentTextColor());
		ViewGroup recommended = (ViewGroup) project.findViewById(R.id.ll_recommend_project);
		assertEquals(2, recommended.getChildCount());

		((List<Map>) server.data.get("projects")).removeIf(other -> "o1".equals(other.get("organ_id")) && !"p13".equals(other.get("project_id")));
		recommended.getChildAt(0).performClick();
		settle();
		assertEquals("修护面膜礼盒", text(project, R.id.tv_name));
		// The recommended row is emptied instead of keeping the two old entries.
		assertEquals(0, recommended.getChildCount());
	}

	@Test
	public void orderingNeedsALoginThenStoresTheOrderAndTheNewMembership() {
		inShanghai();
		// A controller is kept so that the test can pause and resume the activity later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = controller.get();
		View project = openProject(main, gridPositionOf(main, "e3"));
		click(project, R.id.tv_lijiyuyue);
		// When logged out, ordering only starts the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logged in as a member of e1 with customer c1, while the project belongs to e3.
		prefs().edit().putString("mobile_phone", "13800000001").putString("enterprise_id", "e1").putString("bi_customer_id", "c1").commit();
		click(project, R.id.iv_bohao);
		controller.pause().resume(); // back from the dialer
		settle();
		click(project, R.id.tv_lijiyuyue);
		Dialog confirm = dialogWith(R.id.tv_descrip);
		assertTrue(text(confirm.getWindow().getDecorView(), R.id.tv_descrip).contains(text(project, R.id.tv_name)));
		click(confirm.getWindow().getDecorView(), R.id.bn_yes);
		List<Map> orders = (List<Map>) server.data.get("orders");
		assertEquals(1, orders.size());
		assertEquals(text(project, R.id.tv_name), orders.get(0).get("project_name"));
		assertEquals("e3", prefs().getString("enterprise_id", ""));
		assertEquals(orders.get(0).get("bi_customer_id"), prefs().getString("bi_customer_id", ""));
		// After the order, e3 becomes the current enterprise and the customer id is the one the
		// order was stored with, not c1.
		assertTrue(!"c1".equals(prefs().getString("bi_customer_id", "")));
	}

	@Test
	public void theStoreCanBeCalledAndEntered() {
		inShanghai();
		MainActivity main = startMain();
		View project = openProject(main, 0);
		click(project, R.id.iv_bohao);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Dialled directly with ACTION_CALL, using the organ's number.
		assertEquals("tel:021-62881001", call.getDataString());

		click(project, R.id.tv_in);
		assertTrue(MainActivity.fragments.get(2).isVisible());
		View organ = MainActivity.fragments.get(2).getView();
		assertEquals("丽颜美容·静安店", text(organ, R.id.tv_organ_name));
		assertEquals("地址：上海市静安区南京西路1266号", text(organ, R.id.tv_address));
		assertEquals(3, ((ListView) organ.findViewById(R.id.lv_name)).getAdapter().getCount());
		// The organ page lists 3 entries in lv_name and 2 introduction pictures.
		assertTrue(((ViewGroup) organ.findViewById(R.id.ll_introduce_pic)).getChildCount() == 2);
	}

	@Test
	public void theStoreListPagesByOffsetAndOpensTheTappedStore() {
		inShanghai();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.tv_dianpu);
		assertTrue(MainActivity.fragments.get(8).isVisible());
		ListView stores = (ListView) MainActivity.fragments.get(8).getView().findViewById(R.id.lv_dianpu);
		assertEquals(10, stores.getAdapter().getCount());
		assertEquals("o1", ((Map) stores.getAdapter().getItem(0)).get("organ_id"));

		stores.setSelection(9);
		shadowOf(main.getMainLooper()).idle();
		shadowOf(stores).getOnScrollListener().onScrollStateChanged(stores, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// Reaching row 9 and going idle loads the next offset: 10 rows become 12.
		assertEquals(12, stores.getAdapter().getCount());

		Map tapped = (Map) stores.getAdapter().getItem(11);
		stores.performItemClick(null, 11, 11);
		settle();
		View organ = MainActivity.fragments.get(2).getView();
		// The organ page shows the tapped row's organ, not the first one.
		assertEquals(tapped.get("organ_name"), text(organ, R.id.tv_organ_name));
		assertTrue(text(organ, R.id.tv_phone).length() > 0);

		click(MainActivity.fragments.get(8).getView(), R.id.tv_xiangmu);
		// tv_xiangmu goes back to the home tab.
		assertTrue(MainActivity.fragments.get(0).isVisible());
	}

	@Test
	public void theStoreListsCityChoiceMeasuresFromTheNewCity() {
		inShanghai();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.tv_dianpu);
		click(MainActivity.fragments.get(8).getView(), R.id.tv_didian);
		HomeTest.choose(dialogWith(R.id.lv_province), R.id.lv_province, 1); // 云南省, no city on the server
		assertEquals("请您选择你当前所在的省份", text(dialogWith(R.id.lv_province).getWindow().getDecorView(), R.id.tv_info));
		HomeTest.choose(dialogWith(R.id.lv_province), R.id.lv_province, 18); // 浙江省
		ListView stores = (ListView) MainActivity.fragments.get(8).getView().findViewById(R.id.lv_dianpu);
		((ListView) dialogWith(R.id.lv_province).findViewById(R.id.lv_province)).performItemClick(null, 0, 0); // 杭州市
		assertEquals(0, stores.getCount()); // the old city's rows are gone before the new city's reply
		settle();
		assertEquals("杭州市", prefs().getString("city", ""));
		// The list is measured from the new city: the first organ is o5, 1Km away.
		assertEquals("o5", ((Map) stores.getAdapter().getItem(0)).get("organ_id"));
		assertEquals("距离：1Km", text(stores.getAdapter().getView(0, null, stores), R.id.tv_juli));
	}
}
