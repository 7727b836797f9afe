/*
 * Builds a three-tab screen for one business (detail, description and comments), each tab hosting
 * its own activity. The first tab added becomes the current one, so BusinessDetail runs its
 * loadData and fills the bean that BusinessDesc reads when its tab opens.
 */
package com.synero.lbs.lbs.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;

/**
 * 
 * 商家详细信息 页面
 * 
 */

@SuppressWarnings("deprecation")
public class BusinessTab extends TabActivity {

	NewsBean newsBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("详情",
						getResources().getDrawable(R.drawable.detail))
				.setContent(
						new Intent(this, BusinessDetail.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("描述", 
						getResources().getDrawable(R.drawable.desc))
				.setContent(
						new Intent(this, BusinessDesc.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator("评论", 
						getResources().getDrawable(R.drawable.comment))
				.setContent(
						new Intent(this, BusinessComment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
	}
}
