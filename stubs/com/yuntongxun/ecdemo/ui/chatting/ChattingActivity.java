// Stand-in for the IM demo UI's chat screen: shows whom the chat was opened for and the members
// invited to its group, and records the conversation.
package com.yuntongxun.ecdemo.ui.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.yuntongxun.ecdemo.storage.IMessageSqlManager;
import com.yuntongxun.ecdemo.ui.group.GroupMemberService;

public class ChattingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String recipients = getIntent().getStringExtra("recipients");
		String contactUser = getIntent().getStringExtra("contact_user");
		IMessageSqlManager.addSession(contactUser);
		TextView view = new TextView(this);
		view.setPadding(32, 32, 32, 32);
		view.setText(contactUser + "\n成员：" + GroupMemberService.getMembers(recipients));
		setContentView(view);
	}
}
