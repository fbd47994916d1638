/*
 * A single callback, run once the user has confirmed a deletion.
 */
package com.obletec.bplusc.fasciclemanagement;

/**
 * 删除确认后的回调
 */
public interface DeleteListener {
    public void onDelete();
}
