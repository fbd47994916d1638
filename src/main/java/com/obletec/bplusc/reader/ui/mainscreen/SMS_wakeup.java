/*
 * fromSms is package-visible and set within this package; isFromSms reads it and wakeUp clears it,
 * and all of these are static.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 短信唤醒：由短信中的链接启动主界面时，Intent带SMS标记和要打开的SMS_wakeupintent
 */
public class SMS_wakeup
{
    /** 主界面Intent中表示由短信唤醒的附加项 */
    public static final String SMS = "SMS";

    /** 当前是否处在短信唤醒流程中 */
    static boolean fromSms = false;

    public static boolean isFromSms()
    {
        return fromSms;
    }

    /**
     * 唤醒流程结束(目标已打开、加载结束或无网络)，清除标记
     */
    public static void wakeUp()
    {
        fromSms = false;
    }
}
