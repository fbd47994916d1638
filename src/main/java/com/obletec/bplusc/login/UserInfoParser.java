/*
 * Flattens the getUserInfo response into a name-to-text table through one shared instance. It also
 * remembers the last order flag, new-message flag and visit count seen, so other screens can read
 * them through the getters after any later parse.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 解析getUserInfo的应答（Response.GetUserInfoRsp下的各项用户信息），并保留订购标记、新消息标记和访问次数
 */
public final class UserInfoParser {

    /**
     * Created lazily under the class lock in getInstance. All callers share this one parser and
     * the values it remembers.
     */
    private static UserInfoParser instance;

    private String orderFlag = "";

    private String hasNewMsg = "";

    private String visitCount = "";

    private UserInfoParser() {
    }

    public static synchronized UserInfoParser getInstance() {
        if (instance == null) {
            instance = new UserInfoParser();
        }
        return instance;
    }

    /**
     * @return 每个没有子元素的元素一项：元素名 -> 文本（如downloadCodeRate、bindPayMsisdn、orderFlag）
     */
    public Hashtable<String, String> parseUserInfo(ResponseData data) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        if (data != null) {
            collect(data.getNodes("Response.*"), info);
        }
        // A field changes only when the response contains that element. A response without
        // visitCount keeps the count from an earlier parse.
        if (info.get("orderFlag") != null) {
            orderFlag = info.get("orderFlag");
        }
        if (info.get("hasNewMsg") != null) {
            hasNewMsg = info.get("hasNewMsg");
        }
        if (info.get("visitCount") != null) {
            visitCount = info.get("visitCount");
        }
        return info;
    }

    /**
     * Descends depth-first and records only leaf elements. A later leaf with the same name
     * replaces an earlier one. Hashtable.put throws NullPointerException when a name or text is
     * null.
     */
    private void collect(ArrayList<XmlNode> nodes, Hashtable<String, String> info) {
        for (XmlNode node : nodes) {
            ArrayList<XmlNode> children = node.getChildren("*");
            if (children.isEmpty()) {
                info.put(node.getName(), node.getText());
            } else {
                collect(children, info);
            }
        }
    }

    /** 包月/订购标记，"0"或空表示未订购 */
    public String getOrderFlag() {
        return orderFlag;
    }

    /** 个人中心是否有新消息，"0"或空表示没有 */
    public String getHasNewMsg() {
        return hasNewMsg;
    }

    /** 书城访问次数 */
    public String getVisitCount() {
        return visitCount;
    }
}
