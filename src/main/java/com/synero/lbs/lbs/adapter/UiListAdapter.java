/*
 * Binds a list of NewsBean items to list rows, with the type fixed at construction choosing the
 * row's icon, its layout and which bean fields fill its views. getView decodes a bundled drawable
 * for most types, then inflates a row or reuses a recycled one through the ViewHolder kept in its
 * tag, then fills the views. For type 3 the icon is downloaded on a background thread and posted
 * back to the UI thread, and the progress bar shows until it arrives. The list passed in is kept
 * by reference, so appendList, getCount and getMessages all work on that one list.
 */
package com.synero.lbs.lbs.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synero.lbs.R;
import com.synero.lbs.lbs.common.NewsBean;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * The Class UiListAdapter. The ListAdapter adapts between user interface lists
 * and a data source.
 * 
 */
public class UiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held as the caller's own list; appendList adds to it in place and getCount reads its size.
	 */
	private List<NewsBean> iMessages;
	Context iContext;
	/**
	 * Fixed for the adapter's lifetime. A value outside 1, 2, 3, 4, 10, 11 and 12 gets the center
	 * layout, no icon, a visible progress bar and no text.
	 */
	int iType;
	Resources resources;

	public List<NewsBean> getMessages() {
		return iMessages;
	}

	public UiListAdapter(Context context, int aType, List<NewsBean> aMessages) {
		super();
		mInflater = LayoutInflater.from(context);
		iContext = context;
		iType = aType;
		iMessages = aMessages;

		resources = context.getResources();
	}

	/**
	 * Adds each item to the end of the list in order and does not notify observers, so the caller
	 * must call notifyDataSetChanged to refresh the view. An empty list adds nothing; a null
	 * argument throws NullPointerException.
	 */
	public void appendList(List<NewsBean> aMessages) {
		int size = aMessages.size();
		for (int i = 0; i < size; i++) {
			iMessages.add(aMessages.get(i));
		}
	}

	public int getCount() {
		return iMessages.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the NewsBean at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById; a field is null when the
	 * inflated layout has no view with that id.
	 */
	class ViewHolder {
		ImageView personIcon;
		ProgressBar progressBar;
		TextView title;
		public TextView consume;
		public TextView distance;
		TextView desc;
		public RatingBar ratingBar;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;

		Bitmap bitmap = null;

		
		// Type 3 fetches the row's icon on a worker thread once the row's views are found (below).
		if (iType != 3) {
			// A new Bitmap is decoded on each call, with no caching, so a recycled row still gets
			// its icon.
			switch (iType) {
			case 1:
				bitmap = BitmapFactory.decodeResource(resources,
						R.drawable.list_catering);
				break;
			case 2:
				bitmap = BitmapFactory.decodeResource(resources,
						R.drawable.list_estate);
				break;
			case 4:
				bitmap = BitmapFactory.decodeResource(resources,
						R.drawable.list_amusement);
				break;
			case 10:
				bitmap = BitmapFactory.decodeResource(resources,
						R.drawable.list_msg);
				break;
			case 11:
				bitmap = BitmapFactory.decodeResource(resources,
						R.drawable.list_sign);
				break;
			case 12:
				bitmap = BitmapFactory.decodeResource(resources,
						R.drawable.list_story);
			default:
				break;
			}
		}

		// Only a new row is inflated. Because iType never changes, a recycled convertView always
		// has the matching layout and a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();

			// 根据listItem type选择不同的layout
			switch (iType) {
			case 3:
			case 10:
			case 11:
			case 12:
				convertView = mInflater.inflate(R.layout.list_item_top, null);
				break;
			case 1:
			case 2:
			case 4:
				convertView = mInflater.inflate(R.layout.list_item_center, null);
				break;
			default:
				convertView = mInflater
						.inflate(R.layout.list_item_center, null);
			}

			holder.personIcon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.load_progress);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.consume = (TextView) convertView.findViewById(R.id.consume);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.bd_ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind so a recycled row's visibility is reset: with a bitmap the icon shows
		// and the progress bar hides; otherwise the progress bar shows until a download replaces
		// it.
		if (bitmap != null) {
			holder.personIcon.setImageBitmap(bitmap);
			holder.personIcon.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
		} else {
			holder.personIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		}

		// 根据不同的listItem类型，赋不同的value
		switch (iType) {
		// Center-layout types fill all five views; the top-layout types below set only the title
		// and the description.
		case 1:
		case 2:
		case 4:
			holder.title.setText(iMessages.get(position).getName());
			holder.distance.setText(iMessages.get(position).getDistance());
			holder.consume.setText(iMessages.get(position).getConsume());
			holder.desc.setText(iMessages.get(position).getAddress());
			holder.ratingBar.setRating(iMessages.get(position).getRate());

			break;
		case 3:
			// For example, nickname "Ann" and gender "F" give the title "Ann F".
			holder.title.setText(iMessages.get(position).getNickname() + " "
					+ iMessages.get(position).getGender());
			holder.desc.setText(iMessages.get(position).getMobile());
			// The icon is fetched from its URL on a worker thread every time the row is bound, with
			// no caching, so scrolling repeats the download. It is shown on the UI thread unless the
			// row has been bound to another URL meanwhile. Any failure leaves the progress bar.
			final ViewHolder iconHolder = holder;
			final String iconUrl = iMessages.get(position).getIconUrl();
			// The posted callback compares this tag with its own URL to detect that the recycled
			// view now belongs to another row.
			holder.personIcon.setTag(iconUrl);
			new Thread(new Runnable() { public void run() {
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				URL url = new URL(iconUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			final Bitmap icon = bitmap;
			// View.post queues the update on the UI thread, because views may only be changed
			// there, not on the download thread.
			parent.post(new Runnable() { public void run() {
				if (icon != null && iconUrl.equals(iconHolder.personIcon.getTag())) {
					iconHolder.personIcon.setImageBitmap(icon);
					iconHolder.personIcon.setVisibility(View.VISIBLE);
					iconHolder.progressBar.setVisibility(View.GONE);
				}
			}});
			}}).start();
			break;
		case 10:
			holder.title.setText(iMessages.get(position).getContent());
			holder.desc.setText(iMessages.get(position).getNickname() + " "
					+ iMessages.get(position).getTime());
			break;
		case 11:
			// For example, name "Cafe" and address "Main St" give the title "Cafe@Main St".
			StringBuffer signSB = new StringBuffer(iMessages.get(position).getName());
			signSB.append("@");
			signSB.append(iMessages.get(position).getAddress());
			holder.title.setText(signSB.toString());
			holder.desc.setText(iMessages.get(position).getTime());
			break;
		case 12:
			holder.title.setText(iMessages.get(position).getName());
			holder.desc.setText(iMessages.get(position).getContent());
			break;
		}

		return convertView;
	}
}
