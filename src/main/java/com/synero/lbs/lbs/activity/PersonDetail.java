/*
 * Shows another user's profile, fetched from the server while onCreate runs, and lets the viewer
 * message them, add or remove them as a favorite, and view their friends or location. onCreate
 * resolves userId, binds the views, and then calls setContent. setContent fills the views and sets
 * isFriend, and loadList reads isFriend to decide whether to add a third row, so setContent must
 * run first. Add and remove requests go out through a TransMsg thread. Its reply comes back to
 * handleData, which restarts this screen so that the server's current relation is shown.
 */
package com.synero.lbs.lbs.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.util.DateUtil;
import com.synero.lbs.util.TransData;
import com.synero.lbs.util.TransMsg;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PersonDetail extends ListActivity implements View.OnClickListener, TransData {
	
	private ImageView userIcon;
	
	private TextView userName;
	
	private TextView userTotalScore;
	
	private TextView userAvailableScore;
	
	private TextView userSign;
	
	private TextView userDesc;
	
	private TextView userZodiac;
	
	private TextView userGender;
	
	private TextView userAddress;
	
	private TextView checkTime;
	
	private Button cmdSend;
	
	private Button cmdJoinBuddy;
	
	private ScrollView scrollView;
	
	private String userId;
	
	private NewsBean userDetail;
	
	/**
	 * Set from the server relation in setContent and kept in step with the button and marker
	 * visibility by showFavorite. loadList reads it to decide whether the remove row exists.
	 */
	private boolean isFriend;
	
	private ImageView favoriteIcon;
	
	private TextView favoriteTxt;
    
    private String tag = "PersonDetail";
    
    WindowManager mWm;
    
    Button view;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("用户信息");
		this.setContentView(R.layout.person_detail);
		
	// Only a missing extras Bundle reaches the catch, which falls back to Constants.RoundUserId. A
	// Bundle without "UserId" makes getString return null without throwing.
	try{	
		userId = this.getIntent().getExtras().getString("UserId");		
	}catch(NullPointerException ne){
		ne.printStackTrace();
		userId = Constants.RoundUserId;
	}
		findViews();
		// setContent needs the views from findViews, and it sets isFriend before loadList builds
		// the rows.
		setContent();
		setListens();
		loadList();
		scrollView.post(new Runnable(){
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	
	private void findViews(){
		scrollView = (ScrollView)this.findViewById(R.id.pd_scroll);
		userIcon = (ImageView)this.findViewById(R.id.pd_user_icon);
		userName = (TextView)this.findViewById(R.id.pd_user_name);
		userSign = (TextView)this.findViewById(R.id.pd_sign_txt);
		userDesc = (TextView)this.findViewById(R.id.pd_desc_txt);
		userZodiac = (TextView)this.findViewById(R.id.pd_zodiac);
		userGender = (TextView)this.findViewById(R.id.pd_gender);
		userAddress = (TextView)this.findViewById(R.id.pd_address);
		userTotalScore = (TextView)this.findViewById(R.id.pd_total_score);
		checkTime = (TextView)this.findViewById(R.id.check_time);
		userAvailableScore = (TextView)this.findViewById(R.id.pd_available_score);
		cmdSend = (Button)this.findViewById(R.id.cmd_send_msg);
		cmdJoinBuddy = (Button)this.findViewById(R.id.cmd_join_buddy);
		favoriteIcon = (ImageView)this.findViewById(R.id.pd_favorite_icon);
		favoriteTxt = (TextView)this.findViewById(R.id.pd_favorite_txt);
	}
	
	private void setContent(){
		// Builds UserDetailUrl + "&id=<userId>&mid=<LoginId>". For example, userId "42" and
		// LoginId "7" append "&id=42&mid=7".
		StringBuffer sb = new StringBuffer(Constants.UserDetailUrl);
		sb.append("&id=");
		sb.append(userId);
		sb.append("&mid=");
		sb.append(Constants.LoginId);
		// The fetch and parse run here, synchronously inside onCreate. A null result is treated as
		// "no record".
		userDetail = XmlUtils.parseUserDetailMsg(sb.toString());
		if(userDetail == null){
			showNote("无任何记录！");
			// Returning early leaves isFriend false, so the list gets two rows. onClick and
			// onListItemClick then do nothing, because both check userDetail for null.
			return;
		}
		userName.setText(userDetail.getNickname());
		userGender.setText(userDetail.getGender());
		userZodiac.setText(userDetail.getStar());
		if(userDetail.getSign()!=null)
			userSign.setText(userDetail.getSign());
		if(userDetail.getDesc() != null){
			userDesc.setText(userDetail.getDesc());
		}
		if(userDetail.getAddress() != null)
			userAddress.setText(userDetail.getAddress());
		userTotalScore.setText("总积分:"+userDetail.getTotalScore());
		userAvailableScore.setText("可用积分:"+userDetail.getAvailableScore());
		if(userDetail.getTime() != null){
			checkTime.setText(DateUtil.getPassTime(userDetail.getTime())+"前");
		}
		// Relation "1" or "2" counts as a friend and "0" as not one. Any other value, including
		// null, leaves isFriend unchanged, which is false on a fresh screen.
		if("1".equals(userDetail.getRelation()) || "2".equals(userDetail.getRelation())){
			isFriend = true;
		}else if("0".equals(userDetail.getRelation()))
			isFriend = false;
		if(isFriend){
			showFavorite(0);
		}else{
			showFavorite(1);
		}
		// The icon is downloaded synchronously. A malformed or failed URL is only printed and
		// leaves is null, and the decoded result is still passed to the image view.
		InputStream is = null;
		try {
			URL url = new URL(userDetail.getIconUrl());
	        URLConnection conn = url.openConnection();
	        conn.connect();
	        is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(is);
		// The stream is closed once decoding has consumed it, before the bitmap is shown.
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		userIcon.setImageBitmap(bm);
	}
	
	private void setListens() {
		cmdSend.setOnClickListener(this);
		cmdJoinBuddy.setOnClickListener(this);
	}

	private void loadList(){
		List<String> items = new ArrayList<String>();
		items.add("查看TA的好友");
		items.add("查看TA的位置");
		// The third row exists only for friends, so position 2 in onListItemClick can only be
		// reached when isFriend is true.
		if(isFriend){
			items.add("删除好友");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.
				simple_list_item_1, items);
		this.setListAdapter(adapter);
	}

	public void onClick(View v) {
		// Without the user's detail no button has anything to act on.
		if (userDetail == null) {
			return;
		}
		if (v.equals(cmdSend)) {
			Intent intent = new Intent(this, SendMessage.class);
			intent.putExtra("ToUserName", userDetail.getNickname());
			intent.putExtra("ToUserId", userDetail.getUserID());
			// Type 1 makes SendMessage title the screen with the recipient's name and send a
			// WriteMessage command.
			intent.putExtra("Type", 1);
			startActivity(intent);
		} else if(v.equals(cmdJoinBuddy)){
			optionFavorite(0);
		}
	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(userDetail == null)
			return;
		switch(position){
			case 0:
				Intent intent = new Intent(this, GalleryList.class);
				// Hands GalleryList Type 3 and this user's id. The meaning of the value is decided
				// there.
				intent.putExtra("Type", 3);
				intent.putExtra("UserId", userDetail.getUserID());
				startActivity(intent);
				break;
			case 1:
				// A non-null address is taken to mean the user has checked in. The whole NewsBean
				// goes to MapLBS as the Serializable "Value" extra, with Type 30.
				if(userDetail.getAddress()!=null){
					Intent gintent = new Intent(PersonDetail.this, MapLBS.class);
					gintent.putExtra("Type", 30);
					gintent.putExtra("Value", userDetail);
					startActivity(gintent);
				}else{
					showNote("该用户目前还没有签到过");
				}
				break;
			case 2:
				optionFavorite(1);
				break;
		}
	}

	/**
	 * Any reply except "Exception" (TransMsg's network failure marker) relaunches this screen for the same userId and then finishes
	 * this one. The new screen rebuilds the relation and the list from the server. The
	 * showFavorite calls here only change the instance that is closing.
	 */
	public boolean handleData(final String strValue) {
		System.out.println("strValue =========="+strValue);
		// TransMsg calls this on its own thread; the views change on the UI thread.
		if(!"Exception".equals(strValue)) runOnUiThread(new Runnable() { public void run() {
			// Only these exact reply strings switch the button and marker. Any other reply except
			// "Exception" skips the switch but still restarts the screen.
			if("AddFavoriteResult#0#0#0".equals(strValue)){
				System.out.println("strValue =========="+"AddFavoriteResult");
				showFavorite(0);
			}else if("RemoveFavoriteResult#0#0#0".equals(strValue)){
				System.out.println("strValue =========="+"RemoveFavoriteResult");
				showFavorite(1);
			}
			Intent intent = new Intent(PersonDetail.this, PersonDetail.class);
			intent.putExtra("UserId", userId);
			startActivity(intent);
			finish();
		}});
		// Returns false on every path, including when the reply is ignored.
		return false;
	}
	
	/**
	 * Type 0 sends "AddFavorite#<LoginId>#<targetId>#1#Y#0" and type 1 sends
	 * "RemoveFavorite#<LoginId>#<targetId>#0". For example, LoginId 7 and target 42 give
	 * "AddFavorite#7#42#1#Y#0" or "RemoveFavorite#7#42#0". Each call starts a new TransMsg thread
	 * that reports to handleData through this TransData.
	 */
	private void optionFavorite(int type){
		StringBuffer sb;
		switch(type){
			case 0:
				TransMsg transMsg = new TransMsg(this, "http://203.0.113.10:8082");
				sb = new StringBuffer("AddFavorite#");
				sb.append(Constants.LoginId);
				sb.append("#");
				sb.append(userDetail.getUserID());
				sb.append("#1#Y#0");
				transMsg.setSqlCmd(sb.toString());
				transMsg.start();
				break;
			case 1:
				TransMsg transMsgRemove = new TransMsg(this, "http://203.0.113.10:8082");
				sb = new StringBuffer("RemoveFavorite#");
				sb.append(Constants.LoginId);
				sb.append("#");
				sb.append(userDetail.getUserID());
				sb.append("#0");
				transMsgRemove.setSqlCmd(sb.toString());
				transMsgRemove.start();
				break;
		}
	}
	
	/**
	 * Type 0 hides the join button and shows the favorite text and icon. Type 1 does the reverse.
	 * Both set isFriend to match, and any other value changes nothing.
	 */
	private void showFavorite(int type){
		switch(type){
			case 0:
				cmdJoinBuddy.setVisibility(View.GONE);
				favoriteTxt.setVisibility(View.VISIBLE);
				favoriteIcon.setVisibility(View.VISIBLE);
				isFriend = true;
				break;
			case 1:
				cmdJoinBuddy.setVisibility(View.VISIBLE);
				favoriteTxt.setVisibility(View.GONE);
				favoriteIcon.setVisibility(View.GONE);
				isFriend = false;
				break;
		}
	}
	
	/**
	 * The OK button only closes the dialog and the profile screen stays open, unlike SendMessage's
	 * showNote.
	 */
	private void showNote(String strNote) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(strNote).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
}
