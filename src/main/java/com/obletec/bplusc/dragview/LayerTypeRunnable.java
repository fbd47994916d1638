package com.obletec.bplusc.dragview;

/**
 * Applies a layer type later on the UI thread with no paint.
 */
class LayerTypeRunnable implements Runnable {
	final ContentWraperView target;
	final int layerType;
	
	LayerTypeRunnable(ContentWraperView target,int layerType){
		this.target = target;
		this.layerType = layerType;
	}
	
	@Override
	public void run() {
		target.setLayerType(layerType, null);
	}
	
}
