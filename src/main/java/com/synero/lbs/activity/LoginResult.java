/*
 * Handles the server's reply to registration or login: it saves the account fields to preferences,
 * a user-info file and the static Constants, then uploads device details through TransMsg. Server
 * replies come back into handleData, and a Set reply ends the loading screen through the handler.
 * Images are loaded as a chain. loadActiveRes starts one LoadResource thread, and its result
 * arrives in setRemoteImgData or setLocalImgData. Those store the bitmap, advance the counters and
 * call loadActiveRes for the next item: tab icons first, then tab banners, tab contents, ad
 * banners and ad contents. The handler is built on the main thread, so every UI outcome runs there
 * after the progress dialog is dismissed.
 */
package com.synero.lbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.activity.MainScreen;
import com.synero.lbs.util.ADBean;
import com.synero.lbs.util.FileApater;
import com.synero.lbs.util.FileUtils;
import com.synero.lbs.util.LoadResource;
import com.synero.lbs.util.ParseData;
import com.synero.lbs.util.StringUtil;
import com.synero.lbs.util.TabBean;
import com.synero.lbs.util.TransAD;
import com.synero.lbs.util.TransData;
import com.synero.lbs.util.TransImage;
import com.synero.lbs.util.TransMsg;

import java.io.File;
import java.io.IOException;

/**
 * 登录后的处理类：与后台进行消息交互并得到登录消息后,进入该类保存用户信息,加载资源后进入主页面。
 */
public class LoginResult extends Activity implements TransData, TransImage {

	/**
	 * Set from a SoftUrl reply and opened in a browser when the user confirms the update note
	 * (action 2).
	 */
	private String iNewVersionUrl;
	private String tag = "LoginResult";
	/**
	 * Static, so it is shared by every instance; it holds the raw "#"-separated reply passed in
	 * the intent.
	 */
	static String userMsg; // 用户文本信息
	/**
	 * 0 means registration and 1 means login; any other value skips parsing and saves null account
	 * fields.
	 */
	private int type; // 动作类型
	String loginId; // 用户登录用户名
	String userName; // 用户名。在应用系统中看到的,即用户注册信息
	String passWord; // 登录口令
	private String mobileNum; // 移动设备3GNet编号
	private int screenWidth;
	private int screenHeight;
	/**
	 * Index of the banner within the current tab; it is reset to 0 whenever the chain moves on to
	 * the next tab.
	 */
	private int tabBanCount;// Tab广告计数器
	/**
	 * Both ad counters grow by one per delivered image, and the ad phase ends when their sum
	 * reaches 2 * Constants.AdNum.
	 */
	private int adBannerCount;
	private int adContentCount;
	/**
	 * Counts SERVERERR replies; the third one deletes the saved log file and resets this to 0.
	 */
	private int errCounts = 0; // 纪录上传日志失败次数

	/**
	 * Tab currently being loaded, shared by the banner phase and the content phase; each phase's
	 * starting value is picked when the previous phase ends.
	 */
	private int tabUpdIndex;
	/**
	 * Set only in writeTabMsg; once true, the dispatch sends the chain on to the ad images.
	 */
	private boolean isLoadTabOK;
	/**
	 * Becomes true when the last tab's last banner is stored, and moves the chain from banner
	 * requests (12) to content requests (13).
	 */
	private boolean isLoadTabContentOK;

	/**
	 * Shown in goHomeScreen as non-cancelable, and dismissed by the first message the handler
	 * receives.
	 */
	private ProgressDialog loadDataProgress;

	/**
	 * Holds the most recently started loader; it is replaced on each loadActiveRes call and
	 * dropped once all ads are in.
	 */
	private LoadResource loadResource;
	private FileApater fileApater;

	// 读写手机本地用户数据信息文件（名称为BadaAndroid的Preference文件）
	private SharedPreferences userMsgDB;

	/**
	 * Message codes: 0 goes to the home screen, 1 shows a network-error note that exits, and 2
	 * shows the update note.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDataProgress.dismiss();
			switch (msg.what) {
			case 0:
				changeToHome();
				break;
			case 1:
				showNote("网络异常，请重试！", 1);
				break;
			case 2:
				showNote("应用程序已更新，请下载新版本。", 2);
				break;
			}
		}
	};

	/**
	 * Parses the reply in the extras, rejects failed registration or an unknown user with a note
	 * that leads back to login, and otherwise saves the account and starts loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置显示窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A full-screen view with the flash drawable serves as the background while data loads.
		RelativeLayout mBackView = new RelativeLayout(this);
		mBackView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mBackView.setBackgroundResource(R.drawable.flash);
		setContentView(mBackView);

		// The caller must supply extras holding "msg" and "type"; without them the lookups below
		// have no bundle to read.
		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle

		userMsg = bundle.getString("msg"); // 获取消息
		type = bundle.getInt("type"); // 获取返回类型
		// //////////////////////////// 处理注册人信息 ////////////////////////
		Log.i(tag, "onCreate type " + type);
		String[] temp = null;
		switch (type) {
		case 0: // 注册
			// A registration reply split on "#" carries the login id, user name, password and
			// mobile number in fields 1 to 4; field 0 is not read. For example, "R#17#amy#pw#m1"
			// gives loginId "17".
			temp = StringUtil.split(userMsg, "#");
			loginId = temp[1];
			userName = temp[2];
			passWord = temp[3];
			mobileNum = temp[4];
			Log.i(tag, "loginId " + loginId);

			// A login id of "-1" marks a rejected registration; the note's action 0 goes back to
			// login, and nothing is saved.
			if (loginId.equals("-1")) { // 注册失败，-1
				showNote("注册失败！", 0);
				return;
			}

			break;
		case 1: // 登录
			// ///////////////////// 处理登录的用户名和密码信息 /////////////////////
			temp = StringUtil.split(userMsg, "#");
			loginId = temp[1];
			mobileNum = temp[2];
			userName = LoginActivity.strLoginName; // 登录用户名
			passWord = LoginActivity.strLoginPwd; // 登录密码
			Log.i(tag, "loginId " + loginId);

			if (loginId.equals("0")) { // 服务器端未对应该注册用户
				showNote("无效的用户！", 0);
				return;
			}
			break;
		default:
			break;
		}

		// Reached only when neither rejection returned early.
		saveUserMsg(); // 保存用户登录信息到SharedPreferences
		goHomeScreen(); // 进行登录后的操作动作,进入主页面
	}

	/**
	 * 保存用户登录信息到SharedPreferences
	 */
	private void saveUserMsg() {
		// Private preferences file; keys MK, PK, UK and LK hold the mobile number, password, user
		// name and login id. commit writes them synchronously on this thread.
		userMsgDB = this.getSharedPreferences("BadaAndroid", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = userMsgDB.edit();

		mEditor.putString("MK", mobileNum);
		mEditor.putString("PK", passWord);
		mEditor.putString("UK", userName);
		mEditor.putString("LK", loginId);

		mEditor.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 登录成功后的操作动作方法
	 */
	private void goHomeScreen() {

		// Indeterminate and not cancelable (true, false), so it stays up until a handler message
		// dismisses it.
		loadDataProgress = ProgressDialog.show(LoginResult.this, "请稍候 ...", "加载数据 ...", true, false);

		// Static copies let other screens and the request builders below read the account without
		// this activity.
		Constants.UserId = userName; // 将用户信息保存到Constants类中
		Constants.Pswd = passWord;
		Constants.LoginId = loginId;
		Constants.MobileNum = mobileNum;

		// 取手机序列号
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Requires the phone-state permission; the IMEI is included in the user-info record and in
		// the Mobile upload.
		Constants.IMEI = tm.getDeviceId();

		fileApater = new FileApater(this);

		// The old record is deleted first, and a new one is written as
		// mobile#name#password#loginId#IMEI#0.
		fileApater.deleteFile(Constants.UserInfo);
		// 往UserInfo文件中存放新用户信息
		StringBuffer mobileMsgSB = new StringBuffer(Constants.MobileNum);
		mobileMsgSB.append("#");
		mobileMsgSB.append(userName);
		mobileMsgSB.append("#");
		mobileMsgSB.append(passWord);
		mobileMsgSB.append("#");
		mobileMsgSB.append(loginId);
		mobileMsgSB.append("#");
		mobileMsgSB.append(Constants.IMEI);
		mobileMsgSB.append("#0");
		fileApater.createTxtFile(Constants.UserInfo, mobileMsgSB.toString());

		// UserLog must exist before uploadUserLog or a SERVERERR reply reads it.
		initUserLog(); // 初始化用户操作日志对象

		initDir(); // 初始化应用业务存储路径

		// Sends the request whose replies drive handleData; nothing else moves this screen
		// forward.
		uploadMobileMsg(); // 向服务器端上传用户信息

	}

	/**
	 * When FileApater does not find the UserInfo file, the root is deleted and recreated together
	 * with the five resource folders.
	 */
	private void initDir() {
		// 如果本地目录中没有用户信息的存储文件,则重建根目录及各资源文件夹
		FileApater fileApater = new FileApater(this);
		if (fileApater.isExists(Constants.UserInfo) == false) {
			// 删除根目录
			FileUtils.deleteDir(Constants.RootDir);
			// 创建根目录及文件夹
			FileUtils.createDir(Constants.RootDir);// 创建根目录
			// 创建广告Banner资源目录
			FileUtils.createDir(Constants.AdBanDir);
			// 创建Tab标签图标资源目录
			FileUtils.createDir(Constants.TabIconDir);
			// 创建Tab标签Banner资源目录
			FileUtils.createDir(Constants.TabBanDir);
			// 创建Tab标签内容资源目录（表格形式）
			FileUtils.createDir(Constants.TabConDir);
			// 创建广告Content资源目录
			FileUtils.createDir(Constants.AdConDir);
		}
	}

	/**
	 * 初始化用户日志文件
	 */
	public void initUserLog() {

		// Either a fresh empty buffer or one preloaded with the saved log file; the capacity of 5
		// is only the starting size.
		if (FileUtils.isExists(Constants.UserOperLog) == false) {
			Constants.UserLog = null;
			Constants.UserLog = new StringBuffer(5);
		} else {
			Constants.UserLog = new StringBuffer(5);
			Constants.UserLog.append(FileUtils.getFileContent(Constants.UserOperLog));
		}
	}

	/*
	 * 上传设备信息到服务器
	 */
	public void uploadMobileMsg() {
		// 获取手机屏幕数据参数
		WindowManager windowManager = getWindowManager();
		// Pixel size of the default display, sent as the width and height fields, e.g. 480 and 800
		// give "...#480#800#...".
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// 步骤1：创建一个发送服务器消息的对象
		TransMsg transMsg = new TransMsg(this, "http://203.0.113.57:8082");

		// 步骤2：Mobile#手机号#123456#屏宽#屏高#版本号#50#机型#IMEI#TabID#0
		transMsg.setSqlCmd("Mobile#" + Constants.MobileNum + "#123456#" + screenWidth + "#" + screenHeight + "#" + Constants.SoftVersion + "#50" + "#"
				+ Constants.MobileType + "#" + Constants.IMEI + "#" + Constants.TabID + "#0");
		// 步骤3：开始发送服务器消息
		transMsg.start();
	}

	/**
	 * 处理从服务器端读取过来的数据
	 */
	public boolean handleData(String msg) {
		// Returns true when the reply prefix is recognised and false for anything else. The
		// prefixes are case-sensitive, so "Set" and "SERVERERR" do not collide.
		Log.i(tag, "handleData");

		Log.i("server to mobile msg is:", msg);
		boolean flag = false;
		// 处理消息
		if (msg.startsWith("SoftUrl")) {
			// Field 1 is the URL of the new version; the user sees the update note, and confirming
			// it opens this URL.
			String[] temp = StringUtil.split(msg, "#");// SoftUrl#newVersionURL#0

			iNewVersionUrl = temp[1]; // 请求更新版的URL
			flag = true;
			handler.sendEmptyMessage(2); // 应用程序已更新，请下载新版本。
		} else if (msg.startsWith("Config")) {

			// A Config reply is only acknowledged with NotifyTabOK; no tab download starts here.
			notifyTabOK();// 通知服务器TAB已经下载到本地

			flag = true;

		} else if (msg.startsWith("SoftResult")) { // 请求更新版本回应消息：无最新版为0，其它为请求更新版的URL
			// SoftResult#URL(0即无最新版)#0

			String[] temp = StringUtil.split(msg, "#");
			// A field 1 of "0" means there is no newer version. Any other value is passed as
			// softURL to UpdateVection in a new task. IsUpdateSoft is cleared either way.
			if (!("0".equals(temp[1]))) {
				Intent uIntent = new Intent(LoginResult.this, UpdateVection.class);
				uIntent.putExtra("softURL", temp[1]);
				uIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(uIntent);
			}
			// 修改系统参数
			Constants.IsUpdateSoft = false;
			temp = null;
			flag = true;
		} else if (msg.startsWith("Set")) {// 系统参数设置Set#服务器时间#上传日志间隔#下载资源间隔#更新广告间隔#允许日志级别#更新资源间隔#检查软件更新间隔
			// The reply needs at least eight numeric fields, or parsing throws. Field 3 is not
			// read. For example, "Set#1000#60#x#120#2#300#600" gives ServerTime 1000 and
			// UpdateAdInterval 120. Message 0 then dismisses the dialog and goes home.
			String[] temp = msg.split("#");
			Constants.ServerTime = Long.parseLong(temp[1]);
			Constants.UploadLogInterval = Long.parseLong(temp[2]);
			Constants.UpdateAdInterval = Long.parseLong(temp[4]);
			Constants.LogLevel = Integer.parseInt(temp[5]);
			Constants.UpdateTabInterval = Integer.parseInt(temp[6]);
			Constants.UpdateSoftInterval = Integer.parseInt(temp[7]);
			handler.sendEmptyMessage(0); // 关闭进度框后进入主页
			flag = true;
		} else if (msg.startsWith("SERVERERR")) {// 服务器在接收到日志或资料下载报告信息时，不能写回数据库时(程序异常、数据库异常)
			// On the first and second error, the in-memory log is written to the log file when
			// non-empty and then reloaded. On the third (errCounts 3), the file is deleted, the
			// buffer starts empty and the count returns to 0.
			errCounts++;
			if (errCounts > 2) {
				// 删除本地操作日志文件
				if (FileUtils.isExists(Constants.UserOperLog)) {
					FileUtils.delete(Constants.UserOperLog);
				}
				initUserLog();
				errCounts = 0;
			} else {
				// 向本地操作日志文件写入用户操作日志
				if (Constants.UserLog.length() > 0)
					FileUtils.writeFile(Constants.UserOperLog, Constants.UserLog.toString());

				initUserLog();
			}

			// Cleared in both branches, so a later upload attempt is allowed.
			Constants.IsLogCommit = false;

			flag = true;
		} else if (msg.startsWith("Exception")) { // 服务未响应或服务器端连接异常
			// The note uses action 1, so confirming it closes this activity.
			handler.sendEmptyMessage(1); // 发出消息类型为1，提示网络异常
			flag = true;
		}
		return flag;
	}

	/**
	 * 进入主页
	 */
	private void changeToHome() {
		// The pending log is uploaded before MainScreen starts; finish removes this screen so Back
		// does not return to it.
		uploadUserLog(); // 上传用户日志
		Intent uIntent = new Intent(LoginResult.this, MainScreen.class);
		startActivity(uIntent);
		finish();
	}

	/**
	 * 请求Tab资源内容，下载到本地。可能包括Tabbar(Tab图标)，Tabbanner，ConTab（表格形式）
	 */
	private void requestTab(String url) {
		Log.i(tag, "requestTab");
		// Type 1 marks a tab download; a fresh TabBean replaces Constants.iTabBean so TransAD
		// fills an empty bean.
		TransAD transAD = new TransAD(this, url, 1);
		// 重新初始化新的Tab对象并传递给TransAd
		Constants.iTabBean = new TabBean();
		transAD.setTabBean(Constants.iTabBean);
		transAD.start();
	}

	/**
	 * 通知服务器Tab已经下载到本地并成功
	 */
	private void notifyTabOK() { // Tab已经成功下载到本地后,通知服务器
		TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
		// NotifyTabOK#UserID#DownFlag
		ch.setSqlCmd("NotifyTabOK#" + Constants.MobileNum + "#0");
		ch.start();
	}

	/**
	 * 通知服务器AD已经下载到本地并成功
	 */
	private void notifyAdOK() { // Ad已经成功下载到本地后,通知服务器

		TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
		// Message format UpdateAD#mobile#0.
		ch.setSqlCmd("UpdateAD#" + Constants.MobileNum + "#0");
		ch.start();
	}

	/**
	 * 广告和Tab的图片资源的处理,实现TransImage接口
	 * 
	 * @param imgData
	 */
	@Override
	public void setRemoteImgData(int contentType, byte[] imgData) {

		// contentType carries the kind in its tens digit and the slot in its units digit. For
		// example, 23 is an ad content image for slot 3. A null image ends the chain with the
		// network-error note.
		if (imgData == null) {
			handler.sendEmptyMessage(1); // 提示网络异常 ->应用程序退出
			return;
		}

		switch (contentType / 10) {
		case 1: // 广告Banner处理
			// Each array is allocated on its first image, and its counter is reset at the same
			// moment.
			if (Constants.AdBanImgArray == null) {
				adBannerCount = 0;
				Constants.AdBanImgArray = new Bitmap[Constants.AdNum];
			}

			Constants.AdBanImgArray[contentType - 10] = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			// 获取广告包写入资源的SD卡路径
			StringBuffer adBannerSB = new StringBuffer(Constants.AdBanDir);
			// Saved as dir//contentType.png, e.g. 12.png, the same name loadActiveRes looks for
			// before downloading an ad banner.
			adBannerSB.append("//");
			adBannerSB.append(contentType);
			adBannerSB.append(".png");
			FileUtils.writeImgFile(adBannerSB.toString(), imgData);

			adBannerCount++;
			break;
		case 2: // 广告Content处理
			if (Constants.AdConImgArray == null) {
				adContentCount = 0;
				Constants.AdConImgArray = new Bitmap[Constants.AdNum];
			}
			Constants.AdConImgArray[contentType - 20] = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

			// 获取广告包写入资源的SD卡路径
			StringBuffer adContentSB = new StringBuffer(Constants.AdConDir);
			adContentSB.append("//");
			adContentSB.append(contentType);
			adContentSB.append(".png");
			FileUtils.writeImgFile(adContentSB.toString(), imgData);

			adContentCount++;

			break;
		case 3:// 处理Tab的Banner
			if (Constants.TabBanImgArray == null) {
				tabBanCount = 0;
				Constants.TabBanImgArray = new Bitmap[10][10];
			}
			// The slot comes from tabUpdIndex and tabBanCount, not from contentType, within a
			// fixed 10 by 10 array.
			Constants.TabBanImgArray[tabUpdIndex][tabBanCount] = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

			// 获取Tab内容包写入资源的SD卡路径
			StringBuffer tabContentSB = new StringBuffer(Constants.TabBanDir);
			tabContentSB.append("//");
			tabContentSB.append(Constants.iTabBean.tabNameArray[tabUpdIndex]);
			tabContentSB.append(tabBanCount);
			tabContentSB.append(".png");
			// The file is written only when its canonical path lies under TabBanDir, because the
			// tab name comes from the bean. The bitmap is kept in memory either way.
			if (isInDir(Constants.TabBanDir, tabContentSB.toString()))
				FileUtils.writeImgFile(tabContentSB.toString(), imgData);

			// bnum holds each tab's banner count as text. With "3", counts 0 and 1 step forward,
			// and count 2 moves to the next tab. After the last tab, the content phase starts at
			// the tabItemArray value of the first tab whose count is not "0".
			if (tabBanCount < (Integer.parseInt(Constants.iTabBean.bnum[tabUpdIndex]) - 1)) {
				tabBanCount++;

			} else {
				if (tabUpdIndex != (Constants.iTabBean.size - 1)) {
					tabUpdIndex++;
					tabBanCount = 0;

				} else {
					isLoadTabContentOK = true;
					for (int i = 0; i < Constants.iTabBean.size; i++) {
						if (!(Constants.iTabBean.bnum[i].equals("0"))) {
							tabUpdIndex = Integer.parseInt(Constants.iTabBean.tabItemArray[i]);
							break;
						}
					}

				}
			}
			break;
		case 4:// 处理Tab的Content
			if (Constants.TabConImgArray == null) {
				Constants.TabContCount = 0;
				Constants.TabConImgArray = new Bitmap[Constants.iTabBean.size];
			}

			// Tab内容资源本地存储处理（一张图片）
			StringBuffer gridSB = new StringBuffer(Constants.TabConDir);
			gridSB.append("//");
			// The content image is named after the tab at tabUpdIndex, while its array slot comes
			// from contentType minus 40.
			gridSB.append(Constants.iTabBean.tabNameArray[tabUpdIndex]);
			gridSB.append(".png");
			if (isInDir(Constants.TabConDir, gridSB.toString()))
				FileUtils.writeImgFile(gridSB.toString(), imgData);

			Constants.TabConImgArray[contentType - 40] = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			// After the last tab, writeTabMsg runs and the method returns, so this call starts no
			// further load.
			if (tabUpdIndex < Constants.iTabBean.size - 1) {
				tabUpdIndex++;
			} else {
				writeTabMsg();
				return;
			}

			break;
		case 5:// 处理Tab的Icon
			if (Constants.TabImgArray == null) {
				Constants.tabCount = 0;
				Constants.TabImgArray = new Bitmap[Constants.iTabBean.size];
			}

			// 获取Tab包写入资源的SD卡路径
			StringBuffer tabIconSB = new StringBuffer(Constants.TabIconDir);
			tabIconSB.append("//");
			// The icon name uses Constants.tabCount, the position of the icon being loaded.
			tabIconSB.append(Constants.iTabBean.tabNameArray[Constants.tabCount]);
			tabIconSB.append(".png");
			// 写TabIcon文件的二进制数据到SD卡
			if (isInDir(Constants.TabIconDir, tabIconSB.toString()))
				FileUtils.writeImgFile(tabIconSB.toString(), imgData);

			Constants.TabImgArray[contentType - 50] = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

			// After the last icon, IsLoadTabIconOK is set and the banner phase starts at the first
			// tab with a non-"0" banner count.
			if (Constants.tabCount < (Constants.iTabBean.size - 1)) {
				Constants.tabCount++;
			} else {
				Constants.IsLoadTabIconOK = true;
				for (int i = 0; i < Constants.iTabBean.size; i++) {
					if (!(Constants.iTabBean.bnum[i].equals("0"))) {
						tabUpdIndex = Integer.parseInt(Constants.iTabBean.tabItemArray[i]);
						break;
					}
				}

			}
			break;
		default:
			break;
		}
		// 判断是否下载好了Icon,否→继续,是→判断是否下载好Tab的Banner和Content
		if (!Constants.IsLoadTabIconOK) {
			// Dispatch order: icons until IsLoadTabIconOK, then tab banners, then tab contents,
			// then ads.
			loadActiveRes(Constants.tabCount, 0, 14);
		} else {// 否→加载完毕广告资源，是→判断是否完全加载好Tab的Banner和Content
			if (!isLoadTabOK) {// 否→继续加载Tab的Banner和Content，是→判断是否完全加载好广告
				if (!isLoadTabContentOK) {
					// 继续加载Tab的Banner
					loadActiveRes(tabUpdIndex, tabBanCount, 12);
				} else {
					// 继续加载后台Tab内容
					loadActiveRes(tabUpdIndex, 0, 13);

				}
			} else {
				Log.i(tag + " setRemoteImgData", "Load ad Image");
				// With AdNum 3, the ads are done after six images. The loader is dropped, the
				// server is told, NoAD is cleared and message 0 goes home.
				if ((adBannerCount + adContentCount) == 2 * Constants.AdNum) {// 判断是否完全加载好广告
					loadResource = null;
					System.gc();
					notifyAdOK();
					Constants.NoAD = false;
					handler.sendEmptyMessage(0);// Ad已经下载到本地后,则进入主页面
				} else {
					// Banners load first; the count of images already stored is the index of the
					// next one.
					if (adBannerCount < Constants.AdNum) {
						// 广告Banner内容处理
						loadActiveRes(this.adBannerCount, 0, 10);
					} else {
						// 广告内容处理
						loadActiveRes(this.adContentCount, 0, 11);
					}
				}
			}
		}
	}

	/**
	 * Runs the same state machine for bitmaps already decoded from local files. It has no null
	 * check and writes no files, so a null bitmap is stored as is.
	 */
	@Override
	public void setLocalImgData(int contentType, Bitmap bitmap) {
		switch (contentType / 10) {
		case 1: // 广告Banner处理
			if (Constants.AdBanImgArray == null) {
				adBannerCount = 0;
				Constants.AdBanImgArray = new Bitmap[Constants.AdNum];
			}
			Constants.AdBanImgArray[contentType - 10] = bitmap;
			adBannerCount++;
			break;
		case 2: // 广告Content处理
			if (Constants.AdConImgArray == null) {
				adContentCount = 0;
				Constants.AdConImgArray = new Bitmap[Constants.AdNum];
			}
			Constants.AdConImgArray[contentType - 20] = bitmap;
			adContentCount++;
			break;
		case 3:// 处理Tab的Banner
			if (Constants.TabBanImgArray == null) {
				tabBanCount = 0;
				Constants.TabBanImgArray = new Bitmap[10][10];
			}

			Constants.TabBanImgArray[tabUpdIndex][tabBanCount] = bitmap;
			if (tabBanCount < (Integer.parseInt(Constants.iTabBean.bnum[tabUpdIndex]) - 1))
				tabBanCount++;
			else {
				if (tabUpdIndex != (Constants.iTabBean.size - 1)) {
					tabUpdIndex++;
					tabBanCount = 0;

				}

				else {
					isLoadTabContentOK = true;
					for (int i = 0; i < Constants.iTabBean.size; i++) {
						if (!(Constants.iTabBean.bnum[i].equals("0"))) {
							tabUpdIndex = Integer.parseInt(Constants.iTabBean.tabItemArray[i]);
							break;
						}
					}

				}
			}
			break;
		case 4:// 处理Tab的Content
			if (Constants.TabConImgArray == null) {
				Constants.TabContCount = 0;
				Constants.TabConImgArray = new Bitmap[Constants.iTabBean.size];
			}
			Constants.TabConImgArray[contentType - 40] = bitmap;

			if (tabUpdIndex < (Constants.iTabBean.size - 1))
				tabUpdIndex++;
			else {
				writeTabMsg();
				return;
			}

			break;
		case 5:// 处理Tab的Icon
			if (Constants.TabImgArray == null) {
				Constants.tabCount = 0;
				Constants.TabImgArray = new Bitmap[Constants.iTabBean.size];
			}

			Constants.TabImgArray[contentType - 50] = bitmap;

			if (Constants.tabCount < Constants.iTabBean.size - 1) {
				Constants.tabCount++;
			} else {
				Constants.IsLoadTabIconOK = true;
				for (int i = 0; i < Constants.iTabBean.size; i++) {
					if (!(Constants.iTabBean.bnum[i].equals("0"))) {
						tabUpdIndex = Integer.parseInt(Constants.iTabBean.tabItemArray[i]);
						break;
					}
				}
			}

			break;

		default:
			break;
		}
		if (!Constants.IsLoadTabIconOK) {
			loadActiveRes(Constants.tabCount, 0, 14);
		} else {
			if (!isLoadTabOK) {
				if (!isLoadTabContentOK) {
					loadActiveRes(tabUpdIndex, tabBanCount, 12);
				} else
					loadActiveRes(tabUpdIndex, 0, 13);

			} else {
				Log.i(tag + " setLocalImgData", "Reload Ad");
				if ((adBannerCount + adContentCount) == 2 * Constants.AdNum) {
					loadResource = null;
					System.gc();
					notifyAdOK();
					Constants.NoAD = false;
					handler.sendEmptyMessage(0);// Ad已经下载到本地后,则进入主页面
				} else {
					if (adBannerCount < Constants.AdNum) {
						loadActiveRes(this.adBannerCount, 0, 10);
					} else {
						loadActiveRes(this.adContentCount, 0, 11);
					}
				}
			}
		}
	}

	/**
	 * 向服务器请求登录用户名和密码
	 */
	private void RequestUserMsg() {
		TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
		// RequestUserMsg#UserID#0
		ch.setSqlCmd("RequestUserMsg#" + Constants.MobileNum + "#0");
		Log.i(tag, "the mobile id is:" + Constants.MobileNum);
		ch.start();
	}

	/**
	 * 当联网成功并收到广告信息后,利用AD线程进行解析并读取广告内容到本地的SD卡目录中
	 * 
	 * @param url
	 */
	private void parseRemoteAD(String url) {
		Log.i(tag, url);
		// Both ad folders are created only when the banner folder is missing.
		if (FileUtils.isExists(Constants.AdBanDir) == false) {
			FileUtils.createDir(Constants.AdBanDir);
			FileUtils.createDir(Constants.AdConDir);
		}
		// Type 0 marks an ad download; a fresh ADBean replaces Constants.iAdBean.
		TransAD transAD = new TransAD(this, url, 0);
		// 重新初始化新的ADbean对象并传递给TransAd
		Constants.iAdBean = new ADBean();
		transAD.setBean(Constants.iAdBean);
		transAD.start();
	}

	/**
	 * 当不能联网，加载本地的ad片,则利用JAVA的XML解析类进行解析并读取广告内容到应用中的Bean类中
	 */
	private void parseLocalAD() {
		ParseData adParseData = new ParseData();
		// 重新初始化新的ADbean对象并传递给ADPARSEDATA
		Constants.iAdBean = new ADBean();
		// Parses the saved ad XML into a fresh bean and starts the chain at ad banner 0. That
		// image's callback then dispatches by the flags, so tab icons still come next unless
		// IsLoadTabIconOK is set.
		adParseData.parseAD(FileUtils.getFileContent(Constants.AdXml), Constants.iAdBean);
		loadActiveRes(0, 0, 10);

	}

	/**
	 * type selects the item: 10 ad banner, 11 ad content, 12 tab banner, 13 tab content, 14 tab
	 * icon. The item is read from a local file (mode 1) when a usable copy exists, otherwise from
	 * a URL (mode 0). Its content type is index plus 10, 20, 30, 40 or 50, and the loader runs on
	 * a new thread. index must stay below 10, or the tens digit of the content type changes.
	 */
	private void loadActiveRes(int index, int bannerIndex, int type) {
		if (loadResource != null)
			loadResource = null;

		try {
			switch (type) {
			/**
			 * 标识 广告Banner
			 */
			case 10:
				loadResource = new LoadResource(this);

				// 获取广告包写入资源的SD卡路径
				StringBuffer strPath = new StringBuffer(Constants.AdBanDir);
				strPath.append("//");
				strPath.append(index + 10);
				strPath.append(".png");

				// For example, index 2 checks AdBanDir//12.png. If that file is absent, the URL is
				// getAdBannerPath() + bannerName[2] + type.
				if (FileUtils.isExists(strPath.toString()) == false) {// 广告Banner资源在本地不存在时,从服务器下载
					// 获取该广告Banner资源的URL
					StringBuffer adBannerSB = new StringBuffer(Constants.iAdBean.getAdBannerPath());

					adBannerSB.append(Constants.iAdBean.bannerName[index]);
					adBannerSB.append(Constants.iAdBean.type);
					loadResource.setUrl(adBannerSB.toString(), 0);
					Log.i("Remote ad banner:", adBannerSB.toString());
				} else {// 广告Banner资源在本地存在时
					loadResource.setUrl(strPath.toString(), 1);
					Log.i("Local ad content:", strPath.toString());
				}
				loadResource.setContentType(index + 10);
				new Thread(loadResource).start();

				break;
			/**
			 * 标识 广告Content
			 */
			case 11:
				loadResource = new LoadResource(this);

				// 获取广告包写入资源的SD卡路径
				strPath = new StringBuffer(Constants.AdBanDir);
				strPath.append("//");
				strPath.append(index + 20);
				strPath.append(".png");

				if (FileUtils.isExists(strPath.toString()) == false) {// 广告内容资源在本地不存在时,从服务器下载
					// 获取该广告Content资源的URL
					StringBuffer adContentSB = new StringBuffer(Constants.iAdBean.getAdContentPath());
					adContentSB.append(Constants.iAdBean.bannerName[index]);
					adContentSB.append(Constants.iAdBean.type);
					loadResource.setUrl(adContentSB.toString(), 0);
					Log.i("Remote ad content:", adContentSB.toString());
				} else {// 广告Content资源在本地存在时
					loadResource.setUrl(strPath.toString(), 1);
					Log.i("Local ad content:", strPath.toString());
				}
				loadResource.setContentType(index + 20);
				new Thread(loadResource).start();
				break;
			/**
			 * 标识 Tab：Banner
			 */
			case 12:
				loadResource = new LoadResource(this);
				// The local copy is used only when TabInfo exists and its "#"-field at this index
				// equals the bean's version. For example, "v1#v2#9" at index 1 compares "v2". The
				// local name is the tab name plus bannerIndex, e.g. news1.png.
				if ((FileUtils.isExists(Constants.TabInfo) == true) && (Constants.iTabBean.tabVersionArray[index].equals(FileUtils.getFileContent(Constants.TabInfo).split("#")[index]))) {// Tab信息资源下载到本地的资源目录存在并且版本没有发生变化时

					StringBuffer tabBannerSB = new StringBuffer(Constants.TabBanDir);
					tabBannerSB.append("//");
					tabBannerSB.append(Constants.iTabBean.tabNameArray[index]);
					tabBannerSB.append(bannerIndex);
					tabBannerSB.append(".png");
					loadResource.setUrl(tabBannerSB.toString(), 1);
					Log.i("Local Tab Banner", tabBannerSB.toString());
				} else {

					// 获取Tab的Banner资源所在集团端服务器的URL
					StringBuffer tabBannerSB = new StringBuffer(Constants.iTabBean.getTabBannerPath());
					tabBannerSB.append(Constants.iTabBean.tabNameArray[index]);
					tabBannerSB.append(bannerIndex);
					tabBannerSB.append(Constants.iTabBean.type);
					loadResource.setUrl(tabBannerSB.toString(), 0);
					Log.i("Remote Tab Banner", tabBannerSB.toString());
				}
				// 设置ContentType
				loadResource.setContentType(index + 30);

				new Thread(loadResource).start();

				break;

			/**
			 * 标识 Tab：Content
			 */
			case 13:
				// Only tabs whose show value is "3" have a content image. Other tabs are skipped
				// by advancing tabUpdIndex and recursing, and after the last tab writeTabMsg runs.
				if ("3".equals(Constants.iTabBean.tabShowArray[index])) {
					loadResource = new LoadResource(this);
					if ((FileUtils.isExists(Constants.TabInfo) == true) && (Constants.iTabBean.tabVersionArray[index].equals(FileUtils.getFileContent(Constants.TabInfo).split("#")[index]))) {// Tab信息资源下载到本地的资源目录存在并且版本没有发生变化时
						StringBuffer strPath2 = new StringBuffer(Constants.TabConDir);
						strPath2.append("//");
						strPath2.append(Constants.iTabBean.tabNameArray[index]);
						strPath2.append(".png");
						loadResource.setUrl(strPath2.toString(), 1);
						Log.i("Local Gird", strPath2.toString());
					} else {

						// 获取Tab的内容资源所在集团端服务器的URL
						StringBuffer gridSB = new StringBuffer(Constants.iTabBean.getTabContentPath());
						gridSB.append(Constants.iTabBean.tabNameArray[index]);
						gridSB.append(Constants.iTabBean.type);

						loadResource.setUrl(gridSB.toString(), 0);
						Log.i("Rmote Gird", gridSB.toString());
					}

					/**
					 * 设置ContentType
					 */
					loadResource.setContentType(index + 40);
					new Thread(loadResource).start();

				} else {// 不是改变项，不向服务器读取
					if (tabUpdIndex < Constants.iTabBean.size - 1) {
						tabUpdIndex++;
						loadActiveRes(tabUpdIndex, 0, 13);
					} else {
						writeTabMsg();
						return;
					}
				}
				break;
			/**
			 * 标识 Tab：Icon
			 */
			case 14:
				loadResource = new LoadResource(this);
				// Same version check as the banners; the remote icon URL is path + tab + name +
				// type.
				if ((FileUtils.isExists(Constants.TabInfo) == true) && (Constants.iTabBean.tabVersionArray[index].equals(FileUtils.getFileContent(Constants.TabInfo).split("#")[index]))) {// Tab信息资源下载到本地的资源目录存在并且版本没有发生变化时
					// 获取Tab包写入资源的SD卡路径
					StringBuffer tabIconSB = new StringBuffer(Constants.TabIconDir);
					tabIconSB.append("//");
					tabIconSB.append(Constants.iTabBean.tabNameArray[index]);
					tabIconSB.append(".png");
					loadResource.setUrl(tabIconSB.toString(), 1);
					Log.i("Local Tab Icon", tabIconSB.toString());
				} else {
					// 获取Tab的图标资源所在集团端服务器的URL
					StringBuffer tabIconSB = new StringBuffer(Constants.iTabBean.path);
					tabIconSB.append(Constants.iTabBean.tab);
					tabIconSB.append(Constants.iTabBean.tabNameArray[index]);
					tabIconSB.append(Constants.iTabBean.type);
					loadResource.setUrl(tabIconSB.toString(), 0);
					Log.i("Remote Tab Icon", tabIconSB.toString());
				}
				// 设置ContentType
				loadResource.setContentType(index + 50);

				new Thread(loadResource).start();

				break;
			default:
				break;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			handler.sendEmptyMessage(1); // 提示网络异常
		}

	}

	/**
	 * 将更新的Tab信息写入到本地中的SD卡的文件中.
	 */

	private void writeTabMsg() {
		// 通知服务器Tab已经下载到本地并成功
		isLoadTabOK = true;
		// Sets both the local flag and the static flag before telling the server.
		Constants.IsLoadTabOK = true;
		notifyTabOK();

		// 存放一次从服务器读取到的版本信息
		if (FileUtils.isExists(Constants.TabInfo))
			FileUtils.delete(Constants.TabInfo);

		// TabInfo is rewritten as each version followed by "#", then the bean id. Versions 3 and 5
		// with id 9 give "3#5#9", so the version lookups by index never reach the id.
		int size = Constants.iTabBean.size;
		StringBuffer tabItemVersionSB = new StringBuffer();
		for (int k = 0; k < size; k++) {
			tabItemVersionSB.append(Constants.iTabBean.tabVersionArray[k] + "#");
		}
		// 最后一位用#为分隔，取id
		tabItemVersionSB.append(Constants.iTabBean.id);
		// 写文件
		FileUtils.writeFile(Constants.TabInfo, tabItemVersionSB.toString());

	}

	/**
	 * 形成提示对话框，根据消息内容，进行相应的动作处理
	 * 
	 * @param strNote
	 *            提示内容
	 * @param action
	 *            要执行的动作标识，0：跳到登录页面；1：应用程序退出；2：提示更新动作
	 */
	private void showNote(String strNote, final int action) {
		// A single OK button runs the action. The dialog is cancelable by default, so Back closes
		// it without running any action.
		new AlertDialog.Builder(LoginResult.this).setTitle("提示").setMessage(strNote).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (action) {
				case 0:
					goLoginScreen(); // 跳到登录页面
					break;
				case 1:
					finish(); // 退出
					break;
				case 2:
					// 启动跳转到浏览器下载页面
					Uri uri = Uri.parse(iNewVersionUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);

					finish();
					break;
				}
			}
		}).show();
	}

	/**
	 * 判断文件路径是否位于指定目录之内
	 */
	private boolean isInDir(String dir, String path) {
		try {
			// Canonical paths resolve ".." and links, and the added separator rejects both the
			// directory itself and siblings. With base /a/b, /a/b/x.png passes and /a/bx.png
			// fails. An IOException counts as outside.
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 跳到登录页
	 */
	private void goLoginScreen() {
		Intent uIntent = new Intent(this, LoginActivity.class);
		// The relogin extra is set to true for LoginActivity.
		uIntent.putExtra("relogin", true);
		startActivity(uIntent);
		finish();
	}

	/**
	 * 请求更新广告资源
	 */
	private void requestAD() {
		// 请求最新的广告，主要是更新图片资源以及部分广告条目
		Constants.IsNeedUpdateAd = true;

		// 部分广告条目内容更新
		TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
		// IsNeedUpdateAd is set before the message RequestAD#mobile#0 is sent.
		ch.setSqlCmd("RequestAD#" + Constants.MobileNum + "#0");

		ch.start();
	}

	/**
	 * 上传本地操作日志
	 */
	public void uploadUserLog() {
		// Only a non-empty log is sent, as Oper#mobile#adId[log]. The ad id comes from the bean,
		// else from field 0 of AdInfo, else "N". IsLogCommit stays true until a SERVERERR reply
		// clears it.
		if (!("".equals(Constants.UserLog.toString()))) {
			TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
			// Oper#UserID#AdID[Log]
			StringBuffer sb = new StringBuffer("Oper#");
			sb.append(Constants.MobileNum);
			sb.append("#");
			if (Constants.iAdBean != null)// 处理解析对象为空的情况
				sb.append(Constants.iAdBean.adID);
			else if (FileUtils.isExists(Constants.AdInfo))
				sb.append(FileUtils.getFileContent(Constants.AdInfo).split("#")[0]);
			else
				sb.append("N");
			sb.append("[");
			sb.append(Constants.UserLog.toString());
			sb.append("]");

			Constants.IsLogCommit = true;
			ch.setSqlCmd(sb.toString());
			ch.start();
		}
	}

	/**
	 * 请求更新Tag标签
	 */
	public void updateTab() {
		TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
		// Message format RequestTab#0#50#mobile#0.
		ch.setSqlCmd("RequestTab#0#50#" + Constants.MobileNum + "#0");
		ch.start();
	}

	/**
	 * 应用程序更新
	 */
	public void updateSoft() {
		TransMsg ch = new TransMsg(this, "http://203.0.113.57:8082");
		// RequestSoft#版本号#PlanForm#UserId#0
		StringBuffer sb = new StringBuffer();
		// Message format RequestSoft#version#platform#mobile#0.
		sb.append("RequestSoft#");
		sb.append(Constants.SoftVersion);
		sb.append("#");
		sb.append(Constants.PlatForm);
		sb.append("#");
		sb.append(Constants.MobileNum);
		sb.append("#0");
		ch.setSqlCmd(sb.toString());
		ch.start();
	}
}
