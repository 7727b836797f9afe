/*
 * Shows the reviews of the business whose id is in Constants.BusinessId, one review at a time.
 * loadData builds the request address and parses the reply into userList, and size records how
 * many entries came back. setContent draws the entry at index together with a "current/total"
 * counter, or hides the review fields when there are none. The up and down buttons move index and
 * redraw, keeping it within the list. handleData ignores any network reply.
 */
package com.synero.lbs.lbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.util.TransData;

import java.util.List;

public class BusinessComment extends Activity implements View.OnClickListener,
		TransData {

	private TextView showPageTxt;

	private RatingBar ratingBar;

	private Button cmdUp;

	private Button cmdDown;

	/**
	 * Stays null when parsing returns null; size then stays 0, and every read of the list is
	 * guarded by size.
	 */
	List<NewsBean> userList;

	private RelativeLayout userArea;

	private TextView userTxt;

	private View contentLine;

	private TextView timeTxt;

	private TextView contentTxt;

	/**
	 * Number of reviews loaded; 0 means nothing to page through.
	 */
	private int size;

	/**
	 * Zero-based position of the review shown; starts at 0 and is kept between 0 and size - 1.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_comment);
		// The views must be bound before loadData and setContent use them, and loadData must set
		// size before setContent checks it.
		findViews();
		loadData();
		setContent();
		setListens();
	}

	/**
	 * 
	 * Method Name: loadData
	 * 
	 * Description: 解析xml文件，获得商家评论信息
	 */
	private void loadData() {
		// The id is appended with "&", so the base URL is expected to end in a query string
		// already.
		StringBuffer businessCommentSB = new StringBuffer(
				Constants.BusinessCommentUrl);
		businessCommentSB.append("&id=");
		businessCommentSB.append(Constants.BusinessId);

		userList = XmlUtils.parseBusinessCommentMsg(businessCommentSB
				.toString());
		if (userList != null) {
			size = userList.size();
		}
	}

	/**
	 * 
	 * Method Name: setContent
	 * 
	 * Description: 设置显示内容
	 */
	private void setContent() {
		if (size > 0) {
			NewsBean newsBean = userList.get(index);
			userTxt.setText(newsBean.getName());
			timeTxt.setText(newsBean.getTime());
			ratingBar.setRating(newsBean.getRate());
			contentTxt.setText(newsBean.getContent());

			StringBuffer sb = new StringBuffer();
			// The counter is one-based: index 0 of 5 reviews shows "1/5".
			sb.append(index + 1);
			sb.append("/");
			sb.append(size);
			showPageTxt.setText(sb.toString());
		} else {
			clearContent();
		}
	}

	/**
	 * 
	 * Method Name: clearContent
	 * 
	 * Description: 清空显示
	 */
	private void clearContent() {
		// Hides the reviewer, time and divider so only the "no reviews" text and a "0" counter
		// remain.
		userArea.setVisibility(View.GONE);
		timeTxt.setVisibility(View.GONE);
		contentLine.setVisibility(View.GONE);
		contentTxt.setText("暂无评价记录！");
		showPageTxt.setText("0");
	}

	/**
	 * 
	 * Method Name: findViews
	 * 
	 * Description: 获得组件ID
	 */
	private void findViews() {
		userArea = (RelativeLayout) findViewById(R.id.bc_user_area);
		userTxt = (TextView) findViewById(R.id.bc_user);
		timeTxt = (TextView) findViewById(R.id.bc_time);
		contentLine = findViewById(R.id.bc_line);
		contentTxt = (TextView) findViewById(R.id.bc_content);
		showPageTxt = (TextView) findViewById(R.id.bc_show_page);
		ratingBar = (RatingBar) findViewById(R.id.bd_ratingBar);
		cmdUp = (Button) findViewById(R.id.cmd_up);
		cmdDown = (Button) findViewById(R.id.cmd_down);
	}

	/**
	 * 
	 * Method Name: setListens
	 * 
	 * Description: 设定监听
	 */
	private void setListens() {
		cmdUp.setOnClickListener(this);
		cmdDown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no reviews both buttons do nothing, so the empty-state text stays in place.
		if (size == 0) {
			return;
		}

		// Moving past either end is clamped: with 3 reviews at index 2, down gives 3, is reset to
		// 2, and the same review is redrawn.
		if (v.equals(cmdDown)) {
			index++;
			if (index > size - 1) {
				index = size - 1;
			}
			setContent();
		} else if (v.equals(cmdUp)) {
			index--;
			if (index < 0) {
				index = 0;
			}
			setContent();
		}
	}

	/**
	 * 
	 * Method Name: handleData
	 * 
	 * Description: 处理网络返回的字符串
	 */
	@Override
	public boolean handleData(String strValue) {
		// Replies are not used on this screen; the method only returns false.
		return false;
	}
}
