package com.obletec.bplusc.gexin;

/**
 * 推送请求的结果回调
 */
public interface GexinCallback {

    /**
     * @param resultCode 服务器返回的结果码
     * @param command    请求命令：100 保存令牌，101 记录推送消息点击
     * @param params     请求数据，可能为null
     */
    public void onResult(int resultCode, int command, Object params);
}
