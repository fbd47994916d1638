/*
 * Swaps the two page-indicator dots as the pager comes to rest on a page.
 */
package com.obletec.bplusc.reader.fm;

import android.support.v4.view.ViewPager;

import com.solraren.client.R;

class PageIndicatorListener implements ViewPager.OnPageChangeListener {

	PageIndicatorListener(FmPlayerView fmplayerview) {
		owner = fmplayerview;
	}

	public void onPageScrolled(int i, float f, int j) {
		// j is the pixel offset, so 0 means the pager rests exactly on page i. At page 0 the
		// second dot is lit and the first unlit; page 1 reverses this.
		if (i == 0 && j == 0) {
			owner.pageIndicator.getChildAt(0).setBackgroundResource(R.drawable.pageindicator_off);
			owner.pageIndicator.getChildAt(1).setBackgroundResource( R.drawable.pageindicator_on_radio);
		} else if (i == 1 && j == 0) {
			owner.pageIndicator.getChildAt(0).setBackgroundResource(R.drawable.pageindicator_on_radio);
			owner.pageIndicator.getChildAt(1).setBackgroundResource( R.drawable.pageindicator_off);
		}
	}

	public void onPageSelected(int i) {
	}

	public void onPageScrollStateChanged(int i) {
	}

	final FmPlayerView owner;
}
