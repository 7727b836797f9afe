/*
 * Keeps marker items in a list that the overlay base class reads back through createItem and size,
 * and handles balloon taps. Each addOverlay call appends an item and calls populate so the map
 * re-reads the list. The int constructor argument sets what a tap does: with 3, a tap stores the
 * user id given to the four-argument constructor in a shared static field and then starts
 * PersonDetail.
 */
package com.synero.lbs.lbs.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.synero.lbs.Constants;
import com.synero.lbs.lbs.activity.PersonDetail;
import com.synero.lbs.lbs.common.NewsBean;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay holding marker items; tapping a balloon of type 3 opens the person detail screen.
 */
public class MyItemizedOverlay extends ItemizedOverlays<OverlayItem>
{
	private String userId;
    private Context context;	
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView)
	{
		super(boundCenter(defaultMarker), mapView);
    	context = mapView.getContext();
	}

	NewsBean newsBean;
	
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView, int value)
	{
		super(boundCenter(defaultMarker), mapView);
    	context = mapView.getContext();
		type = value;
	}
	
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView, int value, String userId)
	{
		super(boundCenter(defaultMarker), mapView);
    	context = mapView.getContext();
		type = value;
		this.userId = userId;
	}
	

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	public void addOverlay(OverlayItem overlay,int orderindex)
	{
		// Each call overwrites this, so it holds only the order index of the most recently added
		// item.
		overlayIndex = orderindex;
		m_overlays.add(overlay);
		populate();
	}
    
	int overlayIndex=0;
    @Override
    protected OverlayItem createItem(int i)
    {
      return m_overlays.get(i);
    }

    public int size()
    {
      return m_overlays.size();
    }
	private int type=0;

	@Override
	protected boolean onBalloonTap(int index)
	{
		switch (type)
		{
		// Only type 3 acts; any other type, including the default 0 from the first constructor,
		// does nothing, yet the tap is still reported as handled.
		case 3:
			Constants.RoundUserId = userId;
			Intent intent = new Intent(context,PersonDetail.class);
			context.startActivity(intent);
			break;
		}
		return true;
	}
}
