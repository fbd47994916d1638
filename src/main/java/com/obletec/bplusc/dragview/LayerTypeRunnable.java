/*
 * Applies a stored layer type to a view when run, so the change can be posted to a handler.
 */
package com.obletec.bplusc.dragview;

import android.view.View;

public class LayerTypeRunnable implements Runnable {
	final View target;
	final int layerType;
	
	public LayerTypeRunnable(View target,int layerType){
		this.target = target;
		this.layerType = layerType;
	}
	
	@Override
	public void run() {
		target.setLayerType(layerType, null);
	}
	
}
