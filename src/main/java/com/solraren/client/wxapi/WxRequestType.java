/*
 * Kinds of WeChat OAuth call; their ordinals 0, 1 and 2 travel as Message.what, so the constant
 * order fixes the routing.
 */
package com.solraren.client.wxapi;

public enum WxRequestType {
    ACCESS_TOKEN, REFRESH_TOKEN, USERINFO
}
