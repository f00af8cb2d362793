/*
 * Shows one organ. onResume takes organ_id, organ_name, enterprise_id and an optional imgList JSON
 * from the arguments, resets the views and posts queryorgandetail. The callback fills in the name,
 * address, phone and staff rows, and also the server's pictures when none were passed in. The
 * imgList field links the two steps: null lets the callback supply pictures.
 */
package org.pribenor.yueyi.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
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
 * 商户页面：商户名称、图片、地址、电话及技师
 */
public class OrganFragment extends MyFragment implements WhenAsyncTaskFinished {
	@InjectView
	TextView tv_organ_name, tv_address, tv_phone;
	@InjectView
	MyHorizontalScrollView hsv_introduce_pic;
	@InjectView
	HSVLayout ll_introduce_pic;
	@InjectView
	ListView lv_name;
	/**
	 * Backing list for staffAdapter; it is emptied before each query and appended to in the
	 * callback.
	 */
	List staffList = new ArrayList();
	SimpleAdapter staffAdapter;
	/**
	 * Pictures passed in through arguments; null, which also covers an empty list, lets the
	 * server's imgList be shown instead.
	 */
	List imgList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_organ, container, false);
	}

	@Override
	public void initComAndData() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The picture strip is given the screen width in pixels before any data is set.
		ll_introduce_pic.setWidth(dm.widthPixels);
		staffAdapter = new SimpleAdapter(context, staffList, R.layout.item_organ,
				new String[] { "staff_name", "staff_desc" }, new int[] { R.id.tv_name, R.id.tv_content });
		lv_name.setAdapter(staffAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 参数中的organ_id读取后清空，同一参数不会重复查询
		String organ_id = getArguments().getString("organ_id");
		// A missing or empty organ_id means nothing new was requested, for example when this page
		// is shown again, so the current content stays.
		if (organ_id == null || organ_id.length() == 0) {
			return;
		}
		getArguments().putString("organ_id", "");
		tv_organ_name.setText(getArguments().getString("organ_name"));
		tv_address.setText("");
		tv_phone.setText("");
		staffList.clear();
		staffAdapter.notifyDataSetChanged();
		String imgJson = getArguments().getString("imgList");
		// The picture list arrives as a JSON string because loadFragment can only put Strings into
		// arguments.
		imgList = imgJson == null ? null : GJsonUtils.jsonToList(imgJson);
		// An empty list counts as none, so "[]" still lets the server's pictures show.
		if (imgList != null && imgList.size() == 0) {
			imgList = null;
		}
		hsv_introduce_pic.toOld();
		// Shows the passed pictures at once, or empties the strip until the response arrives.
		ll_introduce_pic.setData(imgList == null ? new ArrayList() : imgList);
		Map paramMap = new HashMap();
		paramMap.put("organ_id", organ_id);
		paramMap.put("enterprise_id", getArguments().getString("enterprise_id"));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, context, "", false);
		new CommonAsyncTask(paramMap, context, this, ActionName.queryorgandetail).execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// Failures end silently and leave the name from the arguments with empty details.
		if (resMap == null || !CommonUtils.nullToEmpty(resMap.get("returnCode")).equals(ReturnCode.SUCCESS)) {
			return;
		}
		Map organDetail = (Map) resMap.get("organDetail");
		if (organDetail != null) {
			tv_organ_name.setText(CommonUtils.nullToEmpty(organDetail.get("organ_name")));
			tv_address.setText("地址：" + CommonUtils.nullToEmpty(organDetail.get("address")));
			tv_phone.setText(CommonUtils.nullToEmpty(organDetail.get("organ_phone")));
		}
		// 没有传入图片时显示商户自己的图片
		List pictures = (List) resMap.get("imgList");
		// Tests the field, so pictures passed in are kept even when the server also sends some.
		if (imgList == null && pictures != null) {
			ll_introduce_pic.setData(pictures);
		}
		List staffs = (List) resMap.get("staffList");
		if (staffs != null) {
			// Appends to the list emptied in onResume, so each query starts from no rows.
			staffList.addAll(staffs);
		}
		staffAdapter.notifyDataSetChanged();
	}

	@Override
	public void reload() {
	}
}
