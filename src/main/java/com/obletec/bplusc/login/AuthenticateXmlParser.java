/*
 * Reads an authentication response XML file with a pull parser, all inside the constructor, which
 * first clears the update settings in AppConfig and registers the new object as the static
 * instance. The top-level loop hands each recognised start tag either to a section method
 * (ClientInfo, UserInfo, WelcomeInfo, GetLoginPage, PageList, ImageInfoList) or reads one text
 * value on the spot. Each section method steps past its own start tag and loops until its matching
 * end tag, then returns with the parser on that end tag so the outer loop carries on after the
 * section. Values land in fields, and some are also written to AppConfig and LoginPreferences as
 * they are read. Getters expose the fields afterwards, and the advert image list is compared with
 * the stored welcome images, which are replaced only when they differ.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obletec.bplusc.book.WelcomeInfoManager;
import com.obletec.bplusc.daoframework.ImageInfo;
import com.obletec.bplusc.httpservice.crypto.AesCipherHelper;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.preferences.LoginPreferences;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.view.PageEntry;

/**
 * 鉴权报文解析类
 */
public class AuthenticateXmlParser {
    /**
     * Log tag passed to Logger in parseUserInfo and saveLongToken.
     */
    private final String tag = "AuthenticateXmlParser";
    /**
     * Filled from userID inside UserInfo; it is also the password saveLongToken encrypts the long
     * token with, so its value at that moment matters.
     */
    private String userId;
    private String changePasswordFlag;
    /**
     * Set only from pageID inside UserInfo; pageID tags inside PageList go into PageEntry objects
     * instead, because parsePageList consumes that whole section.
     */
    private String pageId;
    /**
     * 用户的MSISDN
     */
    private String msisdn;

    /**
     * 支付MSISDN
     */
    public String payMsisdn;

    public String carrier;
    /**
     * identityId, passId and uSessionId start empty and are each written to LoginPreferences as
     * soon as their tag is read, so the stored value follows the last tag seen.
     */
    private String identityId = "";
    private String passId = "";
    private String uSessionId = "";
    private String isSetSecurity;
    private String authType;
    /**
     * Starts empty so getIsMiguUpgrade and getIsMiguRelateHint return an empty string, not null,
     * when the response has no such tag.
     */
    private String isMiguUpgrade = "";
    private String isMiguRelateHint = "";

    /**
     * Read from a top-level token element and returned by getPayToken.
     */
    public String token;
    /**
     * Must stay non-null because hasAesPassword calls equals on it; the empty default means no
     * aesPassword tag was seen.
     */
    private String aesPassword = "";
    
    private Context context;
    /**
     * Set as soon as the ClientInfo start tag is met, before its children are read, so it is true
     * even if parsing stops inside that section.
     */
    private boolean clientInfoParsed = false;

    /**
     * Both hold amounts that parseWelcomeInfo rescales from hundredths into a two-decimal string.
     */
    public String ticketInfo;
    public String purchaseTicket;
    
    public String nickName;
    public String accountName;           
    public String thirdpartyType;        //第三方登录类型
    public String touristAccountType;    //游客帐号类型

    // 保存自动售卖页面返回的页面ID集
    private ArrayList pageList = new ArrayList();

    // 广告图片
    public String imageUrl;
    // 图片ID
    public String imageId;
    
    /**
     * Points at the most recently constructed parser; it stays null until the first construction
     * and is assigned before parsing starts.
     */
    static public AuthenticateXmlParser instance = null;

    /**
     * Returns the text of the top-level token element, or null if none was read.
     */
    public String getPayToken() {
        return this.token;
    }

    /**
     * 获取运营商id
     * @return
     */
    public String getCarrier() {
		return carrier;
	}

    /**
     * 获取支付MSISDN
     * @return
     */
    public String getPayMsisdn() {
    	return payMsisdn;
    }
    
	public String getNickName() {
		return nickName;
	}

	public String getAccountName() {
		// Maps a missing accountName to an empty string; nickName has no such fallback.
		return accountName != null ? accountName : "";
	}

	public String getAesPassword() {
        return aesPassword;
    }

    /**
     * Returns null when no parser has been built yet.
     */
    public static AuthenticateXmlParser getInstance() {
        return instance;
    }

    /**
     * <鉴权报文解析>
     * 
     * @param context
     *            应用上下文
     * @param xmlFilePath
     *            鉴权报文文件路径
     */
    public AuthenticateXmlParser(Context context, String xmlFilePath) {
        this.context = context;
        // Because the object is published before parsing, getInstance can hand out a partly filled
        // parser if parsing stops on an error.
        instance = this;
        //在解析登录报文之前，清除以下配置信息
        AppConfig.init(this.context);
        AppConfig.setUpdateVersion("");
        AppConfig.setUpdateUrl("");
        AppConfig.setUpdateMessage("");

        InputStream inStream = null;
        InputStreamReader inputStreamReader = null;

        XmlPullParser parser = Xml.newPullParser(); // 获得pull解析器的对象
        try {

            // 加载需要解析的xml文件
            inStream = new FileInputStream(xmlFilePath);
            // The reader decodes the file with the platform default charset.
            inputStreamReader = new InputStreamReader(inStream);

            parser.setInput(inputStreamReader); // 给pull解析器的对象分配流

            // 获得事件的类型（文档的开始，元素的开始和结束，文档结束）
            int eventType = parser.getEventType();

            // Tags not named below and every event other than START_TAG are skipped; section
            // methods return with the parser on their own end tag, so the next() at the bottom
            // moves past the section.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 获得解析器当前元素的名称
                    String name = parser.getName();

                    // Names are compared case-sensitively, except GetLoginPage and ImageInfoList,
                    // which match in any case. GetLoginPage elements nested in ImageInfoList never
                    // reach this branch because parseImageInfoList consumes them.
                    if (name.equals("ClientInfo")) {
                        clientInfoParsed = true;
                        // 解析Client报文里的节点
                        parseClientInfo(parser);

                    } else if (name.equals("UserInfo")) {
                        // 解析UserInfo节点内部
                        parseUserInfo(parser);
                        
                    } else if (name.equals("WelcomeInfo")) {
                        // 解析WelcomeInfo节点内部
                        parseWelcomeInfo(parser);
                        
                    } else if (name.equalsIgnoreCase("GetLoginPage")) {
                        // 解析GetLoginPage节点内部
                        parseGetLoginPage(parser);

                    } else if (name.equals("PageList")) {
                        parsePageList(parser);

                    } else if (name.equals("token")) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag.
                        this.token = parser.nextText();
                    } else if (name.equalsIgnoreCase("ImageInfoList")) {
                        // 广告标签解析
                        parseImageInfoList(parser);

                    } else if (name.equals("aesPassword")) {
                    	// 添加aesPassword标签解析
                    	this.aesPassword = parser.nextText();
                        // 将aesPassword存入到设置文件中
                        AppConfig.setAesPassword(this.aesPassword);
                    } else if (name.equals("identityid")) {
                    	// A later msisdn inside UserInfo with login type 3 overwrites this
                    	// identity ID and its stored copy.
                    	this.setIdentityId(parser.nextText());
                        LoginPreferences.setIdentityId(this.identityId);
                    } else if (name.equals("passId")) {
                    	this.setPassId(parser.nextText());
                        LoginPreferences.setPassId(this.passId);
                    } else if (name.equals("uSessionId")) {
                    	this.setUSessionId(parser.nextText());
                        LoginPreferences.setUSessionId(this.uSessionId);
                    } else if (name.equals("isSetSecurity")) {
                    	// isSetSecurity and authType are kept only in fields, not persisted.
                    	this.setIsSetSecurity(parser.nextText());
                    } else if (name.equals("authType")) {
                    	this.setAuthType(parser.nextText());
                    } else if (name.equals("isMiguUpgrade")) {
                    	this.setIsMiguUpgrade(parser.nextText());
                    } else if (name.equals("isMiguRelateHint")) {
                    	this.setIsMiguRelateHint(parser.nextText());
                    }

                    break;
                }

                // 获得下一个事件类型，解析完元素的结束后，会自动将指针移到下一个元素的开始或文档末尾
                eventType = parser.next();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * <鉴权报文解析><br>
     * 鉴权报文解析ClientInfo报文
     * 
     * @param parser
     */
    private void parseClientInfo(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        // Moves from the ClientInfo start tag to its first child tag, or to its end tag when the
        // element is empty; nextTag throws if non-whitespace text lies in between.
        parser.nextTag();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

            case XmlPullParser.START_TAG:
                String name = parser.getName();

                if (name.equals("updateVersion")) {
                    // 新版本号
                    AppConfig.setUpdateVersion(parser.nextText());
                } else if (name.equals("updateURL")) {
                    // 下载地址
                    AppConfig.setUpdateUrl(parser.nextText());
                } else if (name.equals("mustUpdate")) {
                    // 是否强制更新
                    String mustUpdate = parser.nextText();
                    // Boolean.parseBoolean gives true only for "true" in any case, so any other
                    // text turns forced update off; this is the one setting committed right here.
                    if (mustUpdate != null) {
                        AppConfig.setMustUpdate(Boolean.parseBoolean(mustUpdate));
                        AppConfig.commit();
                    }

                } else if (name.equals("updateMessage")) {
                    // 更新提示语
                    AppConfig.setUpdateMessage(parser.nextText());
                }

                break;

            case XmlPullParser.END_TAG:
                String endTag = parser.getName();
                // Child tags are matched by name at any depth until this end tag hands control
                // back to the constructor's loop.
                if (endTag.equals("ClientInfo")) {
                    return;
                }
                break;

            }

            // 获得下一个事件类型，解析完元素的结束后，会自动将指针移到下一个元素的开始或文档末尾
            eventType = parser.next();
        }

    }

    /**
     * <鉴权报文解析><br>
     * 鉴权报文解析UserInfo报文
     * 
     * @param parser
     */
    private void parseUserInfo(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        // 下一个标签
        parser.nextTag();

        // 获得解析器当前事件的类型
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

            case XmlPullParser.START_TAG:
                String name = parser.getName();

                if (name.equals("userID")) {
                    this.userId = parser.nextText();
                } else if (name.equals("changePasswordFlag")) {
                    this.changePasswordFlag = parser.nextText();
                } else if (name.equals("pageID")) {
                    this.pageId = parser.nextText();
                } else if (name.equals("msisdn")) {

                    this.msisdn = parser.nextText();
                    // What happens to msisdn depends on the stored login type: 1 or 2 copy it to
                    // AppConfig, 3 makes it the identity ID and persists it, and any other value
                    // keeps it only in the field.
                    int loginType = LoginModel.getInstance(this.context).getLoginType();
                    Logger.info(tag, "Login type is " + loginType + ", msisdn is " + this.msisdn);
                    if (loginType == 2 || loginType == 1) {
                        AppConfig.setMsisdn(this.msisdn);
                    } else if (loginType == 3) {
                        this.setIdentityId(this.msisdn);
                        LoginPreferences.setIdentityId(this.identityId);
                    }
                } else if (name.equals("carrier")) {
                	this.carrier = parser.nextText();
                } else if (name.equals("nickName")) {
                	this.nickName = parser.nextText();
                } else if (name.equals("accountName")) {
                	this.accountName = parser.nextText();
                } else if (name.equals("thirdpartyType")) {
                	this.thirdpartyType = parser.nextText();
                } else if (name.equals("touristAccountType")) {
                	this.touristAccountType = parser.nextText();
                } else if (name.equals("paymsisdn")) {
                    this.payMsisdn = parser.nextText();
                } else if (name.equals("longToken")) {
                    // Handed to saveLongToken instead of being kept in a field.
                    String ltk = parser.nextText();
                    saveLongToken(ltk);
                }

                break;

            case XmlPullParser.END_TAG:
                String endTag = parser.getName();
                if (endTag.equals("UserInfo")) {
                    return;
                }
                break;

            }

            // 获得下一个事件类型，解析完元素的结束后，会自动将指针移到下一个元素的开始或文档末尾
            eventType = parser.next();
        }

    }

    /**
     * <鉴权报文解析><br>
     * 解析WelcomeInfo报文
     * 
     * @param parser
     */
    private void parseWelcomeInfo(XmlPullParser parser) throws IOException,
    XmlPullParserException {
        // 小数两位输出
        DecimalFormat df = new DecimalFormat("0.00");

        // 下一个标签
        parser.nextTag();

        // 获得解析器当前事件的类型
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_TAG:

                    String name = parser.getName();

                    if (name.equals("ticketInfo")) {
                        this.ticketInfo = parser.nextText();
                        if (this.ticketInfo != null
                                && this.ticketInfo.trim().length() != 0) {
                            double dtTicket = StringUtil.toDouble(this.ticketInfo, 0.0) / 100.0;
                            this.ticketInfo = df.format(dtTicket);
                        }
                    } else if (name.equals("purchaseTicket")) {
                        this.purchaseTicket = parser.nextText();
                        if (this.purchaseTicket != null
                                && this.purchaseTicket.trim().length() != 0) {
                            double dtTicket = StringUtil.toDouble(this.purchaseTicket, 0.0) / 100.0;
                            this.purchaseTicket = df.format(dtTicket);
                        }                       
                    } 
                    break;

                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if (endTag.equals("WelcomeInfo")) {
                        return;
                    }
                    break;

            }

            // 获得下一个事件类型，解析完元素的结束后，会自动将指针移到下一个元素的开始或文档末尾
            eventType = parser.next();
        }

}

    /**
     * <鉴权报文自动售卖><br>
     * pageId集解析、保存
     * 
     * @param parser
     */
    private void parsePageList(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        // 下一个标签
        parser.nextTag();

        // 获得解析器当前事件的类型
        int eventType = parser.getEventType();

        // 保存升级页面返回的页面ID
        PageEntry pageInfo = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

            case XmlPullParser.START_TAG:
                String name = parser.getName();

                // Each pageID opens a new entry, which is added only when its pageName follows.
                // The entry's bookFormat carries the page name.
                if (name.equals("pageID")) {
                    pageInfo = new PageEntry();
                    pageInfo.pageId = parser.nextText();
                } else if (name.equals("pageName")) {
                    pageInfo.bookFormat = parser.nextText();
                    // 保存到List集合
                    pageList.add(pageInfo);
                }

                break;

            case XmlPullParser.END_TAG:
                String endTag = parser.getName();
                // Entries already added stay in pageList, which keeps growing if the response
                // holds several PageList sections.
                if (endTag.equals("PageList")) {
                    return;
                }
                break;

            }

            // 获得下一个事件类型，解析完元素的结束后，会自动将指针移到下一个元素的开始或文档末尾
            eventType = parser.next();
        }

    }

    /**
     * <鉴权报文广告语>
     * 
     * @param pullParser
     */
    private void parseGetLoginPage(XmlPullParser pullParser) throws IOException,
            XmlPullParserException {
        pullParser.nextTag();

        int eventType = pullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {

            case XmlPullParser.START_TAG:
                String name = pullParser.getName();

                // 广告语
                if (name.equalsIgnoreCase("image")) {
                    // Tags match in any case; if image or imageId occurs more than once, the last
                    // value read is kept.
                    imageUrl = pullParser.nextText();
                } else if (name.equalsIgnoreCase("imageId")) {
                    imageId = pullParser.nextText();
                }
                break;

            case XmlPullParser.END_TAG:
                String endTag = pullParser.getName();
                if (endTag.equalsIgnoreCase("GetLoginPage")) {
                    return;
                }
                break;
            }

            // 获得下一个事件类型，解析完元素的结束后，会自动将指针移到下一个元素的开始或文档末尾
            eventType = pullParser.next();
        }

    }

    public String getUserId() {
        return userId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getMsisdn() {
        return msisdn;
    }
    
    public boolean hasClientInfo() {
        return clientInfoParsed;
    }

    public ArrayList getPageList() {
        return pageList;
    }

    /**
     * <鉴权报文广告信息><br>
     * 广告信息解析、入库
     * 
     * @param pullParser
     */
    private void parseImageInfoList(XmlPullParser pullParser)
            throws IOException, XmlPullParserException {
        // Collects one ImageInfo per GetLoginPage element for comparison with the stored welcome
        // images.
        List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
        pullParser.nextTag();

        // 获得解析器当前元素的类型
        ImageInfo imageInfo = null;
        int eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                // 添加图片信息
                String tagName = pullParser.getName();
                if ("GetLoginPage".equalsIgnoreCase(tagName)) {
                    // Each GetLoginPage start opens a fresh entry, which the image, imageId,
                    // imageLink and descrption tags that follow then fill.
                    imageInfo = new ImageInfo();
                }
                // 广告图片url
                else if (tagName.equalsIgnoreCase("image")) {
                    // The URL is recorded and a download is requested unless a copy already exists
                    // locally.
                    String image = pullParser.nextText();
                    imageInfo.setImageUrl(image);
                    // 下载
                    downloadImage(image);
                }
                // 保存广告id
                else if (tagName.equalsIgnoreCase("imageId")) {
                    imageInfo.setImageId(pullParser.nextText());
                }
                // 保存广告链接url
                else if (tagName.equalsIgnoreCase("imageLink")) {
                    imageInfo.setImageLink(pullParser.nextText());
                }
                // 保存广告描述
                else if (tagName.equalsIgnoreCase("descrption")) {
                    imageInfo.setDescription(pullParser.nextText());
                }
                break;

            case XmlPullParser.END_TAG:
                // 广告信息结束，则入List
                tagName = pullParser.getName();
                // The entry joins the list when its GetLoginPage element closes.
                if ("GetLoginPage".equalsIgnoreCase(tagName)) {
                    if (pageList != null) {
                        imageInfoList.add(imageInfo);
                    }
                }
                // 保存到磁盘本地数据库中
                if ("ImageInfoList".equalsIgnoreCase(tagName)) {
                    // The database is rewritten only when isImageListChanged reports a difference:
                    // all old rows go, the new list goes in, and the welcome image index restarts
                    // at 0 so display begins from the first image. The method returns on this end
                    // tag either way.
                    if (isImageListChanged(imageInfoList)) {
                        // 清除数据库中原有数据
                        WelcomeInfoManager.getInstance().deleteAll();

                        // 保存到磁盘本地数据库中
                        WelcomeInfoManager.getInstance()
                                .insertAll(imageInfoList);
                        // 图片列表显示位置置零
                        AppConfig.setWelcomeImageIndex(0);
                    }
                    return;
                }
                break;
            }
            // 跳到下一个事件
            eventType = pullParser.next();
        }
    }

    /**
     * <自动售卖广告图片><br>
     * 广告图片未缓存时下载
     * 
     * @param image
     *            广告图片url
     */
    private void downloadImage(String image) {
        // 广告图片下载
        if (!isImageCached(image)) {
            // Builds a DownloadTask for an HTTP image download and passes the URL in a Bundle
            // under the key "url".
            DownloadTask imageDownload = new DownloadTask(
                    context, null, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle bundle = new Bundle();
            bundle.putString("url", image);
            imageDownload.sendRequest(bundle);
        }
    }
    
    /**
     * <自动售卖广告图片><br>
     * 判断广告图片是否下载
     * 
     * @param url
     *            图片url
     * @return
     */
    private boolean isImageCached(String url) {
        // 判断图片在SD卡下的绝对路径
        String imagePathSd = "/sdcard/Reader_solraren/.Images/"
                + StoragePaths.getFileName(url);
        // 判断图片在Phone下的绝对路径
        String imagePathData = "/data/data/com.solraren.client/Reader_solraren/.Images/"
                + StoragePaths.getFileName(url);
        String imagePathBak = "/data/data/com.solraren.client/bak_image/"
                + StoragePaths.getFileName(url);
        String image = null;
        // The file name taken from the URL is looked up in three fixed directories in turn;
        // finding it in any one of them counts as cached.
        if (FileUtils.exists(imagePathSd)) {
            image = imagePathSd;
        } else if (FileUtils.exists(imagePathData)) {
            image = imagePathData;
        } else if (FileUtils.exists(imagePathBak)) {
            image = imagePathBak;
        }
        if (image == null || "".equals(image)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * <自动售卖广告图片><br>
     * 判断本地广告与服务器端广告是否相同
     * 
     * @param imageList
     * @return
     */
    private boolean isImageListChanged(List<ImageInfo> imageList) {
        boolean changedFlag = false;
        List<ImageInfo> imageSqlList = WelcomeInfoManager.getInstance()
                .queryAll();
        // An empty or null server list reports no change, so stored images are never wiped for
        // lack of new ones; an empty store or a different count reports a change.
        if (imageList == null || imageList.isEmpty()) {
            return changedFlag;
        }
        if (imageSqlList == null || imageSqlList.isEmpty()) {
            changedFlag = true;
            return changedFlag;
        }
        int size = imageList.size();
        int sqlSize = imageSqlList.size();
        int num = 0;
        if (sqlSize != size) {
            changedFlag = true;
            return changedFlag;
        }
        String imageId;
        // Example: new IDs [a, b] against stored [b, c]: a matches nothing, b matches, num ends at
        // 1, which is not size 2, so the result is true. New [a, a] against stored [a, b]: the
        // first a uses up the stored a and the second finds none, so duplicates also count as a
        // change.
        for (ImageInfo info : imageList) {
            imageId = info.getImageId();
            if (StringUtil.isEmpty(imageId)) {
                return changedFlag;
            } else {
                for (ImageInfo tmpInfo : imageSqlList) {
                    String tmpId = tmpInfo.getImageId();
                    // A stored entry with an empty ID reached during the search reports a change
                    // at once.
                    if (StringUtil.isEmpty(tmpId)) {
                        changedFlag = true;
                        return changedFlag;
                    } else if (tmpId.equals(imageId)) {
                        num++;
                        // Removing the matched stored entry stops it matching a second new ID; the
                        // break right after ends the inner loop, so its iterator is not advanced
                        // after the change. This removes from the list queryAll returned.
                        imageSqlList.remove(tmpInfo);
                        break;
                    }
                }
            }
        }
        if (num != size) {
            changedFlag = true;
        }
        return changedFlag;
    }
    
    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
    
    /**
     * True once an aesPassword tag has supplied non-empty text.
     */
    public boolean hasAesPassword() {
    	return !this.aesPassword.equals("");
    }
    
    public void setPassId(String passId) {
    	this.passId = passId;
    }
    
    public void setUSessionId(String uSessionId) {
    	this.uSessionId = uSessionId;
    }

    public void setIsSetSecurity(String isSetSecurity) {
        this.isSetSecurity = isSetSecurity;
    }
    
    public void setAuthType(String authType) {
        this.authType = authType;
    }

	public String getIsMiguUpgrade() {
		return isMiguUpgrade;
	}

	public void setIsMiguUpgrade(String isMiguUpgrade) {
		this.isMiguUpgrade = isMiguUpgrade;
	}
	
	public String getIsMiguRelateHint() {
		return isMiguRelateHint;
	}

	public void setIsMiguRelateHint(String isMiguRelateHint) {
		this.isMiguRelateHint = isMiguRelateHint;
	}
	
	private void saveLongToken(String ltk) {
        // The log line records only that a token arrived, not its value.
        Logger.debug(tag, "ltk received");
        try {
            // The token is encrypted with userId as password and only the encrypted form is
            // stored, so userID must come before longToken in UserInfo for this user's ID to be
            // the key. On failure the stack trace is printed and nothing is stored.
            String tmpLongToken = AesCipherHelper
                    .encryptWithPassword(ltk, this.userId);
            LoginPreferences.setLongToken(tmpLongToken);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
