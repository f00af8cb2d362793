/*
 * Lists the organs the customer belongs to and keeps the chosen one in the "user" preferences.
 * queryOrgan posts the stored mobile_phone, and the callback replaces organList. Tapping a row
 * saves its enterprise_id and bi_customer_id, repaints the highlight and broadcasts the change.
 * The four entry rows open screens for the current organ. A login broadcast triggers reload, and
 * the receiver registered in initComAndData is released in onDestroyView.
 */
package org.pribenor.yueyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.activity.CustomerRecordsActivity;
import org.pribenor.yueyi.activity.OrderBookingActivity;
import org.pribenor.yueyi.activity.OrderProjectActivity;
import org.pribenor.yueyi.activity.StoreListActivity;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.GJsonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

/**
 * 会员页面：客户所属的商户(会员)列表，选中的商户为当前商户，可进入预约、预订记录、消耗历史和门店聊天
 */
public class UserFragment extends MyFragment implements WhenAsyncTaskFinished, View.OnClickListener {
	@InjectView
	ListView member_lv;
	/**
	 * Maps from the server's organList; the adapter, currentOrgan and onClick all read this same
	 * list.
	 */
	List organList = new ArrayList();
	SimpleAdapter organAdapter;
	/**
	 * The "user" preferences: mobile_phone is read here, and enterprise_id and bi_customer_id are
	 * written on selection.
	 */
	SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, container, false);
	}

	@Override
	public void initComAndData() {
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		organAdapter = new SimpleAdapter(context, organList, R.layout.fragment_user_item,
				new String[] { "enterprise_name", "vip_type_name", "real_balance", "customer_adviser_name" },
				new int[] { R.id.enterprise_name, R.id.tv_vip_type_name, R.id.tv_real_balance, R.id.tv_customer_adviser_name }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// 当前商户的行加底色
				view.setBackgroundColor(organList.get(position) == currentOrgan() ? getResources().getColor(R.color.pw_bg_light_pink) : Color.TRANSPARENT);
				return view;
			}
		};
		member_lv.setAdapter(organAdapter);
		member_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map organ = (Map) organList.get(position);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("enterprise_id", CommonUtils.nullToEmpty(organ.get("enterprise_id")));
				editor.putString("bi_customer_id", CommonUtils.nullToEmpty(organ.get("bi_customer_id")));
				// commit writes synchronously, so the repaint below and any receiver of the
				// broadcast already see the new id.
				editor.commit();
				organAdapter.notifyDataSetChanged();
				// Tells listeners of this action that the current enterprise has changed.
				context.sendBroadcast(new Intent("org.pribenor.changeenterprise"));
			}
		});
		childView.findViewById(R.id.rl_yuyue).setOnClickListener(this);
		childView.findViewById(R.id.rl_order_project).setOnClickListener(this);
		childView.findViewById(R.id.rl_history).setOnClickListener(this);
		childView.findViewById(R.id.rl_IM_chat).setOnClickListener(this);
		// Queries once at setup; later refreshes come from the login broadcast through reload.
		queryOrgan();
		// Paired with unregisterReceiver in onDestroyView; the two must stay balanced, because
		// unregistering a receiver that is not registered throws.
		context.registerReceiver(br, new IntentFilter("org.pribenor.login"));
	}

	public void queryOrgan() {
		String mobile_phone = preferences.getString("mobile_phone", "");
		// Without a saved mobile_phone nothing is sent, and the list keeps its previous rows.
		if (mobile_phone.length() == 0) {
			return;
		}
		Map paramMap = new HashMap();
		paramMap.put("bi_mobile", mobile_phone);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		new CommonAsyncTask(paramMap, context, this, ActionName.queryorgan).execute();
	}

	/**
	 * 与存储的enterprise_id相同的会员，没有时为null
	 */
	Map currentOrgan() {
		// Both sides go through nullToEmpty, so an id saved by onItemClick always matches.
		// Example: a Gson Double 12.0 is saved as "12.0" and matches that same row again.
		String enterprise_id = preferences.getString("enterprise_id", "");
		for (Object organ : organList) {
			if (CommonUtils.nullToEmpty(((Map) organ).get("enterprise_id")).equals(enterprise_id)) {
				return (Map) organ;
			}
		}
		return null;
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		if (resMap == null) {
			CommonUtils.showToast("服务器返回异常,请稍后重试", context);
		} else if (CommonUtils.nullToEmpty(resMap.get("returnCode")).equals(ReturnCode.SUCCESS)) {
			// The list is replaced rather than appended, so repeated reloads leave no duplicates.
			organList.clear();
			List list = (List) resMap.get("organList");
			if (list != null) {
				organList.addAll(list);
			}
			organAdapter.notifyDataSetChanged();
		} else {
			CommonUtils.showToast(CommonUtils.nullToEmpty(resMap.get("returnMsg")), context);
		}
	}

	@Override
	public void onClick(View v) {
		Map organ = currentOrgan();
		// The entry rows need a selected organ, whose two ids are passed to every target screen.
		if (organ == null) {
			CommonUtils.showToast("请先选择会员商户", context);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("enterprise_id", CommonUtils.nullToEmpty(organ.get("enterprise_id")));
		intent.putExtra("bi_customer_id", CommonUtils.nullToEmpty(organ.get("bi_customer_id")));
		switch (v.getId()) {
		case R.id.rl_yuyue:
			intent.setClass(context, OrderBookingActivity.class);
			// The nested organDetail is passed as a JSON string; a missing one becomes the text
			// "null".
			intent.putExtra("organDetail", GJsonUtils.objectToJson(organ.get("organDetail")));
			break;
		case R.id.rl_order_project:
			intent.setClass(context, OrderProjectActivity.class);
			break;
		case R.id.rl_history:
			intent.setClass(context, CustomerRecordsActivity.class);
			break;
		case R.id.rl_IM_chat:
			intent.setClass(context, StoreListActivity.class);
			break;
		}
		// Listeners are set only on the four ids handled above, so the intent always has a target
		// class.
		startActivity(intent);
	}

	@Override
	public void reload() {
		queryOrgan();
	}

	/**
	 * Reacts to the login action registered in initComAndData by querying the organs again.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// initComAndData runs again each time the view is recreated, so every view lifetime
		// registers once and unregisters once.
		context.unregisterReceiver(br);
	}
}
