package com.obletec.bplusc.bookshelf;

import java.util.List;

/**
 * 本地书籍扫描结束的回调。
 */
public interface BookShelfCallback {
    /**
     * @param files 找到的本地书籍文件路径
     */
    void onScanFinished(List files);
}
