/*
 * Parses the page stream into a document, takes its first top-level element and copies monthlyFlag
 * into UserInfoState, the only result it produces.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.data.ResponseData;
import com.obletec.bplusc.presenter.document.DocumentParser;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the personal data page (personaldata.jsp, an XML document): the user's monthly flag goes
 * to UserInfoState.
 */
public class PersonalDataParser {

    private static PersonalDataParser instance;

    public static synchronized PersonalDataParser getInstance() {
        if (instance == null) {
            instance = new PersonalDataParser();
        }
        return instance;
    }

    public void parse(InputStream in) {
        try {
            ResponseData doc = new DocumentParser().parse(in, "personaldata");
            ArrayList<XmlNode> root = doc.getNodes("*");
            String monthlyFlag = root.get(0).getChildText("monthlyFlag");
            // An absent monthlyFlag keeps the value UserInfoState already had.
            if (monthlyFlag != null) {
                UserInfoState.getInstance().monthlyFlag = monthlyFlag;
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable stream or a document without a top-level element,
            // is only logged, so the flag is left unchanged and the caller is not told.
            Logger.error("PersonalDataParser", "parse error : " + e.toString());
        }
    }
}
