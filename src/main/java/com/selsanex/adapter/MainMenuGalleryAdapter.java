/*
 * Supplies a gallery with one image per bitmap passed to addImage, in the order they were added.
 * Each cell's size is derived from the gallery height given in dp and converted to pixels, and the
 * width is 70% of that height.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuGalleryAdapter extends BaseAdapter {

	private Context ctx;
	private float galleryHeight = 140;
	public List<Bitmap> images = new ArrayList<Bitmap>();

	public MainMenuGalleryAdapter(Context context, float galleryHeight) {
		ctx = context;
		this.galleryHeight = galleryHeight;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void addImage(Bitmap imageBitmap) {
		images.add(imageBitmap);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(ctx);
			// The +0.5 rounds each dp-to-pixel product to the nearest pixel. At density 2 and a
			// height of 140, a cell is 196 by 280 pixels, with 6 pixels of padding at the top and
			// bottom.
			imageView.setLayoutParams(new Gallery.LayoutParams((int)(0.7*galleryHeight*scale + 0.5), (int)(galleryHeight*scale + 0.5f)));
			imageView.setPadding(0, (int) (3 * scale + 0.5f), 0, (int) (3 * scale + 0.5f));
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageBitmap(images.get(position));
		return imageView;
	}

}
