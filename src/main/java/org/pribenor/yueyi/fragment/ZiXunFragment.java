/*
 * Shows a paged list of information items, optionally narrowed to one type, and opens a detail
 * screen for a tapped item. initComAndData wires the list and sends the first request. Each
 * queryInfo call goes through CommonAsyncTask, and its result returns to whenAsyncTaskFinished,
 * which appends rows to info_list. Choosing a type in the popup, or a login or enterprise-switch
 * broadcast, clears info_list and queries again. The page offset is always derived from the list's
 * current size, so clearing the list is what restarts paging.
 */
package org.pribenor.yueyi.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.activity.ZiXunDetailActivity;
import org.pribenor.yueyi.adapter.InfoAdapter;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

/**
 * 资讯列表
 */
public class ZiXunFragment extends MyFragment implements View.OnClickListener,WhenAsyncTaskFinished{
	@InjectView
	TextView tv_zixun;
	@InjectView
	ListView lv_zixun;
	@InjectView
	ImageView iv_xiala;
	
	/**
	 * Page size, and also the load-more threshold: while fewer items than this are loaded,
	 * scrolling to the bottom requests nothing more.
	 */
	int rows = 20;//每页查询数量
	
	/**
	 * Sent as crowd_type. It is empty for the "all" choice and otherwise set by onClick from the
	 * popup entries.
	 */
	String info_type = "";
	
	/**
	 * Shared by reference with InfoAdapter, so it is changed in place and each change is followed
	 * by notifyDataSetChanged.
	 */
	List info_list = new ArrayList();
	
	InfoAdapter infoAdapter ;
	
	PopupWindow typePopupWindow;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_zixun,container, false);
		return rootView;
	}
	
	/**
	 * 重新加载
	 */
	@Override
	public void reload() {
		// Clearing first resets the offset that queryInfo derives from the list size back to 0.
		info_list.clear();
		if(infoAdapter != null){
			infoAdapter.notifyDataSetChanged();
		}
		queryInfo();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * 查询资讯
	 */
	public void queryInfo(){
		Map paramMap = new HashMap();
		// "page" carries the number of items already loaded. For example, with 40 rows shown the
		// next request sends page=40 and rows=20.
		paramMap.put("page", info_list.size());
		paramMap.put("rows", rows);
		paramMap.put("crowd_type", info_type);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		paramMap.put("enterprise_id", sharedPreferences.getString("enterprise_id", ""));
		paramMap.put("bi_customer_id", sharedPreferences.getString("bi_customer_id", ""));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		new CommonAsyncTask(paramMap,context,ZiXunFragment.this,ActionName.queryInformation).execute();
	}
	
	@Override
	public void initComAndData() {
		tv_zixun.setOnClickListener(this);
		iv_xiala.setOnClickListener(this);
		infoAdapter = new InfoAdapter(info_list, context);
		lv_zixun.setAdapter(infoAdapter);
		lv_zixun.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last row visible and at
				// least one full page is loaded. If the first request returned 15 rows, nothing
				// more is fetched.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// 当不滚动时
					// 判断滚动到底部
					if(info_list.size() >= rows){
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							//加载更多功能的代码
							queryInfo();
						}
					}
				}
			}
			
		});
		lv_zixun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// position indexes info_list directly, which relies on the adapter's rows matching
				// the list order.
				Map infoMap = (Map)info_list.get(position);
				Intent intent = new Intent(context, ZiXunDetailActivity.class);
				intent.putExtra("info_id", CommonUtils.nullToEmpty(infoMap.get("info_id")));
				startActivity(intent);
			}

		});
		
		// The receiver registered below is unregistered in onDestroyView, so each view creation
		// pairs with one unregister.
		queryInfo();
		
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.pribenor.login");//登录
		filter.addAction("org.pribenor.changeenterprise");//切换租户
		context.registerReceiver(br, filter);
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is cancelled before the return code is checked, so a failed request also
		// clears it while leaving the list unchanged.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if(returnCode.equals(ReturnCode.SUCCESS)){
			if(servletName.equals(ActionName.queryInformation)){
				List list = (List)resMap.get("info_list");
				if(list != null){
					// Appending rather than replacing is what lets scroll paging accumulate rows;
					// resets happen by clearing before the query.
					info_list.addAll(list);
				}
				infoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_zixun://资讯类型
			showInfoType();
			break;
		case R.id.iv_xiala://下拉
			showInfoType();
			break;
		// These four entries live in the popup, so typePopupWindow is already built when they
		// fire. Each one dismisses it, stores the filter and clears the list so the new query
		// starts from offset 0.
		case R.id.tv_all://全部
			typePopupWindow.dismiss();
			info_type = "";
			info_list.clear();
			queryInfo();
			break;
		case R.id.tv_youhui://优惠
			typePopupWindow.dismiss();
			info_type = "1";
			info_list.clear();
			queryInfo();
			break;
		case R.id.tv_zhixun://资讯
			typePopupWindow.dismiss();
			info_type = "2";
			info_list.clear();
			queryInfo();
			break;
		case R.id.tv_huodong://活动
			typePopupWindow.dismiss();
			info_type = "3";
			info_list.clear();
			queryInfo();
			break;
		}
		
	}
	
	/**
	 * 显示资讯类型
	 */
	public void showInfoType(){
		// The popup is inflated once and then reused. Its width is fixed at twice tv_zixun's width
		// as measured on the first open.
		if(typePopupWindow == null){
			View view = LayoutInflater.from(context).inflate(R.layout.item_info_type, null);
			TextView tv_all = (TextView) view.findViewById(R.id.tv_all);
			TextView tv_youhui = (TextView) view.findViewById(R.id.tv_youhui);
			TextView tv_zhixun = (TextView) view.findViewById(R.id.tv_zhixun);
			TextView tv_huodong = (TextView) view.findViewById(R.id.tv_huodong);
			
			tv_all.setOnClickListener(this);
			tv_youhui.setOnClickListener(this);
			tv_zhixun.setOnClickListener(this);
			tv_huodong.setOnClickListener(this);
			
			typePopupWindow = new PopupWindow(view, tv_zixun.getWidth()*2, ViewGroup.LayoutParams.WRAP_CONTENT);
			typePopupWindow.setFocusable(true); // 使其聚集 
			typePopupWindow.setTouchable(true);            
			typePopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white));
			typePopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失 
			typePopupWindow.showAsDropDown(tv_zixun, 0, 0);
		}else{
			typePopupWindow.showAsDropDown(tv_zixun, 0, 0);
		}
		
	}
	
	
	/**
	 * Login and enterprise-switch broadcasts both lead to the same full reload of the list.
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
		context.unregisterReceiver(br);
	}

	

}
