/*
 * Carries a method name and its result bundle across processes as a Parcelable. The constructor
 * sets only the name; bundle stays null until a caller fills it, and writeBundle records null as
 * such.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 调用结果：方法名和结果数据包，可跨进程传递。写入顺序与 BlockParcelCreator 的读取顺序一致。
 */
public class BlockParcel implements Parcelable {

    public static final Parcelable.Creator CREATOR = new BlockParcelCreator();

    /**
     * 方法名
     */
    public String methodName;

    /**
     * 结果数据
     */
    public Bundle bundle;

    public BlockParcel(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(methodName);
        dest.writeBundle(bundle);
    }
}
