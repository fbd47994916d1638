/*
 * Gzip-compresses a file into a sibling whose name adds .gz, replacing any existing one, and
 * returns it, or null on any failure. Each stage clears destFile instead of throwing, so the later
 * stages are skipped. The finally block closes whichever streams were opened.
 */
package com.neusoft.track.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

	/**
	 * 压缩文件
	 * 
	 * @param sourceFile
	 *            压缩源文件
	 * @return 压缩后文件
	 */
	public static File compressFile(File sourceFile) {
		if (sourceFile == null) {
			return null;
		}
		TrackLog.info("", "zxc GZip.doCompressFil() orgFile = " + sourceFile.getPath() + " size = " + sourceFile.length());

		File destFile = null;
		GZIPOutputStream gos = null;
		FileInputStream fis = null;
		try {
			try {
				// For example, /data/log.txt becomes /data/log.txt.gz.
				destFile = new File(sourceFile.getAbsolutePath() + ".gz");
				if (destFile.exists()) {
					destFile.delete();
				}
				destFile.createNewFile();
				gos = new GZIPOutputStream(new FileOutputStream(destFile));
			} catch (Exception e2) {
				// Failing to create or open the target skips all reading below.
				destFile = null;
			}
			
			if (destFile != null) {
				try {
					fis = new FileInputStream(sourceFile);
				} catch (FileNotFoundException e) {
					destFile = null;
				}
				// 源文件无法打开时不再读取
				if (fis != null) {
					try {
						byte[] buffer = new byte[1024];
						int n = 0;
						// Copies in 1 KB chunks until read returns -1.
						while ((n = fis.read(buffer)) > 0) {
							gos.write(buffer, 0, n);
						}
					} catch (IOException e) {
						e.printStackTrace();
						destFile = null;
					}
				}
			}
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (gos != null) {
					// finish writes the gzip trailer before the stream closes.
					gos.finish();
					gos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (destFile != null && destFile.exists()) {
			TrackLog.info("", "zxc GZip.doCompressFil() tempFile = " + destFile.getPath() + " size = " + destFile.length());
			return destFile;
		}else{
			return null;
		}
	}
}
