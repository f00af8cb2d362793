/*
 * Shows one news item. onCreate reads info_id, binds the views and the detail list, shows a
 * blocking progress dialog and posts queryInfoDetail. whenAsyncTaskFinished closes the dialog and
 * fills the title, the time and the detail rows. The comment row opens PinLunActivity with the
 * same info_id, and the back icon finishes the activity.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.adapter.InfoDetailAdapter;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

/**
 * 资讯详情：标题、时间和正文，可进入留言
 */
public class ZiXunDetailActivity extends Activity implements View.OnClickListener, WhenAsyncTaskFinished {
	TextView title;
	TextView tv_time;
	ListView listview;
	InfoDetailAdapter infoDetailAdapter;
	/**
	 * Backing list for infoDetailAdapter: the adapter reads this same list, so rows are added here
	 * and the adapter is notified afterwards.
	 */
	List detailList = new ArrayList();
	ProgressDialog progressDialog;
	String info_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_zixun_detail);
		// A missing extra becomes an empty string, which is both sent in the query and passed on
		// to the comment screen.
		info_id = CommonUtils.nullToEmpty(getIntent().getStringExtra("info_id"));
		title = (TextView) findViewById(R.id.title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		listview = (ListView) findViewById(R.id.listview);
		infoDetailAdapter = new InfoDetailAdapter(detailList, this);
		listview.setAdapter(infoDetailAdapter);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_pinlun).setOnClickListener(this);
		Map paramMap = new HashMap();
		paramMap.put("info_id", info_id);
		// Not cancelable, so the screen stays blocked until the callback closes the dialog.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		new CommonAsyncTask(paramMap, this, this, ActionName.queryInfoDetail).execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// A null map means the request failed or the response could not be parsed.
		if (resMap == null) {
			CommonUtils.showToast("服务器返回异常,请稍后重试", this);
		} else if (CommonUtils.nullToEmpty(resMap.get("returnCode")).equals(ReturnCode.SUCCESS)) {
			title.setText(CommonUtils.nullToEmpty(resMap.get("title")));
			tv_time.setText(CommonUtils.nullToEmpty(resMap.get("create_time")));
			List list = (List) resMap.get("detailList");
			if (list != null) {
				// Rows are appended, not replaced; only one query is sent per onCreate, so the
				// list starts empty.
				detailList.addAll(list);
			}
			infoDetailAdapter.notifyDataSetChanged();
		} else {
			// Any other code shows the server's returnMsg, or an empty toast if it is missing.
			CommonUtils.showToast(CommonUtils.nullToEmpty(resMap.get("returnMsg")), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_pinlun:
			Intent intent = new Intent(this, PinLunActivity.class);
			intent.putExtra("info_id", info_id);
			startActivity(intent);
			break;
		}
	}
}
