/*
 * Compares lastModified values with explicit checks rather than subtraction, so long differences
 * cannot overflow an int result.
 */
package com.obletec.bplusc.httpservice.download;

import java.io.File;
import java.util.Comparator;

/**
 * 按最后修改时间排序，旧文件在前
 */
class FileAgeComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        long l = lhs.lastModified();
        long r = rhs.lastModified();
        return l < r ? -1 : (l == r ? 0 : 1);
    }
}
