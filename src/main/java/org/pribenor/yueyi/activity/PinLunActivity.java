/*
 * Shows the comments for one item, named by the info_id intent extra, and lets the user post a new
 * one. initComAndData wires the views and starts the first load, the scroll listener fetches
 * further pages through queryInfomessage, and the send button posts through addinfomessage. Both
 * replies arrive in whenAsyncTaskFinished, which appends any returned rows to infoMessageList (the
 * list handed to the adapter) and refreshes the view. Posting needs a stored mobile_phone in the
 * "user" preferences; without one the login screen opens instead.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.adapter.PinLunAdapter;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

/*
 * 功能描述	：留言界面
 */
public class PinLunActivity extends Activity implements View.OnClickListener, WhenAsyncTaskFinished {
	
	ListView lv_pinlun;
	PinLunAdapter pinLunAdapter; 
	EditText ed_pinlun;
	TextView tv_fason;
	TextView tv;
	/**
	 * Kept so whenAsyncTaskFinished can cancel the dialog shown when a request starts; each show
	 * call receives the previous dialog and its return value is stored here.
	 */
	ProgressDialog progressDialog;
	/**
	 * Rows loaded so far, grown only by appending server results; its size is sent as the page
	 * value in every request.
	 */
	List infoMessageList = new ArrayList();
	/**
	 * Page size sent as rows; the scroll listener also loads nothing more while fewer than this
	 * many rows are held.
	 */
	int rows = 8;
	String info_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pinlun_activity);
		initComAndData();
	}
	public void initComAndData(){
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		lv_pinlun = (ListView) findViewById(R.id.lv_pinlun);
		info_id = this.getIntent().getStringExtra("info_id");
		tv_fason = (TextView) findViewById(R.id.tv_fason);
		tv= (TextView) findViewById(R.id.tv);
		tv_fason.setOnClickListener(this);
		ed_pinlun = (EditText) findViewById(R.id.ed_pinlun);
		ed_pinlun.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus is handled here; closeKeyboard restores the idle look and
				// moves focus away, so the next tap on the input fires this again.
				if(hasFocus){
					ed_pinlun.setBackgroundResource(R.drawable.a73);
					tv_fason.setTextColor(Color.BLUE);
				}
				
			}
		});
		// The first page is requested only when an info_id was passed in.
		if(info_id.length() > 0){
			queryInfomessage();
		}
		pinLunAdapter = new PinLunAdapter(infoMessageList, this);
		lv_pinlun.setAdapter(pinLunAdapter);
		lv_pinlun.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滑到底部且已加载满一页时加载下一页
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the last row and at least one full page
				// is held; e.g. with 8 rows and last visible position 7 of count 8, a query goes
				// out with page 8.
				if(scrollState == SCROLL_STATE_IDLE && infoMessageList.size() >= rows && view.getLastVisiblePosition() == view.getCount() - 1){
					queryInfomessage();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				
			}
		});
	}
	
	public void queryInfomessage(){
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		Map requestMap = new HashMap();
		requestMap.put("info_id", info_id);
		// The page value is the count of rows already loaded, not a page index: after two full
		// loads of 8 it is 16.
		requestMap.put("page", infoMessageList.size());
		requestMap.put("rows", rows);
		new CommonAsyncTask(requestMap,this,this,ActionName.queryinfomessage).execute();
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        // Only a success code is acted on; any other code leaves the list and input as they were,
        // and returnMsg is never shown.
        if(returnCode.equals(ReturnCode.SUCCESS)){
        	if(servletName.equals(ActionName.queryinfomessage)){
        		List list = (List) resMap.get("infoMessageList");
        		if(list != null && list.size() > 0){
        			// Appending keeps earlier pages; an empty or missing list changes nothing and
        			// skips the refresh.
        			infoMessageList.addAll(list);
        			pinLunAdapter.notifyDataSetChanged();
        		}
        	}
        	if(servletName.equals(ActionName.addinfomessage)){
        		Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
        		ed_pinlun.setText("");
        		closeKeyboard();
        		// The add request carried the current size as page, so any rows in the reply go
        		// after those already shown.
        		List list = (List) resMap.get("infoMessageList");
        		if(list != null && list.size() > 0){
        			infoMessageList.addAll(list);
        			pinLunAdapter.notifyDataSetChanged();
        			
        		}
        		 Intent intent = new Intent();  
        	        // Sent so receivers registered for this action can react to the new comment;
        	        // it goes out even when the reply held no rows.
        	        intent.setAction("org.pribenor.addpinlunsuccess");  
        	        sendBroadcast(intent);
        	}
        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_fason:
			// An empty stored phone counts as not logged in; the login screen opens with request
			// code 300 and nothing is posted.
			String mobile_phone = getSharedPreferences("user",Context.MODE_PRIVATE).getString("mobile_phone", "");
			if(mobile_phone.length() == 0){
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivityForResult(intent, 300);
				break;
			}
			String message = CommonUtils.nullToEmpty(ed_pinlun.getText());
			// Empty text sends no request and shows no message.
			if(message.length() != 0){
		        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
				Map requestMap = new HashMap();
				requestMap.put("info_id", info_id);
				requestMap.put("message", message);
				requestMap.put("mobile_phone", mobile_phone);
				// The same page and rows as a query, so the reply can carry the next rows to
				// append.
				requestMap.put("page", infoMessageList.size());
				requestMap.put("rows", rows);
				new CommonAsyncTask(requestMap,this,this,ActionName.addinfomessage).execute();
			}
			
			
			break;
			
		default:
			break;
		}
		
	}
	
	public void closeKeyboard(){
		InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		manager.hideSoftInputFromWindow(ed_pinlun.getWindowToken(), 0);//关闭输入法
		ed_pinlun.setBackgroundResource(R.drawable.a74);
		tv_fason.setTextColor(Color.parseColor("#c2c2c2"));
		// Giving focus to tv takes it off ed_pinlun, so the focus listener fires again when the
		// input is next tapped.
		tv.setFocusable(true);
		tv.setFocusableInTouchMode(true);
		tv.requestFocus();
	}
	
	
}
