/*
 * Schedule-time helpers for radio programs, plus a circular bitmap crop for covers. Times arrive
 * as "H:mm" or "HH:mm" strings, are stripped of spaces and cut to five characters by trimTime,
 * split at the colon and turned into seconds since midnight, then compared with the device's local
 * clock. Each schedule method catches its own exceptions and returns a fallback (false, -1, null,
 * an empty string or true) instead of throwing; the bitmap methods do not.
 */
package com.obletec.bplusc.reader.fm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import com.obletec.bplusc.daoframework.RadioInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 节目排期相关
 *
 *
 */
public class ScheduleHelper {

	/**
	 * One shared instance, created by getInstance on first use; the class keeps no other state.
	 */
	private static ScheduleHelper instance = null;

	public static ScheduleHelper getInstance() {
		if (instance == null) {
			instance = new ScheduleHelper();
		}
		return instance;
	}

	/**
	 * 获取当前时间对应的节目
	 * @param list
	 * @return
	 */
	public RadioInfo findCurrentProgram(List<RadioInfo> list) {
		// Scans in list order and returns the first entry that passes the schedule comparison,
		// airs on today's weekday and covers the current minute; null for a null or empty list, no
		// match, or an exception. Weekday comes from getCategory, start from getUpdateTime and end
		// from getProgram.
		RadioInfo info = null;
		try {
			if (list != null && list.size() > 0) {
				// 迭代每条节目的排期 获取当前播放的节目
				for (int i = 0; i < list.size(); i++) {
					info = list.get(i);
					if ("".equals(info.getSchedule())) {
						String category = info.getUpdateTime();
						String updateTime = info.getProgram();
						// 判断星期条件是否符合
						boolean isWeekdayMatch = isWeekdayMatch(info.getCategory());
						// 判断时间段条件是否符合
						boolean isInPeriod = isInPeriod(category, updateTime);
						if (isWeekdayMatch && isInPeriod) {
							return info;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断时间段条件是否符合 排期没有时间值的时候不做时间判断（普通直播的情况）
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public boolean isInPeriod(String startTime, String endTime) {
		boolean flag = false;
		try {
			if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
				
			} else {
				startTime = trimTime(startTime);
				endTime = trimTime(endTime);
				GregorianCalendar calendar = new GregorianCalendar();
				// Seconds are ignored, so 14:30:45 counts as 52200 and times compare at minute
				// resolution.
				int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600
						+ calendar.get(Calendar.MINUTE) * 60;
				int index = findColonIndex(startTime);
				int start = Integer.valueOf(startTime.substring(0, index))
						* 3600
						+ Integer.valueOf(
								startTime.substring(index + 1,
										startTime.length())) * 60;
				index = findColonIndex(endTime);
				int hour = Integer.valueOf(endTime.substring(0, index));
				int end = hour * 3600
						+ Integer.valueOf(endTime.substring(index + 1,
								endTime.length())) * 60;
				// An end of 0:00 becomes 86340 (23:59) and the window is half-open: for 22:00 to
				// 0:00, 23:30 (84600) is inside but 23:59 is not.
				end = (end == 0 ? 86400 - 60 : end);
				// 当前时间是否在时间区间内
				if (currentTime >= start && currentTime < end) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 判断当前时间是否在时间段内或已过结束时间（开始时间不晚于结束时间时）
	 * @return
	 */
	public boolean isInWrappedPeriod(String startTime, String endTime) {
		// Parses start and end as isInPeriod does, including the 0:00 rule, but only a window
		// whose start is not after its end can be true. For 8:00 to 9:00 the result is true at
		// 8:30 and at 10:00, since 36000 is past 32400, and false at 7:59.
		boolean flag = false;
		try {
			if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
				
			} else {
				startTime = trimTime(startTime);
				endTime = trimTime(endTime);
				GregorianCalendar calendar = new GregorianCalendar();
				int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600
						+ calendar.get(Calendar.MINUTE) * 60;
				int index = findColonIndex(startTime);
				int start = Integer.valueOf(startTime.substring(0, index))
						* 3600
						+ Integer.valueOf(
								startTime.substring(index + 1,
										startTime.length())) * 60;
				index = findColonIndex(endTime);
				int hour = Integer.valueOf(endTime.substring(0, index));
				int end = hour * 3600
						+ Integer.valueOf(endTime.substring(index + 1,
								endTime.length())) * 60;
				end = (end == 0 ? 86400 - 60 : end);
				// 当前时间是否在时间区间内或已过结束时间
				if(start <= end)
				{
					if ((currentTime >= start && currentTime <= end) || currentTime >= end) {
						flag = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 判断节目是否过期
	 * 
	 * @param PlayListSyncTime
	 * @return
	 */
	public boolean isExpired(String PlayListSyncTime) {
		// After the trailing character is dropped, the rest must parse as epoch milliseconds; the
		// value is expired once more than 259,200,000 ms have passed. Empty or unparsable input
		// counts as not expired.
		boolean isExpired = false;
		try {
			if (!TextUtils.isEmpty(PlayListSyncTime)) {
				// 排期信息过期处理
				// 列表处理当前时间和排期信息更新时间差值
				// 3天
				long timeOut = 3l * 24l * 60l * 60l * 1000l;
				int length = PlayListSyncTime.length();
				// 去掉末位的星期数
				long updateTime = Long.valueOf(PlayListSyncTime.substring(0,
						length - 1));
				long sub = System.currentTimeMillis() - updateTime;
				if (sub > timeOut) {
					isExpired = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExpired;
	}

	/**
	 * 判断星期条件是否符合
	 * 
	 * @param schedule
	 * @return
	 */
	public boolean isWeekdayMatch(String schedule) {
		// Only the last character is read, so "135" compares 5 with today's DAY_OF_WEEK and
		// matches only on Thursday; a non-digit yields false.
		boolean flag = false;
		try {
			if (!TextUtils.isEmpty(schedule)) {
				// 取排期最后一位作为星期数
				int day = Integer.valueOf(schedule
						.substring((schedule.length() - 1)));
				// 与当前的日期进行匹配 系统返回值 周日为1 周一到周六分别为2 - 7
				int currday = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
				if (day == currday) {
					// 通过星期条件判断的节目
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取日期之差 用于通知的排期设定 单位：毫秒
	 * 
	 * @param programTime
	 * @return
	 */
	public long getTimeOffsetMillis(String programTime) {
		// Returns today's local midnight in epoch milliseconds plus the given clock time, or -1
		// for empty or unparsable input. For "08:30" that is midnight + 30,600,000; up to two
		// digits are taken on each side of the colon, so "8:5" reads five minutes.
		long offset = -1;
		try {
			if (!TextUtils.isEmpty(programTime)) {
				programTime = trimTime(programTime);
				// 当前时间的毫秒数
				long currentAllTimeMillis = new GregorianCalendar()
						.getTimeInMillis();
				// 去除时分秒后当天0点的毫秒数
				long startTimeMillis = currentAllTimeMillis
						- ((new GregorianCalendar()
								.get(Calendar.HOUR_OF_DAY)
								* 3600
								+ new GregorianCalendar().get(Calendar.MINUTE)
								* 60 + new GregorianCalendar()
								.get(Calendar.SECOND)) * 1000 + new GregorianCalendar()
								.get(Calendar.MILLISECOND));
				int index = findColonIndex(programTime);
				// Clamping at 0 lets a one-digit hour work: with the colon at index 1, the hour is
				// the single character before it.
				int startIndex = index - 2 < 0 ? 0 : index - 2;
				String h = programTime.substring(startIndex, index);
				index++;
				// 分钟取两位，不足两位时取到末尾
				int endIndex = Math.min(index + 2, programTime.length());
				String min = programTime.substring(index, endIndex);
				int programSeconds = Integer.valueOf(h) * 3600
						+ Integer.valueOf(min) * 60;
				programSeconds = programSeconds * 1000;
				offset = startTimeMillis + programSeconds;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offset;
	}

	/**
	 * 格式化排期时间为年(两位)月日时分拼接的时间码
	 * 
	 * @param time
	 *            格式如H:mm
	 * @param isToEndOfday
	 *            是否需调整为当天的最后一分钟
	 * @param weeekday
	 *            所在星期数
	 * @return
	 */
	public String formatScheduleCode(String time, boolean isToEndOfday,
			int weeekday) {
		// Builds a ten-digit yyMMddHHmm code from today's or tomorrow's date and the given time;
		// empty input or any parse failure leaves it empty.
		String code = "";
		try {
			if (TextUtils.isEmpty(time))
				return code;
			time = trimTime(time);
			int year = new GregorianCalendar().get(Calendar.YEAR) % 100;
			int month = new GregorianCalendar().get(Calendar.MONTH) + 1;
			int day = new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
			// 星期对应
			int adjust = 0;
			//所在星期数为明天 则顺延一天
			if (new GregorianCalendar().get(Calendar.DAY_OF_WEEK) % 7 == (weeekday - 1)) {
				adjust = 1;
			}
			// 顺延后的日期 月末顺延到下月
			GregorianCalendar date = new GregorianCalendar();
			date.add(Calendar.DAY_OF_MONTH, adjust);
			year = date.get(Calendar.YEAR) % 100;
			month = date.get(Calendar.MONTH) + 1;
			day = date.get(Calendar.DAY_OF_MONTH);
			int index = findColonIndex(time);
			String hour = time.substring(0, index);
			String weekdayCode = time.substring(index + 1, time.length());
			// 时间为0点 时间改为23:59
			if (isToEndOfday) {
				int hourTemp = Integer.valueOf(hour);
				int weekdayTemp = Integer.valueOf(weekdayCode);
				// The minutes sit in weekdayCode; only an exact 0:00 moves to 23:59, so "8:05"
				// ends the code with 0805 and "0:00" with 2359.
				if ((hourTemp + weekdayTemp) == 0) {
					hour = "23";
					weekdayCode = "59";
				}
			}
			code = String.format("%02d%02d%02d%02d%02d", year, month, day,
					Integer.valueOf(hour), Integer.valueOf(weekdayCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取开始时间和转码后的时间码得到的结束时间
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String getEndTimeText(String startTime, String endTime) {
		// endTime is a duration in seconds added to startTime, written as "H:m" without padding or
		// wrapping past 24. For "8:30" and "5400", minutes reach 60 and carry an hour, giving
		// "10:0". Empty or unparsable input returns an empty string.
		String end = "";
		try {
			if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
				return end;
			}
			startTime = trimTime(startTime);
			endTime = trimTime(endTime);
			int index = findColonIndex(startTime);
			String hour = startTime.substring(0, index);
			String minute = startTime.substring(index + 1, startTime.length());
			int min = Integer.valueOf(minute)
					+ (Integer.valueOf(endTime)) % 3600 / 60;
			int minOverflow = min / 60;
			min = (minOverflow > 0 ? (min % 60) : min);
			int hourAdded = (minOverflow > 0 ? 1 : 0);
			end = (Integer.valueOf(hour) + Integer.valueOf(endTime) / 3600 + hourAdded)
					+ ":" + min;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return end;
	}

	/**
	 * 去除空白字符，修剪长度在5字符内
	 * @param time
	 * @return
	 */
	private String trimTime(String time) {
		// Removes spaces before cutting to five characters, so " 08:30:00" becomes "08:30"; a null
		// argument comes back as null.
		String str = time;
		try {
			str = time.replace(" ", "");
			// 暂时不需要精确到秒
			if (str.length() > 5) {
				str = str.substring(0, 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 找冒号
	 * 
	 * @param time
	 * @return
	 */
	private int findColonIndex(String time) {
		int index = 1;
		try {
			if (time.contains(":")) {
				// The first colon gives 1 for "8:30" and 2 for "08:30"; each caller takes the hour
				// before this index and the minutes after it.
				index = time.indexOf(":");
			} else if(time.contains("")){
				index = time.indexOf("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * 判断节目当前是否可播放 排期为空且当前时间早于开始时间时不可播放
	 * @param info
	 * @return
	 */
	public boolean isAvailableNow(RadioInfo info) {
		
		// Returns false only for an entry that passes the schedule comparison and whose start,
		// from getUpdateTime, is after the current minute: start "20:00" is false at 19:59 and
		// true at 20:00. Null entries and parse failures count as available.
		try {
			if (info != null) {
				if ("".equals(info.getSchedule()))
				{
					String category = info.getUpdateTime();
					// 判断是否已到开始时间
					GregorianCalendar calendar = new GregorianCalendar();
					int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 3600
							+ calendar.get(Calendar.MINUTE) * 60;
					category = trimTime(category);
					int index = findColonIndex(category);
					int hour = Integer.valueOf(category.substring(0, index));
					int start = Integer.valueOf(
									category.substring(index + 1,
											category.length())) * 60
							+ hour * 3600;
					if(currentTime < start)
					{
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * 判断节目结束时间的状态
	 * 
	 * @param endTime
	 * @return 0-未到结束时间， 1-已到结束时间， 2-结束时间为0点且当前为0点
	 */
	public int getTimeStatus(String endTime) {
		// With end "14:00", 14:30 gives 1 and 13:59 gives 0. An end of 0:00 gives 2 at exactly
		// 00:00 and 0 otherwise; "24:00" parses to 86400, also giving 2 at midnight and 0
		// otherwise. Empty input gives 0.
		int flag = 0;
		try {
			if (!TextUtils.isEmpty(endTime)) {
				endTime = trimTime(endTime);
				int index = findColonIndex(endTime);
				int hour = Integer.valueOf(endTime.substring(0, index));
				int end = hour * 3600 + Integer.valueOf(
						endTime.substring(index + 1, endTime.length())) * 60;

				int currentTime = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) * 3600
						+ new GregorianCalendar().get(Calendar.MINUTE) * 60;
				if ((end == 0 || end == 86400) && currentTime == 0) {
					flag = 2;
				} else if (end != 0) { // 表明不是普通直播
					if (currentTime < end) {
						flag = 0;
					} else if (currentTime >= end) {
						flag = 1;
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns today's and tomorrow's DAY_OF_WEEK as "today,tomorrow"; Saturday wraps 8 % 7 to 1,
	 * giving "7,1".
	 */
	public String getWeekdayPair()
	{
		String weekday = null;
		try {
			int dayOfWeek = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
			int nextDayOfWeek = dayOfWeek + 1;
			nextDayOfWeek = nextDayOfWeek > 7 ? nextDayOfWeek%7 : nextDayOfWeek;
			weekday = String.valueOf(dayOfWeek) +","+String.valueOf(nextDayOfWeek);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weekday;
	}
	
	/** 
	 * 返回圆形图片的方法 
	 * @param bitmap	原始位图
	 * @param width	目标宽度
	 * @return
	 */  
	public Bitmap cropToCircle(Bitmap bitmap, int width) {  
		// Center-crops the shorter side to a square, scales it to width, then masks it with a
		// circle on a transparent ARGB_8888 bitmap. For a 200×100 source and width 50, the
		// 100-pixel square starts at x 50 and is scaled by 0.5.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int xOffset = 0;
		int yOffset = 0;
		int minWidth = 0; //crop width
		float scale = 1.0f;
		// crop width or height
		if( bitmapWidth < bitmapHeight ) {
			minWidth = bitmapWidth;
			scale = width * 1.0f / minWidth;
			yOffset = (bitmapHeight - minWidth)/2;
		} else {
			minWidth = bitmapHeight;
			scale = width * 1.0f / minWidth;
			xOffset = (bitmapWidth - minWidth)/2;
		}
		
		//scale
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		//get crop bitmap
		Bitmap circleBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset,minWidth, minWidth, matrix, true);
		Paint paint = new Paint();  
		//make paint look better  
		paint.setAntiAlias(true);  
		paint.setFilterBitmap(true);  
		paint.setDither(true);  
		
		// make a new bitmap to save crop bitmap
		Bitmap outputBitmap = Bitmap.createBitmap(width, width,  
		            Bitmap.Config.ARGB_8888);  
		 
		//make a canvas for draw bitmap  
		Canvas canvas = new Canvas(outputBitmap);   
		  
		//filter drawn graphics  
		canvas.drawARGB(0, 0, 0, 0);  
		        
		 // draw a circle  
		canvas.drawCircle(width/2, width/2, width/2, paint);  
		        
		//make region
		Rect rect = new Rect(0,0,width,width);  
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//Draw a bitmap
		canvas.drawBitmap(circleBitmap, rect, rect, paint);   
		return outputBitmap;  
    }
	
	/**
	 * 加载圆形图片
	 * @param resource 
	 * @param id	资源id
	 * @param width	需要的宽度
	 * @return
	 */
	public Bitmap loadCircleBitmap(Resources resource , int id ,int width) {
		 // Decodes the resource at full size, then crops and scales it through cropToCircle.
		 Bitmap bitmap = BitmapFactory.decodeResource(resource, id);
		 return cropToCircle(bitmap, width);
	}
	
}
