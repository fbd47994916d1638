/*
 * Declares a plain Java listener that receives a method name, a BlockParcel result and a Bundle of
 * extra info.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Bundle;

public interface ICallBack {
	/**
	 * 调用后的结果回调
	 */
    void onResult(String method, BlockParcel result, Bundle resultInfo);
}
