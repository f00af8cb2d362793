/*
 * Lists stores page by page with coordinates taken from saved preferences, and lets the user
 * choose a location through a province dialog followed by a city dialog. queryOrgan and
 * queryCityInfo both go through CommonAsyncTask, and their results meet in whenAsyncTaskFinished.
 * Store pages are appended to organList, and city results go on to showCity. Picking a city saves
 * it to the "user" preferences, rebuilds the adapter with the new coordinates and restarts paging
 * from offset 0. Login and enterprise-switch broadcasts reload the list with freshly read
 * preferences.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.adapter.OrganAdapter;
import org.pribenor.yueyi.adapter.ProvinceAdapter;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

/**
 * 走遍列表
 */
public class ZouBianFragment extends MyFragment implements WhenAsyncTaskFinished,View.OnClickListener{
	
	@InjectView
	TextView tv_didian;
	
	@InjectView
	ListView lv_dianpu;
	
	/**
	 * These coordinates are sent with every store query and given to OrganAdapter. They are read
	 * from preferences at start and replaced when a city is picked.
	 */
	String user_latitude = "";
	String user_longitude = "";
	
	/**
	 * Must be assigned before queryOrgan runs; initComAndData and reload both set it.
	 */
	SharedPreferences preferences;
	
	AlertDialog provinceDialog;//省弹出框
	
	AlertDialog cityDialog;//城市弹出框
	
	ProvinceAdapter cityAdapter;
	
	List<String> provinceList = new ArrayList<String>();//省份列表
	
	/**
	 * Holds the last non-empty city response. It is shared with cityAdapter, so it is updated in
	 * place.
	 */
	List cityList = new ArrayList();//城市列表
	
	List organList = new ArrayList();
	
	OrganAdapter organAdapter;
	
	/**
	 * Page size and load-more threshold. After 10 stores are loaded, the next request sends
	 * page=10 and rows=10.
	 */
	int rows = 10;//每页查询数量
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_zoubian,container, false);
		return rootView;
	}

	@Override
	public void reload() {
		// Does nothing while context is null. Otherwise it re-reads preferences so queryOrgan
		// sends the enterprise_id and bi_customer_id stored at that moment.
		if(context != null){
			preferences = context.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			organList.clear();
			if(organAdapter != null){
				organAdapter.notifyDataSetChanged();
			}
			queryOrgan();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	@Override
	public void initComAndData() {
		preferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		//纬度
		user_latitude = preferences.getString("user_latitude", "");
		//经度
		user_longitude = preferences.getString("user_longitude", "");
		//所在城市
		tv_didian.setText(preferences.getString("city", ""));
		
		// tv_xiangmu and iv_didian are looked up from childView rather than injected, and both
		// share this onClick.
		childView.findViewById(R.id.tv_xiangmu).setOnClickListener(this);
		childView.findViewById(R.id.iv_didian).setOnClickListener(this);
		
		tv_didian.setOnClickListener(this);
		
		organAdapter = new OrganAdapter(organList, context,user_latitude,user_longitude);
		lv_dianpu.setAdapter(organAdapter);
		lv_dianpu.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// 当不滚动时
					// 判断滚动到底部
					if(organList.size() >= rows){
						// More stores are requested only when scrolling stops at the last row and
						// at least one full page of 10 is loaded. Seven stores after the first
						// request means no further query.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							//加载更多功能的代码
							queryOrgan();
						}
					}
				}
			}
			
		});
		lv_dianpu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Only the id, enterprise and name are forwarded; imgList is passed as null.
				Map map = (Map)organList.get(position);
				Map<String,String> dataMap = new HashMap<String,String>();
				dataMap.put("organ_id", CommonUtils.nullToEmpty(map.get("organ_id")));
				dataMap.put("enterprise_id", CommonUtils.nullToEmpty(map.get("enterprise_id")));
				dataMap.put("organ_name", CommonUtils.nullToEmpty(map.get("organ_name")));
				dataMap.put("imgList", null);
				loadFragment(2,true,dataMap);
			}
		});
		// First page load. The receiver registered next is unregistered in onDestroyView.
		queryOrgan();
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.pribenor.login");//登录
		filter.addAction("org.pribenor.changeenterprise");//切换租户
		context.registerReceiver(br, filter);
	}
	
	//查询门店信息
	public void queryOrgan() {
		Map paramMap = new HashMap();
		// The offset is the number of stores already held, so clearing organList restarts from 0.
		paramMap.put("page", organList.size());
		paramMap.put("rows", rows);
		paramMap.put("user_latitude", user_latitude);
		paramMap.put("user_longitude", user_longitude);

		paramMap.put("enterprise_id", preferences.getString("enterprise_id", ""));
		paramMap.put("bi_customer_id", preferences.getString("bi_customer_id", ""));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,context, "", false);
		new CommonAsyncTask(paramMap, context, ZouBianFragment.this,ActionName.queryorganall).execute();
	}
	
	public void queryCityInfo(String province){//查询城市信息
		Map paramMap = new HashMap();
		paramMap.put("province", province);
		
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,context, "", false);
		new CommonAsyncTask(paramMap, context, ZouBianFragment.this,ActionName.querycityinfo).execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is cancelled before the return code is checked, so it also closes on failure.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if(returnCode.equals(ReturnCode.SUCCESS)){
			if(servletName.equals(ActionName.queryorganall)){
				List list = (List)resMap.get("organList");
				// An empty or missing page leaves the list and adapter untouched.
				if(list != null && list.size() > 0){
					organList.addAll(list);
					organAdapter.notifyDataSetChanged();
				}
			}
			if(servletName.equals(ActionName.querycityinfo)){//查询城市信息
				List list = (List) resMap.get("cityList");
				// The list is passed on even when null; showCity then falls back to the previously
				// loaded cities.
				showCity(list);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_didian://地点
			showProvince();
			break;
		case R.id.iv_didian:
			showProvince();
			break;
		case R.id.tv_xiangmu://项目
			loadFragment(0,false);
			break;
		}
		
	}
	
	//显示所有的省
	public void showProvince(){
		// The fixed province list is filled on first use only, so repeated opens don't duplicate
		// entries.
		if(provinceList.size() == 0){
			initProvince();
		}
		if(provinceDialog == null){
			 provinceDialog = new AlertDialog.Builder(context).create();
			 // Not cancellable, so the dialog closes only when a province is chosen.
			 provinceDialog.setCancelable(false);
			 View view = LayoutInflater.from(context).inflate(R.layout.dialog_province, null);
			 TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
	    	 tv_info.setText("请您选择你当前所在的省份");
	    	 ListView lv_province = (ListView)view.findViewById(R.id.lv_province);
	    	 ProvinceAdapter provinceAdapter = new ProvinceAdapter(context,provinceList,"province");
	    	 lv_province.setAdapter(provinceAdapter);
	    	 lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					 // After the city query returns, showCity opens the city dialog, or reopens
					 // this one if there are no cities.
					 provinceDialog.dismiss();
					 String province = provinceList.get(position);
					 queryCityInfo(province);
				 }
			 });
	    	provinceDialog.setView(view);
	    	provinceDialog.show();
		}else{
			provinceDialog.show();
		}
	}
	
	//显示所有的城市
	public void showCity(List list){
		// A null or empty response keeps the previous contents of cityList.
		if(list != null && list.size() > 0){
			cityList.clear();
			cityList.addAll(list);
		}
		// With no city at all to offer, the province is asked again.
		if(cityList.size() == 0){
			showProvince();
			return;
		}
		// The dialog is built once. On later opens, cityAdapter already wraps cityList, so
		// notifying it shows the new province's cities.
		if(cityDialog == null){
			 cityDialog = new AlertDialog.Builder(context).create();
			 cityDialog.setCancelable(false);
			 View view = LayoutInflater.from(context).inflate(R.layout.dialog_province, null);
			 TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
	    	 tv_info.setText("请您选择你当前所在的城市");
	    	 ListView lv_province = (ListView)view.findViewById(R.id.lv_province);
	    	 cityAdapter = new ProvinceAdapter(context,cityList,"");
	    	 lv_province.setAdapter(cityAdapter);
	    	 lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					 cityDialog.dismiss();
					 Map city = (Map)cityList.get(position);
					 tv_didian.setText(CommonUtils.nullToEmpty(city.get("city")));
					 user_latitude = CommonUtils.nullToEmpty(city.get("latitude"));
					 user_longitude= CommonUtils.nullToEmpty(city.get("longitude"));
					 
					 // commit writes synchronously, so the next initComAndData reads this city and
					 // its coordinates.
					 SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("user_latitude", user_latitude);
					 editor.putString("city", CommonUtils.nullToEmpty(city.get("city")));
					 editor.putString("user_longitude", user_longitude);
					 editor.commit();
					 
					 // The rows measure their distance from the new city.
					 organAdapter = new OrganAdapter(organList, context, user_latitude, user_longitude);
					 lv_dianpu.setAdapter(organAdapter);
					 // Clearing before queryOrgan resets the page offset to 0, so the first page
					 // is fetched for the new coordinates.
					 organList.clear();
					 organAdapter.notifyDataSetChanged();
					 queryOrgan();
				 }
			 });
	    	cityDialog.setView(view);
	    	cityDialog.show();
		}else{
			cityAdapter.notifyDataSetChanged();
			cityDialog.show();
		}
	}
	
	/**
	 * These names are shown in the province dialog and sent unchanged as the province parameter of
	 * the city query.
	 */
	public void initProvince(){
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
	
	/**
	 * Login and enterprise-switch broadcasts both run reload, which clears the stores and queries
	 * again.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("org.pribenor.login")){
				reload();//重新加载
			}
			if(action.equals("org.pribenor.changeenterprise")){//切换租户
				reload();//重新加载
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in initComAndData.
		context.unregisterReceiver(br);
	}

}
