/*
 * Share targets: sending to one friend or to a crowd.
 */
package com.solraren.client.wxapi;

public enum WxShareType {
    SHARE_TO_FRIEND, SHARE_TO_CROWD
}
