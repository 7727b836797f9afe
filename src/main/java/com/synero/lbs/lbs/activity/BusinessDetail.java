/*
 * Shows the detail tab of one business: it parses the record for Constants.BusinessId, fills the
 * name, address, price, phone and rating, and fetches the icon on a worker thread. A three-row
 * list below offers review, check-in and map. A check-in must pass the distance and interval
 * checks; it is then sent through TransMsg while a non-cancelable progress dialog is up. The reply
 * arrives in handleData, which stores a message in strNote and posts to handler. handler dismisses
 * the dialog and shows the message on the UI thread, so strNote and loadDataProgress link these
 * three steps.
 */
package com.synero.lbs.lbs.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.util.TransData;
import com.synero.lbs.util.TransMsg;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 商家信息详细页面
 * 
 */

public class BusinessDetail extends ListActivity implements TransData {

	private ImageView businessIcon;

	private TextView businessName;

	private TextView businessAddress;

	private TextView businessPrice;

	private TextView businessTel;

	private RatingBar ratingBar;

	/**
	 * Null until loadData finds at least one record; setContent and onListItemClick both check it
	 * before use.
	 */
	private NewsBean businessDetail;

	/**
	 * Written by handleData and read by handler, which shows it once the reply has been processed.
	 */
	private String strNote;

	Button view;

	private ProgressDialog loadDataProgress;

	private ScrollView scrollView;

	/**
	 * A Handler built with no arguments binds to the thread that creates the activity, so
	 * handleMessage runs on the UI thread whichever thread handleData was called on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// loadDataProgress is assigned only in the check-in branch, so each message expects
			// that dialog to have been shown first.
			loadDataProgress.dismiss();
			showNote(strNote);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("用户信息");
		setContentView(R.layout.business_detail);
		// Views are bound before loadData, and the record is loaded before setContent fills the
		// fields and loadList enables the rows.
		findViews();
		loadData();
		setContent();
		setListens();
		loadList();
	}

	/**
	 * 
	 * Method Name: findViews
	 * 
	 * Description: 获得组件ID
	 */
	private void findViews() {
		scrollView = (ScrollView) findViewById(R.id.bd_scroll);
		businessIcon = (ImageView) findViewById(R.id.bd_icon);
		businessName = (TextView) findViewById(R.id.bd_name);
		businessAddress = (TextView) findViewById(R.id.bd_address);
		businessPrice = (TextView) findViewById(R.id.bd_price);
		businessTel = (TextView) findViewById(R.id.bd_tel);
		ratingBar = (RatingBar) findViewById(R.id.bd_ratingBar);
	}

	/**
	 * 
	 * Method Name: loadData
	 * 
	 * Description: 解析xml文件，获得商家细节信息
	 */
	private void loadData() {
		// The request address is the base URL followed by "&id=" and the business id.
		StringBuffer businessDetailSB = new StringBuffer(
				Constants.BusinessDetailUrl);
		businessDetailSB.append("&id=");
		businessDetailSB.append(Constants.BusinessId);

		List<NewsBean> businessDetailList = XmlUtils
				.parseBusinessDetailMsg(businessDetailSB.toString());
		// Only the first record is used; any further records are ignored.
		if (businessDetailList != null && businessDetailList.size() > 0) {
			businessDetail = businessDetailList.get(0);
		}
		// Shared with the description tab through Constants.iNewsBean. A null or empty list
		// leaves both null, so no earlier business is shown.
		Constants.iNewsBean = businessDetail;
	}

	/**
	 * 
	 * Method Name: setContent
	 * 
	 * Description: 设置显示内容
	 */
	private void setContent() {
		// Without a record the fields keep their layout defaults and no icon is fetched.
		if (businessDetail == null) {
			showNote("无任何记录！");
			return;
		}
		businessName.setText(businessDetail.getName());
		businessAddress.setText(businessDetail.getAddress());

		// For example, a consume value of "50" is shown as "人均消费：50".
		StringBuffer businessPriceSB = new StringBuffer("人均消费：");
		businessPriceSB.append(businessDetail.getConsume());
		businessPrice.setText(businessPriceSB.toString());

		businessTel.setText(businessDetail.getPhone());

		ratingBar.setRating(businessDetail.getRate());

		// The icon is fetched on a worker thread and set on the UI thread. If the connection fails,
		// is stays null and only the stack trace is printed. decodeStream then returns null, leaving
		// the icon empty while the text fields are already filled.
		new Thread(new Runnable() { public void run() {
		InputStream is = null;

		try {
			// A malformed icon URL is caught below, leaving the stream null.
			URL url = new URL(businessDetail.getIconUrl());
			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() { public void run() {
		// FIT_XY stretches the bitmap to the view's full size, whatever its aspect ratio.
		businessIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		businessIcon.setImageBitmap(bm);
		}});
		}}).start();
	}

	/**
	 * 
	 * Method Name: setListens
	 * 
	 * Description: 设置界面组件接听器
	 */
	private void setListens() {

	}

	/**
	 * 
	 * Method Name: loadList
	 * 
	 * Description: 设置列表
	 */
	private void loadList() {
		// The row order must match the case numbers in onListItemClick: 0 is review, 1 is
		// check-in, 2 is map.
		List<String> items = new ArrayList<String>();
		items.add("点评");
		items.add("签到");
		items.add("地图");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, items);
		setListAdapter(adapter);
	}

	/**
	 * 
	 * Method Name: onListItemClick
	 * 
	 * Description: 列表处理
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Without the business's detail no row has anything to act on.
		if (businessDetail == null) {
			return;
		}
		switch (position) {
		// 点评
		case 0:
			Intent intent = new Intent(BusinessDetail.this,
					SendMessage.class);
			intent.putExtra("Type", 3);
			// The business's name and id are passed to SendMessage as the recipient.
			intent.putExtra("ToUserName", businessDetail.getName());
			intent.putExtra("ToUserId", businessDetail.getId());
			startActivity(intent);
			break;
		// 签到
		case 1:
			// 检查签到位置距离
			if (Constants.SignDistance > 500) {
				showNote("您到此地的距离超过500米了，不能签到哦！");
				return;
			}

			// 检查签到间隔时间
			if ((System.currentTimeMillis() - Constants.SignTime) < 180000) {
				showNote("3分钟內只能签到一次，您稍候再签吧:)");
				return;
			}

			// 组装签到命令（使用商家经纬度）
			StringBuffer checkInSB = new StringBuffer("WriteCheckIn#");
			checkInSB.append(Constants.LoginId);
			checkInSB.append("#1#");
			checkInSB.append(businessDetail.getLongitude());
			checkInSB.append("#");
			checkInSB.append(businessDetail.getLatitude());
			checkInSB.append("#0");

			TransMsg transMsg = new TransMsg(BusinessDetail.this,
					"http://203.0.113.57:8082");

			transMsg.setSqlCmd(checkInSB.toString());
			transMsg.start();
			// The dialog cannot be cancelled by the user, so it stays up until handler dismisses
			// it after the reply.
			loadDataProgress = ProgressDialog.show(BusinessDetail.this,
					"请稍候 ...", "签到 ...", true, false);
			break;
		// 地图
		case 2:
			Intent mapIntent = new Intent(BusinessDetail.this, MapLBS.class);
			mapIntent.putExtra("Type", Constants.BusinessType);
			// The whole record travels as an intent extra, so NewsBean must be Serializable or
			// Parcelable for this putExtra call to compile.
			mapIntent.putExtra("Value", businessDetail);
			startActivity(mapIntent);
			break;
		}
	}

	/**
	 * 
	 * Method Name: showNote
	 * 
	 * Description: 显示提示用消息框
	 * 
	 * @param strNote
	 *            提示用字符串
	 */
	private void showNote(String strNote) {
		// The button's listener is empty; pressing it just closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(strNote)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * 
	 * Method Name: handleData
	 * 
	 * Description: 处理网络返回的字符串
	 */
	@Override
	public boolean handleData(String strValue) {

		System.out.println("strValue ==========" + strValue);

		// "Exception" is the reply handled as a network error.
		if ("Exception".equals(strValue)) {
			strNote = "网络异常，请重试！";
		} else if ("WriteCheckInResult#0#0".equals(strValue)) {
			// Only this exact reply counts as success, and only here does the 3-minute wait
			// restart.
			Constants.SignTime = System.currentTimeMillis();
			strNote = "签到成功！";
			System.out.println("WriteCheckInResult OK");
		} else {
			// Any other reply, such as TransMsg's "SERVERERR", is a failure.
			strNote = "签到失败！";
			System.out.println("WriteCheckInResult OK");
		}
		// Control returns to the UI thread through handler, which dismisses the progress dialog
		// and shows strNote.
		handler.sendEmptyMessage(0);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posting defers the scroll until the view has been laid out, so the page opens at the top
		// each time the tab resumes.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

}
