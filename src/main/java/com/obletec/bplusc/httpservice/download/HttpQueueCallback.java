/*
 * Handles queued request messages on a Handler: a download message is handed to a service, and
 * every other message becomes an HTTP call built from the request's headers, XML body and URL.
 * After the call, response headers update stored login state (visitor number, SMS counter, session
 * cookie), and the body is either parsed as multipart or unzipped from gzip into an XML file named
 * after the request. The outcome reaches the ICallBack carried by the message as a result code
 * plus a bundle. The fields callback, resultBundle, resultCode and action are reset or set by
 * handleMessage and then read by the helper methods, and the single http client is reused for
 * every message.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.api.ContentType;
import com.obletec.bplusc.httpservice.api.HttpService;
import com.obletec.bplusc.httpservice.connection.HttpServiceFactory;
import com.obletec.bplusc.httpservice.network.SmsLoginHelper;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getPartContent;
import com.obletec.bplusc.presenter.nativerequest.getVerifications;
import com.obletec.bplusc.presenter.nativerequest.subscribeContent4;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorCodes;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;
import com.solraren.client.httpservice.aidl.ICallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Get the request from the message, send it over http,
 * then return the response to the callback.
 */
public class HttpQueueCallback implements Handler.Callback {
    /**
     * Taken from msg.obj on every message; when it is null the notify methods skip the callback,
     * so results are dropped.
     */
    private ICallBack callback;
    /**
     * Rebuilt for each message; carries req_id, reqInfo, resultMsg, msisdn and reqInterfaceName to
     * the callback.
     */
    Bundle resultBundle;
    /**
     * Starts as "" for each message, takes the result-code header when present, and becomes "-1"
     * on failures; the notify methods send "-1" in place of "".
     */
    String resultCode;
    /**
     * Simple class name of the current request; addLoginHeaders and the response file name depend
     * on it, so it must be set before sendRequest runs.
     */
    String action = null;
    String requestUrl = null;
    /**
     * Created once with the application context; its response headers are read after each send, so
     * they always describe the latest request.
     */
    private HttpService httpClient = HttpServiceFactory.createHttpService(0,
            HttpUtils.getContext());

    /**
     * Handle a request message. A download request (what == 1) starts the download
     * service and returns true; other requests are sent over http, the result is
     * passed to the callback and false is returned.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        // Get the request data from the message
        final Bundle bundle = msg.getData();
        // Per-message state is reset first so nothing from the previous message leaks into this
        // result.
        resultBundle = new Bundle();
        resultCode = "";
        callback = (ICallBack) msg.obj;
        // A message without data returns false and never notifies the callback.
        if (bundle != null) {
            final NativeRequest reqInfo = (NativeRequest) bundle
                    .getSerializable("reqInfo");
            switch (msg.what) {
            // Download requests are handed to DownloadContentService; the callback is not notified
            // here, and returning true marks the message as handled.
            case 1:
                Intent intent = new Intent(HttpUtils.getContext(),
                        DownloadContentService.class);
                intent.putExtra("download", reqInfo);
                HttpUtils.getContext().startService(intent);
                return true;
            default:
                // A non-download message must carry a NativeRequest under "reqInfo", since it is
                // dereferenced here; a getVerifications request, for example, gives the action
                // "getVerifications".
                Class claz = reqInfo.getClass();
                action = claz.getSimpleName();
                resultBundle.putLong("req_id", reqInfo.getmReq_Id());
                resultBundle.putSerializable("reqInfo", reqInfo);
                // Response headers are read only when the send succeeded; a failed send goes to
                // the else branch instead.
                if (sendRequest(reqInfo)) {
                    final String resultLength = httpClient.getHeader("Content-Length");
                    final String result = httpClient.getHeader("result-code");
                    // With no result-code header, resultCode stays "" and the callback later
                    // receives "-1".
                    if (result != null) {
                        resultCode = result;
                    }
                    String count = null;
                    // check the login info
                    count = httpClient.getHeader("x-obletec-counter");
                    final String resultMsg = httpClient.getHeader("x-result-msg");
                    String _visitorMsisdn = httpClient.getHeader("visitorMsisdn");
                    Logger.info("visitor.trace", "[HttpQueueCallback] _visitorMsisdn ="+httpClient.getHeader("visitorMsisdn"));
                    
                    // 保存返回的visitor手机号码
                    if (_visitorMsisdn != null && !"".equals(_visitorMsisdn)) {
                    	AppConfig.setVisitorMsisdn(_visitorMsisdn);
                    }
                    // check the session id  cookie
                    saveSessionId(httpClient.getHeader("Set-Cookie"));
                    resultBundle.putString("resultMsg", resultMsg);
                    resultBundle.putString("msisdn", _visitorMsisdn);
                    try {
                        // Code 9004 carries an SMS counter: zero or more is stored, and a value
                        // below zero clears both the counter and the SIM info.
                        if ("9004".equals(result)) {
                            int counter = StringUtil.parseInt(count);
                            if (counter >= 0) { // sms计数
                                // 更新sms计数
                                SmsLoginHelper.getInstance().saveCounter(counter);
                            } else {
                                // 无计数器返回 清空计数器和手机号码信息
                                SmsLoginHelper.getInstance().saveCounter(0);
                                SmsLoginHelper.getInstance().saveSimInfo("");
                            }
                        } else if ("6000".equals(result)) {
                            // Code 6000 asks SmsLoginHelper to ensure the network.
                            SmsLoginHelper.getInstance().ensureNetwork();
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    resultBundle.putString("reqInterfaceName", action);
                    // The body is handled only when Content-Length parses above zero; otherwise
                    // the callback gets the header-based result and no file is written.
                    if (StringUtil.parseInt(resultLength) > 0) {
                        // These three request types have multipart bodies; returning here skips
                        // notifyCallback below, so handleMultipartResponse and the parser it
                        // builds with this instance are left to deliver the result.
                        if (reqInfo instanceof getPartContent
                                || reqInfo instanceof subscribeContent4
                                        || reqInfo instanceof getVerifications) {
                            handleMultipartResponse();
                            return false;
                        }
                        boolean isBuilded = saveResponseToFile(claz.getSimpleName(),
                                String.valueOf(reqInfo.getmReq_Id()),
                                reqInfo.getCustomSuffix());
                        // A failed save turns the result into "-1" even when the header reported
                        // success.
                        if (!isBuilded) {
                            resultCode = "-1";
                        }
                    }
                } else {
                    // After a failed send the result is always "-1", whatever resultCode held.
                    if (resultCode != null && "".equals(resultCode)) {
                        resultCode = "-1";
                    } else {
                        resultCode = "-1";
                    }
                    Logger.error("queue.trace","resultCode is " + resultCode + " action is " + action);
                }
                // notify the callback with the result
                notifyCallback();
            break;
            }

        }
        // Every non-download path ends here with false.
        return false;
    }
    /**
     * Send request over http, with the login headers added.
     * @param Req_Info NativeRequest subclass instance
     * @return boolean whether sent successfully
     */
    private boolean sendRequest(NativeRequest Req_Info){
        // Stays false when any of the caught exceptions occurs.
        boolean isSuccess = false;
        Map reqHeader = Req_Info.getReqHeader();
        // Login headers are written into the request's own header map before the map is given to
        // the client.
        addLoginHeaders(reqHeader);
        // Connect and read timeouts of 12 seconds are set again before every send.
        httpClient.setConnectTimeout(12000);
        httpClient.setReadTimeout(12000);
        if (reqHeader != null){
            httpClient.setHeaders(reqHeader);
        }
        String xmlParam = Req_Info.getXMLParam();
        // the request body may carry passwords, so only its length is logged
        Logger.debug("HttpQueueCallback", "sendRequest requestXml length=" + (xmlParam == null ? 0 : xmlParam.length()));

        requestUrl = "http://" + DeviceInfo.getServerHost() + (Req_Info.getRequestURL() == null ? "" : Req_Info.getRequestURL());        
        // A body is written only when the request has XML, and always as application/xml.
        if(xmlParam != null){
            httpClient.writeBody(ContentType.APPLICATION_XML, xmlParam);
        }
        try{
            isSuccess = httpClient.send(requestUrl, Req_Info.getRequestType(), true);
        }catch(SocketTimeoutException e){
            resultCode = "-1";
            e.printStackTrace();
            String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7003);
            ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
            		new ErrorInfo("Service",_reporterKey,null), null,e);
            isSuccess =  false;
        }catch(ConnectTimeoutException e){
            resultCode = "-1";
            e.printStackTrace();
            String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7004);
            ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
            		new ErrorInfo("Service",_reporterKey,null), null,e);
            isSuccess =  false;
        }catch(ClientProtocolException e){
            resultCode = "-1";
            e.printStackTrace();
            String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7017);
            ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
            		new ErrorInfo("Service",_reporterKey,null), null,e);
            isSuccess =  false;
        }catch(IOException e){
            resultCode = "-1";
            e.printStackTrace();
            String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7005);
            ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
            		new ErrorInfo("Service",_reporterKey,null), null,e);
            isSuccess =  false;
        }
        // The response code is logged even after a failed send; any exception here is ignored so
        // logging cannot change the returned result.
        try{
        int resposecode = httpClient.getResponseCode();
        HttpUtils.logResponseCode(resposecode);
        }catch (Exception e){
        	// donothing
        }
        return isSuccess;
    }
    /**
     * Set login data into param
     * @param map param map that would be set into HTTP header
     */
	private void addLoginHeaders(Map map) {
		// The stored login type drives the default header and the user-id and msisdn choices
		// below.
		LoginModel loginModel = LoginModel.getInstance(HttpUtils.getContext());
		int loginType = loginModel.getLoginType();

		// A login type the request already supplied is kept; otherwise the stored type is added.
		if (!map.containsKey("x-obletec-login-type"))
		{
			// 所有登录都要加登录方式
			map.put("x-obletec-login-type", String.valueOf(loginType));
		}

		// user-id is rewritten only when the request already has one and the action is
		// authenticate4: login type 4 gives "00001", any other type "00000".
		if (map.containsKey("user-id"))
		{
			if ("authenticate4".equalsIgnoreCase(action))
			{
				String userIdValue = "";
				if (loginType == 4)
				{
					// 游客登录，userId为00001
					userIdValue = "00001";
					map.put("user-id", userIdValue);
				}
				else
				{
					// 其他登录方式，userId为00000
					userIdValue = "00000";
					map.put("user-id", userIdValue);
				}
			}
		}
		
		// Account and password actions force login type "3", getTouristInfo forces "4", and
		// getSMSVerifyCode keeps the type set above; "register" alone is matched case-sensitively.
		if ("register".equals(action))
		{
			// 注册请求，设置 登录方式为3
			map.put("x-obletec-login-type", "3");
		}
		else if ("getMySecurityQuestion".equalsIgnoreCase(action))
		{
			// 获取安全问题请求的登录方式为3
			map.put("x-obletec-login-type", "3");
		}
		else if ("validateMySecurityQuestion".equalsIgnoreCase(action))
		{
			// 验证答案请求的登录方式为3
			map.put("x-obletec-login-type", "3");
		}
		else if ("setMySecurityQuestion".equalsIgnoreCase(action))
		{
			// 设置安全问题请求的登录方式为3
			map.put("x-obletec-login-type", "3");
		}
		else if ("modifyPassword".equalsIgnoreCase(action))
		{
			// 修改密码请求的登录方式为3
			map.put("x-obletec-login-type", "3");
		}
		else if ("getSMSVerifyCode".equalsIgnoreCase(action))
		{
			// 发送验证码请求保持原登录方式
		}
        else if ("resetPassword".equalsIgnoreCase(action))
        {
            // 重置新密码、登录方式也应该是3
            map.put("x-obletec-login-type", "3");
        }
		else if ("getTouristInfo".equalsIgnoreCase(action))
		{
			// 游客请求模式都应该是4
			map.put("x-obletec-login-type", "4");
		}
		else
		{
			// 其他请求
			if (map.containsKey("x-obletec-msisdn"))
			{
				// 登录方式不是3和4的情况x-obletec-msisdn是空的
				if (!(loginType == 4 || loginType == 3))
				{
					// For other actions an existing msisdn header is blanked unless the stored
					// login type is 3 or 4.
					map.put("x-obletec-msisdn", "");
				}
			}

			// 游客登录，使用游客手机号码
			if ("4".equals(map.get("x-obletec-login-type"))) {
				// These puts add the msisdn header even when the request had none, and later puts
				// win: with stored type 3, a bound number and a request header type of "4", the
				// bound number is what gets sent.
				map.put("x-obletec-msisdn", AppConfig.getTouristMsisdn());
			}

			if (loginType == 3 && AppConfig.hasBoundMsisdn()) {
				map.put("x-obletec-msisdn", AppConfig.getBoundMsisdn());
			}
		}
	}
	
	/**
	 * Unzip the response stream into a local xml file.
	 * @param action request class name, start of the file name
	 * @param number request id, added to the file name if not empty
	 * @param suffix custom suffix, added to the file name if not empty
	 * @return result of response data saving
	 */
    private boolean saveResponseToFile(String action, final String number, final String suffix){
        InputStream is = null;
        GZIPInputStream gzipInputStream = null;
        FileOutputStream out = null;
        File file = null;
        boolean isSaveSuccess = false;
        try{
            is = httpClient.getInputStream();
            // The body is read as gzip; a body that is not gzip makes this constructor throw,
            // which is reported and returns false.
            gzipInputStream = new GZIPInputStream(is);
            File rootDir = new File(StoragePaths.getResponseDir());
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            // The name is the response directory plus action, request id and suffix, each joined
            // by "_": action "getToken", id 12 and an empty suffix give "getToken_12.xml". The id
            // comes from String.valueOf of a long, so it is never empty here.
            StringBuilder strFileName = new StringBuilder(StoragePaths.getResponseDir())
            .append(action);
            if (!StringUtil.isEmpty(number)) {
                strFileName.append("_").append(number);
            }
            if (!StringUtil.isEmpty(suffix)) {
                strFileName.append("_").append(suffix);
            }
            strFileName.append(".xml");
            file = new File(strFileName.toString());
            if (!file.exists()) {
                file.createNewFile();
            }
            // false opens the file for overwrite, so a repeated request replaces its earlier
            // response.
            out = new FileOutputStream(file, false);
            byte[] bys = new byte[8192];
            int len = -1;
            // Copies in 8 KB chunks until read returns -1.
            while ((len = gzipInputStream.read(bys)) != -1) {
                out.write(bys, 0, len);
            }  
            // Success is set only after the whole stream is copied; reportResponse then reads the
            // file just written.
            isSaveSuccess = true;
            reportResponse(action, file);
            
        }catch(IOException e){
            e.printStackTrace();
            String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7005);
            ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
            		new ErrorInfo("Service",_reporterKey,null), null,e);
        }finally{
            // Close failures are reported with the 7005 key but do not change the returned value.
            try{
                if(is != null){
                    is.close();
                }
                if (gzipInputStream != null) {
                    gzipInputStream.close();
                }
                if (out != null) {
                    out.close();
                }                
            }catch(IOException e){
                e.printStackTrace();
                String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7005);
                ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
                		new ErrorInfo("Service",_reporterKey,null), null,e);
            }
        }
        return isSaveSuccess;
    }

    /**
     * Read the saved response file for selected actions and
     * report the action with its response.
     * @param action action
     * @param file saved response file
     */
    private void reportResponse(String action, File file) {
        // Only the listed actions read the file; each line is trimmed and joined with no
        // separator, so "  <a>" and "  <b/>" become "<a><b/>".
        String responseXML = "";
        if (isCacheableAction(action)) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String nextLine = null;
            try {
                while ((nextLine = br.readLine()) != null) {
                    responseXML += nextLine.trim();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The reporter key depends on the action; an action outside this chain keeps the empty key
        // and nothing is reported.
        String _reporterKey = "";
        if ("getToken".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.tokenPrefix
                    + (ErrorCodes.serviceCodeBase + 14);
        } else if ("authenticate4".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.tokenPrefix
                    + (ErrorCodes.serviceCodeBase + 15);
        } else if ("getDescriptions".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.tokenPrefix
                    + (ErrorCodes.serviceCodeBase + 16);
        } else if ("checkReaderUser".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.checkPrefix + (ErrorCodes.checkCodeBase + 32);
        } else if ("getNewBookMark".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.bookmarkPrefix + (ErrorCodes.checkCodeBase + 22);
        } else if ("getReloadChapterInfo".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.chapterPrefix + (ErrorCodes.chapterCodeBase + 14);
        } else if ("subscribeContent2".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.chapterPrefix + (ErrorCodes.chapterCodeBase + 15);
        } else if ("addUserBookmark".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.chapterPrefix + (ErrorCodes.chapterCodeBase + 16);
        } else if ("downloadContent".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 9004);
        } else if ("batchDownloadChapter".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 9005);
        } else if ("batchDownloadFascicle".equalsIgnoreCase(action)) {
            _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 9006);
        } else if ("getPluginList".equals(action)) {
            _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 9103);
            // getPluginList also logs its response locally besides the report.
            Logger.debug("getPluginList", "Action : " + action + "---ResponseXML : " + responseXML);
        }
        if (!_reporterKey.equals("")) {
	        ErrorReporter.getInstance().reportMessage(HttpUtils.getContext(),
	        		new ErrorInfo("Service",_reporterKey,null), null,
	        		"Action : " + action + "---ResponseXML : "+responseXML);
        }
    }
    /**
     * Whether the response of the action is read and reported.
     * @param action action
     * @return true if the action is one of the reported actions
     */
    private boolean isCacheableAction(String action) {
        // Lists the same actions as the key chain in reportResponse, so every action whose file is
        // read also gets a report key.
        boolean isCacheable = ("getToken".equalsIgnoreCase(action)
                || "authenticate4".equals(action) || "getDescriptions".equalsIgnoreCase(action)
                || "checkReaderUser".equalsIgnoreCase(action)
                || "getNewBookMark".equalsIgnoreCase(action)
                || "getReloadChapterInfo".equalsIgnoreCase(action)
                || "subscribeContent2".equalsIgnoreCase(action)
                || "addUserBookmark".equalsIgnoreCase(action)
                || "downloadContent".equalsIgnoreCase(action)
                || "batchDownloadChapter".equalsIgnoreCase(action)
                || "batchDownloadFascicle".equalsIgnoreCase(action)
                || "getPluginList".equals(action));
        return isCacheable;
    }
    /**
     * Put code and bundle into callback instance.
     * Set default failure result if no resultCode.
     * @param bundle response bundle
     * @return always true
     */
    boolean notifyCallbackWithBundle(Bundle bundle) {
        // resultCode is only ever assigned literals or a non-null header in this class, so the
        // copy always has a value; "" is sent as "-1".
        String code = new String(resultCode);
        if (callback != null) {
            // Unlike notifyCallback, this sends the given bundle instead of resultBundle.
            callback.onResult("".equals(code) ? "-1" : code, null,
				bundle);
        }
        return true;
    }
    /**
     * Put code and resultBundle into callback instance.
     * Set result fail if no resultCode.
     * @return always true
     */
    final boolean notifyCallback() {
        // Nothing is sent when the message carried no callback; the return value is true
        // regardless.
        if (callback != null) {
            callback.onResult(
				("".equals(resultCode) ? "-1"
					: resultCode), null, resultBundle);
        }
        return true;
    }
    /**
     * Get boundary of header
     * @param type Content-Type header value
     * @return result of boundary
     */
    private String extractBoundary(String type) {
        // Parameters are split on ';' and then on '=': "multipart/mixed; boundary=abc" gives key
        // "boundary" and value "abc". The last boundary parameter wins, the value is not trimmed,
        // and null is returned when none is found.
        String[] finalValue = type.split(";");
        String boundary = null;
        for (int startPos = 0; startPos < finalValue.length; startPos++) {
            String[] keyValue = finalValue[startPos].split("=");
            if (keyValue[0].trim().equals("boundary")) {
                boundary = keyValue[1];
            }
        }
        return boundary;
    }

    /**
     * Parse a multipart response with the boundary from the Content-Type header.
     * Notify callback with failure if there is no content or parsing fails.
     */
    private void handleMultipartResponse() {
        InputStream is = null;
        try {
            MultipartParser parser = new MultipartParser(this);
            is = httpClient.getInputStream();
            String contentLengthStr = httpClient.getHeader("Content-Length");
            // A missing stream, a missing Content-Length or a length of "0" fails at once with
            // "-1".
            if (is == null || contentLengthStr == null
                    || "0".equals(contentLengthStr)) {
                resultCode = "-1";
                notifyCallback();
                return;
            }
            String contentType = httpClient.getHeader("Content-Type");

            // Delimiter lines in a multipart body begin with "--" followed by the boundary, so the
            // parser gets that full prefix.
            parser.boundary = "--" + (contentType != null ? extractBoundary(contentType) : null);
            // The parser was given this instance, so results from a successful parse are delivered
            // by it rather than here.
            parser.parse(is);
        } catch (Exception exp) {
            exp.printStackTrace();
            resultCode = "-1";
            notifyCallback();
        } finally {
            // The stream is closed on every path, including the early return.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                String _reporterKey = ErrorCodes.servicePrefix + (ErrorCodes.serviceCodeBase + 7005);
                ErrorReporter.getInstance().reportException(HttpUtils.getContext(),
                		new ErrorInfo("Service",_reporterKey,null), null,e);
            }
        }
    }
    /**
     * Save and update login jsessionid.
     */
    public void saveSessionId(String headerStr) {
        // Case-insensitive; allows spaces around '=' and captures the shortest text before the
        // next ';': "JSESSIONID=ab12; Path=/" yields "ab12".
        Pattern p = Pattern.compile("JSESSIONID\\s*=\\s*(.*?);",
                Pattern.CASE_INSENSITIVE);
        // A null or empty header returns early and leaves the stored session id unchanged.
        if (headerStr == null || headerStr.length() == 0) {
            return;
        }
        Matcher m = p.matcher(headerStr);
        // A cookie with no ';' after the id does not match, so the stored id stays as it was.
        if (m.find()) {
            String jsessionId = m.group(1); // The first () matches
            // Update the stored session id
            AppConfig.setJsessionId(jsessionId);
        }
    }
}
