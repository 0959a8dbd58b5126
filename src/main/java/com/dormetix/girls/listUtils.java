package com.dormetix.girls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class listUtils {
	/**
	 * Load list from file
	 * @param f file in device
	 * @return	JSONArray with list
	 */
	static JSONArray loadList(File f){
		JSONArray list = null;
		try {
			FileInputStream is = new FileInputStream(f);
			list  = loadList(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Load list from inputStream
	 * @param is InputStream with list (connection or FileInputStream)
	 * @return JSONArray with list, filtered to the "girls" category
	 */
	static JSONArray loadList(InputStream is){
		BufferedReader br;
		JSONArray ja = null;
		try {
			// Lines are joined without separators; JSON treats line breaks only as whitespace, so
			// the parse is unaffected.
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s ="";
			while(true){
				String st = br.readLine();
				if(st == null){
					break;
				}
				s += st;
			}
			try {
				ja = new JSONArray(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A read or parse failure passes null on, and the result is null.
		return filterJSONArray(ja);
	}
	/**
	 * Sort JSONArray where object with name field  for example [{"name":"M","icon":"pics/meg/M.png"}...]
	 * @param list value of JSONArray
	 * @return new JSONArray with sorted objects
	 */
	static JSONArray sortJSONArray(JSONArray list){
		
		// Objects without "name" are dropped. Each key is the name and the index, so objects with
		// the same name all stay.
		if(list != null){
			List<String> jsonValues = new ArrayList<String>();
			HashMap<String, JSONObject> hm = new HashMap<String, JSONObject>();
			for(int i=0;i<list.length();i++){
				try {
					String key = list.getJSONObject(i).getString("name")+"\u0000"+i;
					jsonValues.add(key);
					hm.put(key, list.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Collections.sort(jsonValues);
			JSONArray nl = new JSONArray();
			for(int i=0 ; i< jsonValues.size();i++){
				nl.put(hm.get(jsonValues.get(i)));
			}
			return nl;
		}
		return null;
	}
	// keeps only objects whose first "categryPath" entry is "girls"
	static JSONArray filterJSONArray(JSONArray list){
		
		if(list != null){
			String jsonfilter = "girls";
			List<String> jsonValues = new ArrayList<String>();
			HashMap<String, JSONObject> hm = new HashMap<String, JSONObject>();
			for(int i=0;i<list.length();i++){
				try {
					if(list.getJSONObject(i).getJSONArray("categryPath").getString(0).contentEquals(jsonfilter)){
						String key = list.getJSONObject(i).getString("name")+"\u0000"+i;
						jsonValues.add(key);
						hm.put(key, list.getJSONObject(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONArray nl = new JSONArray();
			for(int i=0 ; i< jsonValues.size();i++){
				nl.put(hm.get(jsonValues.get(i)));
			}
			return nl;
		}
		return null;
	}
}
