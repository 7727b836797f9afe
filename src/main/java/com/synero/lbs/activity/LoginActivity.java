/*
 * Runs the device login when the app starts. It records the IMEI, shows a splash background and
 * prepares the storage directories. With no saved user file it registers the device. Otherwise it
 * logs in with the name and password stored in that file, or shows the login form for a relogin or
 * an empty saved name. Requests are '#'-separated commands sent through TransMsg. The reply
 * arrives in handleData, which hands it to handleReply on the UI thread. The type field (0
 * register, 1 login) tells handleReply how to read the reply; it then forwards to LoginResult or
 * shows an error dialog that closes the screen.
 */
package com.synero.lbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.util.CommonUtils;
import com.synero.lbs.util.FileApater;
import com.synero.lbs.util.FileUtils;
import com.synero.lbs.util.TransData;
import com.synero.lbs.util.TransMsg;

public class LoginActivity extends Activity implements TransData,View.OnClickListener {
	private Button cmdRegister;
	private Button cmdLogin;
	private EditText txtPswd;
	static EditText txtUser;
	static String strLoginName,strLoginPwd;
	/**
	 * Must be set before a request starts, because handleReply uses it to choose the expected
	 * reply prefix.
	 */
	private int type; // 0--注册，1--登录
	private String tag = "LoginActivity";
	ProgressDialog loginProgress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() below sets this back to false, so the flag is false once onCreate finishes.
		Constants.isLock = true;
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Captured first, because both the register and the validate commands embed the IMEI.
		Constants.IMEI = tm.getDeviceId();
		
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The bare splash view stays up during an automatic login or registration. The form is
		// inflated only by showScreen.
		RelativeLayout mBackView = new RelativeLayout(this);
		mBackView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		mBackView.setBackgroundResource(R.drawable.flash);
		setContentView(mBackView);

		init();
		FileApater fileApater = new FileApater(this);
		if (!fileApater.isExists(Constants.UserInfo)) {
			registerMethod();
		} else {
			type = 1;
			String userMsg = fileApater.getFileContent(Constants.UserInfo);			
			// The saved file must hold at least three '#'-separated fields: field 1 is the name
			// and field 2 the password. For example, "x#alice#secret1" gives alice and secret1.
			strLoginName = userMsg.split("#")[1];
			strLoginPwd = userMsg.split("#")[2];
			Log.i(tag,strLoginName);
			// 被拒后回到本页（relogin）时显示登录页面
			if (!"".equals(strLoginName) && !getIntent().getBooleanExtra("relogin", false)) {
				CheckLoginID();
			} else {
				showScreen();
			}
		}		
	}

	/**
	 * Until this runs, cmdLogin and the text fields are null. The dialogs in CheckLoginID rely on
	 * that null to tell whether the form is already up.
	 */
	private void showScreen() {				
		setContentView(R.layout.login);
		findViews();
		setListeners();		
	}

	/**
	 * 查找界面组件
	 */
	private void findViews() {
		cmdRegister = (Button) findViewById(R.id.cmd_register);
		cmdLogin = (Button) findViewById(R.id.cmd_login);
		txtUser = (EditText) findViewById(R.id.mobile_user);
		txtPswd = (EditText) findViewById(R.id.mobile_pswd);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		cmdRegister.setOnClickListener(this);
		cmdLogin.setOnClickListener(this);
	}
	/**
	 * Checks the input locally before any network call. The name must be non-empty and not a
	 * single space, and the password at least six characters ("abc12" fails). A failing check
	 * shows a dialog whose OK button brings up the form only if an automatic login is running.
	 */
	private void CheckLoginID() {
		if(strLoginName.length()==0||" ".equals(strLoginName)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage(
					"用户名称输入有误，请确认").setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
	
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							if (cmdLogin == null) showScreen();
						}
					}).show();
			return;
		}
		if(strLoginPwd.length()<6||" ".equals(strLoginPwd)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage(
					"密码输入有误，至少是6位，请确认").setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
	
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							if (cmdLogin == null) showScreen();
						}
					}).show();
			return;
		}
		ValidateUserMsg(strLoginName,strLoginPwd);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key skips the default handling, so it does not close the login screen.
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	/**
	 * With no network, shows a dialog that closes the screen. Otherwise sends
	 * "ValidateUser#IMEI#name#password#0", so IMEI 123, alice and secret1 give
	 * "ValidateUser#123#alice#secret1#0".
	 */
	public void ValidateUserMsg(String mobileUser, String mobilePswd) {
		boolean isNetAvailable = CommonUtils.isNetAvailable(this);
		if (!isNetAvailable) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("请设置联网成功后，重新打开程序！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
		} else {
			TransMsg ch = new TransMsg(this,"http://203.0.113.57:8082");
			StringBuffer sb = new StringBuffer();
			sb.append("ValidateUser#");
			sb.append(Constants.IMEI);
			sb.append("#");
			sb.append(mobileUser);
			sb.append("#");
			sb.append(mobilePswd);
			sb.append("#0");
			ch.setSqlCmd(sb.toString());
			ch.start();
			// The reply is handled through runOnUiThread, so handleReply cannot run before this
			// dialog is assigned on the UI thread.
			loginProgress = ProgressDialog.show(LoginActivity.this,
					getString(R.string.login_check_title),
					getString(R.string.login_check_content), true, false);
		}
	}

	/**
	 * Always returns false; the real handling happens later on the UI thread.
	 */
	public boolean handleData(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				handleReply(msg);
			}
		});
		return false;
	}

	/**
	 * The spinner is dismissed first. A reply of exactly "...Result#1#0" counts as a network
	 * error. Any other reply with the expected prefix goes to LoginResult along with the type, and
	 * anything else is an error. Every path ends by closing this screen.
	 */
	private boolean handleReply(String msg) {
		loginProgress.dismiss();
		switch (type) {
		case 0:
			if (msg.startsWith("RegistUserResult")) {
				if(msg.equals("RegistUserResult#1#0")) {
					showNote("网络异常，请重试！");
				} else {
					Intent intent = new Intent(this, LoginResult.class);
					intent.putExtra("msg", msg);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
			} else {
				showNote("网络异常，请重试！");
			}
			break;
		case 1:
			if (msg.startsWith("ValidateUserResult")) {
				if(msg.equals("ValidateUserResult#1#0")) {
					showNote("网络异常，请重试！");
				} else {
					Log.i(tag,"msg is "+msg);
					Intent intent = new Intent(this, LoginResult.class);
					intent.putExtra("msg", msg);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
				
			} else {
				showNote("网络异常，请重试！");
			}
			break;
		}
		return false;
	}
	/**
	 * OK always finishes the activity, so the user must reopen the app to retry.
	 */
	private void showNote(String strNote) {
		
		
		new AlertDialog.Builder(this).setTitle("提示").setMessage(
				strNote).setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						finish();
					}
				}).show();
		return;
	}
	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	public void onClick(View v) {
		// Typed values overwrite the static name and password, then pass through the same checks
		// as the automatic login.
		if (v.equals(cmdLogin)) {
			type = 1;
			strLoginName = txtUser.getText().toString();
			strLoginPwd = txtPswd.getText().toString();
			CheckLoginID();
			
		} else if (v.equals(cmdRegister)) {
			registerMethod();
		}
	}

	/**
	 * Sends "RegistUser#IMEI#0", e.g. "RegistUser#123#0". type is set to 0 first so the reply is
	 * read as a registration.
	 */
	private void registerMethod() {
		type = 0;
		TransMsg ch = new TransMsg(this,"http://203.0.113.57:8082");
		StringBuffer sb = new StringBuffer();
		sb.append("RegistUser#");
		sb.append(Constants.IMEI);
		sb.append("#0");
		ch.setSqlCmd(sb.toString());
		ch.start();
		loginProgress = ProgressDialog.show(LoginActivity.this,
				getString(R.string.login_check_title),
				getString(R.string.login_check_content), true, false);
	}

	/**
	 * Clears isLock and, on a first run with no user file, rebuilds the storage directories. The
	 * failure dialogs here do not stop onCreate; the registration or login step still runs after
	 * init returns.
	 */
	private void init() {
		Constants.isLock = false;
		FileApater fileApater = new FileApater(this);
		if (!fileApater.isExists(Constants.UserInfo)) {
			// The root directory is deleted before it is recreated, so the directories start empty
			// when no user file exists.
			FileUtils.deleteDir(Constants.RootDir);
			boolean isCreateOk = FileUtils.createDir(Constants.RootDir);
			if (!isCreateOk) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage(
						"确认手机中有可用的内存卡，或拔掉数据线，重新打开程序！").setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).show();
			} else {
				// These subdirectories are created only after the root was created successfully.
				FileUtils.createDir(Constants.AdBanDir);
				FileUtils.createDir(Constants.TabIconDir);
				FileUtils.createDir(Constants.TabBanDir);
				FileUtils.createDir(Constants.TabConDir);
				FileUtils.createDir(Constants.AdConDir);
			}
		} 
		boolean isNetAvailable = CommonUtils.isNetAvailable(this);
		if (!isNetAvailable) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("请设置联网成功后，重新打开程序！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
		} 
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

}
