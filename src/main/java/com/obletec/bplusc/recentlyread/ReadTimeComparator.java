package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.daoframework.SystemBookmark;

import java.util.Comparator;

/**
 * 按照书籍的阅读时间逆向排序的比较器
 * 
 * @note 根据阅读时间排序比较器<br/>
 */
class ReadTimeComparator implements Comparator
{
    final RecentlyReadManager manager;

    ReadTimeComparator(RecentlyReadManager manager)
    {
        this.manager = manager;
    }

    /**
     * compare
     * 
     * @param obj1 未按照需求排序的对象1
     * @param obj2 未按照需求排序的对象2
     * @return -1 对象1 时间较新，0 时间相同，1 对象1 时间较旧。
     */
    @Override
    public int compare(Object obj1, Object obj2)
    {
        SystemBookmark object1 = (SystemBookmark) obj1;
        SystemBookmark object2 = (SystemBookmark) obj2;
        return compareByTime(object1, object2);
    }

    /**
     * compareByTime
     * <p>
     * 比较两个对象的时间
     * 
     * @param object1 最后更新时间对象1
     * @param object2 最后更新时间对象2
     * @return -1 按照需求排序对象 1 大，0 按照需求排序对象 1、对象2 相同，1 按照需求排序对象 1 小。
     */
    public int compareByTime(SystemBookmark object1, SystemBookmark object2)
    {
        // Compares readTime, not lastReadTime. Using < and > instead of subtraction avoids a long
        // difference overflowing when narrowed to int. Equal times return 0, so a stable sort
        // keeps their incoming order.
        long time1 = object1.getReadTime();
        long time2 = object2.getReadTime();
        
        if(time1 > time2)
        {
            return -1;
        }
        else if(time1 < time2)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
