/*
 * Shows a login form prefilled from the "user" preferences, validates phone and password locally,
 * and sends them as the login action through CommonAsyncTask, whose reply returns to
 * whenAsyncTaskFinished. On success it sets a push alias to the phone number, stores the phone and
 * first organisation's ids while removing any stored password, broadcasts "org.pribenor.login",
 * signs in to the IM SDK through loginIM, opens MainActivity and finishes. Register and
 * reset-password screens are opened for a result, and onActivityResult uses their result codes to
 * either close this screen or refill its fields.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecdemo.common.utils.ECPreferenceSettings;
import com.yuntongxun.ecdemo.core.ClientUser;
import com.yuntongxun.ecdemo.core.ContactsCache;
import com.yuntongxun.ecdemo.ui.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECInitParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.fragment.MainActivity;
import org.pribenor.yueyi.request.ActionName;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements WhenAsyncTaskFinished {
	ImageView background;
	RelativeLayout rlRoot;
	Button bnStart;
	public ImageLoader imageLoader; // 用于异步加载图片
	ProgressDialog progressDialog;
	private static final String TAG = "登录页";
	EditText etPass;
	EditText etUsername;
	TextView tvResetCode;
	TextView tvRegister;
    /** 默认鉴权方式,使用自定义账号密码登录 */
    ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;
	private long firstTime = -10000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initCompAndData();
	}

	private void initCompAndData() {
		rlRoot = (RelativeLayout) findViewById(R.id.relativeLayout_root);
		background = (ImageView) findViewById(R.id.background);
		bnStart = (Button) findViewById(R.id.button_herewego);
		etPass = (EditText) findViewById(R.id.editText_pass);
		// Same preferences file the success path writes; missing keys give empty text. Because a
		// successful login removes "password", this field normally starts empty after a login made
		// here.
		etPass.setText(getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", ""));
		etUsername = (EditText) findViewById(R.id.editText_username);
		etUsername.setText(getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile_phone", ""));
		tvResetCode = (TextView) findViewById(R.id.textView_forget_pass);
		tvRegister = (TextView) findViewById(R.id.textView_register);
		
		// The activity is passed in so validation toasts have a context.
		bnStart.setOnClickListener(new BnStartClickListener(this));
		tvResetCode.setOnClickListener(new ResetCodeClickListener());
		tvRegister.setOnClickListener(new RegisterClickListener());
	}

	private class RegisterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// 使用startActivityForResult打开注册页面,返回结果码100时finish掉本页面
			startActivityForResult(intent, 100);
		}
	}

	private class ResetCodeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(LoginActivity.this, ResetCodeActivity.class);
			// 使用startActivityForResult打开重置密码页面,返回结果码200时重新填入账号密码
			startActivityForResult(intent, 200);
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure: empty phone, phone length not
	 * exactly 11, empty password, password longer than 12. Only when all pass is a request sent.
	 */
	private class BnStartClickListener implements View.OnClickListener {
		Context context;

		public BnStartClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			Map requestMap = new HashMap();
			String userName = CommonUtils.nullToEmpty(etUsername.getText());
			if (userName.equals("")) {
				CommonUtils.showToast(getResources().getString(R.string.username_null), LoginActivity.this);
			} else if (userName.length() != 11) {
				CommonUtils.showToast(getResources().getString(R.string.username_length_error), context);
			} else {
				requestMap.put("mobile_phone", userName);
				String pass = CommonUtils.nullToEmpty(etPass.getText());
				if (pass.equals("")) {
					CommonUtils.showToast("密码不能为空", LoginActivity.this);
				} else if (pass.length() > 12) {
					CommonUtils.showToast("密码长度不能超过12位", context);
				} else {
					requestMap.put("password", pass);
					// The dialog is dismissed in whenAsyncTaskFinished on both success and
					// failure.
					progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LoginActivity.this, "", false);
					// This activity is both the context and the callback, so the result arrives in
					// whenAsyncTaskFinished with the login action as servletName.
					new CommonAsyncTask(requestMap, LoginActivity.this, LoginActivity.this, ActionName.login).execute();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so either child screen returning 100 closes
		// login and either returning 200 refills the fields.
		if (100 == resultCode) {
			finish();
		} else if (200 == resultCode) {
			// data is null when the child finishes without an intent; the password field is then
			// cleared rather than left as typed. The phone is reread from preferences, not from
			// the intent.
			etPass.setText(data == null ? "" : CommonUtils.nullToEmpty(data.getStringExtra("password")));
			etUsername.setText(getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile_phone", ""));
		}
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// nullToEmpty makes missing keys compare as empty, so any reply without the success code,
		// including an empty map, ends in the toast branch.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Dismissed before branching so neither outcome leaves the dialog on screen.
		CommonUtils.cancelProgressDialog(progressDialog);
		if (returnCode.equals(ReturnCode.SUCCESS)) {
	        // The alias is the phone number that was just accepted; the callback only logs the
	        // result code and alias.
	        JPushInterface.setAlias(this, CommonUtils.nullToEmpty(etUsername.getText()),  new TagAliasCallback() {
	            @Override
	            public void gotResult(int i, String alias, Set<String> set) {
	            	Log.d(TAG, "设置jpush别名 返回结果："+i+":"+alias);
	            }
	        });
			SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("mobile_phone", CommonUtils.nullToEmpty(etUsername.getText()));
			// A successful login always drops any saved password, so later launches prefill only
			// the phone number.
			editor.remove("password");
			List organList = (List) resMap.get("organList");
			// Only the first organisation is stored. If the list is null or empty, any previously
			// saved enterprise_id and bi_customer_id are left unchanged, because the editor only
			// overwrites them here.
			if (organList != null && organList.size() > 0) {
				Map organMap = (Map) organList.get(0);
				editor.putString("enterprise_id", CommonUtils.nullToEmpty(organMap.get("enterprise_id")));
				editor.putString("bi_customer_id", CommonUtils.nullToEmpty(organMap.get("bi_customer_id")));
			}
			// commit writes synchronously, so the preferences already hold the new values when the
			// broadcast below is sent.
			editor.commit();
			Intent intent = new Intent();
			intent.setAction("org.pribenor.login");
			sendBroadcast(intent);
			// The IM login runs before MainActivity starts, and this screen finishes so Back does
			// not return to it.
			loginIM(CommonUtils.nullToEmpty(etUsername.getText()));
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a ClientUser keyed by the phone number with the SDK's default app key and token,
	 * registers it as the current user, starts the SDK in FORCE_LOGIN mode and loads the contacts
	 * cache.
	 */
	private void loginIM(String userName) {	
        ClientUser clientUser = new ClientUser(userName);
        clientUser.setAppKey((String) ECPreferenceSettings.SETTINGS_APPKEY.getDefaultValue());
        clientUser.setAppToken((String) ECPreferenceSettings.SETTINGS_TOKEN.getDefaultValue());
        clientUser.setLoginAuthType(mLoginAuthType);

        // 更新用户登录信息 替换当前登录账户信息
        CCPAppManager.setClientUser(clientUser);
        // 初始化相关参数
        SDKCoreHelper.init(this, ECInitParams.LoginMode.FORCE_LOGIN);
        ContactsCache.getInstance().load();//加载联系人缓存
	}

}
