/*
 * Shows a grid of promoted projects fetched from the server, filtered by category type and search
 * text and located by the user's stored latitude and longitude. If no coordinates are saved, the
 * user first picks a province, which triggers a city query, and then a city, which saves the
 * coordinates and starts the project query. Every request is a CommonAsyncTask that reports back
 * to whenAsyncTaskFinished, which routes the reply by action name. projectList is shared by the
 * grid adapter, the paging offset and the item-click handler. A broadcast receiver is registered
 * during setup and unregistered in onDestroyView, and it reloads the list on login or enterprise
 * change.
 */
package org.pribenor.yueyi.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.adapter.MainAdapter;
import org.pribenor.yueyi.adapter.ProvinceAdapter;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

public class ShoppingFragment extends MyFragment implements WhenAsyncTaskFinished, android.view.View.OnClickListener {
	SharedPreferences preferences;

	String project_id = "";
	@InjectView
	EditText et_search;
	@InjectView
	GridView gv_info;
	MainAdapter mainAdapter;
	/**
	 * Loaded project maps, each a Map; this same list backs mainAdapter, and its size is sent as
	 * the "page" parameter, so it also tracks how far paging has reached.
	 */
	List projectList = new ArrayList();
	/**
	 * Page size sent as "rows"; the scroll listener only asks for more once at least this many
	 * items are loaded, so a first reply of, say, 15 items never pages further.
	 */
	int rows = 20;
	/**
	 * Static, so the coordinates are shared across instances; they come from preferences or from
	 * the city picked in the dialog.
	 */
	public static String user_latitude = "";
	public static String user_longitude = "";

	/**
	 * Category of the last request, compared by queryProjectGeneralize to decide whether to
	 * restart the list or append to it.
	 */
	String type = "";

	@InjectView
	TextView tv_didian;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shopping, container, false);
	}

	@Override
	public void reload() {
		// The list is cleared and the adapter notified first, so the grid empties before the new
		// request starts at offset 0.
		projectList.clear();
		if (mainAdapter != null) {
			mainAdapter.notifyDataSetChanged();
		}
		queryProjectGeneralize("");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initComAndData() {
		// The "user" preferences hold the saved coordinates and city name; queryProjectGeneralize
		// reads them again for the enterprise and customer ids.
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		user_latitude = preferences.getString("user_latitude", "");
		user_longitude = preferences.getString("user_longitude", "");
		childView.findViewById(R.id.tv_dianpu).setOnClickListener(this);
		childView.findViewById(R.id.iv_project).setOnClickListener(this);
		childView.findViewById(R.id.iv_product).setOnClickListener(this);
		childView.findViewById(R.id.iv_kaxiang).setOnClickListener(this);
		childView.findViewById(R.id.iv_tiyan).setOnClickListener(this);
		childView.findViewById(R.id.iv_more).setOnClickListener(this);
		childView.findViewById(R.id.iv_didian).setOnClickListener(this);
		childView.findViewById(R.id.iv_search).setOnClickListener(this);
		tv_didian.setOnClickListener(this);
		mainAdapter = new MainAdapter(projectList, getActivity());
		gv_info.setAdapter(mainAdapter);
		gv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The tapped position indexes projectList because the adapter is built on that same
				// list.
				Map projectMap = (Map) projectList.get(position);
				Map<String, String> map = new HashMap<String, String>();
				map.put("project_id", CommonUtils.nullToEmpty(projectMap.get("project_id")));
				map.put("organ_id", CommonUtils.nullToEmpty(projectMap.get("organ_id")));
				map.put("enterprise_id", CommonUtils.nullToEmpty(projectMap.get("enterprise_id")));
				map.put("generalize_price", CommonUtils.nullToEmpty(projectMap.get("generalize_price")));
				map.put("type", CommonUtils.nullToEmpty(projectMap.get("type")));
				loadFragment(1, true, map);
			}
		});
		gv_info.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: 20 items loaded and the last visible position is 19, equal to count
					// minus 1, so the same type is requested again with page 20 and the results
					// are appended.
					if (projectList.size() >= rows && view.getLastVisiblePosition() == view.getCount() - 1) {
						queryProjectGeneralize(type);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// If either coordinate is missing, no query runs yet; the province and city dialogs must
		// first supply both.
		if (user_latitude.length() == 0 || user_longitude.length() == 0) {
			showProvince();
		} else {
			tv_didian.setText(preferences.getString("city", ""));
			queryProjectGeneralize("");
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("org.pribenor.login");
		filter.addAction("org.pribenor.changeenterprise");
		// The receiver is registered against the context here, and onDestroyView unregisters it.
		context.registerReceiver(br, filter);
	}

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions lead to the same full reload.
			if (action.equals("org.pribenor.login")) {
				reload();
			}
			if (action.equals("org.pribenor.changeenterprise")) {
				reload();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(br);
	}

	/**
	 * When the category differs from the last one, the list is cleared so the request starts at
	 * offset 0; with the same category the next page is fetched and appended.
	 */
	public void queryProjectGeneralize(String target_type) {
		if (!type.equals(target_type)) {
			projectList.clear();
		}
		type = target_type;
		Map paramMap = new HashMap();
		String condition = CommonUtils.nullEmptyAndTrim(et_search.getText());
		paramMap.put("user_latitude", user_latitude);
		paramMap.put("user_longitude", user_longitude);
		paramMap.put("type", target_type);
		paramMap.put("condition", condition);
		// Example: with 40 items already shown, page is 40 and rows is 20.
		paramMap.put("page", projectList.size());
		paramMap.put("rows", rows);
		// The enterprise id is read fresh on each request, so a reload after an enterprise-change
		// broadcast sends the new value.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		paramMap.put("enterprise_id", sharedPreferences.getString("enterprise_id", ""));
		paramMap.put("bi_customer_id", sharedPreferences.getString("bi_customer_id", ""));
		// The progress dialog shown here is closed in whenAsyncTaskFinished, on both success and
		// failure.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		new CommonAsyncTask(paramMap, context, this, ActionName.queryprojectgeneralize).execute();
	}

	public void queryCityInfo(String province) {
		Map paramMap = new HashMap();
		paramMap.put("province", province);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		new CommonAsyncTask(paramMap, context, this, ActionName.querycityinfo).execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// Missing codes or messages become empty strings, so a reply without a returnCode is
		// treated as a failure.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Failed responses leave projectList and the dialogs untouched; the progress dialog is
		// closed and the server's message shown.
		if (returnCode.equals(ReturnCode.SUCCESS)) {
			if (servletName.equals(ActionName.queryprojectgeneralize)) {
				List list = (List) resMap.get("projectList");
				// A null project list adds nothing, but the adapter is still notified.
				if (list != null) {
					projectList.addAll(list);
				}
				mainAdapter.notifyDataSetChanged();
			}
			if (servletName.equals(ActionName.querycityinfo)) {
				List list = (List) resMap.get("cityList");
				// showCity gets the list even when it is null or empty and handles that case
				// itself.
				showCity(list);
			}
		} else {
			CommonUtils.showToast(returnMsg, context);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_didian:
			showProvince();
			break;
		case R.id.iv_didian:
			showProvince();
			break;
		case R.id.tv_dianpu:
			loadFragment(8, false, new HashMap());
			break;
		case R.id.iv_search:
			// An explicit clear is needed here: if the current type is already "",
			// queryProjectGeneralize would not clear and would append from the current offset.
			projectList.clear();
			queryProjectGeneralize("");
			break;
		case R.id.iv_project:
			queryProjectGeneralize("1");
			break;
		case R.id.iv_product:
			queryProjectGeneralize("2");
			break;
		case R.id.iv_kaxiang:
			queryProjectGeneralize("3");
			break;
		case R.id.iv_more:
			queryProjectGeneralize("");
			break;
		}
	}

	AlertDialog provinceDialog;

	/**
	 * The dialog is built once and then reused; it cannot be cancelled, so the user has to pick a
	 * province.
	 */
	public void showProvince() {
		if (provinceList.size() == 0) {
			initProvince();
		}
		if (provinceDialog == null) {
			provinceDialog = new AlertDialog.Builder(context).create();
			provinceDialog.setCancelable(false);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_province, null);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
			tv_info.setText("请您选择你当前所在的省份");
			ListView lv_province = (ListView) view.findViewById(R.id.lv_province);
			ProvinceAdapter provinceAdapter = new ProvinceAdapter(context, provinceList, "province");
			lv_province.setAdapter(provinceAdapter);
			lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					provinceDialog.dismiss();
					// The position indexes provinceList, the same list the dialog's adapter was
					// built on.
					String province = provinceList.get(position);
					// The city query's reply comes back through whenAsyncTaskFinished and then
					// reaches showCity.
					queryCityInfo(province);
				}
			});
			provinceDialog.setView(view);
			provinceDialog.show();
		} else {
			provinceDialog.show();
		}
	}

	AlertDialog cityDialog;
	ProvinceAdapter cityAdapter;
	List cityList = new ArrayList();

	public void showCity(List list) {
		// A null or empty reply keeps the previous cities; if none were ever loaded, the province
		// dialog is shown again.
		if (list != null && list.size() > 0) {
			cityList.clear();
			cityList.addAll(list);
		}
		// With no city at all to offer, the province is asked again.
		if (cityList.size() == 0) {
			showProvince();
			return;
		}

		// The city dialog is built once; later calls notify cityAdapter, because cityList is
		// refilled in place rather than replaced.
		if (cityDialog == null) {
			cityDialog = new AlertDialog.Builder(context).create();
			cityDialog.setCancelable(false);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_province, null);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
			tv_info.setText("请您选择你当前所在的城市");
			ListView lv_province = (ListView) view.findViewById(R.id.lv_province);
			cityAdapter = new ProvinceAdapter(context, cityList, "");
			lv_province.setAdapter(cityAdapter);
			lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					cityDialog.dismiss();
					Map city = (Map) cityList.get(position);
					tv_didian.setText(CommonUtils.nullToEmpty(city.get("city")));
					user_latitude = CommonUtils.nullToEmpty(city.get("latitude"));
					user_longitude = CommonUtils.nullToEmpty(city.get("longitude"));
					// The coordinates and city are saved, so the next setup skips the dialogs and
					// queries directly.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("user_latitude", user_latitude);
					editor.putString("city", CommonUtils.nullToEmpty(city.get("city")));
					editor.putString("user_longitude", user_longitude);
					editor.commit();
					// Clearing first makes the request start at offset 0 even when the type is
					// already "".
					projectList.clear();
					queryProjectGeneralize("");
				}
			});
			cityDialog.setView(view);
			cityDialog.show();
		} else {
			cityAdapter.notifyDataSetChanged();
			cityDialog.show();
		}
	}

	/**
	 * Province names shown in the dialog and sent as the "province" parameter; filled lazily by
	 * initProvince.
	 */
	List<String> provinceList = new ArrayList();

	/**
	 * Appends the fixed names, and is only called while the list is empty, so entries are not
	 * duplicated.
	 */
	public void initProvince() {
		provinceList.add("上海市");
		provinceList.add("云南省");
		provinceList.add("内蒙古自治区");
		provinceList.add("北京市");
		provinceList.add("吉林省");
		provinceList.add("四川省");
		provinceList.add("天津市");
		provinceList.add("宁夏回族自治区");
		provinceList.add("安徽省");
		provinceList.add("山东省");
		provinceList.add("山西省");
		provinceList.add("广东省");
		provinceList.add("广西壮族自治区");
		provinceList.add("新疆维吾尔");
		provinceList.add("江苏省");
		provinceList.add("江西省");
		provinceList.add("河北省");
		provinceList.add("河南省");
		provinceList.add("浙江省");
		provinceList.add("海南省");
		provinceList.add("港澳台");
		provinceList.add("湖北省");
		provinceList.add("湖南省");
		provinceList.add("甘肃省");
		provinceList.add("福建省");
		provinceList.add("西藏自治区");
		provinceList.add("贵州省");
		provinceList.add("辽宁省");
		provinceList.add("重庆市");
		provinceList.add("陕西省");
		provinceList.add("青海省");
		provinceList.add("黑龙江省");
	}
}
