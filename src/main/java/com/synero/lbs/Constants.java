package com.synero.lbs;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.util.ADBean;
import com.synero.lbs.util.TabBean;

/**
 * 全局常量及运行时共享的状态
 */
public class Constants {
	// 用户与设备
	public static String IMEI;
	public static String LoginId;
	public static String MobileNum;
	public static String UserId;
	public static String Pswd;
	public static String RealName;

	// 状态标志
	public static boolean isLock = false;
	public static boolean isDemo = false;
	public static boolean NetAvailable = false;
	public static boolean NoAD = true;
	public static boolean IsLoadTabIconOK = false;
	public static boolean IsLoadTabOK = false;
	public static boolean IsLogCommit = false;
	public static boolean IsNeedUpdateAd = false;
	public static boolean IsUpdateSoft = false;

	// 服务器下发的系统参数（Set 消息）
	public static long ServerTime = 0;
	public static long UploadLogInterval;
	public static long UpdateAdInterval;
	public static int LogLevel;
	public static int UpdateTabInterval;
	public static int UpdateSoftInterval;

	// 用户操作日志
	public static int Counter = 0;
	public static StringBuffer UserLog = new StringBuffer();

	// 广告与标签
	public static ADBean iAdBean;
	public static TabBean iTabBean;
	public static NewsBean iNewsBean;
	public static int AdNum = 1;
	public static int tabCount = 0;
	public static int TabContCount = 0;
	public static Bitmap[] AdBanImgArray;
	public static Bitmap[] AdConImgArray;
	public static Bitmap[][] TabBanImgArray;
	public static Bitmap[] TabConImgArray;
	public static Bitmap[] TabImgArray;

	// 位置
	public static String Longitude;
	public static String Latitude;
	public static int LatitudeE6;
	public static int LongitudeE6;

	// 商家与签到
	public static String BusinessId;
	public static int BusinessType;
	public static int SignDistance;
	public static long SignTime = 0;
	public static String RoundUserId;
	public static int ListExpandStep = 10;

	// 软件与设备信息
	public final static String SoftVersion = "1.0";
	public final static String PlatForm = "Android";
	public final static String MobileType = Build.MODEL;
	public static String TabID = "0";

	// 应用私有目录中的用户信息文件
	public final static String UserInfo = "userinfo.txt";

	// SD卡上的资源目录及文件
	public final static String RootDir = Environment.getExternalStorageDirectory().getPath() + "/lbs";
	public final static String AdBanDir = RootDir + "/adbanner";
	public final static String AdConDir = RootDir + "/adcontent";
	public final static String TabIconDir = RootDir + "/tabicon";
	public final static String TabBanDir = RootDir + "/tabbanner";
	public final static String TabConDir = RootDir + "/tabcontent";
	public final static String UserOperLog = RootDir + "/operlog.txt";
	public final static String AdXml = RootDir + "/ad.xml";
	public final static String AdInfo = RootDir + "/adinfo.txt";
	public final static String TabXml = RootDir + "/tab.xml";
	public final static String TabInfo = RootDir + "/tabinfo.txt";

	// 服务器地址（调用方在后面加 "&id=..." 等参数）
	public final static String ServerUrl = "http://203.0.113.57:8082/zs/";
	public final static String UserDetailUrl = ServerUrl + "xml?t=user";
	public final static String MessageUrl = ServerUrl + "xml?t=message";
	public final static String StoryMsgUrl = ServerUrl + "xml?t=story";
	public final static String SignMsgUrl = ServerUrl + "xml?t=sign";
	public final static String CateringMsgUrl = ServerUrl + "xml?t=catering";
	public final static String EstateMsgUrl = ServerUrl + "xml?t=estate";
	public final static String AmusementMsgUrl = ServerUrl + "xml?t=amusement";
	public final static String FavoriteUrl = ServerUrl + "xml?t=favorite";
	public final static String BusinessDetailUrl = ServerUrl + "xml?t=business";
	public final static String BusinessCommentUrl = ServerUrl + "xml?t=comment";
	public final static String RoundUserUrl = ServerUrl + "xml?t=round";
	// 个人设置页：Z0S 手机号，Z1S 登录 ID，Z2S IMEI，~ 代表 &
	public final static String PersonSettingUrl = ServerUrl + "setting.jsp?m=Z0S~u=Z1S~i=Z2S";
}
