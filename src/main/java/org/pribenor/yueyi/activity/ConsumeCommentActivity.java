/*
 * Shows or collects a customer's review of one completed service, identified by
 * reservation_detail_id. With type "1" the controls are made read-only and
 * queryconsumecomment.html fills the three ratings, the overall verdict and the text. Otherwise
 * the user rates the service, picks good, normal or bad, writes text and submits to
 * addconsumecomment.html. A successful submission broadcasts the list index it came from and then
 * finishes. Both requests report back through whenAsyncTaskFinished, which picks the branch by
 * request name.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.auto.ViewUntil;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;

/**
 *评价 
 */


public class ConsumeCommentActivity extends Activity implements View.OnClickListener,WhenAsyncTaskFinished{

	@InjectView public TextView tv_comment;
	@InjectView public TextView tv_submit;		//评论提交
	@InjectView public RatingBar rb_quality;		//服务质量
	@InjectView public RatingBar rb_environment;	//服务环境
	@InjectView public RatingBar rb_manner;		//服务态度
	@InjectView public RadioButton rd_good;		//好评
	@InjectView public RadioButton rd_normal;	//中评
	@InjectView public RadioButton rd_cha;		//差评
	@InjectView public TextView organ_name;		//店名
	@InjectView public TextView beautician_name;	//服务美容师
	@InjectView public TextView operation_begin_time;	//服务时间
	@InjectView public TextView project_name;		//项目名称
	@InjectView public EditText et_comment;		//评论内容
	@InjectView public RadioGroup rg_evaluate;	//评价选项
	ProgressDialog progressDialog;
	/**
	 * Overwritten from the intent in initCompAndData; "1" selects read-only display.
	 */
	public String type = "1";
	public String reservation_detail_id = "";
	public String project_id = "";
	String enterprise_id = "";
	String bi_customer_id = "";
	/**
	 * Overall verdict sent with a new comment: "0" good, "1" normal, "2" bad, the same codes the
	 * display switch reads. It stays "0" if the user never touches the group.
	 */
	String evaluate = "0";
	/**
	 * Echoed in the success broadcast so the sender can tell which list entry was reviewed; -1
	 * when the intent has none.
	 */
	int index = -1;	//操作序号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumecomment_activity);
		initCompAndData();
	}

	private void initCompAndData() {
		ViewUntil.autoInjectAllField(this);
		// The ids come from the "user" preferences and default to empty strings, while the review
		// target and header texts come from the intent.
		SharedPreferences preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		enterprise_id = preferences.getString("enterprise_id", "");
		bi_customer_id = preferences.getString("bi_customer_id", "");
		
		type = getIntent().getStringExtra("type");
		reservation_detail_id = getIntent().getStringExtra("reservation_detail_id");
		index = getIntent().getIntExtra("index", -1);
		project_id  = getIntent().getStringExtra("project_id");
		project_name.setText(getIntent().getStringExtra("project_name"));
		operation_begin_time.setText(getIntent().getStringExtra("operation_begin_time"));
		organ_name.setText(getIntent().getStringExtra("organ_name"));
		beautician_name.setText(getIntent().getStringExtra("beautician_name"));
		
		// Display mode makes the ratings indicators and the radio buttons unclickable, and it
		// never sets the submit listener, so onClick cannot fire here.
		if (type.equals("1")) {//显示评论
			rb_quality.setIsIndicator(true);
			rb_environment.setIsIndicator(true);
			rb_manner.setIsIndicator(true);
			et_comment.setVisibility(View.GONE);
			tv_comment.setVisibility(View.VISIBLE);
			tv_submit.setVisibility(View.GONE);
			rd_normal.setClickable(false);
			rd_good.setClickable(false);
			rd_cha.setClickable(false);
		    queryConsumeComment();

		}else{
			// Only edit mode copies the radio choice into evaluate.
			rg_evaluate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rd_good) {
						evaluate = "0";
					}
					if (checkedId == R.id.rd_normal) {
						evaluate = "1";
					}
					if (checkedId == R.id.rd_cha) {
						evaluate = "2";
					}
					
				}
			});
			tv_submit.setOnClickListener(this);
		}

	}

	
	@Override
	//处理异步返回的数据（ResMap服务器返回的数据。servletName:请求的接口名）
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// 关闭ProgressDialog
		CommonUtils.cancelProgressDialog(progressDialog);

		// ---------如果 resMap 没有设置returnCode 就不会进行if逻辑---------
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only success replies are acted on; a failed reply just closes the dialog without any
		// message.
		if (returnCode.equals(ReturnCode.SUCCESS)) {
			if (servletName.equals("queryconsumecomment.html")) {//读取评论信息，显示在控件上
				Map consumeComment = (Map)resMap.get("consumeComment");
				if (consumeComment != null) {
					  int quality = (int)CommonUtils.null2DoubleZero(consumeComment.get("quality"));//服务质量 
				      int environment = (int)CommonUtils.null2DoubleZero(consumeComment.get("environment"));//服务环境
				      int manner = (int)CommonUtils.null2DoubleZero(consumeComment.get("manner"));//服务态度
				      // Uses the same 0/1/2 codes as the evaluate field; any other value leaves
				      // the radio group unchanged.
				      int evaluate = (int)CommonUtils.null2DoubleZero(consumeComment.get("evaluate"));//评价综合打分
				      String comment = CommonUtils.nullEmptyAndTrim(consumeComment.get("comment"));//评论内容
				      switch (evaluate) {
					case 0:
						rg_evaluate.check(R.id.rd_good);
						break;
					case 1:
						rg_evaluate.check(R.id.rd_normal);
						break;
					case 2:
						rg_evaluate.check(R.id.rd_cha);
						break;
					default:
						break;
					}
				      tv_comment.setText(comment);
				      // Ratings arrive as whole numbers after the cast, so they are drawn as full
				      // stars.
				      rb_quality.setRating(quality);
				      rb_environment.setRating(environment);
				      rb_manner.setRating(manner);

				}
			}
			if (servletName.equals("addconsumecomment.html")) {//项目评论添加成功返回Activity
				Toast.makeText(ConsumeCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The broadcast carries index so that a receiver for this action can update that
				// entry before this screen closes.
				intent.setAction("org.pribenor.addconsumecommentsuccess");
				intent.putExtra("index", index);
				sendBroadcast(intent);
				finish();

			}

		}

	}
	//添加项目评论
	public void addConsumeProjectComment() {
		if(enterprise_id==null || bi_customer_id == null )
			return;
		String comment = CommonUtils.nullEmptyAndTrim(et_comment.getText());//评论内容
		// Text is trimmed first, so whitespace alone counts as empty and nothing is sent.
		if (comment.length() ==0) {
			Toast.makeText(this, "请填写评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
	    // Ratings are truncated to whole numbers before sending, so 3.5 stars is sent as 3.
	    int quality = (int)rb_quality.getRating();//服务质量 
	    int environment = (int)rb_environment.getRating();//服务环境
	    int manner = (int)rb_manner.getRating();//服务态度
		Map requestMap = new HashMap();
		requestMap.put("enterprise_id", enterprise_id);
		requestMap.put("bi_customer_id", bi_customer_id);
		requestMap.put("reservation_detail_id", reservation_detail_id);
		requestMap.put("project_id", project_id);
		requestMap.put("comment", comment);
		requestMap.put("evaluate", evaluate);
		requestMap.put("quality", quality);
		requestMap.put("environment", environment);
		requestMap.put("manner", manner);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask( requestMap,this,this,"addconsumecomment.html");
		asyncTask.execute();
		
	}
	//查询评论内容
	public void queryConsumeComment() {
		Map requestMap = new HashMap();
		 // The lookup needs only the enterprise and the reservation detail.
		 requestMap.put("enterprise_id", enterprise_id);
		 requestMap.put("reservation_detail_id",reservation_detail_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap,this,this,"queryconsumecomment.html");
		asyncTask.execute();
		
	}

	@Override
	public void onClick(View v) {
		// Only tv_submit registers this listener, and only in edit mode.
		switch (v.getId()) {
		case R.id.tv_submit:
			addConsumeProjectComment();
			break;

		default:
			break;
		}
		
	}
}
