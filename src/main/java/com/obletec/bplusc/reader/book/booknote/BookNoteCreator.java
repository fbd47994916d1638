/*
 * Parcelable creator that builds BookNote objects and BookNote arrays.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads notes back from a Parcel, in the order BookNote.writeToParcel wrote them.
 */
class BookNoteCreator implements Parcelable.Creator {

    @Override
    public BookNote createFromParcel(Parcel source) {
        // Java evaluates arguments left to right, so the reads follow the constructor's parameter
        // order (four strings, two ints, four strings). That order must match the write order
        // field by field.
        return new BookNote(source.readString(), source.readString(), source.readString(),
                source.readString(), source.readInt(), source.readInt(), source.readString(),
                source.readString(), source.readString(), source.readString());
    }

    @Override
    public BookNote[] newArray(int size) {
        return new BookNote[size];
    }
}
