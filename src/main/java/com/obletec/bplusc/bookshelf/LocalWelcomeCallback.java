/*
 * Subclass of WelcomeCallbackBase that also keeps the activity in its own field; it adds no
 * behavior.
 */
package com.obletec.bplusc.bookshelf;

class LocalWelcomeCallback extends WelcomeCallbackBase
{
	final LocalMainActivity activity2;

	LocalWelcomeCallback(LocalMainActivity activity)
	{
		super(activity);

		this.activity2 = activity;
	}
}
