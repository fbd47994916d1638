/*
 * Chains the search popup's enter animations: when the shadow animation ends, it shows and
 * animates the search bar and then schedules the soft keyboard.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.view.animation.Animation;

import java.util.Timer;

class SearchAnimationListener implements Animation.AnimationListener
{
	final LocalSearchBarPopup searchPopup;
	final Animation animation;

	SearchAnimationListener(LocalSearchBarPopup searchPopup2, Animation animation2)
	{
		this.searchPopup = searchPopup2;
		this.animation = animation2;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		searchPopup.searchLayout.setVisibility(View.VISIBLE);
		if (this.animation != null)
		{
			searchPopup.searchLayout.startAnimation(this.animation);
		}
		// ShowKeyboardTask runs 100 ms later on the Timer's own background thread, not on the UI
		// thread.
		Timer timer = new Timer();
		timer.schedule(new ShowKeyboardTask(this), 100l);
		// searchData stays null until this runs, so the shadow animation has to finish before any
		// search.
		searchPopup.loadData();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
