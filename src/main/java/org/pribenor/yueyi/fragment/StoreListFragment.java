/*
 * Shows the user's organizations as an expandable list: each group is an enterprise, and its
 * children are that enterprise's stores. Tapping a store opens a chat group for it, or creates one
 * if none is found. The phone number saved in shared preferences is sent with each server request
 * through CommonAsyncTask. The replies come back in whenAsyncTaskFinished and fill organList,
 * which is what the list shows, and numCache, which holds member ids per store. The IM SDK fills
 * mGroups with the user's own groups. A tap checks mGroups, then groupCache, and otherwise calls
 * createGroup, whose callback saves the group, opens ChattingActivity and invites the collected
 * members.
 */
package org.pribenor.yueyi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecdemo.ui.BaseFragment;
import com.yuntongxun.ecdemo.ui.SDKCoreHelper;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecdemo.ui.group.GroupMemberService;
import com.yuntongxun.ecdemo.ui.group.GroupService;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

public class StoreListFragment extends BaseFragment implements
		WhenAsyncTaskFinished, ECGroupManager.OnCreateGroupListener,
		GroupService.Callback {

	/**
	 * whenAsyncTaskFinished reaches the adapter through this view to refresh the list after a
	 * queryorgan reply.
	 */
	private ExpandableListView storeList;
	/**
	 * Each entry is a Map with enterprise_name and an organDetail list of store maps carrying
	 * organ_name. An entry's index is its group position in the list.
	 */
	List organList = new ArrayList();
	/**
	 * Entries from the queryorgan2.html reply. Each Map's organDetail list holds a user_id string
	 * per store, and the Map may also hold customer_adviser_id.
	 */
	ArrayList numCache = new ArrayList();
	/**
	 * Each request, and group creation, passes the previous instance to ShowDefaultProgressDialog;
	 * whenAsyncTaskFinished and onCreateGroupComplete cancel it.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Groups the IM SDK reports as owned by the user, filled by getGroupInfo and searched on each
	 * child click.
	 */
	List mGroups = new ArrayList();
	/**
	 * Read once in onCreateView and empty if nothing was saved; queryOrgan and queryChildBoss then
	 * send no request.
	 */
	private String mobile_phone;
	/**
	 * Rebuilt on every child click and read later by onCreateGroupComplete, so the invite uses the
	 * members from the latest tap.
	 */
	private String[] selectUser;
	/**
	 * Also set per tap; onCreateGroupComplete uses it as the chat title.
	 */
	private String groupName;
	List groupCache = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_list_fragment_ui, container, false);
		mobile_phone = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE).getString("mobile_phone", "");
		// Started before storeList is assigned; the reply later refreshes the list through
		// storeList's adapter.
		queryOrgan();

		storeList = (ExpandableListView) view.findViewById(R.id.lv_store_list);
		StoreListAdapter adapter = new StoreListAdapter();
		storeList.setGroupIndicator(null);
		storeList.setDivider(null);
		storeList.setAdapter(adapter);
		storeList.setOnChildClickListener(new OnChildStoreClickListener());
		return view;
	}

	@Override
	public void onResume() {
		// Runs on each resume, so member ids and groups are requested again every time the
		// fragment returns.
		queryStaffInfo();
		queryChildBoss();
		getGroupInfo();
		GroupService.syncGroup(this);
		super.onResume();
	}

	private void getGroupInfo() {
		final ECGroupManager groupManager = ECDevice.getECGroupManager();
		if (groupManager == null) {
			return;
		}
		groupManager.queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {

			@Override
			public void onQueryOwnGroupsComplete(ECError error,
					List<ECGroup> groups) {
				// Only code 200 counts as success; on any other code mGroups keeps what it already
				// held.
				if (200 == error.errorCode) {
					// Appends rather than replaces, so mGroups grows across resumes.
					mGroups.addAll(groups);
				}
			}

			@Override
			public void onComplete(ECError arg0) {
			}
		});
	}

	/**
	 * Sums the natural heights of all items plus the dividers between them. For example, 3 items
	 * of 40 px with a 1 px divider give 120 + 2 = 122.
	 */
	public void setListViewHeight(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < myListAdapter.getCount(); i++) {// 统计所有子项的总高度
			View listItem = myListAdapter.getView(i, null, myListView);
			// A spec of 0 is UNSPECIFIED with size 0, so each item reports its full natural
			// height.
			listItem.measure(0, 0);// 测量子项
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// n items have n - 1 dividers between them.
		params.height = totalHeight
				+ (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}

	/**
	 * Reads organList directly on every call, so a change to organList shows only after
	 * notifyDataSetChanged.
	 */
	private class StoreListAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Children are the organDetail stores of the enterprise at this group position.
			Map childGroupData = (Map) organList.get(groupPosition);
			ArrayList childStores = (ArrayList) childGroupData
					.get("organDetail");
			Map childStore = (Map) childStores.get(childPosition);

			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null)
				convertView = View.inflate(getActivity(),
						R.layout.listview_child_store_items, null);

			TextView textView_child_store_name = (TextView) convertView
					.findViewById(R.id.tv_child_store_item);

			textView_child_store_name.setText((String) childStore
					.get("organ_name"));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Map childGroupData = (Map) organList.get(groupPosition);
			ArrayList childStores = (ArrayList) childGroupData
					.get("organDetail");
			return childStores.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return organList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return organList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = View.inflate(getActivity(),
						R.layout.office_announce_collapsed_item, null);

			TextView textView_topic = (TextView) convertView
					.findViewById(R.id.textView_topic);
			RelativeLayout rl_title = (RelativeLayout) convertView
					.findViewById(R.id.rl_title);
			ImageButton imageButton_expand = (ImageButton) convertView
					.findViewById(R.id.imageButton_expand);

			textView_topic.setText((String) ((Map) organList
					.get(groupPosition)).get("enterprise_name"));
			// The button's background tracks the expand state: drop-down when collapsed, collapse
			// when expanded.
			if (!isExpanded) {
				imageButton_expand
						.setBackgroundResource(R.drawable.button_drop_down_style_1);
			} else {
				imageButton_expand
						.setBackgroundResource(R.drawable.button_collapse_style_1);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change whenever organList is replaced.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private class OnChildStoreClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			Map childGroupData = (Map) organList.get(groupPosition);
			ArrayList childStores = (ArrayList) childGroupData
					.get("organDetail");
			Map childStore = (Map) childStores.get(childPosition);
			// numCache is read by the same group position as organList, so both lists must share
			// one order. Until its reply holds this group, the tap opens nothing.
			if (groupPosition >= numCache.size()) {
				return false;
			}
			Map storesNum = (Map) numCache.get(groupPosition);

			// Collects each store's user_id in store order, so an index here matches childPosition
			// in organList's stores.
			ArrayList bossNums = new ArrayList();
			ArrayList childStoresNums = (ArrayList) storesNum.get("organDetail");
			for (Object storeNums : childStoresNums) {

				bossNums.add(((Map) storeNums).get("user_id"));
			}

			ArrayList childBossNums = new ArrayList();

			// If numCache lists fewer stores than the tap position, only the adviser id, if any,
			// is added.
			if (childPosition < bossNums.size()) {
				// One user_id string can hold several ids separated by commas; "a,b" adds two
				// members.
				String[] nums = bossNums.get(childPosition).toString()
						.split(",");
				for (int i = 0; i < nums.length; i++) {

					childBossNums.add(nums[i]);

				}
			}

			// The group's adviser is added for every store in that group.
			if (storesNum.get("customer_adviser_id") != null) {
				childBossNums.add(storesNum.get("customer_adviser_id"));
			}

			selectUser = new String[childBossNums.size()];
			selectUser = (String[]) childBossNums.toArray(selectUser);

			final ECGroupManager ecGroupManager = SDKCoreHelper
					.getECGroupManager();

			groupName = (String) childStore.get("organ_name");

			// Reuses a group only if both its name equals the store name and its owner is this
			// user; the first match opens the chat and skips creation.
			for (Object s : mGroups) {
				if (mGroups.size() > 0) {
					if (((ECGroup) s).getName().equals(groupName)
							&& ((ECGroup) s).getOwner().equals(mobile_phone)) {
						final Intent intent = new Intent(getActivity(),
								ChattingActivity.class);
						intent.putExtra("recipients",
								((ECGroup) s).getGroupId());
						intent.putExtra("contact_user",
								groupName);
						getActivity().startActivity(intent);
						// Returning false leaves the click to the list's default handling.
						return false;
					}
				}
			}

			// groupCache holds groups created during this fragment's life, matched by name only. A
			// repeat tap therefore reuses a new group before mGroups is refreshed.
			if (groupCache.size() > 0) {

				for (Object g : groupCache) {

					if (((ECGroup) g).getName().equals(groupName)) {
						final Intent intent = new Intent(getActivity(),
								ChattingActivity.class);
						intent.putExtra("recipients",
								((ECGroup) g).getGroupId());
						intent.putExtra("contact_user",
								groupName);
						getActivity().startActivity(intent);
						return false;
					}

				}
				// Both branches create the group once no cached group matched; getMyGroup shows
				// the progress dialog until the callback arrives.
				ecGroupManager.createGroup(getMyGroup(groupName),
						StoreListFragment.this);
				return false;
			} else {
				ecGroupManager.createGroup(getMyGroup(groupName),
						StoreListFragment.this);
			}

			return false;
		}

	}

	/**
	 * Dispatches on servletName. The dialog is cancelled on every reply, and a reply without
	 * SUCCESS changes no data.
	 */
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals(ReturnCode.SUCCESS)) {
			if (servletName.equals(ActionName.queryorgan)) {
				// Cleared first so each reply replaces the list; a missing or empty result leaves
				// no groups shown.
				organList.clear();

				List resultlist = (List) resMap.get("organList");

				if (resultlist != null && resultlist.size() != 0) {
					organList.addAll(resultlist);
				}
				((BaseExpandableListAdapter) storeList.getExpandableListAdapter()).notifyDataSetChanged();

			}
			if (servletName.equals("querystaff.html")) {
				Map resultMap = new HashMap();

			}
			if (servletName.equals("queryorgan2.html")) {
				List resultlist = (List) resMap.get("organList");
				// Each reply replaces the last, as organList's does, and is read by group
				// position in onChildClick.
				numCache.clear();
				if (resultlist != null && resultlist.size() != 0) {
					numCache.addAll(resultlist);
				}
			}
		}
	}

	public void queryChildBoss() {
		// The dialog is shown even when the phone number is empty and no request is sent.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				getActivity(), "", false);
		if (mobile_phone.length() != 0) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("bi_mobile", mobile_phone);
			new CommonAsyncTask(paramsMap, getActivity(),
					StoreListFragment.this, "queryorgan2.html").execute();
		}
	}

	public void queryStaffInfo() {
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				getActivity(), "", false);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Sent even when the phone number is empty.
		paramsMap.put("user_id", mobile_phone);
		new CommonAsyncTask(paramsMap, getActivity(), StoreListFragment.this,
				"querystaff.html").execute();
	}

	public void queryOrgan() {
		if (mobile_phone.length() != 0) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("bi_mobile", mobile_phone);

			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, getActivity(), "", false);

			new CommonAsyncTask(paramsMap, getActivity(),
					StoreListFragment.this, ActionName.queryorgan).execute();
		}
	}

	/**
	 * 构建待创建的群
	 */
	private ECGroup getMyGroup(String name) {
		// Stays visible until onCreateGroupComplete cancels it.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				getActivity(), "", false);
		ECGroup group = new ECGroup();
		group.setName(name);
		group.setDeclare("");
		// The owner is set to this user's phone, which is the value the mGroups match in
		// onChildClick compares against.
		group.setScope(ECGroup.Scope.TEMP);
		group.setPermission(ECGroup.Permission.NEED_AUTH);
		group.setOwner(mobile_phone);
		return group;
	}

	@Override
	public void onComplete(ECError arg0) {

	}

	// 创建回调，跳转到聊天界面
	@Override
	public void onCreateGroupComplete(ECError error, ECGroup group) {

		// Cancelled before the error check, so a failure also clears the dialog.
		CommonUtils.cancelProgressDialog(progressDialog);
		// A failed creation opens nothing and caches no group.
		if (200 != error.errorCode) {
			Toast.makeText(getActivity(), "请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		group.setIsNotice(true);
		// The group is saved locally and cached in groupCache before the chat opens. Members in
		// selectUser are invited only afterwards.
		GroupSqlManager.insertGroup(group, true, false);
		final Intent intent = new Intent(getActivity(), ChattingActivity.class);
		groupCache.add(group);
		intent.putExtra("recipients", group.getGroupId());
		intent.putExtra("contact_user", groupName);
		getActivity().startActivity(intent);
		// Invites the members from the most recent tap into the newly created group.
		GroupMemberService.inviteMembers(group.getGroupId(), "", 1, selectUser);
	}

	@Override
	public void onSyncGroup() {

	}

	@Override
	public void onSyncGroupInfo(String arg0) {

	}

	@Override
	public void onGroupDel(String arg0) {

	}

	@Override
	public void onError(ECError arg0) {

	}

	@Override
	protected int getLayoutId() {
		// The view comes from onCreateView instead.
		return 0;
	}

}
