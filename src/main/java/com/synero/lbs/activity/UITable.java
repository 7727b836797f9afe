/*
 * Opens one tab, chosen by the integer in the intent's data URI, and acts on that tab's show mode.
 * Mode "3" draws the tab image full-screen, "1" opens the tab link in WebBrowser, "5" opens
 * MainScreen, and "2" or "4" just close. In the image view a touch is matched against fixed pixel
 * bounds for a 3x3 grid. The matching cell opens its entry from the tab's '|'-separated link list,
 * or a fallback page built from the tab and cell numbers. tabIndex, the touch point and the
 * display size are static and shared.
 */
package com.synero.lbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.activity.MainScreen;
import com.synero.lbs.util.CommonUtils;
import com.synero.lbs.util.StringUtil;

/**
 * 标签内容页面
 */
public class UITable extends Activity {

	private UITableView uiTableView;
	/**
	 * Static so the inner view can read it; each new UITable overwrites it.
	 */
	static int tabIndex;
	static int x, y;
	Bitmap adImg;
	private Bitmap tabImage;
	public static int displayWidth,displayHeight;
	private String tag = "UITable";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Uri strUri = this.getIntent().getData();
		// The data URI must be a plain integer string such as "2", or parsing throws
		// NumberFormatException.
		tabIndex = Integer.parseInt(strUri.toString());
		showContent(tabIndex);				
	}	

	/**
	 * 显示内容
	 * 
	 * @param index
	 *            数据索引
	 */
	private void showContent(int index) {
		Log.i(tag,Constants.iTabBean.tabShowArray[index]);
		// A mode not listed here does nothing, and the activity stays without a content view.
		if (Constants.iTabBean.tabShowArray[index].equals("3")) {
			tabImage = Constants.TabConImgArray[index];
			// If the tab image has not loaded yet, only a toast is shown and no view is set.
			if (tabImage == null) {
				Toast.makeText(UITable.this, R.string.loadUiTabImage, Toast.LENGTH_SHORT).show();
			} else {
				uiTableView = new UITableView(UITable.this, tabImage);
				RelativeLayout absLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				absLayout.addView(uiTableView, layoutParams);
				setContentView(absLayout);
			}
		} else if (Constants.iTabBean.tabShowArray[index].equals("1")) {
			Intent intent = new Intent(this, WebBrowser.class);
			intent.putExtra("strUrl", CommonUtils
					.doURLParame(Constants.iTabBean.link[index]));
			startActivity(intent);
			finish();
		} else if (Constants.iTabBean.tabShowArray[index].equals("2")) {
			finish();
		} else if (Constants.iTabBean.tabShowArray[index].equals("4")) {
			finish();
		} else if (Constants.iTabBean.tabShowArray[index].equals("5")) {
			try {
				Intent intent = new Intent(this, MainScreen.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 标签图片界面，点击九宫格区域打开对应链接
	 */
	class UITableView extends View {
		private Bitmap resizeBmp;
		private float scaleWidth = 1;
		private float scaleHeight = 1;
		private int selIndex = -1;
		/**
		 * 1 means the 320-wide bounds and 2 the 480-wide bounds. Any other width keeps 1 and
		 * scales touches into 320x480.
		 */
		private int screenType = 1;
		private float touchScaleX = 1, touchScaleY = 1; // 其它屏幕的触点换算到320x480的区域

		public UITableView(Context context, Bitmap bitmapTab) {
			super(context);
			// 初始显示屏参数
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayHeight = dm.heightPixels;
			System.out.println("displayWidth=" + displayWidth+ " displayHeight="+displayHeight);
			if (displayWidth == 320) {
				screenType = 1;
			} else if (displayWidth == 480) {
				screenType = 2;
			} else {
				// For example, on 640x960 both factors are 0.5, so a touch at (200,300) is tested
				// as (100,150).
				touchScaleX = 320f / displayWidth;
				touchScaleY = 480f / displayHeight;
			}

			int bmpWidth = bitmapTab.getWidth();
			int bmpHeight = bitmapTab.getHeight();
			// Each axis is stretched on its own, so the aspect ratio is lost. A 320x480 image on
			// 480x800 scales by 1.5 and about 1.667.
			scaleWidth = (float) displayWidth / bmpWidth;
			scaleHeight = (float) displayHeight / bmpHeight;

			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bitmapTab, 0, 0, bmpWidth,
					bmpHeight, matrix, true);
		}

		public void update() {
			postInvalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// 初始化Paint
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setTextSize(20);
			// 绘制缩放后的图片
			canvas.drawBitmap(resizeBmp, 0, 0, p);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = (int) (event.getX() * touchScaleX);
				y = (int) (event.getY() * touchScaleY);
				selIndex = -1;
				System.out.println("x=" + x + " y=" + y);
				// Cell index is row*3+column, and the bounds are exclusive. On type 1, (60,200)
				// lies in row 1, column 0, giving 3. Touches in the gaps leave -1 and open
				// nothing.
				switch (screenType) {
				case 1:
					if (y > 70 && y < 127) {
						if (x > 38 && x < 95) {
							selIndex = 0;
						} else if (x > 129 && x < 188) {
							selIndex = 1;
						} else if (x > 222 && x < 282) {
							selIndex = 2;
						}
					} else if (y > 176 && y < 234) {
						if (x > 38 && x < 95) {
							selIndex = 3;
						} else if (x > 129 && x < 188) {
							selIndex = 4;
						} else if (x > 222 && x < 282) {
							selIndex = 5;
						}
						
					} else if (y > 283 && y < 342) {
						if (x > 38 && x < 95) {
							selIndex = 6;
						} else if (x > 129 && x < 188) {
							selIndex = 7;
						} else if (x > 222 && x < 282) {
							selIndex = 8;
						}
					}
					break;
				// These bounds use the unscaled coordinates of a 480-wide screen.
				case 2:
					if (y > 141 && y < 205) {
						if (x > 56 && x < 148) {
							selIndex = 0;
						} else if (x > 196 && x < 287) {
							selIndex = 1;
						} else if (x > 333 && x < 424) {
							selIndex = 2;
						}
					} else if (y > 356 && y < 398) {
						if (x > 56 && x < 148) {
							selIndex = 3;
						} else if (x > 196 && x < 287) {
							selIndex = 4;
						} else if (x > 333 && x < 424) {
							selIndex = 5;
						}
					} else if (y > 532 && y < 596) {
						if (x > 56 && x < 148) {
							selIndex = 6;
						} else if (x > 196 && x < 287) {
							selIndex = 7;
						} else if (x > 333 && x < 424) {
							selIndex = 8;
						}
					}
					break;
				}
				System.out.println("selIndex:" + selIndex);
				if (selIndex != -1) {
					String url;
					// The link list must have at least selIndex+1 parts. An empty link or an empty
					// entry falls back to a page whose query carries the tab and cell, e.g.
					// p=2&c=4.
					if (!Constants.iTabBean.link[tabIndex].equals("")) {
						String urlAddress = StringUtil.split(Constants.iTabBean.link[tabIndex],
								"|")[selIndex];
						if (!urlAddress.equals("")) {
							url = CommonUtils.doURLParame(urlAddress);
						} else {
							url = "http://wap.tabinfo.example/expand/infos.aspx?p="
								+ tabIndex + "&c=" + selIndex;
						}
					} else {
						url = "http://wap.tabinfo.example/expand/infos.aspx?p="
							+ tabIndex + "&c=" + selIndex;
					}
					System.out.println("url:" + url);

					// This screen is not finished, so back returns to the grid.
					Intent intent = new Intent(UITable.this,
								WebBrowser.class);
							intent.putExtra("strUrl", url);
							startActivity(intent);
				}
				break;
			default:
				break;
			}
			// Redraws on every touch event and returns the base View's result.
			postInvalidate();
			return super.onTouchEvent(event);
		}

	}
}
