/*
 * Shows cached banner bitmaps as ViewPager pages, one inflated layout per page, and opens a
 * banner's source address with an ACTION_VIEW intent when its image is tapped. instantiateItem
 * adds each page view to the container and returns that same view as the page key, so
 * isViewFromObject compares by identity and destroyItem removes it. getCount reads the banner
 * list's size on each call, so the current list sets the number of pages.
 */
package com.solsadex.ic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsadex.ic.model.CachedImage;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

	Context context;
	LayoutInflater inflater;
	int count;
	ArrayList<CachedImage> banners;
	
	public BannerPagerAdapter(Context context,ArrayList<CachedImage> banners) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		count = banners.size();
		this.banners=banners;
		refresh();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		View itemView = inflater.inflate(R.layout.pager_item, container, false);

		final ImageView bannerImage = (ImageView) itemView.findViewById(R.id.imgvPager);
		// The position indexes straight into banners, so the list must hold an item at every
		// position the pager asks for.
		bannerImage.setImageBitmap(banners.get(position).getBitmap());

		container.addView(itemView);
		
		// The listener captures position, so a page keeps opening the banner that was at its index
		// when the page was built.
		bannerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// "NA" marks a banner without a link
				if(!banners.get(position).getSource().equalsIgnoreCase("NA")){
					
				Intent gotoBrowser = new Intent(Intent.ACTION_VIEW);
				gotoBrowser.setData(Uri.parse(banners.get(position).getSource()));
				context.startActivity(gotoBrowser);
				}
			}
		});
		
		return itemView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager_item root is taken to be a LinearLayout; any other root makes this cast and
		// the one in isViewFromObject throw ClassCastException.
		container.removeView((LinearLayout) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((LinearLayout) arg1);
	}

	@Override
	public int getCount() {
		return banners.size();
	}
	
	public void refresh(){
		count++;
		notifyDataSetChanged();
	} 
}
