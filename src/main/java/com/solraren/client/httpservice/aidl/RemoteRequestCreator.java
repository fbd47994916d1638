/*
 * Rebuilds RemoteRequest objects from a Parcel. The untyped Creator methods delegate to typed
 * helpers, and readFromParcel fills a fresh instance.
 */
package com.solraren.client.httpservice.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteRequestCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newRemoteRequestArray(size);
    }

    public RemoteRequest[] newRemoteRequestArray(int size) {
        return new RemoteRequest[size];
    }

    public RemoteRequest readFromParcel(Parcel source) {
        RemoteRequest r = new RemoteRequest();
        // Fields are read name first, then bundle, because a Parcel is consumed in order; the
        // writer must use the same order.
        r.name = source.readString();
        r.bundle = source.readBundle();
        return r;
    }
}
