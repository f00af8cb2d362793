/*
 * Resets an account's password from a mobile phone, a new password and a texted validation code.
 * One listener requests a code with purpose_type 2 and refuses with a message if the last
 * successful request was less than TIME_INTERVAL ago; the other checks the form and submits the
 * reset. whenAsyncTaskFinished tells the replies apart by servletName: a code reply starts the
 * throttle window, and a reset reply stores the phone in the "user" preferences, removes any saved
 * password and finishes with result 200. The new password is handed back in the result intent.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;

public class ResetCodeActivity extends  Activity implements WhenAsyncTaskFinished{
	private static final String TAG = "更改密码页面";
	/**
	 * 请求验证码时间间隔，1分钟一次
	 */
	private static final int TIME_INTERVAL = 60000;
	RelativeLayout rlRoot;
	EditText etMobile;
	EditText etValidationCode;
	EditText etPass;
	EditText etCfmPass;
	Button bnRequestCode;
	Button bnReset;
	private String user_pass;
	private String mobilePhone;
	ProgressDialog progressDialog;
	
	/**
	 * Time in milliseconds of the last successful code request; the small start value lets the
	 * first click pass, as the current time minus it is far above 60000.
	 */
	long lastTimeRequest = 1000l;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resetcode_activity);
		initCompAndData();
	}
	private class resetCodeClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Stored in fields so the callback can save the phone and return the password that
			// were actually submitted.
			mobilePhone  = CommonUtils.nullToEmpty(etMobile.getText());
			user_pass = CommonUtils.nullToEmpty(etPass.getText());
			String validation_code = CommonUtils.nullToEmpty(etValidationCode.getText());
			String cfm_pass = CommonUtils.nullToEmpty(etCfmPass.getText());
			
			// Checks run in this order and only the first failure is shown; e.g. matching
			// 17-character passwords with a valid phone fail the 4 to 16 length rule, and the code
			// field is never checked.
			if(mobilePhone.equals("")){
				CommonUtils.showToast(getResources().getString(R.string.username_null),ResetCodeActivity.this);
			}else if(mobilePhone.length() != 11){
				CommonUtils.showToast(getResources().getString(R.string.username_length_error),ResetCodeActivity.this);
			}else if(user_pass.equals("")){
				CommonUtils.showToast(getResources().getString(R.string.pass_null),ResetCodeActivity.this);
			}else if(user_pass.length()<4 || user_pass.length()>16){
				CommonUtils.showToast(getResources().getString(R.string.pass_length_error),ResetCodeActivity.this);
			}else if(!user_pass.equals(cfm_pass)){
				CommonUtils.showToast(getResources().getString(R.string.pass_cfm_error),ResetCodeActivity.this);
			}else if(validation_code.equals("")){
				CommonUtils.showToast(getResources().getString(R.string.validation_null),ResetCodeActivity.this);
			}else{
				Map requestMap = new HashMap();
				requestMap.put("mobile_phone", mobilePhone);
				requestMap.put("password", user_pass);
				requestMap.put("validation_code", validation_code);
				progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, ResetCodeActivity.this, "", false);
				new CommonAsyncTask(requestMap,ResetCodeActivity.this,ResetCodeActivity.this,ActionName.resetCode).execute();
			}
			
		}
		
	}
	private class requestValidationCodeClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Date date = new Date();
			long now = date.getTime();
			// A click 45000 ms after the last success gives 45000 < 60000, so only the
			// interval_too_short message appears; the window is measured from the server's reply,
			// not from the click.
			if(now - lastTimeRequest < TIME_INTERVAL){
				CommonUtils.showToast(getResources().getString(R.string.interval_too_short),ResetCodeActivity.this);
			}else{
				// This local shadows the field, so asking for a code leaves the phone stored after
				// the reset unchanged.
				String mobilePhone  = CommonUtils.nullToEmpty(etMobile.getText());
				if(mobilePhone.equals("")){
					CommonUtils.showToast(getResources().getString(R.string.username_null),ResetCodeActivity.this);
				}else if(mobilePhone.length() != 11){
					CommonUtils.showToast(getResources().getString(R.string.username_length_error),ResetCodeActivity.this);
				}else{
					Map requestMap = new HashMap();
					requestMap.put("mobile_phone_num", mobilePhone);
					requestMap.put("purpose_type", 2);
					progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, ResetCodeActivity.this, "", false);
					new CommonAsyncTask(requestMap,ResetCodeActivity.this,ResetCodeActivity.this,ActionName.getValidationCode).execute();
				}
			}
		}
		
	}
	
	

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// A null map gets a generic retry message; a map with a non-success code shows the
		// server's returnMsg and is also logged.
		if(resMap != null){
			String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
			String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
			if(returnCode.equals(ReturnCode.SUCCESS)){
				if(servletName.equals(ActionName.getValidationCode)){
					Date date = new Date();
					long now = date.getTime();
					// The window starts only on an accepted request, so after a failure the user
					// can ask again at once.
					lastTimeRequest = now;
					  CommonUtils.showToast("您稍后会接收一条验证码",this);
				}else if(servletName.equals(ActionName.resetCode)){
					// The server's own message is shown rather than fixed text.
					CommonUtils.showToast(returnMsg,this);
					SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("mobile_phone", mobilePhone);
					// The stored copy is removed, so the result intent below is the only place
					// this screen hands back the new password.
					editor.remove("password");
					editor.commit();
					// Result code 200, with the new password under the "password" extra, goes to
					// the launching activity.
					setResult(200, new Intent().putExtra("password", user_pass));
					finish();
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
	/**
	 * Looks views up by id, so it must run after setContentView in onCreate.
	 */
	private void initCompAndData(){
		rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		etMobile = (EditText) findViewById(R.id.editText_username);	
		etValidationCode = (EditText) findViewById(R.id.editText_validation);
		etPass = (EditText) findViewById(R.id.editText_password);
		etCfmPass = (EditText) findViewById(R.id.editText_password2);
		bnRequestCode = (Button) findViewById(R.id.button_validation);
		bnReset = (Button) findViewById(R.id.button_submit);
		bnRequestCode.setOnClickListener(new requestValidationCodeClickListener());
		bnReset.setOnClickListener(new resetCodeClickListener());
	}
}
