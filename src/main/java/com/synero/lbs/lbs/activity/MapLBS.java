/*
 * Map screen that centres on either a passed place or the device's stored location and adds
 * markers chosen by the "Type" extra. Type 0 marks the current position. Type 3 fetches nearby
 * users on a worker thread, then on the UI thread adds a position marker and one gender-specific
 * overlay per other user. Any other type (1, 2, 4, 30) shows a single place marker with a category
 * icon and the place's name and address. The type codes match MainScreen's gallery positions, and
 * the fallback location comes from the Constants values that MainScreen keeps updated.
 */
package com.synero.lbs.lbs.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.lbs.map.MyItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MapLBS extends MapActivity {
    boolean enableGps;
    boolean enableNet;
    boolean enableNetWork;
    boolean isSupportLocation;
    int type;
    List<Overlay> mapOverlays;
    MapView mapView;
    private MapController mc;
    private Drawable mapMark;
    private Drawable maleMark;
    private int zoom = 16;
    private GeoPoint geoPoint;
    MyItemizedOverlay maleOverlay;
    MyItemizedOverlay femaleOverlay;
    private Drawable femaleMark;
    private ProgressDialog loadProgress;
    MyItemizedOverlay localOverlay;
    private NewsBean newsBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.map);
        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when "Type" is absent, which selects the current-location view.
        type = extras.getInt("Type");
        // Optional place. When null, the map centres on the stored device location.
        newsBean = (NewsBean)extras.getSerializable("Value");
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        showMap();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    private void showMap(){
        mc = mapView.getController();
        mc.setZoom(zoom);
        
        if(newsBean != null){
            geoPoint = newsBean.getGeoPoint();
        }else{
            // The E6 integer coordinates are written by MainScreen.printLocation.
            geoPoint = new GeoPoint(Constants.LatitudeE6,Constants.LongitudeE6);
        }
        // setCenter right after the animation puts the map on the point immediately.
        mc.animateTo(geoPoint);
        mc.setCenter(geoPoint);
        
        // Types 0 and 3 are built around the device's position. Every other type describes one
        // place, so newsBean must be non-null there, since its name and address are read.
        if(type == 0 || type == 3){
            switch(type){
            case 0:
                System.out.println("type == 0");
                mapOverlays = mapView.getOverlays();
                mapMark = this.getResources().getDrawable(R.drawable.local);
                localOverlay = new MyItemizedOverlay(mapMark, mapView);
                OverlayItem overlayLocal = new OverlayItem(geoPoint, "Local", "Sam");
                mapOverlays.add(localOverlay);
                localOverlay.addOverlay(overlayLocal,1);
                break;
            case 3:
                System.out.println("type == 3");
                // Request URL is RoundUserUrl plus "&lng=...&lat=..." from the string coordinates
                // in Constants.
                StringBuffer sb = new StringBuffer(Constants.RoundUserUrl);
                sb.append("&lng=");
                sb.append(Constants.Longitude);
                sb.append("&lat=");
                sb.append(Constants.Latitude);
                // Blocking dialog that the UI-thread runnable cancels once the fetch returns.
                loadProgress = ProgressDialog.show(MapLBS.this, "请稍候 ...", "加载用户位置...", true, false);
                // 在后台线程取用户位置，在UI线程加标记
                new Thread(new Runnable() { public void run() {
                // The network parse runs on the worker thread; only overlay changes happen back on
                // the UI thread.
                final List<NewsBean> userList = XmlUtils.parseRoundUsersMsg(sb.toString());
                runOnUiThread(new Runnable() { public void run() {
                loadProgress.cancel(); // 取消进度
                
                // 当前位置标记
                mapOverlays = mapView.getOverlays();
                mapMark = MapLBS.this.getResources().getDrawable(R.drawable.local);
                localOverlay = new MyItemizedOverlay(mapMark, mapView);
                OverlayItem overlayLocal2 = new OverlayItem(geoPoint, "所在位置", "");
                mapOverlays.add(localOverlay);
                localOverlay.addOverlay(overlayLocal2,1);
                // 兴趣点人物标记
                maleMark = MapLBS.this.getResources().getDrawable(R.drawable.male);
                femaleMark = MapLBS.this.getResources().getDrawable(R.drawable.female);
                // When the fetch fails, only the position marker is shown.
                if(userList != null){
                    NewsBean userMark;
                    for(int i = 0 ; i < userList.size() ; i++){
                        userMark = userList.get(i);
                        // Skips the logged-in user so that they are not drawn twice.
                        if(!Constants.LoginId.equals(userMark.getUserID())){
                            OverlayItem overlayItem = new OverlayItem(userMark.getGeoPoint(),
                                    userMark.getName(),
                                    userMark.getTime());
                            // "M" and "F" pick the icon. A user with any other flag gets no
                            // marker. Each user gets its own overlay, which carries the type and
                            // that user's id.
                            if("M".equals(userMark.getGenderFlag())){
                                maleOverlay = new MyItemizedOverlay(maleMark, mapView,type,userMark.getUserID());
                                mapOverlays.add(maleOverlay);
                                maleOverlay.addOverlay(overlayItem,userMark.getUserIDInt());
                            }else if("F".equals(userMark.getGenderFlag())){
                                femaleOverlay = new MyItemizedOverlay(femaleMark, mapView,type,userMark.getUserID());
                                mapOverlays.add(femaleOverlay);
                                femaleOverlay.addOverlay(overlayItem,userMark.getUserIDInt());
                            }
                        }
                    }
                    
                }
                // Forces a redraw, because the overlays were added after the map was first laid
                // out.
                mapView.invalidate();
                }});
                }}).start();
                break;
            }
        }else{
            System.out.println("type == 1");
            mapOverlays = mapView.getOverlays();
            switch(type){
            // Type 30 reuses the current-location icon; 1, 2 and 4 map to food, house and
            // entertainment icons.
            case 30: 
                mapMark = this.getResources().getDrawable(R.drawable.local);
                break;
            case 2:
                mapMark = this.getResources().getDrawable(R.drawable.house);
                break;
            case 4:
                mapMark = this.getResources().getDrawable(R.drawable.entertainment);
                break;
            case 1:
                mapMark = this.getResources().getDrawable(R.drawable.food);
                break;
            }
            localOverlay = new MyItemizedOverlay(mapMark, mapView,type);
            OverlayItem overlayLocal = new OverlayItem(geoPoint, newsBean.getName(), newsBean.getAddress());
            mapOverlays.add(localOverlay);
            localOverlay.addOverlay(overlayLocal,1);
        }
    }
    
    @Override
    protected boolean isLocationDisplayed() {
        return super.isLocationDisplayed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // HOME finishes the screen; every other key keeps the default handling.
        case KeyEvent.KEYCODE_HOME:
            finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
