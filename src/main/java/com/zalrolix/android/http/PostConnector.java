/*
 * Posts a JSON string to a URL with optional Basic authorization and returns the response body as
 * text. connectWithAPI checks the URL and body, and only then does the private connect build a
 * fresh client and request for that call. cancel, possibly called from another thread, shuts down
 * the client that connect stored last.
 */
package com.zalrolix.android.http;

import android.util.Base64;
import android.util.Log;

import com.zalrolix.android.model.BasicAuthPair;
import com.zalrolix.android.util.TypeUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public class PostConnector {
	/**
	 * Volatile because cancel may read it from another thread while connect replaces it.
	 */
	private volatile DefaultHttpClient httpClient;
	private HttpPost request;
	private String url;
	private String paramsJSON;
	private BasicAuthPair basicAuthPair;
	private boolean isDebug;
	public PostConnector(String url, String paramsJSON, BasicAuthPair basicAuthPair, boolean isDebug) {
		this.url = url;
		this.paramsJSON = paramsJSON;
		this.basicAuthPair = basicAuthPair;
		this.isDebug = isDebug;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getParamsJSON() {
		return paramsJSON;
	}
	
	/**
	 * A null or empty url or body resets both fields to "" and returns "" with no request. A body
	 * JSONObject cannot parse, such as "[1]", also returns "" but keeps the fields. The % marks
	 * make leading or trailing spaces visible in the log.
	 */
	public String connectWithAPI(){
		//validate params and url
		boolean validation = true;
		if ((paramsJSON == null || url == null)
				|| (paramsJSON.equals("") || url.equals(""))){
			validation = false;
			paramsJSON = "";
			url = "";
		} else {
			try {
				new JSONObject(paramsJSON);
			} catch (JSONException e) {
				e.printStackTrace();
				validation = false;
			}
		}
		
		if (isDebug){
			Log.i("Connector/connectWithApi/url", "%"+url+"%");
			Log.i("Connector/connectWithApi/params", "%"+paramsJSON+"%");
		}
		return validation? connect() : "";
	}
	
	/**
	 * Does nothing before the first connect. During a request, the shutdown makes execute or the
	 * body read fail inside connect, which catches the exception.
	 */
	public void cancel(){
		if (httpClient != null){
			httpClient.getConnectionManager().shutdown();
		}
	}

	private String connect() {
		System.setProperty("http.keepAlive", "false");
		HttpEntity httpEntity = null;
	    String result = "";
	    httpClient = new DefaultHttpClient();
	    request = new HttpPost(url);
	    HttpParams httpParameters = new BasicHttpParams();
	    int timeoutConnection = 5000;
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    int timeoutSocket = 10000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    httpClient.setParams(httpParameters);
	    try{
	    	StringEntity entity = new StringEntity(paramsJSON, "UTF-8");
	        entity.setContentType("application/json");
	        httpEntity = entity;
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
	    request.setEntity(httpEntity);
	    
	    // authorization
	    if (basicAuthPair != null){
	    	String credentials = basicAuthPair.getUsername() + ":" + basicAuthPair.getPassword();
            // NO_WRAP keeps the Base64 text on one line, so the header value contains no line
            // break.
            String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            request.setHeader("Authorization", auth);
	    }
	    
	    try {
			// The body is returned whatever the status code. An exception, including one from a
			// response with no entity, leaves result as "".
			HttpResponse response = httpClient.execute(request);
			InputStream runResponse = response.getEntity().getContent();
			result = TypeUtil.convertStreamToString(runResponse);
		} catch (Exception e){
			e.printStackTrace();
		}
	    if (isDebug){
			Log.i("Connector/connect/result", "%"+result+"%");
		}
	    return result;
	}
}
