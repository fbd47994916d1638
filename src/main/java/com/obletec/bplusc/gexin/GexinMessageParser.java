/*
 * Converts a push payload string into a LinkedList of GexinPushInfo. The constructor parses the
 * JSON and calls parseMessages, which reads "total" to decide whether the root, one "messages"
 * object or a "messages" array holds the entries. Each entry goes through parseMessage, which
 * copies top-level and "extra" fields into a new GexinPushInfo and appends it. getItems returns
 * that same list, already complete once the constructor returns.
 */
package com.obletec.bplusc.gexin;

import java.util.LinkedList;

import com.obletec.bplusc.daoframework.GexinPushInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 个推消息解析类</p>
 *
 */
public class GexinMessageParser {
    
    /**
     * JSON key names; JSONObject lookups are case-sensitive, so "Title", "Msg" and "Pics" must
     * match the payload exactly.
     */
    private final String totalKey = "total";
    private final String messagesKey = "messages";
    private final String titleKey = "Title";
    private final String msgKey = "Msg";
    private final String urlKey = "url";
    private final String extraKey = "extra";
    private final String bTypeKey = "bType";
    private final String contentIdKey = "contentId";
    private final String catalogIdKey = "catalogId";
    private final String chapterIdKey = "chapterId";
    private final String effectIdKey = "effectId";
    private final String contentTypeKey = "contentType";
    private final String picsKey = "Pics";
    private final String picTypeKey = "picType";
    private final String picUrlKey = "picUrl";
    private final String isUnFoldKey = "isUnFold";
    private final String coverImgKey = "coverImg";
    private final String recommendIdKey = "recommendId";
    private final String activityContTypeKey = "activityContType";
    
    private final String typeOne = "1";
    private final String typeTwo = "2";
    private final String typeThree = "3";
    
    /**
     * Filled in payload order; it stays empty when nothing could be parsed, which handleMessage
     * treats as nothing to do.
     */
    private LinkedList items;

    /**
     * Only the JSONObject constructor throws; later missing keys just yield empty strings from
     * optString.
     */
    public GexinMessageParser(String strings) throws JSONException {
        items = new LinkedList();
        JSONObject object = new JSONObject(strings);
        parseMessages(object);
    }

    private void parseMessages(JSONObject object) {
        // optInt gives 0 when "total" is absent or not numeric, so such a payload is read as one
        // message at the root. Any value other than 0 or 1, negatives included, takes the array
        // branch.
        int total = object.optInt(totalKey);
        
        if (total == 0) {
            parseMessage(object);
        } else if (total == 1) {
            parseMessage(object.optJSONObject(messagesKey));
        } else {
            JSONObject obj = null;
            JSONArray array = object.optJSONArray(messagesKey);
            if (array == null) {
                return;
            }
            
            // Elements that are not objects come back null from optJSONObject and are skipped by
            // parseMessage's null check.
            for (int i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                parseMessage(obj);
            }
            
        }
        
    }

    private void parseMessage(JSONObject object) {
        if (object == null) {
            return;
        }

        GexinPushInfo gexinPushInfo = new GexinPushInfo();

        gexinPushInfo.setTitle(object.optString(titleKey));
        gexinPushInfo.setMsg(object.optString(msgKey));
        gexinPushInfo.setUrl(object.optString(urlKey));

        // 取得extra 的信息
        JSONObject extra = object.optJSONObject(extraKey) != null ? object.optJSONObject(extraKey) : new JSONObject();
        gexinPushInfo.setBType(extra.optString(bTypeKey));
        gexinPushInfo.setCatalogId(extra.optString(catalogIdKey));
        gexinPushInfo.setContentId(extra.optString(contentIdKey));
        gexinPushInfo.setChapterId(extra.optString(chapterIdKey));
        gexinPushInfo.setContentType(extra.optString(contentTypeKey));
        gexinPushInfo.setEffectId(extra.optString(effectIdKey));
        
        gexinPushInfo.setActivityContType(extra.optString(activityContTypeKey));
        gexinPushInfo.setRecommendId(extra.optString(recommendIdKey));
        
        // Sn "3" maps to openType "1"; sn "1", "2" or any other value, empty included, gives
        // openType "2".
        if (typeOne.equals(gexinPushInfo.getSn()) || typeTwo.equals(gexinPushInfo.getSn())) {
            gexinPushInfo.setOpenType(typeTwo);
        } else if (typeThree.equals(gexinPushInfo.getSn())) {
            gexinPushInfo.setOpenType(typeOne);
        } else {
            gexinPushInfo.setOpenType(typeTwo);
        }
        
        // 非必须项
        JSONObject images = extra.optJSONObject(picsKey);
        if (images != null) {
            gexinPushInfo.setPicType(images.optString(picTypeKey));
            gexinPushInfo.setPicUrl(images.optString(picUrlKey));
        }
        
        gexinPushInfo.setIsUnFold(extra.optString(isUnFoldKey));
        
        gexinPushInfo.setCoverImg(extra.optString(coverImgKey));
        
        items.add(gexinPushInfo);
        
    }
    
    public LinkedList getItems() {
        return items;
    }

}
