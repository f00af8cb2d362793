/*
 * Covers the news tab (fragment 5): paging by offset, the type popup filter, the detail screen and
 * its comment screen. The comment test walks the send path in order: logged out it goes to login,
 * an empty message posts nothing, and a real one is stored once and shown once. Counts on the
 * server are read from server.data, which the sends write into.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.activity.PinLunActivity;
import org.pribenor.yueyi.activity.ZiXunDetailActivity;
import org.pribenor.yueyi.fragment.MainActivity;
import org.robolectric.RuntimeEnvironment;

public class NewsTest extends AppTestBase {

	static ListView newsList(MainActivity main) {
		click(main.getWindow().getDecorView(), R.id.zixun);
		assertTrue(MainActivity.fragments.get(5).isVisible());
		return (ListView) MainActivity.fragments.get(5).getView().findViewById(R.id.lv_zixun);
	}

	@Test
	public void theListFiltersByTypeAndPagesByOffset() {
		inShanghai();
		ListView news = newsList(startMain());
		assertEquals(20, news.getAdapter().getCount());
		news.setSelection(19);
		shadowOf(news.getContext().getMainLooper()).idle();
		// Fired by hand after the selection has reached row 19, so the next offset is loaded: 20
		// rows become 24.
		shadowOf(news).getOnScrollListener().onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(24, news.getAdapter().getCount());

		click(MainActivity.fragments.get(5).getView(), R.id.tv_zixun);
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The filter is picked from the popup's content view, not from the fragment's layout, and
		// leaves only rows of that crowd.
		click(types.getContentView(), R.id.tv_huodong);
		assertEquals(8, news.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals("活动", ((Map) news.getAdapter().getItem(i)).get("crowd_name"));
		}
	}

	@Test
	public void theDetailShowsTheChosenItemAndCommentsAppearOnce() {
		inShanghai();
		MainActivity main = startMain();
		ListView news = newsList(main);
		int position = 0;
		// Walks the rows to find i01 so that the test does not depend on the order of the list.
		while (!"i01".equals(((Map) news.getAdapter().getItem(position)).get("info_id"))) {
			position++;
		}
		news.performItemClick(null, position, position);
		ZiXunDetailActivity detail = follow(main, ZiXunDetailActivity.class);
		assertEquals("冬季补水护理八折", text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals(3, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());

		click(detail.getWindow().getDecorView(), R.id.rl_pinlun);
		PinLunActivity comments = follow(detail, PinLunActivity.class);
		View screen = comments.getWindow().getDecorView();
		ListView list = (ListView) comments.findViewById(R.id.lv_pinlun);
		assertEquals(8, list.getAdapter().getCount());

		EditText message = (EditText) comments.findViewById(R.id.ed_pinlun);
		message.setText("想预约");
		click(screen, R.id.tv_fason);
		// Without a mobile_phone in the preferences, sending opens the login screen instead of
		// posting.
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		prefs().edit().putString("mobile_phone", "13800000001").commit();
		message.setText("");
		click(screen, R.id.tv_fason);
		List<Map> stored = (List<Map>) server.data.get("info_messages");
		// An empty message posts nothing: the server still holds its 10 messages.
		assertEquals(10, stored.size());

		message.setText("想预约");
		click(screen, R.id.tv_fason);
		assertEquals(11, stored.size());
		// Equal counts on the server and in the list show that the new message was not also added
		// a second time.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("想预约", ((Map) list.getAdapter().getItem(10)).get("message"));
		assertEquals("王丽", ((Map) list.getAdapter().getItem(10)).get("nick_name"));
	}
}
