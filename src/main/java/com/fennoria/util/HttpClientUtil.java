/*
 * Sends one-shot HTTP requests through Apache HttpClient and returns the response body as text.
 * Each request method builds its own client, executes one GET or POST, and closes that client in a
 * finally block, so calls share no state. POSTs carry either a fastjson-serialized map as JSON or
 * name-value pairs as a URL-encoded form.
 */
package com.fennoria.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	public static String httpClientGet(String url) throws Exception {
		String retStr = null;
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		CloseableHttpClient closeableHttpClient = httpClientBuilder.build();
		HttpGet httpGet = new HttpGet(url);
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// A missing entity leaves the result null, and the status code is never checked, so
			// error bodies come back like normal ones.
			if (entity != null) {
				retStr = EntityUtils.toString(entity);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				closeableHttpClient.close();
			} catch (IOException e) {
				// Unlike the POST methods, a failure while closing the client is rethrown here.
				throw e;
			}
		}
		return retStr;
	}
	/**
	 * Fills a byte array of exactly contentLen bytes, looping because a single read may return
	 * fewer bytes than requested; a zero or negative length yields an empty array.
	 */
	public static final byte [] readBytes(InputStream is, int contentLen) throws Exception {
	    byte[] bs = null;
	    if (contentLen > 0) {
	        int offset = 0;
	        bs = new byte[contentLen];
	        while (offset != contentLen) {
	            int i = contentLen - offset;
				try {
					int readLen = is.read(bs, offset, i);
					// If the stream ends early the array keeps its full length: with contentLen 10
					// and only 6 bytes available, the last 4 entries stay zero.
					if (readLen == -1) {
						break;
					}
					offset += readLen;
				} catch (IOException e) {
			       throw e;
				}
	        }
	    } else {
	        bs = new byte[0];
	    }
	    return bs;           
	}
	public static String httpClientPost(String url, HashMap<String, String> parasMap) throws Exception{
		String retStr = null;
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		CloseableHttpClient closeableHttpClient = httpClientBuilder.build();
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
		String jsonStr = JSON.toJSONString(parasMap);
		// A null or empty map sends a POST with no body, though the JSON content type header is
		// still set.
		if(parasMap != null && parasMap.size() > 0){
			StringEntity strEntity = new StringEntity(jsonStr, "UTF-8");
			httpPost.setEntity(strEntity);
		}
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
			    retStr = EntityUtils.toString(entity);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				closeableHttpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retStr;
	}
	public static String httpClientPost(String url, List<NameValuePair> parasList) throws Exception{
		String retStr = null;
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		CloseableHttpClient closeableHttpClient = httpClientBuilder.build();
		HttpPost httpPost = new HttpPost(url);
		// UrlEncodedFormEntity supplies the form content type itself, so no header is added; an
		// empty list sends no body.
		if(parasList != null && parasList.size() > 0){
			httpPost.setEntity(new UrlEncodedFormEntity(parasList, "UTF-8"));
		}
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
			    retStr = EntityUtils.toString(entity);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				closeableHttpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retStr;
	}
}
