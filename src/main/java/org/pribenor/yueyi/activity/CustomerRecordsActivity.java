/*
 * Shows one customer's consume records as a list, loaded from the server in pages of 10. Rows are
 * added to a shared list when the user stops scrolling at the bottom. initCompAndData reads the
 * ids, wires the listeners, requests page 1 and registers a broadcast receiver. Each reply reaches
 * whenAsyncTaskFinished, which appends the rows, creates the adapter for the first page or
 * refreshes it for later ones, and advances currentpage. Tapping a row opens FormClient, and the
 * comment label opens ConsumeCommentActivity. The receiver later marks a row as commented.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 消耗历史
 */
public class CustomerRecordsActivity extends Activity implements WhenAsyncTaskFinished{
	private static final String TAG = "消耗历史";
	private ListView consumerecords;
	/**
	 * Rows shown by the adapter and read by the click listener and the receiver; each element is a
	 * Map from the server, and the list only grows by appending pages.
	 */
	List list=new ArrayList();
	ProgressDialog progressDialog;//提示框
	/**
	 * Equals list.size() exactly when the last row is on screen, which is what triggers loading
	 * the next page.
	 */
	private int lastVisibleIndex;
	/**
	 * Set once a page comes back empty; after that, scrolling to the bottom shows a toast instead
	 * of sending another request.
	 */
	private boolean islast;
	/**
	 * Page to request next; it is set by requestData and advanced only after a non-empty page
	 * arrives.
	 */
	private int currentpage=1;
	AdapterRecords adapterRecords;
	String enterprise_id="";
	String bi_customer_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerrecords_activity);

		initCompAndData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of initCompAndData.
		unregisterReceiver(br);
	}
	
	private void initCompAndData(){
		// If either extra is absent, requestData returns without sending anything.
		enterprise_id=getIntent().getStringExtra("enterprise_id");
		bi_customer_id=getIntent().getStringExtra("bi_customer_id");
		
		consumerecords=(ListView) findViewById(R.id.consumerecords);
		// 点击消费记录进入该消费的评论交流
		consumerecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows list elements in order, so the click position indexes list
				// directly.
				Map map=(Map) list.get(position);
				Intent intent=new Intent(CustomerRecordsActivity.this,FormClient.class);
				intent.putExtra("reservation_detail_id", CommonUtils.nullToEmpty(map.get("reservation_detail_id")));
				intent.putExtra("project_id", CommonUtils.nullToEmpty(map.get("project_id")));
				startActivity(intent);
			}
		});
		
		
		consumerecords.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//现在停止滑动了
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==list.size()){
					if(islast){
						Toast.makeText(CustomerRecordsActivity.this, "已经是最后一条了", Toast.LENGTH_SHORT).show();
					}else{
						requestData(currentpage);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//当前看到的最后一条
				lastVisibleIndex=firstVisibleItem+visibleItemCount;
			}
		});
		
		//第一次从服务器加载数据
		requestData(1);
		
		//收到添加成功消息，更改对应的字段
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.pribenor.addconsumecommentsuccess");
        registerReceiver(br, intentFilter);
	}
	
	/**
	 * Sends one page request; the reply arrives through the whenAsyncTaskFinished callback, which
	 * also closes the dialog shown here.
	 */
	private void requestData(int target_pagination){
		if(enterprise_id==null||bi_customer_id==null){
			return;
		}
		currentpage=target_pagination;
		Map requestMap=new HashMap();
		requestMap.put("enterprise_id", enterprise_id);
		requestMap.put("customer_id", bi_customer_id);
		requestMap.put("target_pagination", target_pagination);
		// Page size; each non-empty reply adds up to this many rows.
		requestMap.put("branch_num", 10);
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		new CommonAsyncTask(requestMap, this, this,ActionName.queryConsumeRecords).execute();
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is closed before the result is checked, so null or failed replies also clear
		// it.
		CommonUtils.cancelProgressDialog(progressDialog);
		if(resMap!=null){
			String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
			if(returnCode.equals(ReturnCode.SUCCESS)){
				List consume_records_list=(List) resMap.get("consume_records_list");
				for(int i=0;i<consume_records_list.size();i++){
					list.add(consume_records_list.get(i));
				}
				if(consume_records_list.size()>0){
					// The first page creates and attaches the adapter, and later pages only notify
					// it. Trace: page 1 returns 10 rows, the adapter is created and currentpage
					// becomes 2; the next scroll requests 2, the adapter is notified, and
					// currentpage becomes 3.
					if(currentpage==1){
						adapterRecords=new AdapterRecords();
						consumerecords.setAdapter(adapterRecords);
					}else{
						adapterRecords.notifyDataSetChanged();
					}
					currentpage++;
				}else{
					islast=true;
				}
			}
		}
	}
	
	/**
	 * Reads list live, so appending to list and notifying is enough to show new rows.
	 */
	class AdapterRecords extends BaseAdapter {
		LayoutInflater inflater=LayoutInflater.from(CustomerRecordsActivity.this);
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
			}
		@Override
		public long getItemId(int position) {
			return position;
			}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and their TextViews cached in the tag; recycled views
			// reuse the holder.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customerrecords_activity_show, null);
				viewHolder = new ViewHolder();
				viewHolder.beautician_name = (TextView) convertView
						.findViewById(R.id.beautician_name);
				viewHolder.operation_begin_time=(TextView) convertView
						.findViewById(R.id.operation_begin_time);
				viewHolder.organ_name=(TextView) convertView
						.findViewById(R.id.organ_name);
				viewHolder.project_name=(TextView) convertView
						.findViewById(R.id.project_name);
				viewHolder.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Map map=(Map) list.get(position);
			final String reservation_detail_id=CommonUtils.nullToEmpty(map.get("reservation_detail_id"));
			final String project_id=CommonUtils.nullToEmpty(map.get("project_id"));
			final String beautician_name=CommonUtils.nullToEmpty(map.get("beautician_name"));
			final String operation_begin_time=CommonUtils.nullToEmpty(map.get("operation_begin_time"));
			final String organ_name=CommonUtils.nullToEmpty(map.get("organ_name"));
			final String project_name=CommonUtils.nullToEmpty(map.get("project_name"));
			
			viewHolder.beautician_name.setText(beautician_name);
			viewHolder.operation_begin_time.setText(operation_begin_time);
			viewHolder.organ_name.setText(organ_name);
			viewHolder.project_name.setText(project_name);
			
			// The comment count is converted from the server value to a number; zero means no
			// comments yet, so the label reads "评论" instead of "查看评论".
			final int count=(int) CommonUtils.null2DoubleZero(map.get("count"));
			if(count==0){
				viewHolder.tv_comment.setText("评论");
			}else{
				viewHolder.tv_comment.setText("查看评论");
			}
			
			viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(CustomerRecordsActivity.this,ConsumeCommentActivity.class);
					
					intent.putExtra("reservation_detail_id", reservation_detail_id);
					intent.putExtra("project_id", project_id);
					intent.putExtra("beautician_name", beautician_name);
					intent.putExtra("operation_begin_time", operation_begin_time);
					intent.putExtra("organ_name", organ_name);
					intent.putExtra("project_name", project_name);
					// The row position is passed so that the broadcast sent after a comment is
					// added can find this row in list.
					intent.putExtra("index", position);
					
					// type "1" opens existing comments when count > 0, and type "2" is sent when
					// there are none.
					if(count>0){
						intent.putExtra("type", "1");
					}else{
						intent.putExtra("type", "2");
					}
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView beautician_name;      
			TextView operation_begin_time;    
			TextView organ_name;          
			TextView project_name;          
			TextView tv_comment;
		}
	}
	
	
	/**
	 * Handles the broadcast sent after a comment is added, using the index that getView put into
	 * the intent.
	 */
	public BroadcastReceiver br=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("org.pribenor.addconsumecommentsuccess")){
				int index=intent.getIntExtra("index",-1);
				if(index!=-1){
					Map map=(Map) list.get(index);
					// Setting count to 1 makes the rebuilt row show "查看评论" and send type "1" on
					// the next click.
					map.put("count", 1);
					adapterRecords.notifyDataSetChanged();
				}
			}
		}
	};
	
}
