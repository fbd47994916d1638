/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself, which
 * is why isViewFromObject is an identity check.
 */
package com.obletec.bplusc.reader.fm;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends android.support.v4.view.PagerAdapter {
	List views = null;

	public ViewListPagerAdapter(List viewList) {
		this.views = viewList;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {		
		container.removeView((View) views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {		
		// Views are reused rather than recreated, so the list must stay unchanged while the pager
		// uses it.
		container.addView((View) views.get(position), 0);
		return views.get(position);
	} 
		
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
