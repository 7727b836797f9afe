/*
 * Callback that receives downloaded image bytes or a locally decoded bitmap.
 */
package com.synero.lbs.util;

import android.graphics.Bitmap;

public interface TransImage {

	public void setRemoteImgData(int contentType, byte[] data);

	public void setLocalImgData(int contentType, Bitmap mBitmap);
}
