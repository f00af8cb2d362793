/*
 * Hosts a bottom bar of five image buttons over two content areas: four buttons swap fragments
 * inside fatherView through loadFragment, while the chat button hides that area and shows the
 * IMManager pager in rl_liaotian instead. onCreate fills the static fragment list, shows index 0
 * and starts an update check whose answer returns through whenAsyncTaskFinished to UpdateManager.
 * The member and settings buttons depend on mobile_phone, which onResume reloads from the "user"
 * preferences. IMManager builds a two-page conversation and group pager on first use and assigns
 * the activity's mLauncherUITabView, which OnUpdateMsgUnreadCounts then feeds with unread totals.
 */
package org.pribenor.yueyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecdemo.common.ECContentObservers;
import com.yuntongxun.ecdemo.common.base.CCPCustomViewPager;
import com.yuntongxun.ecdemo.common.base.CCPLauncherUITabView;
import com.yuntongxun.ecdemo.common.base.OverflowAdapter;
import com.yuntongxun.ecdemo.common.base.OverflowHelper;
import com.yuntongxun.ecdemo.common.utils.LogUtil;
import com.yuntongxun.ecdemo.storage.IMessageSqlManager;
import com.yuntongxun.ecdemo.ui.BaseFragment;
import com.yuntongxun.ecdemo.ui.ContactListFragment;
import com.yuntongxun.ecdemo.ui.ConversationListFragment;
import com.yuntongxun.ecdemo.ui.GroupListFragment;
import com.yuntongxun.ecdemo.ui.LauncherActivity;
import com.yuntongxun.ecdemo.ui.TabFragment;
import com.yuntongxun.ecdemo.ui.settings.SettingsActivity;
import com.yuntongxun.ecsdk.ECInitParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.services.UpdateManager;

public class MainActivity extends FragmentActivity implements WhenAsyncTaskFinished, View.OnClickListener, ConversationListFragment.OnUpdateMsgUnreadCountsListener {

    /**
     * Indices into this list are hard-wired in onClick: 0 = ShoppingFragment, 4 = SetFragment, 5 =
     * ZiXunFragment, 7 = UserFragment. Keep the add order in initComAndData in step with those
     * numbers. A new MainActivity starts the list again with its own fragments.
     */
    public static List<MyFragment> fragments = new ArrayList<MyFragment>();

    FragmentManager fragmentManager;

    /**
     * Shown for the fragment tabs and set to GONE for the chat tab, so exactly one of fatherView
     * and rl_liaotian is visible after any tab switch.
     */
    FrameLayout fatherView;

    SharedPreferences preferences;

    ImageView goumai, zixun, sezhi, huiyuan, liaotian;

    RelativeLayout rl_liaotian;

    /**
     * An empty value is treated as logged out, so the member and settings buttons open
     * LoginActivity instead of their fragment.
     */
    String mobile_phone = "";

    //记录第一次点击返回键的时间
    long firstTime = 0;

    /**
     * Assigned only in IMManager.initView, so it stays null until the chat button is first tapped;
     * every use checks for null because of that.
     */
    private CCPLauncherUITabView mLauncherUITabView;

    /**
     * Created on the first chat tap and then kept, so its view is inflated and added to
     * rl_liaotian only once.
     */
    IMManager imManager;

    @Override
    protected void onResume() {
        super.onResume();
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Reread on every resume, so a login completed in LoginActivity takes effect when this
        // activity comes back; a missing key gives "", the logged-out state.
        mobile_phone = getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile_phone", "");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initComAndData();
    }

    /**
     * Binds the five tab buttons to this activity's onClick, rebuilds the nine-entry fragment list
     * and shows the first tab before starting the update check.
     */
    public void initComAndData() {
        goumai = (ImageView) findViewById(R.id.goumai);
        sezhi = (ImageView) findViewById(R.id.sezhi);
        zixun = (ImageView) findViewById(R.id.zixun);
        huiyuan = (ImageView) findViewById(R.id.huiyuan);
        liaotian = (ImageView) findViewById(R.id.liaotian);
        rl_liaotian = (RelativeLayout) findViewById(R.id.rl_liaotian);
        goumai.setOnClickListener(this);
        sezhi.setOnClickListener(this);
        zixun.setOnClickListener(this);
        huiyuan.setOnClickListener(this);
        liaotian.setOnClickListener(this);

        fatherView = (FrameLayout) findViewById(R.id.father_view);
        // The list is static, so clearing it keeps indices 0 to 8 pointing at the instances
        // created here rather than at ones left over from an earlier activity.
        fragments.clear();
        fragments.add(new ShoppingFragment());
        fragments.add(new ProjectFragment());
        fragments.add(new OrganFragment());
        fragments.add(new YuyueFragment());
        fragments.add(new SetFragment());
        fragments.add(new ZiXunFragment());
        fragments.add(new ZiXunDetailFragment());
        fragments.add(new UserFragment());
        fragments.add(new ZouBianFragment());
        // Must be set before loadFragment(0), which begins transactions on it.
        fragmentManager = getSupportFragmentManager();
        loadFragment(0);
        getVersion();
    }

    /**
     * 将fragment显示与隐藏转换
     *
     * @param index
     */
    public void loadFragment(int index) {
        // index must lie in 0..8; any other value makes get throw IndexOutOfBoundsException before
        // any transaction starts.
        MyFragment fragment = fragments.get(index);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.onPause();//暂停当前tab
        // A fragment is added the first time it is chosen and reused after that; the add is also
        // placed on the back stack.
        if (!fragment.isAdded()) {
            ft.add(R.id.father_view, fragment);
            ft.addToBackStack(null);
        }
        ft.commit();
        // Each fragment gets its own transaction: the chosen one is shown and every other one
        // hidden. Example: index 5 shows ZiXunFragment and hides the other eight.
        for (int i = 0; i < fragments.size(); i++) {
            MyFragment eachFragment = fragments.get(i);
            FragmentTransaction visibilityTransaction = fragmentManager.beginTransaction();
            if (index == i) {
                visibilityTransaction.show(eachFragment);
                // commit only schedules work, so isVisible still reflects the state from before
                // this call: reload runs when the chosen fragment was already added and on screen,
                // such as a tap on the tab currently shown, and not on its first load.
                if (eachFragment.isVisible()) {
                    eachFragment.reload();
                }
            } else {
                visibilityTransaction.hide(eachFragment);
            }
            visibilityTransaction.commit();
        }
    }


    /**
     * Sends an empty parameter map with this activity as both context and callback; the reply
     * arrives in whenAsyncTaskFinished tagged with the "checkUpdate.html" name passed here.
     */
    private void getVersion() {
        Map<String, String> paramMap = new HashMap<String, String>();

        new CommonAsyncTask(paramMap, this, this, "checkUpdate.html").execute();
    }


    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        if (resMap != null) {
            String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
            String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

            // Only a successful reply to the update request is acted on; a null map, any other
            // return code or another servlet's reply is ignored.
            if (returnCode.equals(ReturnCode.SUCCESS) && servletName.equals("checkUpdate.html")) {
                checkUpdate(resMap);
            }
        }
    }

    /**
     * Reads the five apk fields from the reply and hands them to a new UpdateManager, whose
     * checkUpdate carries the update on from there.
     */
    private void checkUpdate(Map resMap) {
        String url = CommonUtils.nullToEmpty(resMap.get("apk_url"));
        String apk_version = CommonUtils.nullToEmpty(resMap.get("apk_version"));
        String publish_time = CommonUtils.nullToEmpty(resMap.get("publish_time"));
        String apk_file_name = CommonUtils.nullToEmpty(resMap.get("apk_file_name"));
        String version_desc = CommonUtils.nullToEmpty(resMap.get("version_desc"));

        UpdateManager updateManager = new UpdateManager(this, url, apk_file_name, apk_version, publish_time, version_desc);
        updateManager.checkUpdate();
    }

    /**
     * Resets all five icons to their unselected drawables; each tab switch calls this first and
     * then sets the tapped icon's selected drawable, so only one icon looks selected.
     */
    public void oldStyle() {
        goumai.setImageResource(R.drawable.a16_1);
        zixun.setImageResource(R.drawable.a19_1);
        sezhi.setImageResource(R.drawable.a18_1);
        huiyuan.setImageResource(R.drawable.a17_1);
        liaotian.setImageResource(R.drawable.a18_1);
    }


    @Override
    public void onClick(View v) {
        // Example: tapping zixun shows fatherView, hides the chat layout, shows fragment 5
        // (ZiXunFragment) and highlights its icon.
        switch (v.getId()) {
            case R.id.goumai:
                fatherView.setVisibility(View.VISIBLE);
                rl_liaotian.setVisibility(View.GONE);
                loadFragment(0);
                oldStyle();
                goumai.setImageResource(R.drawable.a16_2);
                break;
            case R.id.zixun:
                fatherView.setVisibility(View.VISIBLE);
                rl_liaotian.setVisibility(View.GONE);
                loadFragment(5);
                oldStyle();
                zixun.setImageResource(R.drawable.a19_2);
                break;
            case R.id.huiyuan:
                fatherView.setVisibility(View.VISIBLE);
                rl_liaotian.setVisibility(View.GONE);
                // When logged out the fragment and icons stay as they were and LoginActivity opens
                // with request code 200; since fatherView was just made visible, a chat screen
                // that was showing gives way to the last loaded fragment.
                if (mobile_phone.length() == 0) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    loadFragment(7);
                    oldStyle();
                    huiyuan.setImageResource(R.drawable.a17_2);
                }
                break;
            case R.id.liaotian:
                // initView has to run before getView, because the view it returns is only inflated
                // there.
                if (imManager == null) {
                    imManager = new IMManager(MainActivity.this);
                    imManager.initView();
                    rl_liaotian.addView(imManager.getView());
                }
                fatherView.setVisibility(View.GONE);
                rl_liaotian.setVisibility(View.VISIBLE);
                oldStyle();
                liaotian.setImageResource(R.drawable.a18_2);
                break;
            case R.id.sezhi:
                fatherView.setVisibility(View.VISIBLE);
                rl_liaotian.setVisibility(View.GONE);
                if (mobile_phone.length() == 0) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 200);
                } else {
                    loadFragment(4);
                    oldStyle();
                    sezhi.setImageResource(R.drawable.a18_2);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //比较与第一次点击返回键的时间差
            if ((System.currentTimeMillis() - firstTime) < 1000) {
                //小于1秒钟则退出程序
                System.exit(0);
            } else {
                // firstTime starts at 0, so the first press always lands here and shows the toast;
                // the time stored here is what a second press is measured against.
                firstTime = System.currentTimeMillis();
                //第一次点击则提示
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
        }
        // Back is reported as handled, so the default back handling never runs; other keys, such
        // as volume, keep their default handling.
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; the result of the login started with request code 200
        // is not read here, and the new login state is picked up in onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnUpdateMsgUnreadCounts() {
        // Subtracts getUnNotifyUnreadCount from the total unread count and falls back to the plain
        // total when that would go negative.
        int allunread = IMessageSqlManager.qureyAllSessionUnreadCount();
        int unNotifyUnreadCount = IMessageSqlManager.getUnNotifyUnreadCount();
        // Example: 10 total and 3 from getUnNotifyUnreadCount give 7; 2 total and 5 give 2, not
        // -3.
        int result = allunread >= unNotifyUnreadCount ? allunread - unNotifyUnreadCount : allunread;
        if (mLauncherUITabView != null) {
            mLauncherUITabView.updateMainTabUnread(result);
        }
    }

    /**
     * Builds the chat screen from R.layout.main_tab: a two-page pager, its top tab strip and a
     * plus button with an overflow menu; it reaches the activity through MainActivity.this.
     */
    public class IMManager implements View.OnClickListener {
        private static final int TAB_CONVERSATION = 0;

        private static final int TAB_GROUP = 1;

        private CCPCustomViewPager mCustomViewPager;

        /**
         * 当前Tab索引
         */
        private int mCurrentItemPosition = -1;

        public LauncherViewPagerAdapter mLauncherViewPagerAdapter;

        /**
         * Fragments by tab index, filled lazily by getTabView; a null result for an unknown index
         * is cached as well.
         */
        private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();

        private View view;

        private OverflowHelper mOverflowHelper;

        /**
         * Only slot TAB_GROUP (1) receives an item, set in initOverflowItems.
         */
        private OverflowAdapter.OverflowItem[] mItems = new OverflowAdapter.OverflowItem[3];

        ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;

        private Context mContext;

        /**
         * The context is used only to inflate the layout in initView.
         */
        IMManager(Context context){
            mContext = context;
        }

        public void initView() {
            view = View.inflate(mContext, R.layout.main_tab, null);

            initOverflowItems();
            mCustomViewPager = (CCPCustomViewPager) view.findViewById(R.id.pager);
            // The pager has two pages, so a limit of 2 keeps both alive when off screen.
            mCustomViewPager.setOffscreenPageLimit(2);
            mOverflowHelper = new OverflowHelper(MainActivity.this);
            if (mLauncherUITabView != null) {
                mLauncherUITabView.setOnUITabViewClickListener(null);
                mLauncherUITabView.setVisibility(View.VISIBLE);
            }
            // Assigns the activity's field, which is what lets OnUpdateMsgUnreadCounts reach this
            // tab strip.
            mLauncherUITabView = (CCPLauncherUITabView) view.findViewById(R.id.laucher_tab_top);
            mCustomViewPager.setSlideEnabled(true);
            // The adapter constructor registers itself as the pager's adapter and page listener,
            // so mCustomViewPager must already be found; it then also handles the strip's tab
            // taps.
            mLauncherViewPagerAdapter = new LauncherViewPagerAdapter(MainActivity.this, mCustomViewPager);
            mLauncherUITabView.setOnUITabViewClickListener(mLauncherViewPagerAdapter);
            view.findViewById(R.id.btn_plus).setOnClickListener(this);

            MobclickAgent.updateOnlineConfig(MainActivity.this);
            // 设置为测试模式，可以验证是否集成成功，测试时所发送的策略到达设备的时间会比较快。
            // true表示是测试，false表示上线。请不要忘记在上线时，将此值设置为false
            MobclickAgent.setDebugMode(true);

            ECContentObservers.getInstance().initContentObserver();
            // mCurrentItemPosition starts at -1, so this first call always applies and selects the
            // conversation tab.
            ctrlViewTab(0);

        }

        void initOverflowItems() {
            if (mItems == null) {
                mItems = new OverflowAdapter.OverflowItem[3];
            }

            // The settings entry sits at position 1, which the overflow click listener compares
            // with TAB_GROUP to open SettingsActivity.
            mItems[TAB_GROUP] = new OverflowAdapter.OverflowItem(MainActivity.this.getString(R.string.main_plus_settings));

        }

        /**
         * Returns the cached fragment for tabIndex or creates it once: 0 gives
         * ConversationListFragment, 1 gives GroupListFragment, other non-negative indices give
         * null; negative indices return null without touching the cache.
         */
        public final BaseFragment getTabView(int tabIndex) {
            BaseFragment mFragment = null;
            LogUtil.d(LogUtil.getLogUtilsTag(LauncherActivity.class), "get tab index " + tabIndex);
            if (tabIndex >= 0) {
                if (mTabViewCache.containsKey(tabIndex)) {
                    mFragment = (BaseFragment) mTabViewCache.get(tabIndex);
                } else {
                    mFragment = null;
                    switch (tabIndex) {
                        case TAB_CONVERSATION:
                            mFragment = (TabFragment) Fragment.instantiate(MainActivity.this,
                                    ConversationListFragment.class.getName(), null);
                            break;

                        case TAB_GROUP:
                            mFragment = (TabFragment) Fragment.instantiate(MainActivity.this,
                                    GroupListFragment.class.getName(), null);
                            break;

                        default:
                            mFragment = null;
                            break;

                    }
                    if (mFragment != null) {
                        mFragment.setActionBarActivity(MainActivity.this);
                    }
                    // null is cached too, so a later call for an unknown index skips the switch
                    // and again returns null.
                    mTabViewCache.put(tabIndex, mFragment);
                }
            }
            return mFragment;
        }

        /**
         * Does nothing when index is already current; otherwise records it, updates the tab strip
         * and moves the pager without animation.
         */
        public void ctrlViewTab(int index) {

            if (mCurrentItemPosition != index) {

                mCurrentItemPosition = index;
                if (mLauncherUITabView != null) {
                    mLauncherUITabView.doChangeTabViewDisplay(mCurrentItemPosition);

                }
                if (mCustomViewPager != null) {
                    mCustomViewPager.setCurrentItem(mCurrentItemPosition, false);
                }
            }
        }

        public View getView() {
            return view;
        }

        /**
         * Feeds the pager from getTabView and links pager and tab strip both ways: swipes move the
         * strip's indicator and tab taps move the pager.
         */
        private class LauncherViewPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, CCPLauncherUITabView.OnUITabViewClickListener {

            private ContactListFragment mContactUI;
            private GroupListFragment mGroupListFragment;
            private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
            private final ViewPager mViewPager;
            private int mClickTabCounts;

            final class TabInfo {
                private final String tag;
                private final Class<?> clss;
                private final Bundle args;

                TabInfo(String _tag, Class<?> _class, Bundle _args) {
                    tag = _tag;
                    clss = _class;
                    args = _args;
                }
            }

            public LauncherViewPagerAdapter(FragmentActivity fm, ViewPager pager) {

                // FragmentStatePagerAdapter needs the activity's support fragment manager to add
                // and remove the page fragments.
                super(fm.getSupportFragmentManager());
                mViewPager = pager;
                mViewPager.setAdapter(this);
                mViewPager.setOnPageChangeListener(this);
            }

            public void addTab(String tabSpec, Class<?> clss, Bundle args) {
                TabInfo info = new TabInfo(tabSpec, clss, args);
                mTabs.add(info);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                // Fixed at two pages, matching TAB_CONVERSATION and TAB_GROUP.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // Goes through the IMManager cache, so the pager and getTabView share one instance
                // per tab even if the pager asks again.
                return getTabView(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                        "onPageScrollStateChanged state = " + state);
                // mGroupListFragment is non-null only while a scroll that onPageScrolled noticed
                // is in progress; once the pager settles, the group list is told it is visible and
                // the reference is cleared so the next scroll signals again.
                if (state == CCPCustomViewPager.SCROLL_STATE_IDLE && mGroupListFragment != null) {
                    if (mGroupListFragment != null) {
                        mGroupListFragment.onGroupFragmentVisible(true);
                        mGroupListFragment = null;
                    }
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
                LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                        "onPageScrolled " + position + " " + positionOffset + " "
                                + positionOffsetPixels);
                if (mLauncherUITabView != null) {
                    mLauncherUITabView.doTranslateImageMatrix(position, positionOffset);
                }
                // The first non-zero offset of a scroll tells the group list it is not visible;
                // getTabView(TAB_GROUP) always yields a GroupListFragment, so the cast holds.
                if (positionOffset != 0 && mGroupListFragment == null) {
                    mGroupListFragment = (GroupListFragment) getTabView(TAB_GROUP);
                    mGroupListFragment.onGroupFragmentVisible(false);
                }
            }

            @Override
            public void onPageSelected(int index) {
                LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class), "onPageSelected");
                if (mLauncherUITabView != null) {
                    mLauncherUITabView.doChangeTabViewDisplay(index);
                    // The current position follows swipes here, which onTabClick and ctrlViewTab
                    // rely on to detect repeated selections.
                    mCurrentItemPosition = index;
                }
            }


            @Override
            public void onTabClick(int tabIndex) {
                // A tap on the tab already shown is passed to that fragment's onTabFragmentClick
                // instead of moving the pager.
                if (tabIndex == mCurrentItemPosition) {
                    LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                            "on click same index " + tabIndex);
                    TabFragment item = (TabFragment) getItem(tabIndex);
                    item.onTabFragmentClick();
                    return;
                }

                mClickTabCounts++;
                LogUtil.d(LogUtil.getLogUtilsTag(LauncherViewPagerAdapter.class),
                        "onUITabView Click count " + mClickTabCounts);
                // The animated move then fires onPageSelected, which updates the strip and
                // mCurrentItemPosition.
                mViewPager.setCurrentItem(tabIndex);
            }


        }

        /**
         * Toggles the overflow menu: dismisses it if showing, otherwise fills it with mItems and
         * drops it below the plus button.
         */
        private void controlPlusSubMenu() {
            if (mOverflowHelper != null) {
                if (mOverflowHelper.isOverflowShowing()) {
                    mOverflowHelper.dismiss();
                } else {
                    mOverflowHelper.setOverflowItems(mItems);

                    mOverflowHelper.setOnOverflowItemClickListener(mOverflowItemClickListener);
                    mOverflowHelper.showAsDropDown(view.findViewById(R.id.btn_plus));
                }
            }
        }

        private final AdapterView.OnItemClickListener mOverflowItemClickListener =
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // The menu is showing when an item is clicked, so this call dismisses it
                        // before any action runs.
                        controlPlusSubMenu();
                        if (position == TAB_GROUP) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                            return;
                        }
                    }
                };


        @Override
        public void onClick(View v) {
            // Only the plus button is registered with this listener; other ids are ignored.
            switch (v.getId()) {
                case R.id.btn_plus:
                    controlPlusSubMenu();
                    break;
                default:
                    break;
            }
        }


    }


}
