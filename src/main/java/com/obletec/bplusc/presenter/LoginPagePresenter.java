/*
 * Handles the getLoginPage reply: the handler gets the response file path under what code 126, and
 * when arg1 is 0 the XML file is first parsed synchronously. getLoginPage elements go to
 * parseLoginPage, which fills the public image fields. ImageInfoList elements go to
 * parseImageInfoList, which builds ImageInfo records and downloads images not found on disk. It
 * replaces the stored welcome images only when isImageListChanged reports a difference.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obletec.bplusc.book.WelcomeInfoManager;
import com.obletec.bplusc.daoframework.ImageInfo;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.util.FileUtils;
import com.obletec.bplusc.util.StoragePaths;
import com.obletec.bplusc.util.StringUtil;

public class LoginPagePresenter extends AbsPresenter
{
  public String image;
  public String imageId;
  public String imageLink;
  private Context context;
  private ArrayList imageList = new ArrayList();

  public LoginPagePresenter(Context context, Handler handler)
  {
    super(context, handler);  
    this.context = context;
  }
  @Override
  public void request(String replaceParams, Bundle bundle)
  {
    if (!active)
    { 
      handler = null;
    }
    else if ((handler != null) && (replaceParams != null))
    { 
      Message msg = Message.obtain();
      msg.what = 126;
      msg.arg1 = Integer.valueOf(replaceParams);
      // obj holds the response file path whatever arg1 is. Parsing happens before sendMessage, so
      // the fields and stored images are already updated when the handler runs.
      msg.obj = getResponseFilePath();
      if (msg.arg1 == 0)
      {  
        parseXmlFile(msg.obj.toString());
      }
      handler.sendMessage(msg);
    }
  }
  /**
   * Reads the file with a pull parser, matching element names case-insensitively. Any exception,
   * including one thrown inside the sub-parsers, is printed and ends the parse, keeping whatever
   * was stored so far.
   */
  private void parseXmlFile(String path)
  {
    InputStream inputstream = null;
    XmlPullParser xmlPullParser = Xml.newPullParser();
    InputStreamReader inputstreamreader = null;  
    try
    {
      inputstream = new FileInputStream(path);
      inputstreamreader = new InputStreamReader(inputstream);
      xmlPullParser.setInput(inputstreamreader);
      
      int event = xmlPullParser.getEventType();
      while (event != XmlPullParser.END_DOCUMENT)
      {
        switch (event)
        {
        case XmlPullParser.START_DOCUMENT:
          break;
        case XmlPullParser.START_TAG:
          String s = xmlPullParser.getName();
          if (s.equalsIgnoreCase("getLoginPage"))
          {
            parseLoginPage(xmlPullParser);
          }
          else if (s.equalsIgnoreCase("ImageInfoList"))
          {
            parseImageInfoList(xmlPullParser);
          }
          break;
        }
        // Each sub-parser returns positioned on its closing tag, so next() resumes with the
        // content after that element.
        event = xmlPullParser.next();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (inputstream != null)
          inputstream.close();
        if (inputstreamreader != null)
          inputstreamreader.close();
      }
      catch (Exception closeException)
      {  
        closeException.printStackTrace();
      }
    }
  }
  /**
   * Starts just after the getLoginPage start tag and consumes events up to the first getLoginPage
   * end tag. A later image, imageId or imageLink tag in that range overwrites an earlier one, and
   * the link is also persisted in AppConfig.
   */
  private void parseLoginPage(XmlPullParser xmlPullParser)
    throws IOException, XmlPullParserException
  {
    // nextTag skips whitespace to the next tag, or throws XmlPullParserException if non-whitespace
    // text comes first. The event type is then re-read for the loop.
    int eventType = xmlPullParser.nextTag();
    eventType = xmlPullParser.getEventType();

    while (eventType != XmlPullParser.END_DOCUMENT)
    {
      switch (eventType)
      {
      case XmlPullParser.START_DOCUMENT:
        break;
      case XmlPullParser.START_TAG:
        String name = xmlPullParser.getName();
        if (name.equalsIgnoreCase("image"))
        { 
          image = xmlPullParser.nextText();
        }
        else if (name.equalsIgnoreCase("imageId"))
        { 
          imageId = xmlPullParser.nextText();
        }
        else if ("imageLink".equalsIgnoreCase(name))
        { 
          imageLink = xmlPullParser.nextText();
          AppConfig.setLoginImageLink(imageLink);
        }
        break;
      case XmlPullParser.END_TAG:
        name = xmlPullParser.getName();
        if (name.equalsIgnoreCase("getLoginPage"))
        { 
          return;
        }
      }
      eventType = xmlPullParser.next();
    }
  }

  /**
   * Builds ImageInfo records from an ImageInfoList whose items are GetLoginPage or GetLoginPageRsp
   * elements. An item's start tag creates a record, its child tags fill it, and its end tag
   * appends it to the local list.
   */
  private void parseImageInfoList(XmlPullParser parser) throws IOException, XmlPullParserException 
  {
    List list = new ArrayList();
    int next = parser.nextTag();
    next = parser.getEventType();
    // Stays null until the first item start tag. A field tag before that throws
    // NullPointerException, which aborts the parse in parseXmlFile's catch.
    ImageInfo imageinfo = null;
    
    while (next != XmlPullParser.END_DOCUMENT) 
    {
      switch (next) 
      {
      case XmlPullParser.START_TAG:
        String xmlString = parser.getName();
        
        if (!"GetLoginPage".equalsIgnoreCase(xmlString) && !"GetLoginPageRsp".equalsIgnoreCase(xmlString)) 
        {
          if (xmlString.equalsIgnoreCase("image"))   
          {
            xmlString = parser.nextText();
            imageinfo.setImage(xmlString);
            // Each image URL triggers a download unless the file is already on disk.
            downloadImage(xmlString);
            break;
          } 
          else if (xmlString.equalsIgnoreCase("imageId")) 
          { 
            xmlString = parser.nextText();
            imageinfo.setImageId(xmlString);
            break;
          } 
          else if (xmlString.equalsIgnoreCase("imageLink")) 
          { 
            xmlString = parser.nextText();
            imageinfo.setImageLink(xmlString);
            break;
          } 
          else if (xmlString.equalsIgnoreCase("descrption")) 
          { 
            xmlString = parser.nextText();
            imageinfo.setDescription(xmlString);
            break;
          }
        } 
        else 
        {
          imageinfo = new ImageInfo();
          break;
        }
        break;
      case XmlPullParser.END_TAG:
        xmlString = parser.getName();
        
        if (("GetLoginPage".equalsIgnoreCase(xmlString) || "GetLoginPageRsp".equalsIgnoreCase(xmlString)) && imageList != null) 
        {
          list.add(imageinfo);
        }
        // The list is compared with the stored images only once the whole ImageInfoList closes. An
        // unchanged list leaves the database and welcome index alone. A changed one replaces all
        // rows and restarts the index at 0.
        if ("ImageInfoList".equalsIgnoreCase(xmlString))
        {
          boolean isdiffrent = isImageListChanged(list);

          if(isdiffrent)
          {
            WelcomeInfoManager.getInstance().deleteAll();
            WelcomeInfoManager.getInstance().insertAll(list);
            AppConfig.setWelcomeImageIndex(0);
          }
          return;
        }
        break;
      }
      next = parser.next();
    }
  }

  /**
   * Hands the URL to a new DownloadTask through a fresh Bundle unless isImageCached finds its
   * file.
   */
  private void downloadImage(String url) 
  {
    if(!isImageCached(url)) 
    {
      DownloadTask downloadtask = new DownloadTask(this.context, null, DownloadAction.DOWNLOAD_IMAGE_HTTP); 
      Bundle bundle = new Bundle();
      bundle.putString("url", url);
      downloadtask.start(bundle);
    }
  }

  // Looks for the image in the sdcard, data and backup image folders
  private boolean isImageCached(String url)
  {
    String path = null;
    // All three candidates use the same file name from StoragePaths.getFileName(url) and are tried
    // in the order sdcard, data, backup. The method returns true as soon as one of them exists.
    String sdcardPath = (new StringBuilder(String.valueOf("/sdcard/Reader_sampleapp/.Images/"))).append(StoragePaths.getFileName(url)).toString();

    String dataPath = (new StringBuilder( String.valueOf("/data/data/com.sampleapp.client/Reader_sampleapp/.Images/"))).append(StoragePaths.getFileName(url)).toString();

    String backupPath = (new StringBuilder(String.valueOf("/data/data/com.sampleapp.client/bak_image/"))).append(StoragePaths.getFileName(url)).toString();

    if (FileUtils.exists(sdcardPath))
    {
      path = sdcardPath;
    }
    else if (FileUtils.exists(dataPath))
    {
      path = dataPath;
    }
    else if (FileUtils.exists(backupPath))
    {
      path = backupPath;
    }
    return path != null && !"".equals(path);
  }

  // Compares the parsed images with the stored welcome images by image id
  private boolean isImageListChanged(List list) 
  {
    // An empty or null new list gives false. No stored list, or a different size, gives true.
    // Otherwise every new id must match a distinct stored id.
    boolean ischange = false;
    boolean hasNext;
    boolean changed;
    
    List oldList = WelcomeInfoManager.getInstance().queryAll();
    
    if (list == null || list.isEmpty()) 
    {
      return ischange;
    } 
    if (oldList == null || oldList.isEmpty()) 
    {
      return true;
    } 
    if (oldList.size() != list.size()) 
    {
      return true;
    } 
    else 
    {
      int i = 0;
      Iterator iterator = list.iterator();

      do 
      {
        hasNext = iterator.hasNext();
        changed = false;

        if (!hasNext)
        {
          break;
        }

        ImageInfo imageinfo = (ImageInfo)iterator.next();
        String newId = imageinfo.getImageId();

        // An empty new id ends the check with false, so the list counts as unchanged.
        if (StringUtil.isEmpty(newId)) 
        {
          return ischange;
        }
        for(Iterator oldIterator = oldList.iterator(); oldIterator.hasNext();) 
        {
          ImageInfo oldInfo = (ImageInfo)oldIterator.next();
          String oldId = oldInfo.getImageId();
          
          // An empty stored id met during the scan ends the check with true.
          if (StringUtil.isEmpty(oldId)) 
          {    
            return true;
          }
          if (oldId.equals(newId)) 
          { 
            i++;
            // Removing the matched record keeps one stored row from matching two new ids. Breaking
            // right away means oldIterator is never advanced over the modified list.
            oldList.remove(oldInfo);
            break;
          }
        }
      } while (true);
      
      // Example: stored ids [a, b] and new ids [b, b]. The first b matches and removes b; the
      // second finds only a. So i is 1, not 2, and the result is true.
      if (i == list.size())
      {
        changed = false;
      }
      else
      {
        changed = true;
      }
      return changed;
    }
  }

  @Override
  protected String getRequestName()
  { 
    return "getLoginPage";
  }
}
