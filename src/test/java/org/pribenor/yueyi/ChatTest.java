/*
 * Tests the chat side of the app: the chat tab's two-page pager and plus menu, the per-store group
 * chats, and the location service. Group chats are made from a project page and from the store
 * list. The location service stores coordinates and the city. Tests that need an IM session log in
 * through the real login screen. Groups are counted in GroupSqlManager before and after each tap.
 * Blanking a store's name on the server makes group creation fail, which the tests use to check
 * that no chat opens.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecdemo.ui.group.GroupMemberService;
import com.yuntongxun.ecdemo.ui.settings.SettingsActivity;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.activity.StoreListActivity;
import org.pribenor.yueyi.fragment.MainActivity;
import org.pribenor.yueyi.services.MapService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

	/** Logs in through the login screen, which also signs in to the IM stand-in; returns the main screen. */
	static MainActivity loggedIn() {
		inShanghai();
		// Kept as a controller so the main screen can be paused and resumed after login.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		click(main.get().getWindow().getDecorView(), R.id.sezhi);
		LoginActivity login = follow(main.get(), LoginActivity.class);
		((EditText) login.findViewById(R.id.editText_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.editText_pass)).setText("123456");
		click(login.getWindow().getDecorView(), R.id.button_herewego);
		// Runs MainActivity's pause and resume again now that the login is stored, then waits for
		// whatever that triggers.
		main.pause().resume();
		settle();
		return main.get();
	}

	/** Blanks a store's name on the server; the IM service refuses a group without a name. */
	static void loseOrganName(String organId) {
		for (Map organ : (List<Map>) server.data.get("organs")) {
			if (organId.equals(organ.get("organ_id"))) {
				organ.put("organ_name", "");
			}
		}
	}

	static ECGroup lastGroup() {
		List<ECGroup> groups = GroupSqlManager.getGroups();
		// Takes the newest group to be the last one in the list; an empty list throws.
		return groups.get(groups.size() - 1);
	}

	@Test
	public void theChatTabShowsTwoPagesAndThePlusMenuOpensSettings() {
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.liaotian);
		// The chat tab hides father_view and shows rl_liaotian.
		assertEquals(View.GONE, main.findViewById(R.id.father_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_liaotian).getVisibility());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		((ViewGroup) main.findViewById(R.id.laucher_tab_top)).getChildAt(1).performClick();
		settle();
		assertEquals(1, pager.getCurrentItem());

		click(main.getWindow().getDecorView(), R.id.btn_plus);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Plus-menu item 1 starts SettingsActivity.
		menu.performItemClick(null, 1, 1);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chattingFromAProjectMakesAGroupOfTheStoreWithItsStaff() {
		MainActivity main = loggedIn();
		int before = GroupSqlManager.getGroups().size();
		View project = ProjectTest.openProject(main, 0);
		// The chat icon makes one new group and opens ChattingActivity on it. The group is named
		// after the project's store and owned by the logged-in number, with the store's staff
		// accounts as members.
		click(project, R.id.iv_liaotian);
		assertEquals(before + 1, GroupSqlManager.getGroups().size());
		ECGroup group = lastGroup();
		assertEquals("丽颜美容·静安店", group.getName());
		assertEquals("13800000001", group.getOwner());
		assertEquals(Arrays.asList("uo11", "uo12", "uo13"), GroupMemberService.getMembers(group.getGroupId()));
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(group.getGroupId(), chat.getStringExtra("recipients"));

		loseOrganName("o1");
		project = ProjectTest.openProject(main, 0);
		// Clears earlier starts, so the null check below sees only what this click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(project, R.id.iv_liaotian);
		// With the store name blank, no group is added, no chat opens and a retry toast appears.
		assertEquals(before + 1, GroupSqlManager.getGroups().size());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStoreChatListMakesAGroupOnceAndReusesIt() {
		MainActivity main = loggedIn();
		// The name is blanked before the list loads, so the store in row 3 has no name.
		loseOrganName("o7");
		click(MemberTest.memberTab(main), R.id.rl_IM_chat);
		StoreListActivity host = follow(main, StoreListActivity.class);
		ExpandableListView stores = (ExpandableListView) host.findViewById(R.id.lv_store_list);
		assertEquals(2, stores.getCount());
		// Flat positions count the group header as position 0, followed by its children, so
		// positions 2 and 3 are stores.
		stores.expandGroup(0);
		int before = GroupSqlManager.getGroups().size();
		stores.performItemClick(null, 2, 2); // 丽颜美容·徐汇店
		settle();
		assertEquals(before + 1, GroupSqlManager.getGroups().size());
		ECGroup group = lastGroup();
		assertEquals("丽颜美容·徐汇店", group.getName());
		assertEquals(Arrays.asList("uo21", "uo22", "uo11"), GroupMemberService.getMembers(group.getGroupId()));
		assertEquals(group.getGroupId(), shadowOf(host).getNextStartedActivity().getStringExtra("recipients"));

		// A second tap on the same store reuses the group: the count stays the same and the same
		// id is sent.
		stores.performItemClick(null, 2, 2);
		settle();
		assertEquals(before + 1, GroupSqlManager.getGroups().size());
		assertEquals(group.getGroupId(), shadowOf(host).getNextStartedActivity().getStringExtra("recipients"));

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		stores.performItemClick(null, 3, 3); // 长宁店, whose name the server lost
		// This store has no name, so no group is made, no chat opens and a retry toast appears.
		settle();
		assertEquals(before + 1, GroupSqlManager.getGroups().size());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLocationOnThePlatformEndsInTheStoredCoordinatesAndCity() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The permission is granted before the service is created and the location is simulated.
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("上海市");
		address.setLocality("上海市");
		address.setSubLocality("静安区");
		address.setAddressLine(0, "上海市静安区南京西路1266号");
		// The service is built from the same intent the application started.
		MapService service = Robolectric.buildService(MapService.class, shadowOf(application).getNextStartedService()).create().get();
		// Reaches into the service's private mSearch object and its geocoder to preset the address
		// the geocoder will return.
		shadowOf((Geocoder) field(field(service, "mSearch"), "geocoder")).setFromLocation(Arrays.asList(address));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4594);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Settles up to 200 times, stopping as soon as a city has been stored.
		for (int i = 0; i < 200 && prefs().getString("city", "").length() == 0; i++) {
			settle();
		}
		assertEquals("31.2304", prefs().getString("user_latitude", ""));
		assertEquals("121.4594", prefs().getString("user_longitude", ""));
		assertEquals("上海市", prefs().getString("province", ""));
		assertEquals("上海市", prefs().getString("city", ""));
		// The stored address joins the admin area, locality and sub-locality (上海市 + 上海市 + 静安区);
		// the street line is not used.
		assertEquals("上海市上海市静安区", prefs().getString("address", ""));
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones, and opens
	 * private fields for reading.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
