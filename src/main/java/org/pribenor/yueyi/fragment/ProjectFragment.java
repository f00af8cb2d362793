/*
 * Shows one promoted project: onResume reads the project keys from the fragment arguments and
 * queries the detail, and whenAsyncTaskFinished fills the text views, image strip, description
 * list and recommended rows from the reply. The same callback handles the reply to a booking,
 * which is sent from a confirm dialog. The chat button creates a temporary group through
 * ECGroupManager, and onCreateGroupComplete invites the user ids gathered from the last
 * "dianzhang" reply. It then opens ChattingActivity. Fields such as organ_id, enterprise_id,
 * generalize_price, groupName and selectUser carry values from the detail reply to the later
 * booking and group calls, so those calls use whatever detail loaded last.
 */
package org.pribenor.yueyi.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yuntongxun.ecdemo.common.dialog.ECProgressDialog;
import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecdemo.ui.SDKCoreHelper;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecdemo.ui.group.GroupMemberService;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.adapter.DescripAdapter;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.GJsonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;
import org.pribenor.yueyi.view.HSVLayout;
import org.pribenor.yueyi.view.MyHorizontalScrollView;

/**
 * 项目页面 依赖fragment 实现 实现将页面控件自动代入注入
 *
 */
public class ProjectFragment extends MyFragment implements WhenAsyncTaskFinished, View.OnClickListener, ECGroupManager.OnCreateGroupListener, GroupMemberService.OnSynsGroupMemberListener
{
	@InjectView
	TextView tv_generalize_price, tv_sum, tv_name, tv_copies, tv_times, tv_dizhi, tv_phone, tv_product_desc, tv_juli, tv_organ_name;
	@InjectView
	MyHorizontalScrollView hsv_introduce_pic;
	@InjectView
	HSVLayout ll_introduce_pic;
	@InjectView
	LinearLayout ll_recommend_project;
	@InjectView
	ImageView tv_in, iv_bohao, iv_liaotian;
	@InjectView
	ListView lv_descrip;
	/**
	 * Built over descripList itself, so that list is cleared and refilled in place rather than
	 * replaced, or the adapter would keep showing the old items.
	 */
	DescripAdapter descripAdapter;
	@InjectView
	ScrollView scrollView1;
	@InjectView
	ImageView tv_dianpuxinxi;
	@InjectView
	ImageView tv_lijiyuyue;

	@InjectView
	RelativeLayout rl_6;
	// 商家 主键 Id
	String organ_id = "";
	// 项目id
	String project_id = "";
	String project_type = "";
	String enterprise_id = "";
	/**
	 * Price taken from the last detail reply; it is sent as the booking price.
	 */
	double generalize_price = 0;
	int width = 0;
	int height = 0;
	// 用户 经纬度
	String user_latitude = "";
	String user_longitude = "";
	/**
	 * Backing list of descripAdapter, refilled on each detail reply.
	 */
	List descripList = new ArrayList();
	/**
	 * Rows for the recommended area; rebuilt from each detail reply before addRecommendProject
	 * draws them.
	 */
	List recommendList = new ArrayList();
	List imgList;
	/**
	 * Set when a started activity returns, so that the onResume that follows skips its work once.
	 */
	boolean hasResult = false;
	/**
	 * Group name for the chat, taken from organ_name of the last detail; it stays null until a
	 * detail has loaded.
	 */
	String groupName;
	/**
	 * User ids from the last successful reply carrying "dianzhang"; they are invited into each new
	 * chat group.
	 */
	private String[] selectUser;
	private ECProgressDialog mPostingdialog;

	SharedPreferences preferences;
	private BroadcastReceiver br = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("org.pribenor.Project"))
			{
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_project, null, false);
	}
	
	@Override
	public void initComAndData()
	{
		// The phone read here is used as the group owner; the booking button reads it again at
		// click time, so a login made after this point still counts.
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		mobile_phone = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile_phone", "");
		user_latitude = preferences.getString("user_latitude", "");
		user_longitude = preferences.getString("user_longitude", "");
		tv_in.setOnClickListener(this);
		tv_lijiyuyue.setOnClickListener(this);
		iv_bohao.setOnClickListener(this);
		iv_liaotian.setOnClickListener(this);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// The image strip is given the full screen width in pixels.
		ll_introduce_pic.setWidth(width);
		descripAdapter = new DescripAdapter(context, descripList);
		lv_descrip.setAdapter(descripAdapter);
		// Registers this fragment for group member sync callbacks.
		GroupMemberService.addListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		hasResult = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning from LoginActivity or another started activity does not query again, and the
		// shown project stays as it was.
		if (hasResult)
		{
			hasResult = false;
			return;
		}
		// Arguments are read only when they carry a non-empty project_id, and the id is cleared
		// from them right after, so a later resume with the same arguments does not query the
		// detail again and keeps the project shown.
		String new_project_id = getArguments().getString("project_id");
		if (new_project_id == null || new_project_id.length() == 0)
		{
			return;
		}
		project_id = new_project_id;
		user_latitude = preferences.getString("user_latitude", "");
		user_longitude = preferences.getString("user_longitude", "");
		getArguments().putString("project_id", "");
		organ_id = getArguments().getString("organ_id");
		enterprise_id = getArguments().getString("enterprise_id");
		project_type = getArguments().getString("type");
		// A String taken only for the request; the generalize_price field is set later from the
		// reply.
		String generalize_price = getArguments().getString("generalize_price");
		Map paramMap = new HashMap();
		paramMap.put("project_id", project_id);
		paramMap.put("organ_id", organ_id);
		paramMap.put("enterprise_id", enterprise_id);
		paramMap.put("generalize_price", generalize_price);
		paramMap.put("type", project_type);
		// The dialog is cancelled at the top of whenAsyncTaskFinished, whatever the reply.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		new CommonAsyncTask(paramMap, context, this, ActionName.querygeneralizedetail).execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName)
	{
		// 取消对话框
		CommonUtils.cancelProgressDialog(progressDialog);
		// 返回码
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		// 返回 错误信息
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		/*
		 * 返回 图片列表 dianzhang 店长 商品详情 类别名称list
		 */

		// 业务处理成功
		if (returnCode.equals(ReturnCode.SUCCESS))
		{
			// Checked for any successful reply, not only the detail query, so a later reply
			// carrying "dianzhang" replaces selectUser.
			if (resMap.get("dianzhang") != null)
			{
				List dianzhangs = new ArrayList();
				dianzhangs.addAll((ArrayList) resMap.get("dianzhang"));
				List dianzhangNums = new ArrayList();
				Iterator it = dianzhangs.iterator();
				while (it.hasNext())
				{
					Map pro = (Map) it.next();
					dianzhangNums.add(pro.get("user_id"));
				}
				selectUser = new String[dianzhangNums.size()];
				// Each user_id must be a String, since the ids are stored into a String array.
				selectUser = (String[]) dianzhangNums.toArray(selectUser);
			}

			if (servletName.equals(ActionName.querygeneralizedetail))
			{
				imgList = (List) resMap.get("imgList");
				if (imgList != null)
				{
					// 首先判断是否 有照片在 左边
					hsv_introduce_pic.toOld();
					ll_introduce_pic.setData(imgList);
				}
				List descrips = (List) resMap.get("descripList");
				descripList.clear();
				if (descrips != null)
				{
					descripList.addAll(descrips);
				}
				// Notified even when the list became empty, so old rows disappear.
				descripAdapter.notifyDataSetChanged();
				// Runs after the notify so the measured height matches the new items.
				setListViewHeightBasedOnChildren(lv_descrip);
				Map generalizeDetail = (Map) resMap.get("generalizeDetail");

				if (generalizeDetail != null)
				{
					generalize_price = CommonUtils.null2DoubleZero(generalizeDetail.get("generalize_price"));
					tv_name.setText(CommonUtils.nullToEmpty(generalizeDetail.get("project_name")));
					tv_organ_name.setText(CommonUtils.nullToEmpty(generalizeDetail.get("organ_name")));

					groupName = CommonUtils.nullToEmpty(generalizeDetail.get("organ_name"));
					// The price comes from the reply; the value passed in the arguments is not
					// shown.
					tv_generalize_price.setText("￥" + generalize_price);
					tv_sum.setText("原价:" + CommonUtils.nullToEmpty(generalizeDetail.get("sum")));
					// The int cast drops any fraction, so a copies value of 12.0 shows as 共12份.
					tv_copies.setText("共" + (int) CommonUtils.null2DoubleZero(generalizeDetail.get("copies")) + "份");
					tv_times.setText("已购" + (int) CommonUtils.null2DoubleZero(generalizeDetail.get("times")) + "份");
					double latitude = CommonUtils.null2DoubleZero(generalizeDetail.get("latitude"));
					double longitude = CommonUtils.null2DoubleZero(generalizeDetail.get("longitude"));
					tv_dizhi.setText(CommonUtils.nullToEmpty(generalizeDetail.get("address")));
					// The distance between the project and the stored user position is divided by
					// 1000 and truncated, so 2750 becomes "2Km".
					tv_juli.setText(
							((int) (DistanceUtil.getDistance(new LatLng(latitude, longitude), new LatLng(CommonUtils.null2DoubleZero(user_latitude), CommonUtils.null2DoubleZero(user_longitude))) / 1000)) + "Km");
					tv_phone.setText(CommonUtils.nullToEmpty(generalizeDetail.get("organ_phone")));
					tv_product_desc.setText(CommonUtils.nullToEmpty(generalizeDetail.get("product_desc")));

				}// 不为null 展示数据
				// This local has the same name as the field, so the field is reached through this.
				List recommendList = (List) resMap.get("recommendList");
				this.recommendList.clear();
				if (recommendList != null)
				{
					if (recommendList.size() > 0)
					{
						this.recommendList.addAll(recommendList);
					}
				}
				// Called on every detail reply, even without a list, so that the old rows are
				// removed.
				addRecommendProject();
			} else if (servletName.equals(ActionName.addorderprojectmobile))
			{
				Toast.makeText(context, "预订成功  请到 " + tv_dizhi.getText(), Toast.LENGTH_SHORT).show();
				String old_bi_customer_id = preferences.getString("bi_customer_id", "");
				String bi_customer_id = CommonUtils.nullEmptyAndTrim(resMap.get("bi_customer_id"));
				// The stored ids change only when the reply has a non-empty bi_customer_id that
				// differs from the saved one. commit writes them before the "org.pribenor.login"
				// broadcast, so receivers read the new values.
				if (bi_customer_id.length() > 0 && !bi_customer_id.equals(old_bi_customer_id))
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("enterprise_id", enterprise_id);
					editor.putString("bi_customer_id", bi_customer_id);
					editor.commit();
					Intent intent = new Intent();
					intent.setAction("org.pribenor.login");
					context.sendBroadcast(intent);
				}
			}

		}
	}

	/**
	 * 向 优惠区域 添加 商品
	 */
	public void addRecommendProject()
	{
		// Clears the rows from any earlier reply so that they do not stack up.
		ll_recommend_project.removeAllViews();
		if (recommendList.size() == 0)
		{
			// INVISIBLE hides the area but keeps its space in the layout.
			rl_6.setVisibility(View.INVISIBLE);
		} else
		{
			rl_6.setVisibility(View.VISIBLE);
		}
		if (recommendList != null)
		{
			for (int i = 0; i < recommendList.size(); i++)
			{
				LayoutInflater from = LayoutInflater.from(context);
				View project = from.inflate(R.layout.item_project, null);
				ImageView iv_image_path = (ImageView) project.findViewById(R.id.iv_image_path);
				TextView tv_sum = (TextView) project.findViewById(R.id.tv_sum);
				TextView tv_generalize_price = (TextView) project.findViewById(R.id.tv_generalize_price);
				TextView tv_times = (TextView) project.findViewById(R.id.tv_times);
				TextView tv_project_name = (TextView) project.findViewById(R.id.tv_project_name);
				Map map = (Map) recommendList.get(i);
				// 设置图片和 文字
				imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("img_path")), iv_image_path);
				tv_sum.setText("" + CommonUtils.null2DoubleZero(map.get("sum")));
				// 前面原价加一横线 代表去除
				tv_sum.getPaint().setFlags(tv_sum.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv_generalize_price.setText("￥:" + CommonUtils.null2DoubleZero(map.get("generalize_price")));
				tv_times.setText("已购:" + (int) CommonUtils.null2DoubleZero(map.get("times")) + "份");
				tv_project_name.setText(CommonUtils.nullToEmpty(map.get("project_name")));
				// 设置 进入下个页面
				project.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("project_id", CommonUtils.nullToEmpty(map.get("project_id")));
						dataMap.put("organ_id", organ_id);
						dataMap.put("enterprise_id", enterprise_id);
						dataMap.put("generalize_price", CommonUtils.nullToEmpty(map.get("generalize_price")));
						dataMap.put("type", CommonUtils.nullToEmpty(map.get("type")));
						loadFragment(1, true, dataMap);
					}
				});

				ll_recommend_project.addView(project);
			}
		}
	}

	/**
	 * Has no body; a reload comes only from onResume when a new project_id is present.
	 */
	@Override
	public void reload()
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_in:
			// 进入优惠
			enterOrgan();
			break;
		case R.id.iv_liaotian:
			createTempGroup();
			break;
		case R.id.tv_lijiyuyue:
			final String mobile_phone = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile_phone", "");
			if (mobile_phone.length() == 0)
			{
				// 跳转到登陆页面
				Intent intent = new Intent(context, LoginActivity.class);
				// Request code 200; onActivityResult ignores the codes, so any return only sets
				// hasResult.
				startActivityForResult(intent, 200);
			} else
			{
				// project_id is empty until a detail has been requested.
				if (project_id.length() == 0)
				{
					Toast.makeText(context, "请重新选择项目", Toast.LENGTH_SHORT).show();
					return;
				}
				String project_name = CommonUtils.nullToEmpty(tv_name.getText());
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater from = LayoutInflater.from(context);
				View view = from.inflate(R.layout.tishi_dialog, null);
				final AlertDialog noticeDialog = builder.create();
				noticeDialog.setView(view);
				TextView tv_descrip = (TextView) view.findViewById(R.id.tv_descrip);
				tv_descrip.setText("您确定预定购：" + project_name + " 吗?");
				Button bnNo = (Button) view.findViewById(R.id.bn_no);
				final Button bnYes = (Button) view.findViewById(R.id.bn_yes);

				bnYes.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 取消对话框
						noticeDialog.cancel();
						Map dataMap = new HashMap();
						dataMap.put("organ_id", organ_id);
						dataMap.put("enterprise_id", enterprise_id);
						// One unit is booked, at the price taken from the last detail reply.
						dataMap.put("amount", "1");
						dataMap.put("price", generalize_price);
						dataMap.put("project_id", project_id);
						dataMap.put("mobile_phone", mobile_phone);
						dataMap.put("project_type", project_type);
						progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
						// The reply reaches whenAsyncTaskFinished under addorderprojectmobile.
						new CommonAsyncTask(dataMap, context, ProjectFragment.this, ActionName.addorderprojectmobile).execute();

					}
				});
				bnNo.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						noticeDialog.cancel();
					}
				});
				noticeDialog.show();
			}
			break;
		case R.id.iv_bohao:
			// 获取电话号码
			String phone = CommonUtils.nullEmptyAndTrim(tv_phone.getText());
			// ACTION_CALL places the call without opening the dialer, which needs the CALL_PHONE
			// permission. An empty phone still gives the URI "tel:".
			Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Passes the organ keys and its name to another fragment.
	 */
	public void enterOrgan()
	{
		Map map = new HashMap();
		map.put("organ_id", organ_id);
		map.put("enterprise_id", enterprise_id);
		map.put("organ_name", tv_organ_name.getText().toString());
		if (imgList != null)
		{
			// 展开json 要用于传值
			map.put("imgList", GJsonUtils.objectToJson(imgList));
		} else
		{
			// Without images the receiver still gets a JSON array, an empty one.
			map.put("imgList", "[]");
		}
		loadFragment(2, true, map);
	}

	private void createTempGroup()
	{
		// The dialog is cancelled in onCreateGroupComplete, or at once below when no manager is
		// available.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		ECGroupManager ecGroupManager = SDKCoreHelper.getECGroupManager();
		if (ecGroupManager != null)
		{
			ecGroupManager.createGroup(getGroup(), this);
		} else
		{
			CommonUtils.cancelProgressDialog(progressDialog);
		}
	}

	/**
	 * Builds a temporary group that needs approval to join, named after the organ and owned by the
	 * stored phone number.
	 */
	private ECGroup getGroup()
	{
		ECGroup group = new ECGroup();
		group.setName(groupName);
		group.setDeclare("");
		group.setScope(ECGroup.Scope.TEMP);
		group.setPermission(ECGroup.Permission.NEED_AUTH);
		group.setOwner(mobile_phone);
		return group;
	}

	/**
	 * 群组操作回调函数，需要在该方法区分不同状态码，进行UI提示以及其他操作 <br>
	 * <p>
	 * 这里主要根据回调的状态码进行UI提示，用户更新操作等
	 *
	 * @param error
	 *            执行操作的错误信息
	 */
	@Override
	public void onComplete(ECError error)
	{

	}

	/**
	 * Login phone read in initComAndData; used as group owner.
	 */
	private String mobile_phone;

	@Override
	public void onCreateGroupComplete(ECError error, ECGroup groupId)
	{
		// A failed creation opens nothing and stores no group.
		if (200 != error.errorCode)
		{
			CommonUtils.cancelProgressDialog(progressDialog);
			Toast.makeText(context, "请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Invitations go out only when a reply has supplied store manager ids.
		if (selectUser != null && selectUser.length > 0)
		{
			GroupMemberService.inviteMembers(groupId.getGroupId(), "", 1, selectUser);
		}
		CommonUtils.cancelProgressDialog(progressDialog);
		groupId.setIsNotice(true);
		// The group is saved locally before the chat opens.
		GroupSqlManager.insertGroup(groupId, true, false);
		Intent intent = new Intent(getActivity(), ChattingActivity.class);
		// The chat opens on the group id, and groupName is given as the contact shown.
		intent.putExtra("IsTourist", true);
		intent.putExtra("recipients", groupId.getGroupId());
		intent.putExtra("contact_user", groupName);
		getActivity().startActivity(intent);
	}

	/**
	 * Makes a ListView inside the ScrollView tall enough to show every row without its own
	 * scrolling.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 100 px with a 2 px divider
		// give 300 + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// Posted so it runs after the new height takes effect, which brings the page back to its
		// top.
		scrollView1.post(new Runnable()
		{

			@Override
			public void run()
			{
				scrollView1.scrollTo(0, 0);
			}
		});
	}

	/**
	 * No action is taken when group members sync.
	 */
	@Override
	public void onSynsGroupMember(String groupId)
	{

	}

}
