/*
 * Shows the comment thread for one consume record as a chat. Messages cached in FinalDb for this
 * reservation_detail_id are shown first, then the server is asked for comments. Sending text calls
 * fasong directly. Sending a picture goes through the image picker, onActivityResult, an upload
 * task, and then fasong with the uploaded path. Every reply carrying consumeCommentList goes
 * through saveList, which stores each message, appends it to msgList and refreshes the adapter.
 * msgList is shared by the adapter, the requests and saveList.
 */
package org.pribenor.yueyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonAsyncTask;
import org.pribenor.yueyi.base.CommonPicAsyncTask;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.base.ImageUtil;
import org.pribenor.yueyi.base.ReturnCode;
import org.pribenor.yueyi.base.WhenAsyncTaskFinished;
import org.pribenor.yueyi.entry.Msg;
import org.pribenor.yueyi.request.ActionName;
import org.pribenor.yueyi.request.Constant;
import org.pribenor.yueyi.view.ViewPagerActivity;

/**
 *聊天界面
 */
public class FormClient extends Activity implements android.view.View.OnClickListener,WhenAsyncTaskFinished{
	private String TAG="form";
	FinalDb finalDb;
	List<Msg> msgList;
	EditText msgText;
	ListView listview;
	private MyAdapter adapter;
	ImageView iv_fasong;
	ImageView iv_tupian;
	ImageLoader imageLoader;
	ProgressDialog progressDialog;
	String enterprise_id="";
	String bi_customer_id="";
	DisplayImageOptions options;
	/**
	 * Half the screen size, used as the target size when scaling a picked picture before upload.
	 */
	int width=0;
	int height=0;
	
	//传递过来的值
	String project_id="";
	/**
	 * Read from a string extra through null2DoubleZero; it filters the local cache and is sent
	 * with every request.
	 */
	int reservation_detail_id=0;
	
	
	/**
	 * Sent as rows with every query and add request.
	 */
	int rows=20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formclient);
		
		imageLoader=ImageLoader.getInstance();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, on a 1080x1920 screen the picked image is scaled toward 540x960.
		width=dm.widthPixels/2;
		height=dm.heightPixels/2;
		
		//获取传递过来的值
		reservation_detail_id=(int) CommonUtils.null2DoubleZero(getIntent().getStringExtra("reservation_detail_id"));
		project_id=getIntent().getStringExtra("project_id");
		// Both ids come from the "user" preferences and fall back to an empty string when absent.
		SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
		enterprise_id=preferences.getString("enterprise_id", "");
		bi_customer_id=preferences.getString("bi_customer_id", "");
		
		finalDb=FinalDb.create(this, true);
		listview=(ListView) findViewById(R.id.formclient_listview);
		// Scrolls to the newest message whenever saveList adds rows.
		listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//自动到底部
		iv_fasong=(ImageView) findViewById(R.id.formclient_btsend);
		iv_tupian=(ImageView) findViewById(R.id.iv_tupian);
		iv_tupian.setOnClickListener(this);
		iv_fasong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg=msgText.getText().toString();
				// The field is cleared before the length check, so empty input sends nothing.
				msgText.setText("");//发送后清除EditText中的内容
				if(msg.length()>0){
					fasong(msg,"","1");
				}
			}
		});		
		msgText=(EditText) findViewById(R.id.formclient_text);
		msgText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The send button and the picture button swap, so only one is visible at a time.
				String content=CommonUtils.nullToEmpty(msgText.getText());
				if(content.length()==0){
					iv_fasong.setVisibility(View.GONE);
					iv_tupian.setVisibility(View.VISIBLE);
				}else{
					iv_fasong.setVisibility(View.VISIBLE);
					iv_tupian.setVisibility(View.GONE);
				}
			}
		});
		
		// 从本地缓存获取
		msgList = finalDb.findAllByWhere(Msg.class, "reservation_detail_id="
				+ reservation_detail_id);
		if (msgList == null) {
			msgList = new ArrayList<Msg>();
		}
		
		// The adapter is bound to msgList before the query, so saveList only needs to notify it.
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
		
		//从服务器加载数据
		queryConsumeComment();
		
	}
	
	//增加评论  comment_type 1是评论内容，2是图片地址
	public void fasong(String comment,String img_path,String comment_type){
		if(enterprise_id==null||bi_customer_id==null){
			return;
		}
		Map requestMap=new HashMap();
		requestMap.put("enterprise_id", enterprise_id);
		requestMap.put("bi_customer_id", bi_customer_id);
		requestMap.put("reservation_detail_id", reservation_detail_id);
		requestMap.put("project_id", project_id);
		requestMap.put("comment_type", comment_type);
		requestMap.put("comment", comment);
		requestMap.put("img_path", img_path);
		// page carries the number of messages already held rather than a page counter; with 25
		// cached messages it is 25.
		requestMap.put("page", msgList.size());
		requestMap.put("rows", rows);
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		// The reply carries the thread as consumeCommentList, which is handled the same way as a
		// query reply.
		new CommonAsyncTask(requestMap, this, this,"addconsumecomment.html").execute();
	}
	
	//查询评论
	public void queryConsumeComment(){
		Map requestMap=new HashMap();
		requestMap.put("enterprise_id", enterprise_id);
		requestMap.put("reservation_detail_id", reservation_detail_id);
		requestMap.put("page", msgList.size());
		requestMap.put("rows", rows);
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "", false);
		new CommonAsyncTask(requestMap, this, this,"queryconsumecomment.html").execute();
	}
	
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// One callback serves three requests, so the branch is chosen by servletName; only
		// successful replies are handled.
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if(returnCode.equals(ReturnCode.SUCCESS)){
			if(servletName.equals("queryconsumecomment.html")){//查询到消费评论
				List consumeCommentList=(List) resMap.get("consumeCommentList");
				saveList(consumeCommentList);
			}
			if(servletName.equals("addconsumecomment.html")){
				List consumeCommentList=(List) resMap.get("consumeCommentList");
				saveList(consumeCommentList);
			}
			// A finished upload chains into fasong with the returned path as comment_type "2".
			if(servletName.equals(ActionName.uploadimage)){
				String pic_path=CommonUtils.nullToEmpty(resMap.get("pic_path"));
				fasong("", pic_path, "2");
			}
		}
	}
	
	/**
	 * Each map becomes a Msg. Missing numbers become 0 and missing strings become empty, so
	 * getView can compare user_id and comment_type without null checks.
	 */
	public void saveList(List consumeCommentList){
		if(consumeCommentList!=null){
			if(consumeCommentList.size()>0){
				//插入发布的消息
				for(int i=0;i<consumeCommentList.size();i++){
					Map map=(Map) consumeCommentList.get(i);
					Msg msg=new Msg();
					msg.setComment_id((int) CommonUtils.null2DoubleZero(map.get("comment_id")));
					msg.setReservation_detail_id((int) CommonUtils.null2DoubleZero(map.get("reservation_detail_id")));
					msg.setComment(CommonUtils.nullToEmpty(map.get("comment")));
					msg.setComment_type(CommonUtils.nullToEmpty(map.get("comment_type")));
					msg.setCreate_time(CommonUtils.nullToEmpty(map.get("create_time")));
					msg.setHead_path(CommonUtils.nullToEmpty(map.get("head_path")));
					msg.setImg_path(CommonUtils.nullToEmpty(map.get("img_path")));
					msg.setNick_name(CommonUtils.nullToEmpty(map.get("nick_name")));
					msg.setUser_id(CommonUtils.nullToEmpty(map.get("user_id")));
					
					try {
						// Saving comes before adding, so a message that fails to save is skipped
						// and never reaches msgList.
						finalDb.save(msg);
						msgList.add(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		//刷新ListView
		adapter.notifyDataSetChanged();
	}

	//发送图片
	public void tupian(){
		// The chosen picture comes back to onActivityResult under LOCAL_IMAGE.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		startActivityForResult(i,Constant.ForRequestCode.LOCAL_IMAGE);
	}
	
	//回调方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data and is ignored. LOCAL_IMAGE must match the code used
		// in tupian.
		if(data!=null&&requestCode==Constant.ForRequestCode.LOCAL_IMAGE&&data.getData()!=null){
			Uri selectedImage= data.getData();
            // The picture is scaled toward the half-screen width and height computed in onCreate.
            Bitmap bitmap=ImageUtil.getImage(selectedImage, this, width, height);
            
            Map requestMap=new HashMap();
    		requestMap.put("pic_type", "2");
            // The upload reports back to whenAsyncTaskFinished under ActionName.uploadimage, which
            // then sends the comment.
            CommonPicAsyncTask task=new CommonPicAsyncTask(this, bitmap, this, ActionName.uploadimage, 20);
            task.prepareDataStr(requestMap);
            task.execute();
		}
	}
	
	// 自定义的ListView设配器，适配信息
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context cxt;
		public MyAdapter(Context context) {
			cxt = context;
			inflater = LayoutInflater.from(context);
			// Sets the outer options field; the placeholder drawable covers an empty URI, a failed
			// load and loading, and is applied only to head pictures.
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.moren) 
			.showImageOnFail(R.drawable.moren)
			.showImageOnLoading(R.drawable.moren)
			.cacheInMemory(true)//设置下载的图片是否缓存内存中
			.cacheOnDisc(true)//设置下载的图片是否缓存SD卡中
		    .build();//构建完成
		}
		public int getCount() {
			return msgList.size();
		}

		public Object getItem(int position) {
			return msgList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Msg msg = msgList.get(position);
			// Four layouts differ by type and sender, so convertView is inflated on every call
			// instead of being reused.
			if(msg.getComment_type().equals("2")){//图片
				//如果不是自己发的消息
				if(!msg.getUser_id().equals(bi_customer_id)){
					convertView=inflater.inflate(R.layout.formclient_chat_img_in, null);
				}else{
					convertView=inflater.inflate(R.layout.formclient_chat_img_out, null);
				}
				ImageView iv_img=(ImageView) convertView.findViewById(R.id.iv_img);
				iv_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(FormClient.this,ViewPagerActivity.class);
						intent.putExtra("page", "0");
						intent.putExtra("image_pic",msg.getImg_path());
						startActivity(intent);
					}
				});
				
				ImageView iv_head_pic=(ImageView) convertView.findViewById(R.id.iv_head_pic);
				// The message picture is loaded without options, so the placeholder applies only
				// to the head picture.
				imageLoader.displayImage(msg.getImg_path(), iv_img);
				imageLoader.displayImage(msg.getHead_path(), iv_head_pic,options);
			}else{//文字
				//如果不是自己发的消息
				if(!msg.getUser_id().equals(bi_customer_id)){
					convertView=inflater.inflate(R.layout.formclient_chat_in, null);
				}else{
					convertView=inflater.inflate(R.layout.formclient_chat_out, null);
				}
				TextView msgView=(TextView) convertView.findViewById(R.id.formclient_row_msg);
				ImageView iv_head_pic=(ImageView) convertView.findViewById(R.id.iv_head_pic);
				
				msgView.setText(msg.getComment());
				imageLoader.displayImage(msg.getHead_path(), iv_head_pic,options);
			}
			return convertView;
		}
	}//MyAdapter
	
	@Override
	public void onClick(View v) {
		// Only the picture button comes here; the send button has its own listener.
		switch (v.getId()) {
		case R.id.iv_tupian:
			tupian();
			break;
		default:
			break;
		}
	}
}
