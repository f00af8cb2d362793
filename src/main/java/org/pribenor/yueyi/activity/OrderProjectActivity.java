/*
 * Lists the user's project bookings, fetched page by page from "queryorderprojectmobile.html"
 * using the enterprise and customer ids passed in the launching intent, and lets a booking with
 * status 0 be cancelled through "updateorderprojectmobile.html". Both requests go through
 * CommonAsyncTask and return to whenAsyncTaskFinished, which tells them apart by servletName.
 * orderList is the one backing list shared by the adapter, the long-press and cancel-icon handlers
 * and the result handler. index records which row a cancel refers to, so that row can be removed
 * once the server confirms.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;

/**
 * 预订记录页面
 */
public class OrderProjectActivity extends Activity implements WhenAsyncTaskFinished {
	/**
	 * Shared by both requests; whenAsyncTaskFinished dismisses it first whichever request
	 * finished.
	 */
	ProgressDialog progressDialog;
	private RelativeLayout rlRoot;
	ImageLoader imageLoader;
	ListView lv_orderList;
	private OrderProjectAdapter orderProjectAdapter;
	SharedPreferences preferences;
	private static final String TAG = "预订购记录";
	/**
	 * Holds raw maps as returned by the server, appended page by page; rows are removed only after
	 * a confirmed cancel.
	 */
	List orderList = new ArrayList();
	/**
	 * Page size sent to the server, and also the minimum list size before scrolling to the bottom
	 * loads more.
	 */
	int rows = 20;
	private String enterprise_id = "";
	private String bi_customer_id = "";
	String mobile_phone = "";
	/**
	 * Position of the row whose cancel is pending; stays -1 until a cancel dialog is opened.
	 */
	int index=-1;
	@Override
	protected void onResume() {
		super.onResume();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderproject_activity);
		initCompAndData();
	}

	private void initCompAndData() {
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		mobile_phone = preferences.getString("mobile_phone", "");
		// Absent extras leave these null, and they are put into the request as they are.
		enterprise_id = getIntent().getStringExtra("enterprise_id");
		bi_customer_id = getIntent().getStringExtra("bi_customer_id");
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		lv_orderList = (ListView) findViewById(R.id.lv_orderList);
		orderProjectAdapter = new OrderProjectAdapter();
		lv_orderList.setAdapter(orderProjectAdapter);
		lv_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 加载更多功能的代码
						if (orderList.size() >= rows) {
							// Loads more only when scrolling stops on the last row and at least
							// one full page is held. Once the list holds 20 or more, every idle
							// stop at the bottom sends another query, even if the previous page
							// came back short or empty.
							queryOrderProject();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// 长按取消预定
		lv_orderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Map order = (Map) orderList.get(position);
				// Status goes through double and int before the string compare, so a numeric 0.0
				// from the reply compares as "0".
				String status = String.valueOf((int) CommonUtils.null2DoubleZero(order.get("status")));
				if (status.equals("0")) {//预订中的才能取消
					cancelOrderProject(position);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// First page; orderList is empty here, so the request carries page 0.
		queryOrderProject();
	}
	/**
	 * 查询预订记录
	 */
	public void queryOrderProject() {
		// page carries the number of items already held rather than a page count, for example 0
		// first and then 20 after one full page.
		Map requestMap = new HashMap();
		requestMap.put("page", orderList.size());
		requestMap.put("rows", rows);
		requestMap.put("bi_customer_id", bi_customer_id);
		requestMap.put("enterprise_id", enterprise_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, OrderProjectActivity.this, "", false);
		new CommonAsyncTask(requestMap, OrderProjectActivity.this, OrderProjectActivity.this, "queryorderprojectmobile.html").execute();
	}
	AlertDialog noticeDialog;
	/**
	 * 用户点击取消预定
	 */
	public void cancelOrderProject(int check_index) {
		// Stored in a field because the cancel reply arrives later in whenAsyncTaskFinished, which
		// removes the row at this position.
		index=check_index;
		Map order = (Map) orderList.get(check_index);
		final String order_detail_id = CommonUtils.nullEmptyAndTrim(order.get("order_detail_id"));
		String project_name = CommonUtils.nullEmptyAndTrim(order.get("project_name"));
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderProjectActivity.this);
		View view = LayoutInflater.from(OrderProjectActivity.this).inflate(R.layout.tishi_dialog, null);
		// The dialog is created from the builder and then given the inflated view, so the button
		// handlers below can close it through noticeDialog.
		noticeDialog = builder.create();
		noticeDialog.setView(view);
		TextView tv_descrip = (TextView) view.findViewById(R.id.tv_descrip);
		tv_descrip.setText("确定取消预订  " + project_name + " 吗?");
		Button bnNo = (Button) view.findViewById(R.id.bn_no);
		Button bnYes = (Button) view.findViewById(R.id.bn_yes);
		bnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog closes before the request starts, so only the progress
				// dialog stays visible.
				noticeDialog.cancel();
				Map requestMap = new HashMap();
				// 按order_detail_id取消预订
				requestMap.put("order_detail_id", order_detail_id);
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, OrderProjectActivity.this, "", false);
				new CommonAsyncTask(requestMap, OrderProjectActivity.this, OrderProjectActivity.this, "updateorderprojectmobile.html").execute();
			}
		});
		bnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.cancel();
			}
		});
		noticeDialog.show();
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Runs before the null check so the progress dialog is dismissed even when resMap is null;
		// a null reply is otherwise ignored without any message.
		CommonUtils.cancelProgressDialog(progressDialog);
		if (resMap != null) {
			String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
			String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
			if (servletName.equals("queryorderprojectmobile.html")) {
				if (returnCode.equals(ReturnCode.SUCCESS)) {
					List<Map> list = (List) resMap.get("orderList");
					if (list != null && list.size() > 0) {
						// A failed or empty page leaves the list and the screen unchanged, with no
						// message.
						orderList.addAll(list);
						orderProjectAdapter.notifyDataSetChanged();
					}
				}
			} else if (servletName.equals("updateorderprojectmobile.html")) {
				if (returnCode.equals(ReturnCode.SUCCESS)) {
					// Removes by the position saved in cancelOrderProject, then refreshes the list
					// so the adapter no longer shows it.
					orderList.remove(index);
					orderProjectAdapter.notifyDataSetChanged();
					Toast.makeText(OrderProjectActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OrderProjectActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Reads orderList directly instead of keeping a copy, so every change to the list must be
	 * followed by notifyDataSetChanged.
	 */
	class OrderProjectAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public OrderProjectAdapter() {
			inflater = LayoutInflater.from(OrderProjectActivity.this);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so it shifts when an earlier row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder through setTag so reuse skips the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.orderproject_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_organ_phone = (TextView) convertView.findViewById(R.id.tv_organ_phone);
				viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.iv_img_path = (ImageView) convertView.findViewById(R.id.iv_img_path);
				viewHolder.iv_quxiao = (ImageView) convertView.findViewById(R.id.iv_quxiao);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map order = (Map) orderList.get(position);
			viewHolder.tv_project_name.setText(CommonUtils.nullEmptyAndTrim(order.get("project_name")));
			viewHolder.tv_price.setText("￥:"+CommonUtils.nullEmptyAndTrim(order.get("price")));
			viewHolder.tv_create_time.setText(CommonUtils.nullEmptyAndTrim(order.get("create_time")));
			viewHolder.tv_organ_phone.setText("电话:" + CommonUtils.nullEmptyAndTrim(order.get("organ_phone")));
			viewHolder.tv_address.setText("地址：" + CommonUtils.nullEmptyAndTrim(order.get("address")));
			imageLoader.displayImage(CommonUtils.nullEmptyAndTrim(order.get("img_path")), viewHolder.iv_img_path);
			String status = String.valueOf((int) CommonUtils.null2DoubleZero(order.get("status")));
			// Status 0 (still booked) shows the name in black; every other status greys it out.
			if (status.equals("0")) {
				viewHolder.tv_project_name.setTextColor(Color.BLACK);
			} else {
				viewHolder.tv_project_name.setTextColor(Color.parseColor("#929292"));
			}
			// A new listener is set on every bind, so a recycled view always carries the position
			// and status of the row it currently shows.
			viewHolder.iv_quxiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (status.equals("0")) {//预订中的才能取消
						cancelOrderProject(position);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	class ViewHolder {
		public TextView tv_project_name;
		public TextView tv_status;
		public TextView tv_price;
		public TextView tv_organ_phone;
		public TextView tv_address;
		public TextView tv_create_time;
		public ImageView iv_img_path;
		public ImageView iv_quxiao;
	}
}
