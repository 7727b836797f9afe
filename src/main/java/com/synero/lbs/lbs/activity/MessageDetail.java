/*
 * Shows one received message, passed in as a serialized NewsBean under the "MsgBean" extra, and
 * offers a two-row action list below it. onCreate must call findViews before setContent, because
 * setContent writes into the views that findViews looks up. The first row opens the sender's
 * profile in PersonDetail. The second row opens SendMessage as a reply, carrying the sender's name
 * and id and the message id.
 */
package com.synero.lbs.lbs.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDetail extends ListActivity {
	
	private NewsBean msgBean;

	private ScrollView scrollView;
	
	private TextView txtMsgUser;
	
	private TextView txtMsgTime;
	
	private TextView txtMsgContent;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("信息详细");
		this.setContentView(R.layout.message_detail);
		
		// The launching intent must carry extras. If getExtras() returns null this line throws,
		// because there is no fallback here.
		msgBean = (NewsBean)this.getIntent().getExtras().getSerializable("MsgBean");
		findViews();
		setContent();
		loadList();
		// The posted Runnable runs after the layout pass. By then the ScrollView holds measured
		// content, and fullScroll can put the view back at the top once the list has been
		// attached.
		scrollView.post(new Runnable(){
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	
	private void findViews(){
		scrollView = (ScrollView)this.findViewById(R.id.md_scroll);
		txtMsgUser = (TextView)this.findViewById(R.id.msg_user);
		txtMsgTime = (TextView)this.findViewById(R.id.msg_time);
		txtMsgContent = (TextView)this.findViewById(R.id.msg_content);
	}
	
	private void setContent(){
		txtMsgUser.setText(msgBean.getNickname());
		txtMsgTime.setText(msgBean.getTime());
		txtMsgContent.setText(msgBean.getContent());
	}
	
	private void loadList(){
		List<String> items = new ArrayList<String>();
		items.add("查看联系人");
		items.add("回复");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		this.setListAdapter(adapter);
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow the order in which loadList added the rows: 0 opens the profile, 1
		// opens the reply.
		switch(position){
			case 0:
				Intent detail = new Intent(this, PersonDetail.class);
				detail.putExtra("UserId", msgBean.getUserID());
				startActivity(detail);
				break;
			case 1:
				Intent intent = new Intent(this, SendMessage.class);
				intent.putExtra("ToUserName", msgBean.getNickname());
				intent.putExtra("ToUserId", msgBean.getUserID());
				intent.putExtra("MsgId", msgBean.getId());
				// SendMessage treats Type 0 like Type 1: a direct message titled with the
				// recipient's name.
				intent.putExtra("Type", 0);
				startActivity(intent);
				break;
			case 2:
				Intent homeIntent = new Intent(this, MainScreen.class);
				startActivity(homeIntent);
				break;
		}
	}
}
