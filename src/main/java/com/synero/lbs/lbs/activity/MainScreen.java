/*
 * Home screen that loads the user's profile and a short list of recent posts, and shows a category
 * gallery. onCreate binds views and listeners, shows a blocking progress dialog, reads the last
 * known location into Constants and then starts this activity's own run() on a worker thread.
 * run() sends a check-in with the stored coordinates, fetches the message list (type 10), the user
 * detail and the icon, then signals handler, which fills the list and profile panel on the UI
 * thread and dismisses the dialog. The codes 10, 11 and 12 are shared by listState,
 * setButtonStyle, loadListData, onListItemClick and the More intent. Location updates keep
 * Constants current while the activity is resumed.
 */
package com.synero.lbs.lbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.activity.WebBrowser;
import com.synero.lbs.lbs.adapter.GalleryAdapter;
import com.synero.lbs.lbs.adapter.UiListAdapter;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;
import com.synero.lbs.util.CommonUtils;
import com.synero.lbs.util.TransData;
import com.synero.lbs.util.TransMsg;
import com.lornenia.adsdk.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * <br>MainScreen.java - 主界面
 */
public class MainScreen extends ListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,TransData,Runnable,LocationListener {
    /**
     * Log tag used when printing the user-detail request URL.
     */
    private String tag = "MainScreen";
    private LinearLayout personArea;
    private TextView txtNickName;
    private TextView txtGender;
    private TextView txtTotalScore;
    private TextView txtAvailableScore;
    private TextView txtSign;
    private ImageButton cmdPersonIcon;
    private Button cmdHidePerson;
    private Button cmdSendStory;
    private Button cmdFavorite;
    private Button cmdStory;
    private Button cmdSign;
    private Button cmdMessage;
    private Button cmdMore;
    private Button cmdExit;
    private ProgressBar loadProgress;
    /**
     * Starts false, so the profile panel is shown at first; cmdHidePerson flips it together with
     * the panel's visibility.
     */
    private boolean isHide;
    private Bitmap userIcon;
    /**
     * Written by loadUserData on the worker thread and read by setUserData on the UI thread; it
     * stays null when the detail fetch fails, and setUserData then leaves the panel unfilled.
     */
    NewsBean personBean;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final static int DIALOG_EXIT_MESSAGE = 0;
    private final static int DIALOG_SIGN_MESSAGE = 1;
    private Gallery gallery;
    /**
     * Last fetched list, replaced by loadListData. Positions in onListItemClick index into it, so
     * it must be the same list that was given to the current adapter.
     */
    List<NewsBean> msgList;
    private LocationManager locationManager;
    /**
     * Chosen once in getLocation and reused by onResume to subscribe to updates.
     */
    private String bestProvider;
    private ProgressDialog loadDataProgress;
    /** 消息状态*/
    private int listState = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_screen);
        // 用户网络设置
        boolean netWork = CommonUtils.isNetAvailable(this);
        // The dialog does not stop onCreate: setup and the background load go ahead, and the
        // activity only finishes when the user taps the button.
        if (!netWork) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("请设置联网成功后，重新打开程序！").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
        }

        findViews();
        setContents();
        setListens();
        // 当前在位置
        setButtonStyle(10);
        // Indeterminate and not cancelable. Only handler dismisses it, after run() has finished
        // both fetches.
        loadDataProgress =  ProgressDialog.show(MainScreen.this, "请稍候 ...", "加载数据 ...", true, false);
        // 地理位置获取（签到线程要用）
       this.getLocation();
        // Starts this activity's run() on a new thread.
        new Thread(this).start();
       this.findAD();
    }

    private void findViews() {
        gallery = (Gallery) findViewById(R.id.gallery);
        personArea = (LinearLayout) findViewById(R.id.person_area);
        txtNickName = (TextView) findViewById(R.id.nick_name);
        txtGender = (TextView) findViewById(R.id.gender_id);
        txtSign = (TextView) findViewById(R.id.sign_txt);
        txtTotalScore = (TextView) findViewById(R.id.total_score);
        txtAvailableScore = (TextView) findViewById(R.id.available_score);
        loadProgress = (ProgressBar) findViewById(R.id.load_progress);
        cmdPersonIcon = (ImageButton) findViewById(R.id.cmd_person_icon);
        cmdHidePerson = (Button) findViewById(R.id.cmd_hide_person);
        cmdSendStory = (Button) findViewById(R.id.cmd_send_story);
        cmdFavorite = (Button) findViewById(R.id.cmd_favorite);
        cmdStory = (Button) findViewById(R.id.cmd_story);
        cmdSign = (Button) findViewById(R.id.cmd_sign);
        cmdMessage = (Button) findViewById(R.id.cmd_message);
        cmdMore = (Button) findViewById(R.id.cmd_more);
        cmdExit = (Button) findViewById(R.id.cmd_back);
    }

    private void setContents() {
        gallery.setAdapter(new GalleryAdapter(this));
        // Opens the gallery on its third item, index 2.
        gallery.setSelection(2);
        this.registerForContextMenu(gallery);
    }

    /**
     * 加载用户数据
     */
    private void loadUserData() {
        // The base URL is assumed to carry a query string already, since the id is appended with
        // '&'. For example, base "...?a=b" and LoginId "42" give "...?a=b&id=42".
        StringBuffer sb = new StringBuffer(Constants.UserDetailUrl);
        sb.append("&id=");
        sb.append(Constants.LoginId);
        Log.i(tag, sb.toString());
        // Runs on the worker thread from run(), so the blocking network parse here stays off the
        // UI thread.
        personBean = XmlUtils.parseUserDetailMsg(sb.toString());
        // 取不到用户信息时不显示
        if (personBean == null) {
            return;
        }
        String iconUrl = personBean.getIconUrl();
        // 绑定人头图片
        URL url;
        // Blocking download of the avatar. On a bad URL or an I/O error the trace is printed and
        // userIcon keeps its previous value, which is null on first load.
        try {
            url = new URL(iconUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            userIcon = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread from handler. It also publishes the real name through
     * Constants.RealName for other screens.
     */
    private void setUserData() {
        if (personBean == null) {
            return;
        }
        Constants.RealName = personBean.getName();
        cmdPersonIcon.setImageBitmap(userIcon);
        txtNickName.setText(personBean.getNickname());
        txtGender.setText(personBean.getGender());
        txtSign.setText(personBean.getSign());
        txtTotalScore.setText("总积分:" + personBean.getTotalScore());
        txtAvailableScore.setText("可用积分:" + personBean.getAvailableScore());
    }

    private void setListens() {
        gallery.setOnItemClickListener(this);
        txtSign.setOnClickListener(this);
        cmdHidePerson.setOnClickListener(this);
        cmdSendStory.setOnClickListener(this);
        cmdPersonIcon.setOnClickListener(this);
        cmdFavorite.setOnClickListener(this);
        cmdStory.setOnClickListener(this);
        cmdSign.setOnClickListener(this);
        cmdMessage.setOnClickListener(this);
        cmdMore.setOnClickListener(this);
        cmdExit.setOnClickListener(this);
    }
    
    // 在后台线程取列表，在UI线程切换按钮并显示
    private void loadListDataProgress(final int type){
        // Shown on the UI thread before the worker starts. Only setListData hides it again, and
        // only when a non-null list arrives.
        loadProgress.setVisibility(View.VISIBLE);
        // Fetches on a worker thread and then switches to the UI thread to update listState, the
        // tab styles and the adapter together. listState therefore changes only after the fetch
        // completes, so list clicks during loading still use the old type.
        new Thread(new Runnable() { public void run() {
        MainScreen.this.loadListData(type);
        runOnUiThread(new Runnable() { public void run() {
        listState = type;
        setButtonStyle(listState);
        MainScreen.this.setListData(msgList,listState);
        }});
        }}).start();
    }
    private void loadListData(int type){
        // 12 is stories, 10 is the user's messages (the only request that adds the id), and 11 is
        // signatures. Each asks for page 0 with size 4 ("pi=0&ps=4"). Any other type leaves
        // msgList unchanged.
        switch(type){
        case 12: // 故事
            StringBuffer listMsgSB = new StringBuffer(Constants.StoryMsgUrl);
            listMsgSB.append("&pi=0&ps=4");
            msgList = XmlUtils.parseStoryMsg(listMsgSB.toString());
            break;
        case 10: // 留言
            // Reassigns the StringBuffer declared under case 12, because the whole switch body is
            // one scope.
            listMsgSB = new StringBuffer(
                    Constants.MessageUrl);
            listMsgSB.append("&id=");
            listMsgSB.append(Constants.LoginId);
            listMsgSB.append("&pi=0&ps=4");
            msgList = XmlUtils.parseMessageMsg(listMsgSB.toString());
            break;
        case 11:// 签名
            listMsgSB = new StringBuffer(Constants.SignMsgUrl);
            listMsgSB.append("&pi=0&ps=4");
            msgList = XmlUtils.parseSignMsg(listMsgSB.toString());
            break;
        }
    }

    /**
     * 设置按钮样式
     * @param type
     */
    private void setButtonStyle(int type){
        // Exactly one of the three tabs gets the selected drawable. A code other than 10, 11 or 12
        // leaves all backgrounds as they are.
        switch (type) {
        case 12: // 故事
            cmdStory.setBackgroundResource(R.drawable.option_button_sel);
            cmdMessage.setBackgroundResource(R.drawable.option_button);
            cmdSign.setBackgroundResource(R.drawable.option_button);
            break;
        case 10: // 留言
            cmdStory.setBackgroundResource(R.drawable.option_button);
            cmdMessage.setBackgroundResource(R.drawable.option_button_sel);
            cmdSign.setBackgroundResource(R.drawable.option_button);
            break;
        case 11:// 签名
            cmdStory.setBackgroundResource(R.drawable.option_button);
            cmdMessage.setBackgroundResource(R.drawable.option_button);
            cmdSign.setBackgroundResource(R.drawable.option_button_sel);
            break;
        }
    }

    /**
     * 设置数据
     * @param msgList
     */
    private void setListData(List<NewsBean> msgList,int type){
            // When the fetch returned null, the old adapter stays in place and the progress bar
            // stays visible.
            if (msgList != null) {
                loadProgress.setVisibility(View.GONE);
                setListAdapter(new UiListAdapter(this,type,msgList));
            }
    }

    @Override
    public void onClick(View v) {
        // Views use identity equality, so each branch matches exactly the widget stored in
        // findViews.
        if (v.equals(cmdHidePerson)) {
            if (!isHide) {
                // The arrow shows which way the panel will move on the next tap.
                cmdHidePerson.setText("∨");
                personArea.setVisibility(View.GONE);
                isHide = true;
            } else {
                cmdHidePerson.setText("∧");
                personArea.setVisibility(View.VISIBLE);
                isHide = false;
            }
        } else if (v.equals(cmdPersonIcon)) {
            // 编辑用户详细信息
            Intent intent = new Intent(MainScreen.this, WebBrowser.class);
            // The setting URL goes through CommonUtils.doURLParame and is handed to WebBrowser
            // under the key "strUrl".
            intent.putExtra("strUrl", CommonUtils
                    .doURLParame(Constants.PersonSettingUrl));
            startActivity(intent);
        } else if (v.equals(cmdFavorite)) {
            // 查看用户喜欢的项目
            Intent intent = new Intent(MainScreen.this, GalleryList.class);
            // Type 3 asks GalleryList for the user's favourites. The other codes it receives are
            // gallery positions or listState values.
            intent.putExtra("Type", 3);
            intent.putExtra("UserId", Constants.LoginId);
            startActivity(intent);
        } else if (v.equals(cmdStory)) {
            // 查看故事
            this.loadListDataProgress(12);
            
        } else if (v.equals(cmdMessage)) {
            // 查看留言
            this.loadListDataProgress(10);
        } else if (v.equals(cmdSign)) {
            // 查看签名
            this.loadListDataProgress(11);
        } else if (v.equals(cmdSendStory)) {
            // 发表故事
            Intent intent = new Intent(this, SendMessage.class);
            intent.putExtra("Type", 2);
            startActivity(intent);
        } else if (v.equals(txtSign)) {
            showDialog(DIALOG_SIGN_MESSAGE);
        } else if (v.equals(cmdExit)) {
            showDialog(DIALOG_EXIT_MESSAGE);
        } else if (v.equals(cmdMore)){
            // 点击更多查看所有的故事、签名、留言
            Intent intent = new Intent(this,GalleryList.class);
            // Passes the list kind currently shown (10, 11 or 12), so "more" opens the full list
            // of that kind.
            intent.putExtra("Type", listState);
            intent.putExtra("UserId", Constants.LoginId);
            startActivity(intent);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_EXIT_MESSAGE:
            // Confirming finishes only this activity; the negative button just closes the dialog.
            dialog = new AlertDialog.Builder(MainScreen.this).setIcon(
                    R.drawable.alert_dialog_icon).setTitle("提示").setMessage(
                    "确认退出").setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        MainScreen.this.finish();
                    }
            }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    }).create();
            break;
        case DIALOG_SIGN_MESSAGE:
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(
                    R.layout.sign_dialog_text, null);
            final EditText signEdit = (EditText)textEntryView.findViewById(R.id.sign_edit);
            // Fills the editor from the label as it is when the dialog is built.
            signEdit.setText(txtSign.getText());
            dialog = new AlertDialog.Builder(MainScreen.this).setIcon(
                    R.drawable.sign_icon).setTitle("修改签名").setView(textEntryView)
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // The label is updated at once and the command is then sent
                                    // without waiting for a server reply.
                                    txtSign.setText(signEdit.getText());
                                    editUserSign(signEdit.getText().toString());
                            }
                    }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                            .create();
            break;
        }
        return dialog;
    }

    /**
     * @param signStr
     */
    private void editUserSign(String signStr) {
        // handleData, which this class implements, returns false for every reply.
        TransMsg transMsg = new TransMsg(this, "http://203.0.113.57:8082");
        
        // The command is "EditSign#<LoginId>#<sign>#0"; for example, id 42 with sign "hi" gives
        // "EditSign#42#hi#0".
        StringBuffer sb = new StringBuffer("EditSign#");
        sb.append(Constants.LoginId);
        sb.append("#");
        sb.append(signStr);
        sb.append("#0");
        transMsg.setSqlCmd(sb.toString());
        transMsg.start();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (msgList != null) {
            NewsBean aNewsBean = msgList.get(position);
            // Messages open MessageDetail; signatures (11) do nothing on click.
            switch(listState){
            case 10: // 留言
                Intent intent = new Intent(this,MessageDetail.class);
                intent.putExtra("MsgBean", aNewsBean);
                startActivity(intent);
                break;
            case 12: // 故事
                // 点击故事用户图标进入用户详细信息界面
                if(!Constants.LoginId.equals(aNewsBean.getUserID())){
                    intent = new Intent(this,PersonDetail.class);
                    intent.putExtra("UserId", aNewsBean.getUserID());
                    startActivity(intent);
                }
                break;
            }
           
        }
    }

    /**
     * Gallery Item点击事件
     */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = null;
		// Positions 0 and 3 open the map, and 1, 2 and 4 open GalleryList. The position itself is
		// sent as "Type", which MapLBS and GalleryList use as a category code.
		switch(position){
		case 0:// 本地
		case 3: // 周边用户
			intent = new Intent(this, MapLBS.class);
			break;
		case 1: // 餐厅
		case 2: // 宾馆
		case 4: // 娱乐
			intent = new Intent(this, GalleryList.class);
			intent.putExtra("UserId", Constants.LoginId);
			break;
		}
		intent.putExtra("Type", position);
		startActivity(intent);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Updates arrive at most every 20000 ms and after at least 1 m of movement, and only while
        // resumed, because onPause unsubscribes.
        locationManager.requestLocationUpdates(bestProvider, 20000, 1, this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    public void finish() {
        super.finish();
        Log.i("MainScreen","finish");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /*
     * (non-Javadoc)
     * @see com.synero.lbs.util.TransData#handleData(java.lang.String)
     */
    public boolean handleData(String strValue) {
        // Returns false for every reply from TransMsg.
        return false;
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME finishes the activity. BACK returns false without calling super, so the
        // superclass's handling of BACK in onKeyDown is skipped.
        switch (keyCode) {
        case KeyEvent.KEYCODE_HOME:
            finish();
            break;
        case KeyEvent.KEYCODE_BACK:
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Indexed by the LocationProvider status constants OUT_OF_SERVICE (0), TEMPORARILY_UNAVAILABLE
     * (1) and AVAILABLE (2).
     */
    private static final String []StateMsg = new String[]{"Out of Service","Temporarily Unavailable","Available"};
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread. The
     * message content is ignored; only its arrival matters.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            setListData(msgList,listState);
            setUserData();
            loadDataProgress.dismiss();
        }
    };
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        // 进行签到登记
        StringBuffer sb = new StringBuffer("WriteCheckIn#");
        sb.append(Constants.LoginId);
        sb.append("#1#");
        sb.append(Constants.Longitude);
        sb.append("#");
        sb.append(Constants.Latitude);
        sb.append("#0");
        TransMsg  transMsg = new TransMsg(this,"http://203.0.113.57:8082");
        transMsg.setSqlCmd(sb.toString());
        transMsg.start();
        // Loads type 10 to match the initial listState and the tab highlighted in onCreate.
        this.loadListData(10);
        // 加载用户信息
        loadUserData();
        
        // Must come last, because handler reads msgList and personBean, which both fetches above
        // fill.
        handler.sendEmptyMessage(0);
    }

    private void getLocation() {
        // 获取位置管理服务
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        // Only warns; provider selection still goes ahead.
        if(providers.size() == 0){
            Toast.makeText(getBaseContext(), "请开启GPS或者启用联网功能", Toast.LENGTH_SHORT).show();
        }
        // 设置查询条件
        Criteria criteria = new Criteria();
        // Empty Criteria with enabledOnly false, so a disabled provider can be chosen. Its last
        // known location may then be null, which printLocation reports with a toast.
        bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);
        printLocation(location);
        
    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    public void onLocationChanged(Location location) {
        printLocation(location);

    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    public void onProviderDisabled(String provider) {
        System.out.println("\n\nProvider Disabled: " 
                + provider);

    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    public void onProviderEnabled(String provider) {
        System.out.println("\n\nProvider Enabled: " 
                + provider);

    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("\n\nProvider Status Changed: " 
                + provider
                + ", Status="
                + StateMsg[status]
                + ", Extras=" + extras);
    }
    
    
    private void printLocation(Location location){
        if(location == null){
            Toast.makeText(getBaseContext(), "定位失败", Toast.LENGTH_SHORT).show();
            System.out.println("Location[unknown]");
        }else{
            // Stores both a string form, used in request URLs, and a micro-degree int for
            // GeoPoint. For example, latitude 39.9042 becomes 39904200, and the int cast truncates
            // toward zero.
            Constants.Latitude = String.valueOf(location.getLatitude());
            Constants.Longitude = String.valueOf(location.getLongitude());
            Constants.LatitudeE6 = (int)(location.getLatitude() * 1e6);
            Constants.LongitudeE6 = (int)(location.getLongitude() * 1e6);
            System.out.println("\n\n" + location.toString());
        }
    }
    private void findAD(){
        AdView adview = (AdView) findViewById(R.id.adview); 

        // Asks the ad view in the layout to load a new ad.
        adview.setAlwaysDrawnWithCacheEnabled(true);
        adview.requestFreshAd(); 
    }

}
