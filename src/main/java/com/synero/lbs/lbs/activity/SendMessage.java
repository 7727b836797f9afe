/*
 * Composes text and sends it to the server through TransMsg in a mode chosen by the "Type" extra:
 * 0 and 1 send a direct message, 2 posts the sender's own entry, and 3 posts a review with a star
 * rating. Send builds a '#'-separated command, starts the TransMsg thread and shows a progress
 * dialog that cannot be cancelled. TransMsg calls handleData on its own thread. handleData stores
 * the result text in strNote and signals the handler, which on the UI thread dismisses the
 * progress dialog and shows the result. The dialog's OK button closes the screen. The camera and
 * album buttons only launch external apps.
 */
package com.synero.lbs.lbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.util.TransData;
import com.synero.lbs.util.TransMsg;

public class SendMessage extends Activity implements View.OnClickListener, 
													TransData , RatingBar.OnRatingBarChangeListener {
	
	private TextView msgTitle;
	
	private Button cmdCancel;
	
	private Button cmdCamera;
	
	private Button cmdLocalAlbum;
	
	private Button cmdSend;
	
	private Button cmdAttachment;
	
	private LinearLayout ratingLayout;
	
	private RatingBar ratingBar;
	
	private String strToUserName;
	
	private String strToUserId;
	
	private String strMsgId;
	
	/**
	 * Defaults to 0 when the "Type" extra is missing, so a bare launch behaves as a direct
	 * message.
	 */
	private int fromType;
	
	private EditText txtContent;
	
	/**
	 * Written by handleData on the TransMsg thread and read by the handler on the UI thread.
	 */
	private String strNote;
	    
    /**
     * Created only when a send starts, and dismissed by the handler when the reply has been
     * handled.
     */
    private ProgressDialog loadDataProgress;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.send_message);
		Bundle extras = this.getIntent().getExtras();
		strToUserName = extras.getString("ToUserName");
		strToUserId = extras.getString("ToUserId");
		strMsgId = extras.getString("MsgId");
		fromType = extras.getInt("Type", 0);
		findViews();
		setContent();
		setListens();
	}
	
	private void findViews(){
		msgTitle = (TextView)this.findViewById(R.id.message_title);
		txtContent = (EditText)this.findViewById(R.id.content_txt);
		cmdCamera = (Button)this.findViewById(R.id.cmd_camera);
		cmdLocalAlbum = (Button)this.findViewById(R.id.cmd_localalbum);
		cmdAttachment = (Button)this.findViewById(R.id.cmd_attachment);
		cmdCancel = (Button)this.findViewById(R.id.cmd_cancel);
		cmdSend = (Button)this.findViewById(R.id.cmd_send);
		ratingLayout = (LinearLayout)this.findViewById(R.id.rating_layout);
		ratingBar = (RatingBar)this.findViewById(R.id.pj_ratingbar);
	}
	
	private void setContent(){
		// Only type 3 reveals the rating row. A type outside 0 to 3 leaves the default title and
		// the title text.
		switch(fromType){
		case 0:
		case 1:
			this.setTitle("信息");
			msgTitle.setText("发消息给："+strToUserName);
			break;
		case 2:
			this.setTitle("糗事");
			msgTitle.setText("发表自己的糗事：");
			break;
		case 3:
			this.setTitle("点评");
			ratingLayout.setVisibility(LinearLayout.VISIBLE);
			msgTitle.setText("商家点评："+strToUserName);
			break;
		}
		cmdCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera));
		cmdLocalAlbum.setBackgroundDrawable(getResources().getDrawable(R.drawable.localalbum));
	}

	private void setListens(){
		cmdCancel.setOnClickListener(this);
		cmdSend.setOnClickListener(this);
		cmdCamera.setOnClickListener(this);
		cmdLocalAlbum.setOnClickListener(this);
		cmdAttachment.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
	}
	
	public void onClick(View v) {
		if(v.equals(cmdCancel)){
			this.finish();
		}else if(v.equals(cmdSend)){
			// Rejects empty text and text equal to the literal limit prompt. The text is not
			// trimmed, so whitespace alone is sent.
			if (!"".equals(txtContent.getText().toString()) && !"最多150个字".equals(txtContent.getText().toString())) {
				TransMsg transMsg = new TransMsg(this, "http://203.0.113.10:8082");
				StringBuffer strCmd = new StringBuffer();
				switch(fromType){
				case 0:
				case 1:
					strCmd.append("WriteMessage#");
					strCmd.append(Constants.LoginId);
					strCmd.append("#");
					strCmd.append(strToUserId);
					strCmd.append("#3#");
					// '#' separates the command's fields, so it is stripped from the text. For
					// example, LoginId 7, recipient 42 and text "hi#there" give
					// "WriteMessage#7#42#3#hithere#0".
					strCmd.append(txtContent.getText().toString().replaceAll("#", ""));
					strCmd.append("#0");
					break;
				case 2:
					strCmd.append("WriteThing#");
					strCmd.append(Constants.LoginId);
					strCmd.append("#");
					strCmd.append(txtContent.getText().toString().replaceAll("#", ""));
					strCmd.append("#0");
					break;
				case 3:
					strCmd.append("WriteMessage#");
					strCmd.append(Constants.LoginId);
					strCmd.append("#");
					strCmd.append(strToUserId);
					strCmd.append("#4#");
					strCmd.append(txtContent.getText().toString().replaceAll("#", ""));
					strCmd.append("#");
					// The rating is truncated to an int, so 3.5 stars becomes 3. For example,
					// "WriteMessage#7#42#4#good#3#0".
					strCmd.append((int)ratingBar.getRating());
					strCmd.append("#0");
					break;
				}
				Log.i("strCmd",strCmd.toString());
				transMsg.setSqlCmd(strCmd.toString());
				transMsg.start();
				// handleData's message is queued to this same UI thread and cannot run until
				// onClick returns, so loadDataProgress is always assigned before the handler
				// dismisses it.
				loadDataProgress = ProgressDialog.show(this, "请稍候 ...", "正在发送 ...", true, false);
			} else {
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			}
		}else if(v.equals(cmdCamera)){
			Intent intent = new Intent();
			try{
				// Tries the stock camera component first. If it is not installed, it falls back to
				// a second camera package with the image-capture action.
				ComponentName  comp = new ComponentName("com.android.camera", "com.android.camera.Camera");
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
				System.out.println("cmdCamera Exception"+e.getMessage());
				ComponentName  comp = new ComponentName("com.motorola.Camera", "com.motorola.Camera.Camera");
				intent.setComponent(comp);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// Neither camera installed: the button does nothing.
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e2){
					e2.printStackTrace();
				}
			}
		}else if(v.equals(cmdLocalAlbum)){
			Intent intent = new Intent();
			try{
				// Tries the stock gallery picker first. If it is not installed, it falls back to a
				// second gallery package with a pick action for images.
				ComponentName  comp = new ComponentName("com.android.camera", "com.android.camera.GalleryPicker");
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}catch(ActivityNotFoundException e){
				ComponentName  comp = new ComponentName("com.cooliris.media", "com.cooliris.media.Gallery");
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/image");
				// Neither gallery installed: the button does nothing.
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e2){
					e2.printStackTrace();
				}
			}
		}else if(v.equals(cmdAttachment)){
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 0 and 1 share one case, which swaps in the attachment drawable. Any other
		// code leaves the button unchanged.
		switch (resultCode) {  
			case 0 : //cancel  
			case 1 : {
				Drawable drawable = getResources().getDrawable(R.drawable.attachment);  
				cmdAttachment.setBackgroundDrawable(drawable);  
			}
		}  
	}  
	public boolean handleData(String strValue) {
		// A null reply is ignored entirely and nothing is posted to the handler.
		if(strValue != null){
			System.out.println("strValue = "+strValue); 
			if("Exception".equals(strValue)){
				strNote = "网络异常，请重试！";
			}else{
				// The reply is split on '#' and the second field decides the result. "0" means
				// success, any other non-empty value means failure. A reply without a second field,
				// such as TransMsg's "SERVERERR", is a failure.
				String[] temp = strValue.split("#");
				// A second field that is present but empty, as in "X##1", sets no new note, so
				// strNote keeps its earlier value.
				if(temp.length < 2)
					strNote = "发信失败！";
				else if(temp[1] != null && !"".equals(temp[1])){
					if("0".equals(temp[1]))
						strNote = "发送成功！";
					else
						strNote = "发信失败！";
				}
			}
			// Moves the result to the UI thread, where the dialogs may be touched.
			handler.sendEmptyMessage(0);
		}
		return false;
	}

	private void showNote(String strNote) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(strNote).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// OK closes the whole screen, whether the send succeeded or failed.
				SendMessage.this.finish();
			}
		}).show();
	}
	
	/**
	 * Created during instance initialisation on the UI thread, so it is bound to the main looper.
	 * handleMessage ignores msg.what.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	loadDataProgress.dismiss();
        	showNote(strNote);
        }
    };

	public void onRatingChanged(RatingBar aRatingBar, float rating,
			boolean fromUser) {
		// Sets the bar to the value it already reports. The rating that is sent is read from the
		// bar when Send is pressed.
		ratingBar.setRating(rating);
	}

}
