package com.synero.lbs.lbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.synero.lbs.R;

/**
 * 主界面的分类图片：本地、餐厅、宾馆、周边用户、娱乐（顺序与 MainScreen.onItemClick 一致）
 */
public class GalleryAdapter extends BaseAdapter {
	private static final int[] IMAGES = { R.drawable.gallery_local, R.drawable.gallery_catering,
			R.drawable.gallery_hotel, R.drawable.gallery_users, R.drawable.gallery_amusement };
	private Context context;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return IMAGES.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(IMAGES[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(96, 96));
		return imageView;
	}
}
