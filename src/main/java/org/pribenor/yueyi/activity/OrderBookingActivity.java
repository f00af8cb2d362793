/*
 * Collects one booking for a customer and posts it as a single reservation request. The inputs are
 * a time, a branch, projects picked in HoldProjectActivity, a room and bed, an optional beautician
 * and a memo. Branch, room and staff lists are fetched on demand through CommonAsyncTask and
 * cached in activity fields. Each list listener receives its own request's callback, while the
 * activity's callback handles only the submission and closes the screen on success. A parseable
 * time must exist before any list is requested, and a branch before projects, rooms, staff or
 * submission. Choosing a new branch or time empties the cached rooms and staff.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.DateUtil;
import org.pribenor.yueyi.base.GJsonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.fragment.TimeAndDateService;
import org.pribenor.yueyi.request.ActionName;
import org.pribenor.yueyi.request.Constant;

/**
 * Besides the submit callback, the activity's own onClick serves only the back arrow; every other
 * control is wired to an inner listener class in initCompAndData.
 */
public class OrderBookingActivity extends Activity implements OnClickListener,
		WhenAsyncTaskFinished {
	
	private static final String TAG = "预约页面";
	
	/**
	 * These views are bound in initCompAndData, which runs after setContentView, so they are null
	 * until onCreate has reached that call.
	 */
	Button bnSubmit;
	EditText etBookingTime;
	EditText etOrgan;
	EditText etProject;
	EditText etRoom;
	EditText etBeautician;
	EditText etRemark;
	EditText etConsumeProject;
	ImageView ivRoom;
	ImageView ivBeau;
	RelativeLayout rlBookingTime;
	RelativeLayout rlOrgan;
	RelativeLayout rlProject;
	RelativeLayout rlRoom;
	RelativeLayout rlBeautician;
	LinearLayout llProjectContent;
	RelativeLayout rlRoot;
	
	ImageView ivPortrait;
	/**
	 * One dialog field is shared by every request on this screen; each request stores the dialog
	 * it shows here and each callback cancels it.
	 */
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	/**
	 * Sent unchanged as reservation_project_id on submit; the per-row project ids travel in
	 * reservation_project_arr instead.
	 */
	String projectId = "";
	String holdProjectId = "";
	String reservation_project_type = "";
	/**
	 * An empty or null value means no branch is chosen, which checkOrganId treats as a stop for
	 * projects, rooms, staff and submission.
	 */
	String organId = "";
	/**
	 * roomId and bedId are always set together from one room-list entry and cleared together when
	 * the branch changes; submission requires roomId.
	 */
	String roomId = "";
	String bedId = "";  //床位Id
	/**
	 * Optional: submission does not check it, so an empty id is sent when no beautician was
	 * picked.
	 */
	String beauticianId = "";
	/**
	 * Stays null until the booking time row is first tapped; submission then falls back to the
	 * current time.
	 */
	TimeAndDateService tdService;
	/**
	 * May arrive preloaded from the "organDetail" extra; when it is non-empty the branch popup
	 * opens without a request.
	 */
	List organ_list = new ArrayList();  //分店列表
	/**
	 * room_list and staff_list cache the status lists for the current branch and time. An empty
	 * list makes the next tap fetch again, and a successful fetch replaces the field with the
	 * server's list.
	 */
	List room_list = new ArrayList();     //房间列表
	List staff_list = new ArrayList();     //员工列表
	/**
	 * One map per chosen card, each with hold_project_id and consume_amount "1", plus group_index
	 * for course cards; sent as hold_project_arr.
	 */
	List hold_project_list = new ArrayList();
	/**
	 * Holds one map per project row shown in llProjectContent, each holding only
	 * reservation_project_id, and is sent as-is on submit.
	 */
	List reservation_project_arr = new ArrayList();
	/**
	 * Read from the launching intent's extras; mobile_phone comes from the "user" preferences and
	 * is "" when absent.
	 */
	String enterprise_id = "";
	String bi_customer_id = "";
	String mobile_phone = "";
	
	/**
	 * Holds the submit task once it starts; only BnSubmitClickListener assigns it.
	 */
	AsyncTask<Void, Void, Map> getInitInfoTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_booking_activity);
		initCompAndData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The request code QUERY_HOLD_PROJECT matches the one BnAddProjectClickListener passes to
		// HoldProjectActivity. The result code is not checked, only that extras exist. The chosen
		// card arrives as a JSON string under "holdProjectStr".
		if(requestCode == Constant.IntentCode.QUERY_HOLD_PROJECT && intent != null && intent.getExtras() != null){
			// GJsonUtils turns the JSON into nested Maps and Lists, which is why
			// project_detail_arr can be cast to List below.
			String projectStr = intent.getExtras().getString("holdProjectStr");
			Map returnProject = GJsonUtils.jsonToMap(projectStr);
			
			// A single card adds one hold entry and one row, and the row receives that entry so
			// its minus button can drop it again.
			if(CommonUtils.nullToEmpty(returnProject.get("hold_project_type")).equals("1")){  //单次卡
				String project_name = CommonUtils.nullToEmpty(returnProject.get("project_name"));
				String project_id = CommonUtils.nullToEmpty(returnProject.get("project_id"));
				String hold_project_id = CommonUtils.nullToEmpty(returnProject.get("hold_project_id"));
				Map holdProjectMap = new HashMap();
				holdProjectMap.put("hold_project_id", hold_project_id);
				holdProjectMap.put("consume_amount", "1");
				hold_project_list.add(holdProjectMap);
				loadProjects(project_name, project_id, holdProjectMap);
			}else if(CommonUtils.nullToEmpty(returnProject.get("hold_project_type")).equals("2")){ //疗程卡
				// A course card adds a row for every detail, but only detail 0 supplies the hold
				// entry. For example, a card with three details yields three rows and one hold
				// entry carrying detail 0's hold_project_id and group_index.
				if(returnProject.get("project_detail_arr") != null ){
					List project_detail_list = (List) returnProject.get("project_detail_arr");  //疗程卡项目列表
					for(int i = 0 ; i < project_detail_list.size() ; i ++){
						Map groupDetailData = (Map) project_detail_list.get(i);
						String project_name = CommonUtils.nullToEmpty(groupDetailData.get("project_detail_name"));
						String project_id = CommonUtils.nullToEmpty(groupDetailData.get("project_detail_id"));
						String hold_project_id = CommonUtils.nullToEmpty(groupDetailData.get("hold_project_id"));
						String group_index = CommonUtils.nullToEmpty(groupDetailData.get("group_index"));
						
						if(i == 0){
							Map holdProjectMap = new HashMap();
							holdProjectMap.put("hold_project_id", hold_project_id);
							holdProjectMap.put("consume_amount", "1");
							holdProjectMap.put("group_index", group_index);
							hold_project_list.add(holdProjectMap);
						}
						loadProjects(project_name, project_id, null);
					}
				}
			}
			// This field shows the number of hold entries, not the number of project rows. For
			// example, after one single card and one three-item course card it shows 2 while four
			// rows are listed. Pressing minus on a single card's row also takes its hold entry
			// off; a course card's rows leave theirs.
			etConsumeProject.setText(hold_project_list.size()+"");
		}
	}
	
	/**
	 * Inflates one project row, appends a new map to reservation_project_arr, and gives the minus
	 * button the same map, the row view and the hold entry. List.remove matches by equals, so when
	 * two rows hold equal maps the first is removed, which leaves the same contents either way.
	 */
	private void loadProjects(String project_name, String reservation_project_id, Map holdProject){
		View view = LayoutInflater.from(this).inflate(R.layout.order_operation_project_items, null);
		TextView tvProjectName = (TextView) view.findViewById(R.id.textView_project_name);
		ImageView bnMinus = (ImageView) view.findViewById(R.id.button_minus);	
		tvProjectName.setText(project_name);
		Map project = new HashMap();
		project.put("reservation_project_id", reservation_project_id);
		reservation_project_arr.add(project);
		bnMinus.setOnClickListener(new BnProjectMinusClickListener(view, project, holdProject));
		llProjectContent.addView(view);
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		if(resMap != null){
			String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
			String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
			if(returnCode.equals(ReturnCode.SUCCESS)){  //返回成功
				if(servletName.equals(ActionName.addReservationRecords)){
					CommonUtils.showToast(returnMsg, this);
					this.finish();
				}
			}else{
				Log.e(TAG, "服务器返回失败,失败消息 ["+returnMsg+"]");
				CommonUtils.showToast(returnMsg, this);
			}
		}else{
			Log.e(TAG, "服务器返回异常");
			CommonUtils.showToast("服务器返回异常,请稍后重试", this);
		}
	}

	/*
	 * 初始化组件，添加监听器
	 */
	private void initCompAndData() {
		if(getIntent().getExtras() != null ){
			this.enterprise_id = getIntent().getExtras().getString("enterprise_id");
			this.bi_customer_id = getIntent().getExtras().getString("bi_customer_id");
			// Without extras, organ_list stays the empty list from its initializer, and branches
			// are fetched on the first tap.
			this.organ_list = GJsonUtils.jsonToList(getIntent().getExtras().getString("organDetail"));
		}
		// The same "user" preferences are opened twice; the field keeps the handle and
		// mobile_phone is read through a second lookup.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		mobile_phone = getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile_phone", "");
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		bnSubmit = (Button) findViewById(R.id.button_submit);
		etBookingTime = (EditText) findViewById(R.id.editText_booking_time);
		etOrgan = (EditText) findViewById(R.id.editText_organ);
		etProject = (EditText) findViewById(R.id.editText_project);
		etRoom = (EditText) findViewById(R.id.editText_room);
		llProjectContent = (LinearLayout) findViewById(R.id.ll_project_content);
		ivRoom = (ImageView) findViewById(R.id.imageView_nevigation_next_room);
		etBeautician = (EditText) findViewById(R.id.editText_beautician);
		ivBeau = (ImageView) findViewById(R.id.imageView_nevigation_next_beautician);
		etRemark = (EditText) findViewById(R.id.editText_remark);
		etConsumeProject = (EditText) findViewById(R.id.editText_consume_project);
		rlBookingTime = (RelativeLayout) findViewById(R.id.rl_booking_time);
		rlOrgan = (RelativeLayout) findViewById(R.id.rl_organ);
		rlProject = (RelativeLayout) findViewById(R.id.rl_project);
		rlRoom = (RelativeLayout) findViewById(R.id.rl_room);
		rlBeautician = (RelativeLayout) findViewById(R.id.rl_beautician);
		
		etOrgan.setOnClickListener(new BnOrganClickListener(this));
		rlOrgan.setOnClickListener(new BnOrganClickListener(this));
		rlProject.setOnClickListener(new BnAddProjectClickListener(this));
		etProject.setOnClickListener(new BnAddProjectClickListener(this));
		bnSubmit.setOnClickListener(new BnSubmitClickListener(this));
		etBookingTime.setOnClickListener(new BnBookingTimeClickListener(this));
		rlBookingTime.setOnClickListener(new BnBookingTimeClickListener(this));
		etRoom.setOnClickListener(new BnRoomClickListener(this));
		rlRoom.setOnClickListener(new BnRoomClickListener(this));
		ivRoom.setOnClickListener(new BnRoomClickListener(this));
		etBeautician.setOnClickListener(new BnBeauticianClickListener(this));
		rlBeautician.setOnClickListener(new BnBeauticianClickListener(this));
		ivBeau.setOnClickListener(new BnBeauticianClickListener(this));
		this.findViewById(R.id.iv_back).setOnClickListener(this);
	}
	/**
	 * 检查是否已选择分店
	 * @return 已选择分店时为true
	 */
	private boolean checkOrganId(){
		boolean flag = true;
    	if(organId==null || organId.length()==0){
    		flag = false;
    		Toast.makeText(OrderBookingActivity.this, "请选择分店", Toast.LENGTH_SHORT).show();
    	}
    	return flag;
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is routed here; any other id falls through and does nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}


	// 分店选择
	private class BnOrganClickListener implements OnClickListener, WhenAsyncTaskFinished{  
		
		PopupWindow pwOrganSelection;
		Context context;
		
		public BnOrganClickListener(Context context){
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			// A cached branch list opens the popup at once; otherwise a request is made, but only
			// after the time field parses.
			if(organ_list != null && organ_list.size() > 0){
				initOrganSelection();
			}else{
				Map requestMap = new HashMap();
				String target_time = CommonUtils.nullToEmpty(etBookingTime.getText());
				try {
					// Only whether this throws matters; the converted time is not sent with the
					// branch request.
					DateUtil.getFullTimeFromShort(target_time);
				} catch (Exception e) {
					CommonUtils.showToast("请先预约时间.", context);
					return;
				}
				int target_pagination = 1;
				// The same page number and branch_num values are sent with the room and staff
				// requests.
				int branch_num = 9999999;
				requestMap.put("enterprise_id", enterprise_id);  //获取分店列表
				requestMap.put("target_pagination", target_pagination);
				requestMap.put("branch_num", branch_num);
				progressDialog = CommonUtils.ShowDefaultProgressDialog(
						progressDialog, this.context, "", false);
				new CommonAsyncTask(requestMap, this.context, this, "queryOrganDetail.html").execute();
				
			}
		}

		@Override
		public void whenAsyncTaskFinished(Map resMap, String servletName) {
			CommonUtils.cancelProgressDialog(progressDialog);
			if(resMap != null){
				String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
				String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
				if(returnCode.equals(ReturnCode.SUCCESS)){
					if(resMap.get("organ_detail_list")!=null){
						organ_list = (List)resMap.get("organ_detail_list");
					}
					initOrganSelection();
				}else{
					Log.e(TAG, "服务器返回失败,失败消息 ["+returnMsg+"]");
					CommonUtils.showToast(returnMsg, context);
				}
			}else{
				Log.e(TAG, "服务器返回异常");
				CommonUtils.showToast("服务器返回异常,请稍后重试", context);
			}
		}
		/**
		 * A new popup is built on every call, sized to the width of the branch row and dropped
		 * below it. Focus and outside touch let a tap elsewhere close it.
		 */
		private void initOrganSelection() {
			View popupView = LayoutInflater.from(context).inflate(
					R.layout.common_selection_lv_pw, null);
			ListView lvOrgans = (ListView) popupView
					.findViewById(R.id.listView_target);
			lvOrgans.setAdapter(new AdapterForOrgans());
			lvOrgans.setOnItemClickListener(new OnItemClickListener() {  //分店选择
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							
							// The position indexes organ_list directly because the adapter reads
							// that same list.
							Map organ = (Map) organ_list.get(position);
							etOrgan.setText(CommonUtils.nullToEmpty(organ.get("organ_name")));
							organId = CommonUtils.nullToEmpty(organ.get("organ_id")); 
							// Room, bed and beautician belong to the old branch, so their texts
							// and ids are reset. Rows already added to the project list are kept.
							etRoom.setText("");
							roomId = "";
							etBeautician.setText("");
							beauticianId = "";
							bedId = "";
							pwOrganSelection.dismiss();
							// Emptying the caches makes the next room or staff tap request the new
							// branch's lists.
							room_list.clear(); //切换分店时，清除房间列表
							staff_list.clear(); //切换分店时，清除员工列表
						}
					});
			int width = rlOrgan.getWidth();
			pwOrganSelection = new PopupWindow(popupView, width, LayoutParams.WRAP_CONTENT);
			pwOrganSelection.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.white));
			pwOrganSelection.setContentView(popupView);
			pwOrganSelection.setFocusable(true);
			pwOrganSelection.setTouchable(true);
			pwOrganSelection.setOutsideTouchable(true);
			pwOrganSelection.showAsDropDown(rlOrgan);
		}
		
	}
	//分店adapter
	private class AdapterForOrgans extends BaseAdapter {

		@Override
		public int getCount() {
			return organ_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the map; callers read organ_list themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderBookingActivity.this)
						.inflate(R.layout.order_booking_room_selection_lv_item,
								null);
			}
			Map organ = (Map) organ_list.get(position);
			TextView tvRoomName = (TextView) convertView
					.findViewById(R.id.textView_room_name);
			TextView tvStatus = (TextView) convertView
					.findViewById(R.id.textView_status);
			TextView tvBedName = (TextView) convertView
					.findViewById(R.id.textView_bed_name);
			// INVISIBLE keeps the bed text's space, so rows keep the same layout as room rows.
			tvBedName.setVisibility(View.INVISIBLE);
			tvRoomName.setText(CommonUtils.nullToEmpty(organ
					.get("organ_name")));
			return convertView;
		}

	}
	
	// 预约时间
	private class BnBookingTimeClickListener implements OnClickListener {

		Context context;

		public BnBookingTimeClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			
			// A new service is built on every click and replaces tdService. Submission reads the
			// time from whichever service was created last. Room and staff statuses belong to
			// the old time, so they are fetched again.
			room_list.clear();
			staff_list.clear();
			tdService = new TimeAndDateService(context, etBookingTime);
			tdService.showDateAndTimePicker();
		}

	}
	
	// 项目增加
	private class BnAddProjectClickListener implements OnClickListener {  

		Context context;

		public BnAddProjectClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// The request code is passed both as the "reqCode" extra and to
			// startActivityForResult; onActivityResult matches the same constant.
			if(checkOrganId()){
				Intent intent = new Intent(this.context, HoldProjectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("bi_customer_id", bi_customer_id); 
				bundle.putString("enterprise_id", enterprise_id);
				bundle.putString("organId", organId);
				bundle.putInt("reqCode", Constant.IntentCode.QUERY_HOLD_PROJECT);
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.IntentCode.QUERY_HOLD_PROJECT);
			}
		}

	}
	
	// 美容师选择
	private class BnBeauticianClickListener implements OnClickListener, WhenAsyncTaskFinished {  

		PopupWindow pwStaff;
		Context context;

		public BnBeauticianClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Staff status depends on branch and time, so a branch is required and a cached list
			// is reused until either changes.
			if(checkOrganId()){
				// Staff are cached until the branch or the booking time changes.
				if(staff_list != null && staff_list.size() > 0){
					initBeauticianSelection();
				}else{
					Map requestMap = new HashMap();
					String target_time = CommonUtils.nullToEmpty(etBookingTime.getText());
				try {
					// Unlike the branch request, the converted full time is sent as target_time.
					target_time = DateUtil.getFullTimeFromShort(target_time);
				} catch (Exception e) {
					CommonUtils.showToast("预约时间错误,请重新选择.", context);
					return;
				}
					int target_pagination = 1;
					int branch_num = 9999999;
					requestMap.put("enterprise_id", enterprise_id);  //获取美容师列表
					requestMap.put("organ_id", organId);              //分店id
					requestMap.put("target_pagination", target_pagination);
					requestMap.put("branch_num", branch_num);
					requestMap.put("target_time", target_time);       //预约时间
					progressDialog = CommonUtils.ShowDefaultProgressDialog(
							progressDialog, this.context, "", false);
					new CommonAsyncTask(requestMap, this.context, this, "queryBeauticianBookingStatus.html").execute();
					
				}
				
			}
		}

		@Override
		public void whenAsyncTaskFinished(Map resMap, String servletName) {
			CommonUtils.cancelProgressDialog(progressDialog);
			if(resMap != null){
				String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
				String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
				if(returnCode.equals(ReturnCode.SUCCESS)){
						// If staff_list is absent, the old, empty list stays and the popup opens
						// with no rows.
						if(resMap.get("staff_list")!=null){
							staff_list = (List)resMap.get("staff_list");
						}
					initBeauticianSelection();
				}else{
					Log.e(TAG, "服务器返回失败,失败消息 ["+returnMsg+"]");
					CommonUtils.showToast(returnMsg, context);
				}
			}else{
				Log.e(TAG, "服务器返回异常");
				CommonUtils.showToast("服务器返回异常,请稍后重试", context);
			}
		}
		private void initBeauticianSelection() {
			View popupView = LayoutInflater.from(context).inflate(
					R.layout.common_selection_lv_pw, null);
			ListView lvStaff = (ListView) popupView
					.findViewById(R.id.listView_target);
			lvStaff.setAdapter(new AdapterForBeautician());
			lvStaff.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Choosing a beautician sets only its name and id; no other selection
							// is reset.
							Map staff = (Map) staff_list.get(position);
							etBeautician.setText(CommonUtils.nullToEmpty(staff.get("staff_name")));
							beauticianId = CommonUtils.nullToEmpty(staff.get("staff_id")); 
							pwStaff.dismiss();
						}
					});
			int width = rlBeautician.getWidth();
			pwStaff = new PopupWindow(popupView, width, LayoutParams.WRAP_CONTENT);
			pwStaff.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.white));
			pwStaff.setContentView(popupView);
			pwStaff.setFocusable(true);
			pwStaff.setTouchable(true);
			pwStaff.setOutsideTouchable(true);
			pwStaff.showAsDropDown(rlBeautician);
		}
		
		//美容师adapter
		private class AdapterForBeautician extends BaseAdapter {

			@Override
			public int getCount() {
				return staff_list.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(OrderBookingActivity.this)
							.inflate(R.layout.order_booking_staff_selection_lv_item,
									null);
				}
				Map staff = (Map) staff_list.get(position);
				TextView tvName = (TextView) convertView
						.findViewById(R.id.textView_name);
				TextView tvStatus = (TextView) convertView
						.findViewById(R.id.textView_status);
				TextView tvDuty = (TextView) convertView
						.findViewById(R.id.textView_duty);
				tvName.setText(CommonUtils.nullToEmpty(staff
						.get("staff_name")));
				tvDuty.setText(CommonUtils.nullToEmpty(staff
						.get("duty_turn")));
				// The codes "0", "1" and "9" map to status strings. Any other value yields an
				// empty string, and setting it still clears text left over on a recycled row.
				String status = CommonUtils.nullToEmpty(staff.get("status"));
				
				String statusStr = "";
				if(status.equals("0")){
					statusStr = getResources().getString(R.string.beautician_status_normal);
				}else if(status.equals("1")){
					statusStr = getResources().getString(R.string.beautician_status_occ);
				}else if(status.equals("9")){
					statusStr = getResources().getString(R.string.beautician_status_bad);
				}
				tvStatus.setText(statusStr);
				return convertView;
			}

		}

	}
	
	// 删减项目
	private class BnProjectMinusClickListener implements OnClickListener {

		/**
		 * holdProject is null for course-card rows, so pressing minus on them leaves
		 * hold_project_list unchanged.
		 */
		View view;
		Map project;
		Map holdProject;

		public BnProjectMinusClickListener(View view, Map project, Map holdProject) {
			this.view = view;
			this.project = project;
			this.holdProject = holdProject;
		}

		@Override
		public void onClick(View v) {
			// The view and its reservation_project_arr map are removed, and a single card's hold
			// entry with them, so the card is not consumed for a removed project.
			if (holdProject != null) {
				hold_project_list.remove(holdProject);
				etConsumeProject.setText(hold_project_list.size()+"");
			}
			llProjectContent.removeView(view);
			reservation_project_arr.remove(project);
		}

	}
		
	

	// 房间选择
	private class BnRoomClickListener implements OnClickListener, WhenAsyncTaskFinished {  

		PopupWindow pwRoomSelection;
		Context context;

		public BnRoomClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			if(checkOrganId()){
				// Rooms are cached the same way as staff. They are refetched only after a branch
				// or time change has cleared room_list.
				if(room_list != null && room_list.size() > 0){
					initRoomSelection();
				}else{
					Map requestMap = new HashMap();
					String target_time = CommonUtils.nullToEmpty(etBookingTime.getText());
				try {
					target_time = DateUtil.getFullTimeFromShort(target_time);
				} catch (Exception e) {
					CommonUtils.showToast("预约时间错误,请重新选择.", context);
					return;
				}
					int target_pagination = 1;
					int branch_num = 9999999;
					requestMap.put("enterprise_id", enterprise_id);  //获取房间列表
					requestMap.put("organ_id", organId);              //分店id
					requestMap.put("target_pagination", target_pagination);
					requestMap.put("branch_num", branch_num);
					requestMap.put("target_time", target_time);
					progressDialog = CommonUtils.ShowDefaultProgressDialog(
							progressDialog, this.context, "", false);
					new CommonAsyncTask(requestMap, this.context, this, "queryRoomsStatus.html").execute();
					
				}
			}
		}

		@Override
		public void whenAsyncTaskFinished(Map resMap, String servletName) {
			CommonUtils.cancelProgressDialog(progressDialog);
			if(resMap != null){
				String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
				String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
				if(returnCode.equals(ReturnCode.SUCCESS)){
						if(resMap.get("room_list")!=null){
							// If room_list is absent, the cached list is left as it was and the
							// popup still opens.
							room_list = (List)resMap.get("room_list");
						}
					initRoomSelection();
				}else{
					Log.e(TAG, "服务器返回失败,失败消息 ["+returnMsg+"]");
					CommonUtils.showToast(returnMsg, context);
				}
			}else{
				Log.e(TAG, "服务器返回异常");
				CommonUtils.showToast("服务器返回异常,请稍后重试", context);
			}
		}
		private void initRoomSelection() {
			View popupView = LayoutInflater.from(context).inflate(
					R.layout.common_selection_lv_pw, null);
			ListView lvRooms = (ListView) popupView
					.findViewById(R.id.listView_target);
			lvRooms.setAdapter(new AdapterForRooms());
			lvRooms.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// Each list entry is a room-and-bed pair, so one tap sets both ids and
							// shows the two names joined by two spaces.
							Map room = (Map) room_list.get(position);
							etRoom.setText(CommonUtils.nullToEmpty(room.get("room_name"))+"  "+
									CommonUtils.nullToEmpty(room.get("bed_name")));
							roomId = CommonUtils.nullToEmpty(room.get("room_id")); 
							bedId = CommonUtils.nullToEmpty(room.get("bed_id"));
							pwRoomSelection.dismiss();
						}
					});
			int width = rlRoom.getWidth();
			pwRoomSelection = new PopupWindow(popupView, width, LayoutParams.WRAP_CONTENT);
			pwRoomSelection.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.white));
			pwRoomSelection.setContentView(popupView);
			pwRoomSelection.setFocusable(true);
			pwRoomSelection.setTouchable(true);
			pwRoomSelection.setOutsideTouchable(true);
			pwRoomSelection.showAsDropDown(rlRoom);
		}

	}

	// 房间adapter
	private class AdapterForRooms extends BaseAdapter {

		@Override
		public int getCount() {
			return room_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderBookingActivity.this)
						.inflate(R.layout.order_booking_room_selection_lv_item,
								null);
			}
			Map room = (Map) room_list.get(position);
			TextView tvRoomName = (TextView) convertView
					.findViewById(R.id.textView_room_name);
			TextView tvBedName = (TextView) convertView
					.findViewById(R.id.textView_bed_name);
			TextView tvStatus = (TextView) convertView
					.findViewById(R.id.textView_status);
			String bed_name = CommonUtils.nullToEmpty(room.get("bed_name"));
			tvRoomName.setText(CommonUtils.nullToEmpty(room
					.get("room_name")));
			tvBedName.setText(bed_name);
			// Same status mapping as the staff list: "0", "1" and "9" have strings, anything else
			// shows blank.
			String status = CommonUtils.nullToEmpty(room.get("status"));
			
			String statusStr = "";
			if(status.equals("0")){
				statusStr = getResources().getString(R.string.room_status_normal);
			}else if(status.equals("1")){
				statusStr = getResources().getString(R.string.room_status_occ);
			}else if(status.equals("9")){
				statusStr = getResources().getString(R.string.room_status_bad);
			}
			tvStatus.setText(statusStr);
			return convertView;
		}

	}

	/**
	 * Validates the branch, the date and the room in that order, then sends every collected
	 * selection in one addReservationRecords request.
	 */
	private class BnSubmitClickListener implements OnClickListener {  //点击提交按钮

		Context context;

		public BnSubmitClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			if(checkOrganId()){
				Map requestMap = new HashMap();
				requestMap.put("enterprise_id", enterprise_id);
				
				String reservation_time = "";  //预约时间
				// The time comes from the most recent TimeAndDateService; when none was opened, or
				// it returns null, the current time is used in the same yyyy-MM-dd HH:mm:ss form.
				if(tdService != null){
					reservation_time = tdService.getFormalTime();
					if(reservation_time == null){
						reservation_time = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
					}
				}else{
					reservation_time = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
				}
				requestMap.put("reservation_time", reservation_time);
				try {
					// Both sides are reduced to yyyyMMdd integers, so only the day is compared: a
					// time earlier today still passes, while any earlier day stops submission.
					reservation_time = DateUtil.getDateFormat(CommonUtils.nullToEmpty(requestMap.get("reservation_time")),"yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
					String now = DateUtil.getCurrentDate("yyyyMMdd");
					if(Integer.parseInt(reservation_time)<Integer.parseInt(now)){
						CommonUtils.showToast("您选择的日期小于当前日期", context);
						return;
					}
				} catch (Exception e) {
					// A time that cannot be reformatted is only printed, and submission carries on
					// with the value already in requestMap.
					e.printStackTrace();
				}
				// The room is the only selection checked here; beautician and projects may be
				// empty.
				if(roomId == null || roomId.equals("")){
					CommonUtils.showToast("请选择房间", context);
				}else{
					// The lists are put in by reference, so they hold whatever rows and hold
					// entries remain at this moment.
					requestMap.put("reservation_project_arr", reservation_project_arr);
					requestMap.put("organ_id", organId);
					requestMap.put("mobile_phone", mobile_phone);
					requestMap.put("bi_customer_id", bi_customer_id);
					requestMap.put("reservation_project_id", projectId);
					requestMap.put("reservation_bed_id", bedId);
					requestMap.put("reservation_room_id", roomId);
					requestMap.put("reservation_beautician_id", beauticianId);
					requestMap.put("reservation_memo", CommonUtils.nullToEmpty(etRemark.getText()));
					requestMap.put("hold_project_arr", hold_project_list);
					progressDialog = CommonUtils
							.ShowDefaultProgressDialog(progressDialog, context,
									"", false);
					// The activity itself is passed as the callback, so the result arrives in its
					// whenAsyncTaskFinished under the name addReservationRecords.
					getInitInfoTask = new CommonAsyncTask(requestMap,
							OrderBookingActivity.this, OrderBookingActivity.this,
							ActionName.addReservationRecords).execute(); //增加本地预约
				}
			}
		}

	}

}
