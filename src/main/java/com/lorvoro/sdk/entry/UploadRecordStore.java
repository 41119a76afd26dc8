/*
 * Keeps per-key lists of usage records in the private "sdkupload" SharedPreferences file, one JSON
 * document per key. appendRecord reads the channel from the ad properties, loads or creates the
 * stored document through loadRecordList, adds one record from createUsageRecord, and writes the
 * whole document back.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecordStore {
	
	/**
	 * Builds {STYPE: 2, SDATA: {STime, Duration}} from values the caller has already converted,
	 * and returns null only if a put throws.
	 */
	private static JSONObject createUsageRecord(long time,long duration){
		JSONObject rec = new JSONObject();
		try{
			rec.put("STYPE", 2);
			JSONObject sdata = new JSONObject();
			rec.put("SDATA", sdata);
			sdata.put("STime", time);
			sdata.put("Duration", duration);
			
			return rec;
		}catch(Exception e){
			
		}
		
		return null;
	}
	
	/**
	 * Empty text yields a new document with the channel and an empty REC_LIST, while unparsable
	 * text yields null.
	 */
	private static JSONObject loadRecordList(String json,String channel){
		JSONObject jsonobj = null;
		if("".equals(json)){
			jsonobj = new JSONObject();
			try{
			jsonobj.put("CID", channel);
			jsonobj.put("REC_LIST", new JSONArray());
			}catch(Exception e){
				jsonobj = null;
			}
		}else{
			try{
			jsonobj = new JSONObject(json);
			}catch(Exception e){
				e.printStackTrace();
				jsonobj = null;
			}
		}
		
		return jsonobj;
	}
	
	/**
	 * Appends a usage record to the list stored under the given key.
	 * Times are given in milliseconds and stored in seconds.
	 */
	public static void appendRecord(Context context,String url,long time,long duration){
		String channel = "123";
		try {
			List<BasicNameValuePair> params = LorvoroSDK
					.loadAdProperties(context);
			for (int i = 0; i < params.size(); i++) {
				if ("channel".endsWith(params.get(i).getName())) {
					channel = params.get(i).getValue();
				}
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		SharedPreferences sp = context.getSharedPreferences("sdkupload", Context.MODE_PRIVATE);
		String recordlisttext = sp.getString(url + "", "");
		
		JSONObject jsonobj = null;
		
		try {
			jsonobj = loadRecordList(recordlisttext,channel);
			JSONArray array = jsonobj.getJSONArray("REC_LIST");
			
			// Integer division truncates, so a time of 1999 ms is stored as 1.
			JSONObject rec = createUsageRecord(time/1000, duration/1000);
			
			if(rec!=null){
				array.put(rec);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences.Editor e = sp.edit();
		e.putString(url + "", jsonobj.toString());
		// commit writes synchronously on the calling thread.
		e.commit();
	}
}
