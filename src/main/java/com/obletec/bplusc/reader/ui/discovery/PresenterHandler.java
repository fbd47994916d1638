/*
 * Handles download results with message code 1: when the returned uri equals the activity's
 * weatherInfoUrl, the file at image_path is parsed as channel XML; otherwise, a non-null path is
 * set as the title bar weather image.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class PresenterHandler extends Handler {

	final ChannelMainActivity activity;

	PresenterHandler(ChannelMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(activity.presenterHandler != null && msg.what == 1){
    		Bundle bundle = msg.getData();
    		String path = bundle.getString("image_path");
    		// weatherInfoUrl must be non-null, because equals is called on it.
    		if(activity.weatherInfoUrl.equals(bundle.getString("image_uri"))){
    			//返回的有天气数据的xml路径
    			activity.parseChannelXml(path);
    		}else{
    			//返回的下载的天气图片
    			if(path != null){
    				activity.setTitleBarWeatherImage(path);
    			}
    		}
    	}
	}
}
