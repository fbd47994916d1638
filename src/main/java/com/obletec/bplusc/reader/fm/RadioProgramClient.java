/*
 * Builds request URLs for a channel's live schedule and its collection actions, queues them
 * through HttpRequestQueue with the caller's Handler and a request type from 1 to 4, and parses
 * the byte array that comes back. parsePrograms turns the schedule JSON into a flat list of
 * RadioInfo: a marker entry for each day, followed by that day's programs, each carrying a live
 * stream URL and a time-shift URL. pageFlag and currentProgramId are instance state changed while
 * parsing, so one client should parse only one response at a time. release nulls the formats and
 * the handler, so no loads or parses should follow it.
 */
package com.obletec.bplusc.reader.fm;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.daoframework.RadioInfo;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.StringUtil;
import com.netlib.http.request.HttpRequestQueue;
import com.netlib.http.request.HttpRequestTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioProgramClient {
	
	private String currentProgramId;
	
	private final String programListUrlFormat = "http://api.qingting.fm/api/obletec/qtradiov2/liveprograms?id=%s&day=%s&deviceid=%s";
	
	private final String collectionUrlFormat = "http://wap.reader.example/rbc/t/radioCollection.jsp?rsi=%s&vt=9&tokenid=";
	
	private final String defaultKeyword = "";

	private final String defaultSuffix = "";
	
	private String streamHost = "http://hls.qingting.fm";
	private String streamUrlFormat = "%s?bitrate=0&deviceid=%s&format=mpegts";
	private String cacheUrlFormat = "/cache/%s.m3u8?start=%s&end=%s&deviceid=%s?deviceid=%s&format=mpegts";
	
	private String deviceId;
	private String streamUrl = "";
	
	private int pageFlag = 0;
	
	private Handler handler;

	/**
	 * A null device id becomes empty, so the formatted URLs never contain the text "null".
	 */
	public RadioProgramClient(String deviceId, Handler handler) {
		
		super();
		this.handler = handler;
		this.deviceId = deviceId;
		if (null == this.deviceId) {
			this.deviceId = "";
		}
	}

	public void release() {
		
		handler = null;
		
		deviceId = null;
		
		streamHost = null;
		
		streamUrlFormat = null;
		
		cacheUrlFormat = null;

		streamUrl = null;
	}

	public void loadLiveProgram(String resourceId) {
		// The day value comes from ScheduleHelper.getWeekdayPair, and this URL is queued as it is,
		// while the other loads go through DeviceInfo.buildRequestUrl.
		String programId = String.format(programListUrlFormat,
				resourceId, ScheduleHelper.getInstance().getWeekdayPair(), deviceId);
		
		// The type given to HttpRequestTask tells the four loads apart: 1 here, 2 for collection,
		// 3 and 4 for the offline loads.
		sendRequest(1, programId);
	}

	public void loadCollection(String resourceId) {
		String collectionId = String.format(collectionUrlFormat, resourceId);
		sendRequest(2, DeviceInfo.buildRequestUrl(collectionId));
	}

	public void loadOfflineBook(String resourceId) {
		if (DeviceInfo.getContext() != null) {
			Analytics.trackEvent(DeviceInfo.getContext(), "listen_bookOffline");
		}
		String offlineBookId = String.format(defaultKeyword, resourceId);

		sendRequest(3, DeviceInfo.buildRequestUrl(offlineBookId));
	}

	public void loadOfflineCollection(String collectionId) {
		String offlineId = String
				.format(defaultSuffix, collectionId);

		sendRequest(4, DeviceInfo.buildRequestUrl(offlineId));
	}

	private void sendRequest(int requestType, String url) {
		// URLs are trimmed before queuing, and the response goes to handler, which is null after
		// release.
		HttpRequestTask request = new HttpRequestTask(requestType, url.trim(),
				handler);
		HttpRequestQueue.getInstance().add(request);
	}

	/**
	 * Returns null when the body is missing or empty or the JSON is malformed, and an empty list
	 * when data is absent.
	 */
	protected List parsePrograms(Message msg) {
		List radios = null;
		String jsonString = this.readMessageBytes(msg);
		if(!StringUtil.isEmpty(jsonString)) {
			radios = new ArrayList();
			try {
				JSONObject jsObj = new JSONObject(jsonString);
				if (!jsObj.isNull("data")) {
					
					JSONObject dataObj = jsObj.getJSONObject("data");
					
					String radio_channel_id = "";
					if(!dataObj.isNull("")) {
						radio_channel_id = String.valueOf(dataObj.getInt(""));
					}
					
					String name = "";
					if(!dataObj.isNull("name")) {
						name = dataObj.getString("name");
					}
					
					if(!dataObj.isNull("")) {
						currentProgramId = dataObj.getString("");
					}
					
					String transCode = "";
					if(!dataObj.isNull("mediainfo")) {
						JSONObject mediaInfoObj = dataObj.getJSONObject("mediainfo");
						if(!mediaInfoObj.isNull("transcode")) {
							JSONObject transCodeObj = mediaInfoObj.getJSONObject("transcode");
							transCode = transCodeObj.getString("");
						}
					}
					
					if (!dataObj.isNull("programs")) {
						JSONArray radioList = dataObj.getJSONArray("programs");
						if (null != radioList) {
							
							int radio_program_date = -1;
							String program_name = "";
							String program_chname = "";
							String description = "";
							
							for (int i = 0; i < radioList.length(); ++i) {
								
								JSONObject listObj = radioList.getJSONObject(i);
								
								// A day entry is added before that day's programs
								if(!listObj.isNull("")) {
									radio_program_date = listObj.getInt("");
									
									RadioInfo dateRadio = new RadioInfo();

									StringBuffer sb = new StringBuffer();
									// The first day in a response is marked "0" and every later
									// day "1", because pageFlag becomes 1 after the first marker;
									// two days give "0", its programs, "1", its programs.
									sb.append(this.pageFlag);
									dateRadio.setSchedule(sb.toString());
									this.pageFlag = 1;
									
									radios.add(dateRadio);
								}
								
								if(!listObj.isNull("programs")) {
									JSONArray programsArr = listObj.getJSONArray("programs");
									if(null != programsArr) {
										for(int j = 0; j < programsArr.length(); ++j) {
											RadioInfo radio = new RadioInfo();
											// A program's mark is empty; the day entries carry "0" or "1".
											radio.setSchedule("");
													
											JSONObject programObj = programsArr.getJSONObject(j);
											
											radio.setRadioId(radio_channel_id);

											radio.setRadioName(name);
												
											if(!programObj.isNull("")) {
												radio.setCover(String.valueOf(programObj.getInt("")));
											}
											
											if(!programObj.isNull("name")) {
												radio.setUrl(programObj.getString("name"));
											}
											
											if(!programObj.isNull("broadcasttime")) {
												// program_name, program_chname and description carry
												// over between programs, so a program without
												// broadcasttime reuses the previous program's start
												// in its URL and category.
												program_name = programObj.getString("broadcasttime");
												radio.setUpdateTime(program_name);
											}
											
											if(!programObj.isNull("broadcastendtime")) {
												program_chname = programObj.getString("broadcastendtime");
												radio.setProgram(program_chname);
											}  else if (!programObj.isNull("duration")) {
												String durationStr = programObj.getString("duration");
												program_chname = ScheduleHelper.getInstance().getEndTimeText(program_name, durationStr);
												radio.setProgram(program_chname);
											}
											
											if(!programObj.isNull("mediainfo")) {
												JSONObject mediainfoObj = programObj.getJSONObject("mediainfo");
												if(!mediainfoObj.isNull("")) {
													description = mediainfoObj.getString("");
												}
											}
											
											// This is recomputed for each program but uses only
											// channel-level values, so every entry gets the same
											// live stream URL.
											this.streamUrl = String.format(this.streamHost + this.streamUrlFormat, transCode, deviceId);
																						
											// The category joins the start offset from
											// ScheduleHelper and the day value as text; offset
											// 5000 and day 2 give "50002".
											radio.setCategory(ScheduleHelper.getInstance().getTimeOffsetMillis(program_name) + "" + radio_program_date);

											// setUpdateTime and setProgram have already stored the
											// raw times; from here on program_name holds the
											// reformatted start, and that value carries into the
											// next program if it lacks broadcasttime.
											program_name = ScheduleHelper.getInstance().formatScheduleCode(program_name, false, radio_program_date);
											program_chname = ScheduleHelper.getInstance().formatScheduleCode(program_chname, true, radio_program_date);
											
											// The time-shift URL joins the host, the program's
											// mediainfo value, the reformatted start and end, and
											// deviceId twice, as the format needs.
											String hostStr = String.format(this.streamHost + this.cacheUrlFormat, description, program_name, program_chname, deviceId, deviceId);
											
											radio.setDescription(this.streamUrl.trim());
											radio.setHost(hostStr.trim());
											
											// playCount holds the parse time in milliseconds.
											radio.setPlayCount(System.currentTimeMillis());
											
											radios.add(radio);
										}
									}
								}
							}
							// Resets the flag so the next response again starts with "0". If a
							// JSONException ends the loop early, this line is skipped and pageFlag
							// can stay at 1.
							this.pageFlag = 0;
						}
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
				// A JSON error throws away every entry parsed so far.
				radios = null;
			}
		}
		return radios;
	}
	
	public String parseResultCode(Message msg) {
		String result = null;
		String jsonString = this.readMessageBytes(msg);
		try {
			JSONObject jsObject = new JSONObject(jsonString);
			
			if (!jsObject.isNull("resultcode")) {
				result = jsObject.getString("resultcode");
			}
			
		} catch (JSONException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	private String readMessageBytes(Message msg) {
		// msg.obj must be a byte array or null; any other type throws ClassCastException.
		byte[] bArr = (byte[]) msg.obj;
		if (null != bArr) {
			InputStream in = new ByteArrayInputStream(bArr);
			OutputStream out = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[4096];
			int len = 0;
			try {
				while((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
				
				// toString decodes the bytes with the platform's default charset.
				String jsonString = out.toString();
				
				// Returning inside try still runs the finally block, which closes both streams.
				return jsonString;
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
