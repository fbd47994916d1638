/*
 * Builds one ReaderUserInfo per matched User element from its userId and state texts. The list is
 * never null and is empty when no user matches.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * Reads the users of a checkReaderUser reply (Response.CheckReaderUserRsp.UserList.User: userId,
 * state).
 */
public class ContactLoader {

    public ArrayList<ReaderUserInfo> parse(ResponseData doc) {
        ArrayList<ReaderUserInfo> users = new ArrayList<ReaderUserInfo>();
        // doc must not be null, since it is dereferenced before any check.
        for (XmlNode node : doc.getNodes("Response.*.UserList.User")) {
            users.add(new ReaderUserInfo(node.getChildText("userId"), node.getChildText("state")));
        }
        return users;
    }
}
