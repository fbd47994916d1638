/*
 * Carries an interface name and an argument bundle to a remote service as a Parcelable. Both
 * fields are public, no constructor sets them, and either may still be null when it is written.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远程调用的请求：接口名和参数包。写入顺序与 RemoteRequestCreator 的读取顺序一致。
 */
public class RemoteRequest implements Parcelable {

    public static final Parcelable.Creator CREATOR = new RemoteRequestCreator();

    /**
     * 接口名
     */
    public String name;

    /**
     * 参数
     */
    public Bundle bundle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(bundle);
    }
}
