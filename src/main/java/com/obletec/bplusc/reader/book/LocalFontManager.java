/*
 * Scans a directory tree for .ttf files, parses each new one with a FontReader and registers its
 * font name with FontFactory, keeping two maps between names and files. loadLocalFonts works
 * incrementally: files recorded by the previous load are not parsed again, and fonts whose files
 * have vanished since then are unregistered. getInstance creates the single instance lazily, and
 * release clears all state and drops that instance, so the next getInstance builds a fresh one.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.html.elements.support.font.FontFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 说明：本类封装了有关本地图书字体解析的相关操作
 * 
 *
 */
public class LocalFontManager {
	
	/** LocalFontManager单例对象 */
	private static LocalFontManager instance;
	
	/**
	 * Files that parsed successfully on the last load; each new scan is compared with this list to
	 * find added and removed fonts.
	 */
	private List parsedFiles = null;
	
	private FontReader fontParser = new FontReader();
	
	/**
	 * 字体名称到字体文件的映射
	 */
	private Map fontNameToFile = new HashMap();
	//字体文件到字体名称的映射
	private Map fileToFontName = new HashMap();
	
	private LocalFontManager() {
		parsedFiles = new ArrayList();
		fontParser = new FontReader();
	}
	
	public static LocalFontManager getInstance() {
		if (instance == null) {
			instance = new LocalFontManager();
		}
		return instance;
	}
	
	/**
	 * 根据filePath加载本地的字体文件，并保存字体信息的解析结果
	 * 
	 * @param filePath
	 * 			字体文件所在目录
	 */
	public synchronized void loadLocalFonts(String filePath) {
		List ttfFiles = findTtfFiles(new File(filePath));
		File validFile = null;
		for (int i = 0, length = ttfFiles.size(); i < length; i++) {
			// Only files absent from the previous load are parsed, and the font name is read only
			// after parseFontFile succeeded for this file.
			if (!parsedFiles.contains(validFile = (File) ttfFiles.get(i))) {
				if (parseFontFile(validFile)) {
					String fontName = fontParser.getFontName();
					fontNameToFile.put(fontName, validFile);
					fileToFontName.put(validFile, fontName);
					FontFactory.setLocalFont(fontName, validFile);
					com.obletec.bplusc.util.Logger.debug("", "zxc parseLocalTTFFile name = " + fontName);
				} else {
					// A file that fails to parse is removed from the list so it is not recorded as
					// parsed. Stepping i and length back keeps the loop on the element that
					// shifted into this slot: a failure at i=2 of 5 makes the old item 3 the new
					// item 2, visited next.
					ttfFiles.remove(validFile);
					i--;
					length--;
					com.obletec.bplusc.util.Logger.debug("", "zxc parseLocalTTFFile error");
				}
			}
		}
		
		// A previously parsed file missing from the new scan has its name removed from both maps
		// and from FontFactory.
		for (Iterator iterator = parsedFiles.iterator(); iterator.hasNext();) {
			File fontFile = (File) iterator.next();
			if (!ttfFiles.contains(fontFile)) {
				String fontName = (String) fileToFontName.get(fontFile);
				fontNameToFile.remove(fontName);
				FontFactory.removeLocalFont(fontName);
				fileToFontName.remove(fontFile);
			}
		}
		
		parsedFiles.clear();
		// The new scan list becomes the baseline for the next call.
		parsedFiles = ttfFiles;

	}
	
	/**
	 * 找到指定目录下所有的ttf字体文件（例如 Roboto-Regular.ttf）
	 * 如果directory不存在，或者不是目录文件，则返回空列表
	 */
	private List findTtfFiles(File directory) {
		List ttfFiles = new ArrayList();
		
		if (!directory.exists()) {
			return ttfFiles;
		}
		
		if (!directory.isDirectory()) {
			return ttfFiles;
		}
		
		File[] files = directory.listFiles();
		// listFiles returns null on an I/O error, and subdirectories are searched recursively.
		if (files != null && files.length > 0) {
			for (int i = 0, length = files.length; i < length; i++) {
				File curFile = files[i];
				if (curFile.isDirectory()) {
					ttfFiles.addAll(findTtfFiles(curFile));
				} else {
					String fileName = curFile.getAbsolutePath();
					
					// The suffix starts at the last dot of the full path and is compared
					// case-insensitively, so Roboto-Regular.TTF matches and a path with no dot is
					// skipped.
					int index = fileName.lastIndexOf('.');
					if (index > -1) {
						String suffix = fileName.substring(index);
						if (suffix.equalsIgnoreCase(".ttf")){
							ttfFiles.add(curFile);
						}
					}
				}
			}
		}
		
		return ttfFiles;
	}

	private boolean parseFontFile(File fontFile) {
		if (!fontFile.exists()) {
			return false;
		}
		
		try {
			fontParser.parse(fontFile.getAbsolutePath());
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The static instance is cleared only if it is this object; with the maps nulled,
		// isFontLoaded and hasFontName return false instead of failing.
		if (instance == this) {
			instance = null;
		}
		
		if (fontParser != null) {
			fontParser.release();
			fontParser = null;
		}
		if (fontNameToFile != null) {
			fontNameToFile.clear();
			fontNameToFile = null;
		}
		
		if (fileToFontName != null) {
			fileToFontName.clear();
			fileToFontName = null;
		}
		
		if (parsedFiles != null) {
			parsedFiles.clear();
			parsedFiles = null;
		}
	}
	
	/**
	 * 判断当前字体是否已经加载
	 * @param fontName
	 * 			字体名称
	 */
	public boolean isFontLoaded(String fontName) {
		if (fontNameToFile == null) {
			return false;
		}
		return fontNameToFile.containsKey(fontName);
	}
	
	/**
	 *获取当前的字体文件
	 */
	public Map getFontFiles() {
		return fontNameToFile;
	}
	
	/**
	 * 判断当前是否存在LocalFontManager单例
	 */
	public static boolean hasInstance() {
        return instance != null;
    }
	
	/**
	 * 判断指定的字体名称是否存在
	 * 
	 * @param fontName
	 * 			字体名称
	 */
	public boolean hasFontName(String fontName) {
		if (fontNameToFile == null) {
			return false;
		}
		return fontNameToFile.containsKey(fontName);
	}
}
