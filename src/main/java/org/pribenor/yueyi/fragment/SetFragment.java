/*
 * Shows the signed-in customer's profile (name, sex, head image) in a view panel and an edit
 * panel, and handles logout and the move to password reset. initComAndData wires the clicks, loads
 * the profile through queryCustomer and registers a receiver that reloads it on a login broadcast;
 * onDestroyView unregisters that receiver. Every request reports back to whenAsyncTaskFinished,
 * which branches on servletName. A save sends updatecustomer first, and if a picture was picked in
 * onActivityResult, its success starts uploadImage, so the image request always follows the
 * profile update. mobile_phone, bitmap and progressDialog are shared by all of these steps.
 */
package org.pribenor.yueyi.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.activity.LoginActivity;
import org.pribenor.yueyi.activity.ResetCodeActivity;
import org.pribenor.yueyi.auto.InjectView;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonPicAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ImageUtil;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.request.ActionName;
import org.pribenor.yueyi.request.Constant;

public class SetFragment extends MyFragment implements View.OnClickListener,
		WhenAsyncTaskFinished {

	@InjectView
	ImageView iv_head_img;

	@InjectView
	ImageView iv_xiala;

	@InjectView
	TextView tv_customer_name;

	@InjectView
	TextView tv_sex;

	@InjectView
	RelativeLayout rl_normal;

	@InjectView
	TextView tv_xiugai;

	@InjectView
	TextView tv_exit;

	@InjectView
	RelativeLayout rl_exit;

	PopupWindow sexPopupWindow;

	@InjectView
	RelativeLayout rl_update_password;

	@InjectView
	ImageView iv_edit;

	@InjectView
	RelativeLayout rl_change;

	@InjectView
	ImageView iv_save;

	@InjectView
	EditText ed_customer_name;

	@InjectView
	TextView ed_sex;

	@InjectView
	ImageView ed_head_img;

	/**
	 * Empty means nobody is signed in, so edit and save open the login screen instead;
	 * queryCustomer fills it and exit clears it.
	 */
	String mobile_phone = "";

	/**
	 * Screen width in pixels, used as both the width and height bound when decoding a picked
	 * image.
	 */
	int width = 0;

	/**
	 * Picked image not yet uploaded; while non-null, a successful updatecustomer goes on to
	 * uploadImage instead of closing the edit panel.
	 */
	Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The local shadows the field, so it is copied into this.width on the next line.
		int width = dm.widthPixels;
		this.width = width;
		return inflater.inflate(R.layout.fragment_set, container, false);
	}

	@Override
	public void initComAndData() {
		childView.findViewById(R.id.iv_back).setOnClickListener(this);
		iv_xiala.setOnClickListener(this);
		ed_sex.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		rl_update_password.setOnClickListener(this);
		tv_xiugai.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
		this.ed_head_img.setOnClickListener(this);

		// The profile is loaded before the receiver is registered; a login broadcast after that
		// repeats the same query.
		queryCustomer();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.pribenor.login");
		context.registerReceiver(br, filter);

	}

	public void queryCustomer() {
		SharedPreferences pref = context
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		mobile_phone = pref.getString("mobile_phone", "");
		// With no stored phone no request is sent and the views keep whatever they showed.
		if (mobile_phone.length() != 0) {
			Map paramMap = new HashMap();
			paramMap.put("mobile_phone", mobile_phone);
			this.progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, context, "", false);
			CommonAsyncTask commonAsyncTask = new CommonAsyncTask(paramMap,
					context, this, ActionName.querycustomer);
			commonAsyncTask.execute();
		}

	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is dismissed before the return code is read, so a failed request also clears
		// it; a failure shows no message.
		CommonUtils.cancelProgressDialog(this.progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));

		if (returnCode.equals(ReturnCode.SUCCESS)) {
			if (servletName.equals(ActionName.querycustomer)) {

				String customer_name = CommonUtils.nullToEmpty(resMap
						.get("customer_name"));

				// The edit field gets the raw name and only the display label gets the fallback,
				// so an empty name leaves the edit box empty.
				ed_customer_name.setText(customer_name);
				if (customer_name.length() == 0) {
					customer_name = "悦易生活";
				}

				tv_customer_name.setText(customer_name);
				ed_sex.setText(CommonUtils.nullToEmpty(resMap.get("sex")));
				tv_sex.setText(CommonUtils.nullToEmpty(resMap.get("sex")));

				this.imageLoader.displayImage(
						CommonUtils.nullToEmpty(resMap.get("head_img")),
						iv_head_img);
				this.imageLoader.displayImage(
						CommonUtils.nullToEmpty(resMap.get("head_img")),
						ed_head_img);

			}

			// With a pending bitmap the edit panel stays open until the upload reports success.
			if (servletName.equals(ActionName.updatecustomer)) {
				if (bitmap != null) {
					uploadImage();
					Toast.makeText(context, "用户信息更新成功,正在更新图像", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "用户信息更新成功", Toast.LENGTH_SHORT).show();

					rl_normal.setVisibility(View.VISIBLE);
					rl_change.setVisibility(View.GONE);
				}
				// The labels take the edited values rather than anything returned by the server.
				tv_customer_name.setText(ed_customer_name.getText());
				tv_sex.setText(ed_sex.getText());
			}

			if (servletName.equals(ActionName.uploadimage)) {
				Toast.makeText(getActivity(), "图像更新成功", Toast.LENGTH_SHORT).show();
				// Shows the locally picked bitmap instead of reloading the image from the server.
				// It is then let go, so a later save uploads no image again.
				iv_head_img.setImageBitmap(bitmap);
				bitmap = null;
				rl_normal.setVisibility(View.VISIBLE);
				rl_change.setVisibility(View.GONE);
			}

		}
	}

	public void showSex() {
		// The popup is built once and reused; its width is three times the sex field, e.g. a 100
		// px field gives a 300 px popup.
		if (sexPopupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_sex,
					null);
			TextView tv_nan = (TextView) view.findViewById(R.id.tv_nan);
			TextView tv_nv = (TextView) view.findViewById(R.id.tv_nv);
			// Both options call this fragment's onClick, which sets the text and dismisses this
			// popup.
			tv_nan.setOnClickListener(this);
			tv_nv.setOnClickListener(this);

			sexPopupWindow = new PopupWindow(view, ed_sex.getWidth() * 3,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			sexPopupWindow.setFocusable(true);
			sexPopupWindow.setTouchable(true);
			sexPopupWindow.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.white));
			sexPopupWindow.setOutsideTouchable(false);
			sexPopupWindow.showAsDropDown(ed_sex, 0, 2);
		} else {
			sexPopupWindow.showAsDropDown(ed_sex, 0, 2);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// LOCAL_IMAGE is the request code from showLocalImage. resultCode is not checked; a null
			// data intent is the only case skipped.
			if (requestCode == Constant.ForRequestCode.LOCAL_IMAGE) {
				Uri selectedImage = data.getData();
				// Both bounds equal the screen width, e.g. 1080 and 1080 on a 1080 px wide screen.
				bitmap = ImageUtil.getImage(selectedImage, getActivity(), width,
						width);
				// Only the edit preview changes here; iv_head_img is updated after the upload
				// succeeds.
				ed_head_img.setImageBitmap(bitmap);
			}
		}

	}

	public void showLocalImage() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, Constant.ForRequestCode.LOCAL_IMAGE);
	}

	public void uploadImage() {
		// Dismissed in whenAsyncTaskFinished when the uploadimage result arrives.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				getActivity(), "", false);
		Map requestMap = new HashMap();
		requestMap.put("mobile_phone", mobile_phone);
		requestMap.put("pic_type", "1");
		// Sends the pending bitmap for the phone number held in mobile_phone.
		CommonPicAsyncTask task = new CommonPicAsyncTask(this, bitmap,
				getActivity(), ActionName.uploadimage, 80);
		task.prepareDataStr(requestMap);
		task.execute();
	}

	@Override
	public void reload() {

	}

	/**
	 * Repeats queryCustomer whenever a login broadcast arrives, so a sign-in made elsewhere
	 * refreshes this view.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.pribenor.login")) {
				queryCustomer();
			}

		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initComAndData.
		context.unregisterReceiver(br);
	}

	/**
	 * Asks for confirmation; only the yes button resets the views, the fields and the stored
	 * login, broadcasts the exit and opens the login screen.
	 */
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.tishi_dialog, null);
		final AlertDialog noticeDialog = builder.create();
		noticeDialog.setView(view);
		TextView tv_descrip = (TextView) view.findViewById(R.id.tv_descrip);
		tv_descrip.setText("确定退出吗?");
		Button bnNo = (Button) view.findViewById(R.id.bn_no);
		Button bnYes = (Button) view.findViewById(R.id.bn_yes);

		bnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.cancel();
				iv_head_img.setImageResource(R.drawable.a41);
				tv_customer_name.setText("");

				tv_sex.setText("");
				// Clearing these makes later edit and save clicks go to login, and stops a later
				// save from uploading the old picture.
				bitmap = null;
				mobile_phone = "";
				SharedPreferences pref = context.getSharedPreferences("user",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("enterprise_id", "");
				editor.putString("bi_customer_id", "");
				editor.putString("mobile_phone", "");
				editor.putString("password", "");
				// commit writes the cleared values synchronously, finishing before the exit
				// broadcast is sent.
				editor.commit();

				Intent broadIntent = new Intent();
				broadIntent.setAction("org.pribenor.exit");
				context.sendBroadcast(broadIntent);

				Intent loginIntent = new Intent(context, LoginActivity.class);
				startActivity(loginIntent);

			}
		});
		bnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.cancel();

			}
		});
		noticeDialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			loadFragment(0, false);
			break;
		case R.id.iv_edit:
			// onActivityResult acts only on LOCAL_IMAGE, so the result of this login request is
			// not handled here.
			if (mobile_phone.length() == 0) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, 200);
			} else {
				rl_change.setVisibility(View.VISIBLE);
				rl_normal.setVisibility(View.GONE);
			}

			break;
		case R.id.ed_head_img:
			showLocalImage();
			break;
		case R.id.ed_sex:
			showSex();
			break;
		case R.id.iv_save:
			if (mobile_phone.length() == 0) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, 200);
			} else {
				Map paramMap = new HashMap();
				paramMap.put("mobile_phone", mobile_phone);
				paramMap.put("customer_name",
						CommonUtils.nullToEmpty(ed_customer_name.getText()));
				// The trimmed text "男" is sent as 1; anything else, including an empty field, is
				// sent as 2.
				if (CommonUtils.nullEmptyAndTrim(ed_sex.getText()).equals("男")) {
					paramMap.put("sex", 1);
				} else {
					paramMap.put("sex", 2);
				}
				this.progressDialog = CommonUtils.ShowDefaultProgressDialog(
						progressDialog, context, "", false);
				CommonAsyncTask commonAsyncTask = new CommonAsyncTask(paramMap,
						context, this, ActionName.updatecustomer);
				commonAsyncTask.execute();
			}

			break;
		case R.id.iv_xiala:
			showSex();
			break;
		case R.id.rl_exit:
			exit();
			break;
		case R.id.tv_exit:
			exit();
			break;
		case R.id.rl_update_password:
			Intent intent = new Intent(context, ResetCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_xiugai:
			startActivity(new Intent(context, ResetCodeActivity.class));
			break;
		case R.id.tv_nan:
			ed_sex.setText("男");
			// sexPopupWindow is non-null here because these option views exist only inside the
			// popup built by showSex.
			sexPopupWindow.dismiss();
			break;
		case R.id.tv_nv:
			ed_sex.setText("女");
			sexPopupWindow.dismiss();
			break;

		}

	}

}
