/*
 * Rebuilds BlockParcel objects from a Parcel for Android's Parcelable machinery. The untyped
 * Creator methods delegate to the typed helpers below.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newBlockParcelArray(size);
    }

    public BlockParcel[] newBlockParcelArray(int size) {
        return new BlockParcel[size];
    }

    public BlockParcel readFromParcel(Parcel source) {
        String methodName = source.readString();
        BlockParcel r = new BlockParcel(methodName);
        // The Bundle is read after the method-name string because a Parcel is consumed in order;
        // the writer must put the string first and then the Bundle, or both values come out wrong.
        r.bundle = source.readBundle();
        return r;
    }
}
