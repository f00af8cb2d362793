/*
 * Shows the items of one service group as checkboxes, lets the user pick among them, and hands the
 * picks back to the calling screen as JSON. Opening the screen sends queryGroupAllDetailList.html,
 * and its reply fills group_list and one row per item, with required items checked from the start.
 * Each checkbox writes its state into its own map in group_list and moves the remaining-count
 * label. Submit sends queryProjectMaterials.html for the items, and that reply attaches material
 * lists to matching items before the checked ones are packed into the result and the activity
 * finishes.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.GJsonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;

public class ChooseGroupProjectsActivity extends Activity implements WhenAsyncTaskFinished {

	private static final String TAG = "组内容选择页面";
	/**
	 * Shared by both requests: each new request reassigns it, and every reply cancels it first.
	 */
	ProgressDialog progressDialog;
	RelativeLayout rlRoot ;
	String enterprise_id = "";
	String bi_customer_id = "";
	String hold_project_id;	//组内容id
	String group_id;			//组id
	String group_index;		//组内容顺序值
	String max_num;		//组内容最大可选数量
	String group_name;	//组内容名称
	
	/**
	 * Item maps from the group reply, in row order; checkbox listeners and the submit steps index
	 * into it, and it gains isChecked and materials_data keys along the way. It stays null until a
	 * successful group reply arrives.
	 */
	List group_list;
	
	LinearLayout llContent;
	TextView tv_zixun;
	TextView tvRest;
	Button bnSubmit;
	TextView tvRemark;
	/**
	 * Read from the extras and 0 when absent; the value 50 switches the screen to view-only.
	 */
	int reqCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_choose_group_activity);		
		initCompAndData();
	}
	

	/**
	 * Dispatches on the request name. The materials reply is handled outside the success check, so
	 * a failed materials query still reaches loadMaterialsAndFinish and returns the picks without
	 * material lists, while a failed group query is only logged.
	 */
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// 关闭ProgressDialog
		CommonUtils.cancelProgressDialog(progressDialog);

		// ---------如果 resMap 没有设置returnCode 就不会进行if逻辑---------
		if (resMap != null) {
			String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
			String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				if (servletName.equals("queryGroupAllDetailList.html"))
					loadProjects(resMap);
			} else {
				Log.e(TAG, "服务器返回失败,失败消息 [" + returnMsg + "]");
			}
			
			if (servletName.equals("queryProjectMaterials.html"))
				loadMaterialsAndFinish(resMap);
		} else {
			Log.e(TAG, "服务器返回异常");
			CommonUtils.showToast("服务器返回异常,请稍后重试", this);
		}

	}
	 	
	
	
	private void initCompAndData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			enterprise_id = getIntent().getExtras().getString("enterprise_id");
			bi_customer_id = getIntent().getExtras().getString("bi_customer_id");
			group_id = getIntent().getExtras().getString("group_id");
			group_index = getIntent().getExtras().getString("group_index");
			hold_project_id = getIntent().getExtras().getString("hold_project_id");
			reqCode = getIntent().getExtras().getInt("reqCode");
		}
		
		rlRoot=(RelativeLayout)findViewById(R.id.rlRoot);
		tv_zixun = (TextView)findViewById(R.id.tv_zixun);
		tvRest = (TextView)findViewById(R.id.textView_remark_content);
		tvRemark = (TextView)findViewById(R.id.textView_remark);
		bnSubmit = (Button)findViewById(R.id.button_submit);
		// View-only mode: with submit hidden nothing starts the materials request, so this screen
		// never returns a selection.
		if (reqCode == 50) {
			bnSubmit.setVisibility(View.GONE);
			tvRest.setVisibility(View.GONE);
			tvRemark.setVisibility(View.GONE);
		}
		llContent = (LinearLayout)findViewById(R.id.linearLayout_content);
		
		bnSubmit.setOnClickListener(new BnSubmitOnClickListener());
		
		// Runs after every view lookup because the reply handler writes into llContent, tvRest and
		// tv_zixun.
		requestProjectData();
	}
	
	private void requestProjectData(){		
		 Map requestMap = new HashMap();
		 requestMap.put("enterprise_id", enterprise_id);
		 requestMap.put("group_id", group_id);
		 requestMap.put("group_index", group_index);
		 requestMap.put("hold_project_id", hold_project_id);
		 progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, false);
		 CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, this, "queryGroupAllDetailList.html");
		 asyncTask.execute();		
	}
	
	private void loadProjects(Map resMap){
		// The server count arrives as a number, is truncated to int and kept as text (3.0 becomes
		// "3"), and both this method and the checkbox listener parse it back.
		max_num = CommonUtils.nullToEmpty((int)CommonUtils.null2DoubleZero(resMap.get("max_num")));
		group_name = CommonUtils.nullToEmpty(resMap.get("group_name"));
		int restNum = Integer.parseInt(max_num);
		group_list = (List)resMap.get("group_detail_list");
		if(group_list != null && group_list.size()>0){
			for(int i=0; i<group_list.size();i++){
				View view = LayoutInflater.from(this).inflate(R.layout.project_choose_group_item, null);
				TextView tvProjectName = (TextView)view.findViewById(R.id.textView_project_name);
				CheckBox cbSelected = (CheckBox)view.findViewById(R.id.checkBox_project);
				TextView tvNcsFlag = (TextView)view.findViewById(R.id.textView_nec_flag);
				
				Map groupProject = (Map)group_list.get(i);
				String project_required = CommonUtils.nullToEmpty(groupProject.get("project_required"));
				String group_detail_name = CommonUtils.nullToEmpty(groupProject.get("group_detail_name"));
				
				//初始化组内容项目
				tvProjectName.setText(group_detail_name);
				// A project_required value of "0" marks a required item: it starts checked and
				// uses one slot, so with max_num 3 and one required item the label starts at 2.
				if(project_required.equals("0")){
					tvNcsFlag.setVisibility(View.VISIBLE);
					cbSelected.setChecked(true);
					// The flag lives in the item map because the result is later built from
					// group_list, not from the views.
					groupProject.put("isChecked", true);
					restNum--;
				}else{
					tvNcsFlag.setVisibility(View.INVISIBLE);
					cbSelected.setChecked(false);
					groupProject.put("isChecked", false);
				}
				// The stored index matches group_list because rows are added in the same order as
				// the list.
				cbSelected.setOnCheckedChangeListener(new CbProjectOnCheckedChangeListener(i));
				
				llContent.addView(view);
				
			}
		}
		
		tvRest.setText(restNum + "");
		tv_zixun.setText(group_name);
		
	}
	
	
	private void loadMaterialsAndFinish(Map resMap){
		// Materials are matched by comparing each returned project_id with an item's
		// group_project_id; the first match wins, and items with no match get no materials_data.
		if (resMap.get("project_arr")!=null&&!resMap.get("project_arr").equals("")) {	//加载完毕耗材信息
			List project_arr = (List)resMap.get("project_arr");
			for (int j = 0; j < group_list.size(); j++) {
				Map sortedMap = (Map)group_list.get(j);
				for (int i = 0; i < project_arr.size(); i++) {
					Map innerProject = (Map)project_arr.get(i);
					if (innerProject.get("project_id").equals(sortedMap.get("group_project_id"))) {
						sortedMap.put("materials_data", innerProject.get("materials_arr"));
						break;
					}
				}
			}
		}
		
		Map returnProject = new HashMap();	//返回Activity的项目对象
		//'2':组排序内容
		returnProject.put("hold_project_type", "2");
		List project_detail_arr = new ArrayList();
		if(group_list!=null){
			for(int i=0; i<group_list.size(); i++){
				Map project_detail = new HashMap();
				Map sortedProject = (Map)group_list.get(i);
				// isChecked was stored as a Boolean, so it is compared through its text form
				// "true".
				if(CommonUtils.nullToEmpty(sortedProject.get("isChecked")).equals("true")){
					project_detail.put("project_detail_id", sortedProject.get("group_project_id"));
					project_detail.put("project_detail_name", sortedProject.get("group_detail_name"));
					project_detail.put("hold_project_id", hold_project_id);
					project_detail.put("group_index", group_index);
					project_detail.put("project_name", group_name);		//项目名称(相同组内容名称)
					project_detail.put("materials_data", sortedProject.get("materials_data"));		//耗材列表
					project_detail_arr.add(project_detail);
				}
			}
		}
		// With nothing checked the activity stays open after the toast, and the user can submit
		// again.
		if(project_detail_arr.size() == 0){
			CommonUtils.showToast("请至少选择一个项目", this);
		}else{
			returnProject.put("project_detail_arr", project_detail_arr);
			String returnProjectStr = GJsonUtils.objectToJson(returnProject);
			
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("holdProjectStr", returnProjectStr);
			data.putExtras(bundle);
			// Result code 0 equals Activity.RESULT_CANCELED, so the caller has to read
			// holdProjectStr from the data instead of testing for RESULT_OK.
			setResult(0,data);
			this.finish();
		}
	}
	
	
	/**	按钮列表
	 * *********************************************************************************************************
	 */
	private class BnSubmitOnClickListener implements View.OnClickListener{
		/**
		 * Sends the id of every item, checked or not; narrowing to the checked ones happens later
		 * in loadMaterialsAndFinish. Nothing is sent before a group reply has filled group_list.
		 */
		public void onClick(View v) {		//若提交则进行耗材查询，加载完毕后自动关闭，返回耗材列表
			if(group_list != null){
				List project_arr = new ArrayList();
				for (int i = 0; i < group_list.size(); i++) {
					Map projectInArr = new HashMap();
					projectInArr.put("project_id", ((Map)group_list.get(i)).get("group_project_id"));
					project_arr.add(projectInArr);
				}
				
				Map requestMap = new HashMap();
				requestMap.put("enterprise_id", enterprise_id);
				requestMap.put("project_arr", project_arr);
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, ChooseGroupProjectsActivity.this, false);
				CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, ChooseGroupProjectsActivity.this, ChooseGroupProjectsActivity.this, "queryProjectMaterials.html");
				asyncTask.execute();
			}
			else {
				Log.e(TAG, "当前已排序项目列表为空。");
			}
		}
	}
	
	
	/**	组内容项目选择
	 * *********************************************************************************************************
	 */
	private class CbProjectOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		int index;
		
		public CbProjectOnCheckedChangeListener(int index) {
			this.index = index;
		}
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The item's flag is updated first, so the returned selection follows the checkbox
			// even when the label value is held at max_num.
			Map sortProMap = (Map)group_list.get(index);
			sortProMap.put("isChecked", isChecked);
			int max_num_int = Integer.parseInt(max_num);
			// The running count is read back from the label text rather than kept in a field.
			int cur_num = (int)CommonUtils.null2DoubleZero(tvRest.getText());

			if(isChecked)
				--cur_num;
			else
				++cur_num;
			
			// With max_num 3, unchecking while the label shows 3 would give 4, so "3" is shown
			// instead; a check moves it down by one, for example from 2 to 1.
			if (cur_num <= max_num_int)
				tvRest.setText(cur_num + "");
			else 
				tvRest.setText(max_num);
		}
	}
}
