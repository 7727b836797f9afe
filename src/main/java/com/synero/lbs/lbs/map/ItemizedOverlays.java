package com.synero.lbs.lbs.map;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * 带气泡的标记层：点击标记在地图上显示气泡（标题与摘要），点击气泡调用 onBalloonTap
 */
public abstract class ItemizedOverlays<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private MapView mapView;
	private LinearLayout balloonView;
	private TextView titleTxt;
	private TextView snippetTxt;
	private int balloonIndex;

	public ItemizedOverlays(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	@Override
	protected boolean onTap(final int index) {
		if (balloonView == null) {
			balloonView = new LinearLayout(mapView.getContext());
			balloonView.setOrientation(LinearLayout.VERTICAL);
			balloonView.setBackgroundColor(Color.WHITE);
			titleTxt = new TextView(mapView.getContext());
			titleTxt.setTextColor(Color.BLACK);
			snippetTxt = new TextView(mapView.getContext());
			snippetTxt.setTextColor(Color.DKGRAY);
			balloonView.addView(titleTxt);
			balloonView.addView(snippetTxt);
			balloonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(balloonIndex);
				}
			});
			mapView.addView(balloonView);
		}
		balloonIndex = index;
		titleTxt.setText(getItem(index).getTitle());
		snippetTxt.setText(getItem(index).getSnippet());
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 点击气泡
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}
}
