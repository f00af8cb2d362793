/*
 * Shows a customer's held projects in a paged grid and returns the one the user picks to the
 * calling activity. Pages of held projects come from queryHoldProjects.html. Tapping a folder
 * switches the grid into folder mode, clears it and pages through queryProjectList.html under that
 * folder. Tapping a group project fetches queryGroupData.html and opens a dialog of its groups,
 * whose choice starts ChooseGroupProjectsActivity. Every request reports back through
 * whenAsyncTaskFinished, which dispatches on the servlet name, and the query_dir flag, firstMap
 * and hold_project_id are shared by the click handler, loadProjects and finishProjectQuery.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.adapter.ProjectGroupGroupAdapter;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.DateUtil;
import org.pribenor.yueyi.base.GJsonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.Constant;

/**
 * 客人持有项目页面 
 */
public class HoldProjectActivity extends Activity implements
		WhenAsyncTaskFinished {
	private static final String TAG = "客人持有项目页面";
	/**
	 * The folder item tapped while query_dir was still false; its project_name and project_amount
	 * are copied into every row loaded in folder mode and into the returned detail, so nested
	 * folders keep the outermost folder's values.
	 */
	Map firstMap = new HashMap();
	GridView gvProjects;
	AdapterForGvProjects adapterForGvProjects;
	RelativeLayout rlRoot;// 整个界面的布局
	ProgressDialog progressDialog;
	String projectStr;
	String organId;
	/**
	 * Backing list of the grid adapter; pages are appended, not replaced, and it is cleared only
	 * when a folder is entered.
	 */
	List hold_project_list = new ArrayList();
	public ImageLoader imageLoader;
	/**
	 * One-based page of held projects, advanced only after a successful reply, so a failed request
	 * asks for the same page again on the next scroll; 16 rows per page.
	 */
	private int target_pagination = 1;
	private int branch_num = 16;
	/**
	 * Folder page counter, reset to 1 on each folder tap and asked for 8 rows at a time.
	 */
	private int dir_target_pagination = 1;
	private int dir_branch_num = 8;
	/**
	 * Set true on the first folder tap and not reset in this class; it decides which request a
	 * scroll issues, how loadProjects maps rows and which result finishProjectQuery builds.
	 */
	private boolean query_dir = false;
	String hold_project_id = "";
	String enterprise_id = "";
	String bi_customer_id = "";
	String group_index = "";
	String dir_parent_id = "";
	/**
	 * Read from the launching intent; stays 0 when the intent has no extras.
	 */
	int reqCode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The only activity started for a result here is ChooseGroupProjectsActivity; its result
		// code and data are passed straight to this activity's caller and this screen closes.
		super.onActivityResult(requestCode, resultCode, data);
		this.setResult(resultCode,data);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_project_hold_activity);
		initCompAndData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// projectStr and the customer id are kept across recreation under the same keys that
		// onRestoreInstanceState reads back.
		outState.putString("projectStr", projectStr);
		outState.putString("customerId", bi_customer_id);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		projectStr = savedInstanceState.getString("projectStr");
		bi_customer_id = savedInstanceState.getString("customerId");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private Handler picHandler;

	@SuppressWarnings("unchecked")
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Callback for every CommonAsyncTask started here; the dialog is closed before any branch
		// so it also closes on failure.
		CommonUtils.cancelProgressDialog(progressDialog);// 关闭progressDialog
		if (resMap != null) {
			String returnCode = CommonUtils.nullToEmpty(resMap
					.get("returnCode"));
			String returnMsg = CommonUtils.nullToEmpty(resMap
					.get("returnMsg"));
			// A non-success return code is only logged, and no page counter moves.
			if (returnCode.equals(ReturnCode.SUCCESS)) {
				if (servletName.equals("queryHoldProjects.html")) {
					loadProjects(resMap);
					// Example: the first reply loads page 1 and the counter becomes 2, so the next
					// scroll to the end asks for page 2.
					target_pagination++;
				} else if (servletName.equals("queryProjectMaterials.html")) {
					finishProjectQuery(resMap);
				} else if (servletName.equals("queryProjectList.html")) {
					loadProjects(resMap);
					dir_target_pagination++;
				} else if (servletName.equals("queryGroupData.html")) {
					// An empty or missing dataList shows a toast instead of the dialog.
					List groupGroupList = (List) resMap.get("dataList");
					if (groupGroupList != null && groupGroupList.size() > 0) {
						showGroupData(groupGroupList);
					} else {
						Toast.makeText(this, "套餐下没有组合", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Log.e(TAG, "服务器返回失败,失败消息 [" + returnMsg + "]");
			}
		} else {
			Log.e(TAG, "服务器返回异常");
			CommonUtils.showToast("服务器返回异常,请稍后重试", this);
		}
	}

	/**
	 * 本地项目查询完毕
	 * 
	 * @param resMap
	 *            查询material的结果
	 */
	@SuppressWarnings("unchecked")
	private void finishProjectQuery(Map resMap) {
		// 当前点击的项目
		Map project = GJsonUtils.jsonToMap(projectStr);
		// Finds the entry in project_arr whose project_id equals the stored project's and attaches
		// its materials_arr as materials_data; the first match wins, and with no match the project
		// goes back without materials.
		if (resMap.get("project_arr") != null
				&& !resMap.get("project_arr").equals("")) {
			// 所有通过查询的项目
			List project_arr = (List) resMap.get("project_arr");
			for (int i = 0; i < project_arr.size(); i++) {
				Map innerProject = (Map) project_arr.get(i);
				// 通过项目id对应当前点击的项目和查询的项目
				if (innerProject.get("project_id").equals(
						project.get("project_id"))) {
					project.put("materials_data", innerProject
							.get("materials_arr"));
					break;
				}
			}
		}
		// Re-serialized so the returned string carries the attached materials.
		projectStr = GJsonUtils.objectToJson(project);
		// In folder mode the result is wrapped as hold_project_type "2" with a one-element
		// project_detail_arr named after firstMap; otherwise the project string is added to the
		// launching intent's extras.
		if (query_dir) {
			Map returnProject = new HashMap();
			List project_detail_arr = new ArrayList();
			Map project_detail = new HashMap();
			project_detail.put("project_detail_id", project.get("project_id"));// 项目详细id
			project_detail.put("project_detail_name", project
					.get("project_name"));// 项目详细名字
			project_detail.put("hold_project_id", hold_project_id);// 持有项目id
			project_detail.put("project_name", firstMap.get("project_name"));// 项目名字
			project_detail.put("materials_data", project.get("materials_data"));
			project_detail_arr.add(project_detail);
			returnProject.put("hold_project_type", "2");
			returnProject.put("project_detail_arr", project_detail_arr);
			String returnProjectStr = GJsonUtils.objectToJson(returnProject);
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("holdProjectStr", returnProjectStr);
			data.putExtras(bundle);
			this.setResult(0, data);
			this.finish();
		} else {// 产品/服务，返回持有的项目信息
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			bundle.putString("holdProjectStr", projectStr);
			intent.putExtras(bundle);
			this.setResult(0, intent);
			this.finish();
		}
	}

	// 初始化组件和数据
	private void initCompAndData() {
		imageLoader = ImageLoader.getInstance(); // 取得一个ImageLoader实例
		// Without extras the ids stay empty strings and reqCode stays 0.
		if (this.getIntent().getExtras() != null) {
			enterprise_id = this.getIntent().getExtras().getString(
					"enterprise_id");
			bi_customer_id = this.getIntent().getExtras().getString(
					"bi_customer_id");
			reqCode = this.getIntent().getExtras().getInt("reqCode");
			organId = this.getIntent().getExtras().getString("organId");
		}
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		gvProjects = (GridView) findViewById(R.id.gridView_project);// 项目展示gridview
		adapterForGvProjects = new AdapterForGvProjects(this);
		gvProjects.setAdapter(adapterForGvProjects);
		gvProjects.setOnItemClickListener(new GvProjectItemClickListener());
		gvProjects.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last item visible, and requests the next
				// page of the open folder, or of held projects outside any folder.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 向服务器请求下一页的数据，页码在请求成功后递增
					if (query_dir) {
						requestNextProject(dir_parent_id);
					} else {
						requestProjectData();
					}
				}
			}

			// Unused; paging is driven only by the idle state above.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The first page of held projects is requested as soon as the grid is ready.
		requestProjectData();
	}

	// 请求项目数据
	private void requestProjectData() {
		// Sends the current page number and size with a fixed status of "0"; the counter is
		// advanced in whenAsyncTaskFinished, not here.
		Map requestMap = new HashMap();
		requestMap.put("target_pagination", target_pagination);
		requestMap.put("branch_num", branch_num);
		requestMap.put("enterprise_id", enterprise_id);
		requestMap.put("bi_customer_id", bi_customer_id);
		requestMap.put("status", "0");
		// The returned dialog replaces the field so whenAsyncTaskFinished can cancel it.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, false);
		new CommonAsyncTask(requestMap, this, this, "queryHoldProjects.html")
				.execute();
	}

	// 请求下级项目数据
	private void requestNextProject(String parent_id) {
		Map requestMap = new HashMap();
		requestMap.put("enterprise_id", enterprise_id);
		requestMap.put("parent_id", parent_id);
		// Asks for rows of project_type "1" under the given parent, using the folder page counter.
		requestMap.put("project_type", "1");
		requestMap.put("target_pagination", dir_target_pagination);
		requestMap.put("branch_num", dir_branch_num);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, false);
		new CommonAsyncTask(requestMap, this, this, "queryProjectList.html")
				.execute();
	}

	// 加载所有项目数据
	@SuppressWarnings("unchecked")
	private void loadProjects(Map resMap) {
		// Folder replies use project_detail_* keys, so each row is rebuilt under the keys getView
		// and the click handler read, with hold_project_type "1" so a tap inside a folder is
		// treated as a project.
		if (query_dir) {
			if (resMap.get("project_list") != null
					&& !resMap.get("project_list").equals("")) {
				List project_list = (List) resMap.get("project_list");
				for (int i = 0; i < project_list.size(); i++) {
					Map map = new HashMap();
					Map project = (Map) project_list.get(i);
					// 赋值给map
					map.put("hold_project_id", hold_project_id);
					map.put("project_id", CommonUtils.nullToEmpty(project
							.get("project_detail_id")));
					map.put("project_name", CommonUtils.nullToEmpty(project
							.get("project_detail_name")));
					map.put("project_detail_pic", CommonUtils
							.nullToEmpty(project.get("project_detail_pic")));
					map
							.put("project_detail_pic_version", CommonUtils
									.nullToEmpty(project
											.get("project_detail_pic_version")));
					map.put("hold_project_type", "1");
					map.put("use_date_limit", CommonUtils.nullToEmpty(project
							.get("use_date_limit")));
					map.put("dir_flag", CommonUtils.nullToEmpty(project
							.get("dir_flag")));
					map.put("level", CommonUtils
							.nullToEmpty(project.get("level")));
					// Every row in a folder shows the amount of the folder entered first.
					map.put("project_amount", firstMap.get("project_amount"));
					hold_project_list.add(map);
				}
				adapterForGvProjects.notifyDataSetChanged();
			}
		} else {
			if (resMap.get("hold_project_list") != null
					&& !resMap.get("hold_project_list").equals("")) {
				List temp_pjt_list = (List) resMap.get("hold_project_list");
				// Top-level rows are appended exactly as the server sent them.
				hold_project_list.addAll(temp_pjt_list);
				adapterForGvProjects.notifyDataSetChanged();
			}
		}
	}

	// 点击项目的监听器
	private class GvProjectItemClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes hold_project_list directly because the adapter's count is that
			// list's size.
			Map project = (Map) hold_project_list.get(position);
			String hold_project_type = CommonUtils
					.nullToEmpty(project.get("hold_project_type"));// 1项目 2组合项目
			String project_id = CommonUtils.nullToEmpty(project.get("project_id"));
			hold_project_id = CommonUtils.nullToEmpty(project
					.get("hold_project_id"));
			String dir_flag = CommonUtils.nullToEmpty(project.get("dir_flag"));

			if (hold_project_type.equals("1")) {// 项目
				// A dir_flag of "0" marks a folder.
				if (dir_flag.equals("0")) {// 文件夹
					if (!query_dir) {
						query_dir = true;
						firstMap = project;
					}
					// Entering any folder starts its paging from page 1 under that folder's id.
					dir_target_pagination = 1;
					dir_parent_id = project_id;
					// The grid is emptied before the request so rows of the previous level are not
					// mixed with the folder's rows.
					hold_project_list.clear();
					adapterForGvProjects.notifyDataSetChanged();
					requestNextProject(project_id);// 如果点击的是文件夹，获取下级项目数据
				} else {
					// The pic entry is removed before the project is turned into JSON.
					project.remove("pic");
					projectStr = GJsonUtils.objectToJson(project);
					// Only a caller that passed reqCode QUERY_HOLD_PROJECT gets the selected project
					// returned from here.
					if (reqCode == Constant.IntentCode.QUERY_HOLD_PROJECT) {
						Intent intent = HoldProjectActivity.this.getIntent();
						Bundle bundle = intent.getExtras();
						bundle.putString("holdProjectStr", projectStr);
						intent.putExtras(bundle);
						HoldProjectActivity.this.setResult(0, intent);
						HoldProjectActivity.this.finish();
					}
					
				}
			} else if (hold_project_type.equals("2")) {// 组合项目
				// The reply arrives in the queryGroupData.html branch, which opens showGroupData.
				requestGroupData(project_id,hold_project_id);
			} else {
				Log.e(TAG, "当前被点击项目的类型异常 project = [" + project + "]");
			}
		}
	}

	// 适配器类
	private class AdapterForGvProjects extends BaseAdapter {
		Context context;
		DisplayImageOptions options;

		@Override
		public int getCount() {
			return hold_project_list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public AdapterForGvProjects(Context context) {
			this.context = context;
			// default_project is shown for an empty URI and for a failed load, and images are
			// cached in memory and on disk.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(
					R.drawable.default_project).showImageOnFail(
					R.drawable.default_project).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled; a row layout is inflated only when none is passed in, and its
			// children are looked up on every call.
			if (null == convertView) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(
						R.layout.booking_project_hold_gv_item, null);
			}
			ImageView ivProject = (ImageView) convertView
					.findViewById(R.id.imageView_project);// 项目图片
			TextView tvProjectName = (TextView) convertView
					.findViewById(R.id.textView_project_name); // 项目名字
			TextView tvUseDateLimit = (TextView) convertView
					.findViewById(R.id.textView_use_date_limit);// 有效期
			TextView tvDateTitle = (TextView) convertView
					.findViewById(R.id.textView_use_date_limit_title);// 有效期
																		// title
			TextView tvGiftFlag = (TextView) convertView
					.findViewById(R.id.textView_gift_flag);// 是否赠送项目标记
			TextView tvProjectAmount = (TextView) convertView
					.findViewById(R.id.textView_project_amount);// 项目数量

			Map project = (Map) hold_project_list.get(position);
			String project_detail_name = CommonUtils.nullToEmpty(project
					.get("project_name"));
			String use_date_limit = CommonUtils.nullToEmpty(project
					.get("use_date_limit"));
			String hold_project_type = CommonUtils.nullToEmpty(project
					.get("hold_project_type"));
			String source_type = CommonUtils.nullToEmpty(project
					.get("source_type"));
			// The amount is read as a double, zero when missing, and truncated to int; a group
			// project shows it as "1(n)", so an amount of 3.0 with type "2" prints "1(3)".
			String project_amount = ((int) CommonUtils
					.null2DoubleZero(project.get("project_amount"))) + "";
			project_amount = hold_project_type.equals("2") ? "1("
					+ project_amount + ")" : project_amount;

			String project_detail_pic = CommonUtils.nullToEmpty(project
					.get("project_detail_pic"));
			// 比较当前时间和有效期，判断有效期是否过去
			int res = 0;
			try {
				String currentDate = DateUtil.getCurrentDate("yyyy-MM-dd");
				res = DateUtil.compare(currentDate, use_date_limit);
			} catch (Exception e2) {
				Log.e(TAG, "比较有效期失败,有效期 = [" + use_date_limit + "]");
			}
			// The date turns dark red only when DateUtil.compare returns 1 for today against the
			// limit.
			if (res == 1) {
				tvUseDateLimit.setTextColor(HoldProjectActivity.this
						.getResources().getColor(R.color.dark_red));
			} else {
				tvUseDateLimit.setTextColor(HoldProjectActivity.this
						.getResources().getColor(R.color.text_color_gray));
			}
			try {
				// Shortens the year from four digits to two; on failure the title is cleared and
				// the raw value is still shown.
				use_date_limit = DateUtil.getDateFormat(use_date_limit,
						"yyyy-MM-dd", "yy-MM-dd");
				tvDateTitle.setText("有效期");
			} catch (Exception e) {
				tvDateTitle.setText("");
				Log.e(TAG, "有效期转换发生异常 , use_date_limit = [" + use_date_limit
						+ "]");
				e.printStackTrace();
			}
			// INVISIBLE rather than GONE keeps the flag's space in the cell layout.
			if (source_type.equals("0")) {// 0是免费赠送项目
				tvGiftFlag.setVisibility(View.VISIBLE);
			} else {
				tvGiftFlag.setVisibility(View.INVISIBLE);
			}
			tvUseDateLimit.setText(use_date_limit);
			tvProjectName.setText(project_detail_name);
			tvProjectAmount.setText(project_amount);

			imageLoader.displayImage(project_detail_pic, ivProject, options);
			return convertView;
		}
	}
	/**
	 * 请求组合项目信息
	 */
	private void requestGroupData(String project_id,String hold_project_id) {
		// The tapped project id is sent as group_id together with the held project id.
		Map requestMap = new HashMap();
		requestMap.put("enterprise_id",enterprise_id);
		requestMap.put("group_id",project_id);
		requestMap.put("hold_project_id",hold_project_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, false);
		new CommonAsyncTask(requestMap, this, HoldProjectActivity.this,
				"queryGroupData.html").execute();
	}
	
	
	/**
	 * 查找到了组合项目，显示数据
	 * @param groupGroupList 组合列表
	 */
	public void showGroupData(final List groupGroupList) {
		// Lists the groups in a dialog; a pick closes it, stores group_index and hold_project_id
		// in the fields, and starts ChooseGroupProjectsActivity with QUERY_HOLD_PROJECT, whose
		// result onActivityResult passes on to this screen's caller.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View projectGroupsView = LayoutInflater.from(this).inflate(
				R.layout.project_groups, null);
		ListView lv_groups = (ListView) projectGroupsView
				.findViewById(R.id.lv_groups);
		ProjectGroupGroupAdapter projectGroupGroupAdapter = new ProjectGroupGroupAdapter(
				groupGroupList, this);
		lv_groups.setAdapter(projectGroupGroupAdapter);
		lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				alertDialog.dismiss();
				//得到点击的groupIndex
				Map map = (Map) groupGroupList.get(position);
				group_index = CommonUtils.nullToEmpty(map.get("group_index"));
				hold_project_id = CommonUtils.nullToEmpty(map.get("hold_project_id"));
				String group_name = CommonUtils.nullToEmpty(map.get("group_name"));
				//启动选择组合项目细节的页面
				Intent intent = new Intent(HoldProjectActivity.this, ChooseGroupProjectsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("reqCode", Constant.IntentCode.QUERY_HOLD_PROJECT);
				bundle.putString("enterprise_id", enterprise_id);
				bundle.putString("group_index", group_index);
				bundle.putString("hold_project_id", hold_project_id);
				bundle.putString("project_name", group_name);
				intent.putExtras(bundle);
				// The request code matches the reqCode put in the bundle, so the started activity
				// sees the same code it was launched with.
				startActivityForResult(intent, Constant.IntentCode.QUERY_HOLD_PROJECT);
			}
		});
		alertDialog.setView(projectGroupsView);
		alertDialog.show();
	}
}
