package net.peldebex.toyzone;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import net.peldebex.toyzone.data.StaticData;

/**
 * Tab strip for an image pager: one tab per page, showing the image whose URL is that page's
 * title. A click on a tab selects its page; the indicator marks the current page's tab.
 */
public class ImageSliding extends PagerSlidingTabStrip {

	public ImageSliding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(final ViewPager pager, Activity activity) {
		super.setViewPager(pager);
		LinearLayout tabs = (LinearLayout) getChildAt(0);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int page = i;
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(4, 4, 4, 4);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabs.removeViewAt(i);
			tabs.addView(image, i, new LinearLayout.LayoutParams(size, size));
			StaticData.imageLoader.displayImage(pager.getAdapter().getPageTitle(i).toString(),
					image, StaticData.options);
		}
	}
}
