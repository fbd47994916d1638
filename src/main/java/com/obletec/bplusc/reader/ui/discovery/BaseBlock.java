/*
 * Provides the shared base for discovery page blocks. The constructor measures the screen and then
 * calls the subclass's inflateView to build rootView, which getView returns. Item views carry a
 * DiscoveryContent as their tag and use the shared clickListener, which passes that content to
 * handleItemClick. handleItemClick parses the jump and content type numbers and logs an analytics
 * event. It then picks a reader or web activity, fills its extras from the JumpParams and starts
 * it, and for the native reader types it also sends a click report through reportItemClick. The
 * image, color and label helpers let subclasses size images and style type badges.
 */
package com.obletec.bplusc.reader.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.bplusc.web.CommonWebPage;
import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;
import com.solraren.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for discovery blocks. It holds the item, the measured sizes and one shared click listener;
 * subclasses build rootView in inflateView.
 */
public abstract class BaseBlock {
    
	protected Context context;
    
    protected DiscoveryItem discoveryItem;
    
    /**
     * Stays null when the block is built with a null context.
     */
    protected LayoutInflater inflater;
    
    protected View rootView;
    
    /**
     * Both widths and margin stay 0 when context is null; initSizes fills them once, in the
     * constructor.
     */
    protected int screenWidth = 0;
    protected int defaultWidth = 0;
    
    protected int margin = 0;
    
    protected BlockHelper imageLoader;
    
    /**
     * Created by a field initializer, which runs before the constructor body, so the listener
     * already exists when inflateView runs.
     */
    protected View.OnClickListener clickListener = new BlockClickListener(this);
    
    public BaseBlock(Context context, DiscoveryItem item) {
		super();
		this.context = context;
		this.discoveryItem = item;
		if (this.context != null) {
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		imageLoader = new BlockHelper();
		// Sizes are set before init, so a subclass's inflateView already sees screenWidth,
		// defaultWidth and margin filled in.
		initSizes();
		// inflateView runs inside this constructor, before subclass field initializers run, so
		// subclass fields are not yet set there.
		init();
	}
    
    private void initSizes() {
    	if (context != null) {
    		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    		// The screen width minus the left item margin on both sides, truncated to int; for
    		// example, 1080 px with a 24 px margin gives 1080 - 48 = 1032.
    		defaultWidth = (int) (screenWidth - (2 * context.getResources().getDimension(R.dimen.discovery_item_margin_left)));
    		margin = (int) context.getResources().getDimension(R.dimen.discovery_block_image_margin);
    	}
    }

	private void init() {
    	inflateView();
    }
    
    protected abstract void inflateView();
    
    /**
     * Runs the jump for one tapped content item, and only when the network is available; otherwise
     * it shows a short network error toast. Nothing happens when the content has no JumpParams.
     */
    void handleItemClick(DiscoveryContent info) {
    	if (NetworkState.getInstance().isNetworkAvailable()) {
            //统计点击某第一推荐位内容次数
        	JumpParams jumpInfo = info.getJumpParams();
        	if (jumpInfo != null) {
        		String url = jumpInfo.url;
    			// type starts at 0, so a jumpType that fails to parse falls to the default case
    			// and nothing opens. If jumpType parses but contentType does not, type keeps its
    			// value and contentType becomes 0, so only the analytics label is left out.
    			int type = 0;
				int contentType;
        		try {
        			type = Integer.parseInt(info.getJumpType());
					contentType = Integer.parseInt(info.getContentType());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					contentType = 0;
				}
            	// needUpdate marks the native reader jumps (types 2 to 5), whose click is reported
            	// afterwards; intent holds those readers, and webIntent holds the URL-driven pages
            	// of types 1 and 6.
            	boolean needUpdate = false;
            	Intent intent = null;
            	Intent webIntent = null;
    			switch (type) {
    			case 2:
					Map<String,String> map_book=new HashMap<String,String>();
            		map_book.put("bookType", "book");
            		Analytics.trackEvent(context, "discovery_region", map_book, 0);
					intent = new Intent(context.getApplicationContext(), BookReader.class);
					needUpdate = true;
					break;
				case 3:
					Map<String,String> map_comic=new HashMap<String,String>();
					if(2 == contentType){
						map_comic.put("bookType", "comic");
	            	}else if(4 == contentType){
	            		map_comic.put("bookType", "picture");
	            	}
					Analytics.trackEvent(context, "discovery_region", map_comic, 0);
					intent = new Intent(context, ComicReader.class);
					needUpdate = true;
				    break;
				case 4:
					Map<String,String> map_mag=new HashMap<String,String>();
					map_mag.put("bookType", "magazine");
					Analytics.trackEvent(context, "discovery_region", map_mag, 0);
					intent = new Intent(context, MagazineReader.class);
					needUpdate = true;
					break;
				case 5:
					Map<String,String> map_audiobook=new HashMap<String,String>();
					map_audiobook.put("bookType", "listenbook");
					Analytics.trackEvent(context, "discovery_region", map_audiobook, 0);
					intent = new Intent(context, ListeningBookActivity.class);
					needUpdate = true;
					break;
				case 6:
					Map<String,String> map_epaper=new HashMap<String,String>();
					map_epaper.put("bookType", "paper");
					Analytics.trackEvent(context, "discovery_region", map_epaper, 0);
					// A jump params type of "81" opens the paper picture view; any other type, or
					// an empty one, opens the paper reader.
					if (jumpInfo != null && !StringUtil.isEmpty(jumpInfo.type) && jumpInfo.type.equalsIgnoreCase("81")) {
						webIntent = new Intent(context, MnPaperPicture.class);
					} else {
						webIntent = new Intent(context, MnPaperReader.class);
					}
					break;
				case 1:
					Map<String,String> map_pic=new HashMap<String,String>();
            		if(1 == contentType){
            			map_pic.put("bookType", "page_book");
            		}else if(2 == contentType){
						map_pic.put("bookType", "page_comic");
	            	}else if(3 == contentType){
	            		map_pic.put("bookType", "page_magazine");
	            	}else if(4 == contentType){
	            		map_pic.put("bookType", "page_picture");
	            	}else if(5 == contentType){
	            		map_pic.put("bookType", "page_listenbook");
	            	}else if(7 == contentType){
	            		map_pic.put("bookType", "page_paper");
	            	}
					Analytics.trackEvent(context, "discovery_region", map_pic, 0);
					webIntent = new Intent(context.getApplicationContext(), CommonWebPage.class);
					break;
				// Type 7 only shows a toast; both intents stay null, so nothing starts and no
				// report is sent.
				case 7:
					Toast.makeText(context.getApplicationContext(), R.string.discovery_jump_type_inexistence_toast , Toast.LENGTH_LONG).show();
				    break;
    			default:
    				break;
    			}
				// Web-driven pages need a URL, while the native readers below need a content id;
				// if either is missing, a no-content toast is shown and the method returns before
				// any report.
				if (webIntent != null) {
					if (StringUtil.isEmpty(url)) {
						Toast.makeText(context, R.string.discovery_no_content, Toast.LENGTH_LONG).show();
						return;
					}
					webIntent.putExtra("URL", url);
					if (!StringUtil.isEmpty(jumpInfo.contentId)) {
						webIntent.putExtra("CONTENT_ID_TAG", jumpInfo.contentId);
					}
					if (!StringUtil.isEmpty(jumpInfo.chapterId)) {
						webIntent.putExtra("CHAPTER_ID_TAG", jumpInfo.chapterId);
					}
					webIntent.putExtra("CHAPTER_NUM_TAG", jumpInfo.chapterNum);
					// Web pages take their name from the content title, whereas the native readers
					// below use jumpInfo.bookName.
					if (!StringUtil.isEmpty(info.getTitle())) {
						webIntent.putExtra("BOOKNAME_TAG", info.getTitle());
						webIntent.putExtra("from_discovery", true);
					}
					if (!StringUtil.isEmpty(jumpInfo.bigLogo)) {
						webIntent.putExtra("BIG_LOGO_TAG", jumpInfo.bigLogo);
					}
					
					// Null fields concatenate as the text "null", and replaceAll strips each such
					// occurrence, so a missing chapterId yields "&cid=" with an empty value.
					webIntent.putExtra("SET_COMMENT_IDS", ("&type=" + jumpInfo.type + "&cid=" 
					+ jumpInfo.chapterId + "&bid=" + jumpInfo.contentId + "&rtid=" + jumpInfo.rtid + "&ppid=" + jumpInfo.ppid).replaceAll("null", ""));
					context.startActivity(webIntent);
				} else if (intent != null) {
					if (StringUtil.isEmpty(jumpInfo.contentId)) {
						Toast.makeText(context, R.string.discovery_no_content, Toast.LENGTH_LONG).show();
						return;
					}
					intent.putExtra("CONTENT_ID_TAG", jumpInfo.contentId);
					if (!StringUtil.isEmpty(jumpInfo.chapterId)) {
						intent.putExtra("CHAPTER_ID_TAG", jumpInfo.chapterId);
					}
					intent.putExtra("CHAPTER_NUM_TAG", jumpInfo.chapterNum);
					if (!StringUtil.isEmpty(jumpInfo.bookName)) {
						intent.putExtra("BOOKNAME_TAG", jumpInfo.bookName);
					}
					if (!StringUtil.isEmpty(jumpInfo.bigLogo)) {
						intent.putExtra("BIG_LOGO_TAG", jumpInfo.bigLogo);
					}
					context.startActivity(intent);
				}
				// Only types 2 to 5 report, and only when ln is set; the network state is checked
				// again right before the report, and if it has gone, the click is not reported.
				if (needUpdate && !StringUtil.isEmpty(jumpInfo.ln)) {
					if (!NetworkState.getInstance().isNetworkAvailable()) {
						return;
					}
					reportItemClick(type, jumpInfo);
					return;
				}
				return;
        	}
        } else {
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Returns the view built by inflateView, or null if the subclass never assigned rootView.
     */
    public View getView() {
		return rootView;
	}

    /**
     * Sizes the image to the given width while keeping the bitmap's aspect ratio: a 400x200 bitmap
     * at width 1000 gets a height of 200*1000/400 = 500. Multiplying before dividing keeps integer
     * precision. The image's layout params must be FrameLayout.LayoutParams or the cast throws,
     * and a null bitmap leaves the image unchanged.
     */
    protected void setImageBitmap(ImageView image, Bitmap bitmap, int width, int margin) {
    	if (bitmap != null) {
    		int bitmapWidth = bitmap.getWidth();
    		int bitmapHeight = bitmap.getHeight();
    		int height = bitmapHeight * width / bitmapWidth;
    		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)image.getLayoutParams();
    		layoutParams.width = width;
    		layoutParams.height = height;
    		// Clears the placeholder padding that setImageLayout applies, so the bitmap fills the
    		// sized box.
    		image.setPadding(0, 0, 0, 0);
    		image.setImageBitmap(bitmap);
    		// Margins go on the left, top and right only; the bottom stays 0.
    		layoutParams.setMargins(margin, margin, margin, 0);
    		image.setLayoutParams(layoutParams);
    	}
    }
    
    /**
     * Shows the default placeholder icon in a box as wide as width and one fifth as tall (width
     * 1000 gives height 200), inset by padding on a fixed background color.
     */
    protected void setImageLayout(ImageView image, int width, int margin) {
    	int paddingLeft = (int) context.getResources().getDimension(R.dimen.discovery_block_default_image_padding_left);
    	int paddingTop = (int) context.getResources().getDimension(R.dimen.discovery_block_default_image_padding_top);
    	image.setImageResource(R.drawable.discovery_hot_content_icon_default);
    	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)image.getLayoutParams();
    	layoutParams.width = width;
    	layoutParams.height = (int)(width * 0.2);
    	layoutParams.setMargins(margin, margin, margin, 0);
    	image.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
    	image.setBackgroundColor(ColorUtil.getColor(R.color.discovery_block_default_image_bg));
    	image.setLayoutParams(layoutParams);
    }
    
    /**
     * Maps a content type number to a color resource id; type 6 and any unknown type keep the
     * default hint color.
     */
    protected int getColorForType(int contentType) {
    	int color = R.color.share_contact_search_hint_color;
		switch (contentType) {
		case 1:
			color = R.color.discovery_type_book_color;
			break;
		case 2:
			color = R.color.discovery_type_comic_color;
			break;
		case 3:
			color = R.color.discovery_type_magazine_color;
			break;
		case 4:
			color = R.color.discovery_type_pic_color;
			break;
		case 5:
			color = R.color.discovery_type_listen_color;
			break;
		case 7:
			color = R.color.discovery_type_paper_color;
			break;
		default:
			break;
		}
		return color;
	}
	
	/**
	 * Returns a string resource id for the type label, or 0 for type 6 and unknown types, so
	 * callers must check for 0 before using it as a resource.
	 */
	protected int getTypeLabel(int contentType) {
		int name = 0;
		switch (contentType) {
		case 1:
			name = R.string.discovery_type_book;
			break;
		case 2:
			name = R.string.discovery_type_comic;
			break;
		case 3:
			name = R.string.discovery_type_magazine;
			break;
		case 4:
			name = R.string.discovery_type_pic;
			break;
		case 5:
			name = R.string.discovery_type_listen;
			break;
		case 7:
			name = R.string.discovery_type_paper;
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Queues a click report for the native reader types: 2 and 5 share one URL form, while 3 and 4
	 * each have their own, and the type 4 report passes chapterNum as cid instead of chapterId.
	 * Any other type leaves url null, and nothing is sent.
	 */
	private void reportItemClick(int type, JumpParams jumpInfo) {
		String url = null;
		switch (type) {
		case 2:
		case 5:
			url = "http://wap.bookportal.example/r/l/r.jsp?ln=" + jumpInfo.ln + "&nid=" + "-1" + "&bid=" + jumpInfo.contentId 
			+ "&cid=" + jumpInfo.chapterId + "&vt=" + 9 + "&fr="
			+ 94 + "&cm=" + HttpUtils.getTerminalId();
			break;
		case 3:
			url = "http://wap.bookportal.example/c/l/r.jsp?ln=" + jumpInfo.ln + "&nid=" + "-1" + "&bid=" + jumpInfo.contentId 
			+ "&cid=" + jumpInfo.chapterId + "&vt=" + 9 + "&fr="
			+ 94 + "&cm=" + HttpUtils.getTerminalId();
			break;
		case 4:
			url = "http://wap.bookportal.example/m/l/r.jsp?ln=" + jumpInfo.ln + "&nid=" + "-1" + "&bid=" + jumpInfo.contentId 
			+ "&cid=" + jumpInfo.chapterNum + "&vt=" + 9 + "&fr="
			+ 94 + "&cm=" + HttpUtils.getTerminalId();
			break;
		default:
			break;
		}
		
		if (!StringUtil.isEmpty(url)) {
			// The URL goes through DeviceInfo.formatUrl and is then added to the shared
			// HttpRequestQueue singleton.
			String urlStr = DeviceInfo.formatUrl(url);
			HttpRequestTask task = new HttpRequestTask(208, urlStr, null);
	        HttpRequestQueue.getInstance().add(task);
		}
	}
}
