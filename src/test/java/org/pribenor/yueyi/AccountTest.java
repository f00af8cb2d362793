/*
 * Drives the login, registration, password-reset, profile and log-out screens through Robolectric
 * against the shared test server. Each test checks what the flow leaves in the user preferences,
 * in the server data and in the application's broadcasts. Screens are reached by clicking, and the
 * next started intent is then followed to build the target activity. Results are handed back to
 * the caller with receiveResult. Validation codes are read straight out of the server data, so
 * tests never guess them. No test expects a password to be persisted.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.yuntongxun.ecdemo.ui.SDKCoreHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.activity.RegisterActivity;
import org.pribenor.yueyi.activity.ResetCodeActivity;
import org.pribenor.yueyi.fragment.MainActivity;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the code the server stored for this phone and purpose under the key mobile:purpose,
	 * for example 13900000002:1.
	 */
	static String code(String mobile, String purpose) {
		return (String) ((Map) server.data.get("validation_codes")).get(mobile + ":" + purpose);
	}

	/**
	 * follow fails the test unless tapping the sezhi tab started LoginActivity, and then builds
	 * that activity.
	 */
	static LoginActivity openLogin() {
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.sezhi);
		return follow(main, LoginActivity.class);
	}

	/**
	 * Scans every intent the application has broadcast so far and matches on action alone, so one
	 * broadcast and several look the same.
	 */
	static boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registerChecksTheFormAndNeedsTheServersCode() {
		inShanghai();
		LoginActivity login = openLogin();
		click(login.getWindow().getDecorView(), R.id.textView_register);
		// The intent is peeked, not consumed, so follow can still take it. It is kept so the
		// result can be handed back to LoginActivity at the end.
		Intent toRegister = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity register = follow(login, RegisterActivity.class);
		// Each submit trips exactly one rule, in this order: empty name, short name, short
		// password, mismatched confirmation, missing code. Each step then fixes only the field
		// just checked.
		assertEquals(login.getString(R.string.username_null), toastAfter(register, R.id.button_submit));
		type(register, R.id.editText_username, "1390000");
		assertEquals(login.getString(R.string.username_length_error), toastAfter(register, R.id.button_submit));
		type(register, R.id.editText_username, "13900000002");
		type(register, R.id.editText_password, "abc");
		assertEquals(login.getString(R.string.pass_length_error), toastAfter(register, R.id.button_submit));
		type(register, R.id.editText_password, "abcd1234");
		type(register, R.id.editText_password2, "abcd12345");
		assertEquals(login.getString(R.string.pass_cfm_error), toastAfter(register, R.id.button_submit));
		type(register, R.id.editText_password2, "abcd1234");
		assertEquals(login.getString(R.string.validation_null), toastAfter(register, R.id.button_submit));

		// Requests a code for this number; code reads it back from the server under purpose 1.
		click(register.getWindow().getDecorView(), R.id.button_validation);
		String code = code("13900000002", "1");
		// Chooses a value certain to differ from the real code: 111111 when the code happens to be
		// 000000, otherwise 000000.
		type(register, R.id.editText_validation, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastAfter(register, R.id.button_submit));
		// A second request follows the rejected attempt, and the code is read again instead of
		// reusing the earlier value.
		click(register.getWindow().getDecorView(), R.id.button_validation);
		type(register, R.id.editText_validation, code("13900000002", "1"));
		assertEquals("注册成功", toastAfter(register, R.id.button_submit));
		// Registration ends with result code 100 and stores the mobile number but never the
		// password.
		assertEquals(100, shadowOf(register).getResultCode());
		assertEquals("13900000002", prefs().getString("mobile_phone", ""));
		assertFalse(prefs().contains("password"));
		// Delivering result 100 for the peeked intent makes LoginActivity finish as well.
		shadowOf(login).receiveResult(toRegister, 100, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginStoresTheMembershipsOrShowsTheServersMessage() {
		inShanghai();
		LoginActivity login = openLogin();
		type(login, R.id.editText_username, "13800000001");
		type(login, R.id.editText_pass, "wrong1");
		// A wrong password shows the server's message and leaves mobile_phone empty.
		assertEquals("手机号或密码错误", toastAfter(login, R.id.button_herewego));
		assertEquals("", prefs().getString("mobile_phone", ""));

		type(login, R.id.editText_pass, "123456");
		click(login.getWindow().getDecorView(), R.id.button_herewego);
		// A successful login stores the number together with the enterprise id and customer id
		// from the seeded membership.
		assertEquals("13800000001", prefs().getString("mobile_phone", ""));
		assertEquals("e1", prefs().getString("enterprise_id", ""));
		assertEquals("c1", prefs().getString("bi_customer_id", ""));
		assertFalse(prefs().contains("password"));
		assertTrue(broadcastSent("org.pribenor.login"));
		// A non-null group manager shows that the login also brought up the IM SDK.
		assertNotNull(SDKCoreHelper.getECGroupManager());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetChangesThePasswordOnlyWithTheRightCode() {
		inShanghai();
		LoginActivity login = openLogin();
		click(login.getWindow().getDecorView(), R.id.textView_forget_pass);
		Intent toReset = shadowOf(login).peekNextStartedActivityForResult().intent;
		ResetCodeActivity reset = follow(login, ResetCodeActivity.class);
		type(reset, R.id.editText_username, "13800000001");
		// The first click sends a code. The immediate second click is refused with
		// interval_too_short.
		click(reset.getWindow().getDecorView(), R.id.button_validation);
		assertEquals(reset.getString(R.string.interval_too_short), toastAfter(reset, R.id.button_validation));
		type(reset, R.id.editText_password, "654321");
		type(reset, R.id.editText_password2, "654321");
		type(reset, R.id.editText_validation, code("13800000001", "2").equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastAfter(reset, R.id.button_submit));
		type(reset, R.id.editText_validation, code("13800000001", "2"));
		assertEquals("密码修改成功", toastAfter(reset, R.id.button_submit));
		assertEquals(200, shadowOf(reset).getResultCode());
		// The reset rewrote the password of the first seeded user on the server.
		assertEquals("654321", ((Map) ((List) server.data.get("users")).get(0)).get("password"));
		assertFalse(prefs().contains("password"));
		// Passing the result intent back fills LoginActivity's password field with the new
		// password.
		shadowOf(login).receiveResult(toReset, 200, shadowOf(reset).getResultIntent());
		assertEquals("654321", ((EditText) login.findViewById(R.id.editText_pass)).getText().toString());
	}

	@Test
	public void theProfileSavesNameSexAndHeadPicture() throws Exception {
		// Storing only the mobile number is enough for the sezhi tab to open the profile page; no
		// login screen is followed.
		prefs().edit().putString("mobile_phone", "13800000001").commit();
		inShanghai();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.sezhi);
		// Index 4 in MainActivity.fragments is the page the sezhi tab shows.
		View set = MainActivity.fragments.get(4).getView();
		assertEquals("王丽", text(set, R.id.tv_customer_name));
		assertEquals("女", text(set, R.id.tv_sex));

		// Edit mode reveals rl_change, which holds the name field and the sex drop-down.
		click(set, R.id.iv_edit);
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_change).getVisibility());
		((EditText) set.findViewById(R.id.ed_customer_name)).setText("王小丽");
		click(set, R.id.iv_xiala);
		// The sex choices appear in a PopupWindow. The test picks tv_nan, which the server later
		// records as sex 1.
		PopupWindow sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(sexes.getContentView(), R.id.tv_nan);

		click(set, R.id.ed_head_img);
		// The intent is peeked so that this same request can be answered below with receiveResult.
		Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 40 by 30 PNG is registered at this content URI, so the app can open the picked picture
		// through the content resolver.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		click(set, R.id.iv_save);
		Map user = (Map) ((List) server.data.get("users")).get(0);
		assertEquals("王小丽", user.get("customer_name"));
		assertEquals("1", user.get("sex"));
		// The server stores the upload under its own path, and the test expects that path exactly.
		assertEquals("upload/1.jpg", user.get("head_img"));
		assertEquals("王小丽", text(set, R.id.tv_customer_name));
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_normal).getVisibility());

		// A second save with no newly picked picture must keep the uploaded head_img.
		click(set, R.id.iv_edit);
		click(set, R.id.iv_save);
		assertEquals("upload/1.jpg", user.get("head_img"));
	}

	@Test
	public void logOutClearsTheStoredLogin() {
		// Seeds a full stored login, including a password, which log-out must clear.
		prefs().edit().putString("mobile_phone", "13800000001").putString("password", "123456").putString("enterprise_id", "e1").commit();
		inShanghai();
		MainActivity main = startMain();
		click(main.getWindow().getDecorView(), R.id.sezhi);
		click(MainActivity.fragments.get(4).getView(), R.id.tv_exit);
		// Confirming in the dialog that holds tv_descrip performs the log-out.
		click(dialogWith(R.id.tv_descrip).getWindow().getDecorView(), R.id.bn_yes);
		// The default x tells a missing key from an empty one. Log-out leaves these keys present,
		// set to empty strings.
		assertEquals("", prefs().getString("mobile_phone", "x"));
		assertEquals("", prefs().getString("enterprise_id", "x"));
		assertTrue(broadcastSent("org.pribenor.exit"));
		// Log-out ends by starting LoginActivity, after sending the exit broadcast.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
