/*
 * Callbacks for a release past the open threshold and for the hint state at each drag step.
 */
package com.obletec.bplusc.dragview;

import android.view.View;

public interface DragListener {
	public void onDragFinished();

	public void onDragHintChanged(View v, boolean isPastOpenThreshold);
}
