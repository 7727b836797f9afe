package com.synero.lbs.lbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.synero.lbs.Constants;
import com.synero.lbs.R;

/**
 * 
 * 商家描述页面
 * 
 */

public class BusinessDesc extends Activity {

	private TextView businessDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_desc);

		findViews();

		setContent();
	}

	/**
	 * 
	 * Method Name: findViews
	 * 
	 * Description: 获得组件ID
	 */
	private void findViews() {
		businessDesc=(TextView)findViewById(R.id.bd_txt);
	}

	/**
	 * 
	 * Method Name: setContent
	 * 
	 * Description: 设置显示内容
	 */
	private void setContent() {
		// iNewsBean is filled by BusinessDetail.loadData, null when the detail did not load. No
		// bean or an empty description leaves the text view as the layout defined it.
		if (Constants.iNewsBean != null && !"".equals(Constants.iNewsBean.getDesc())) {
			businessDesc.setText(Constants.iNewsBean.getDesc());
		}
	}

}
