/*
 * Packs an HTTP request description into Intent extras: the URL under URI, the method, the cookie
 * and cache flags, and connect and read timeouts. The setters overwrite those extras and return
 * the same object for chaining. The list constructor is the exception: it stores the URL under URL
 * and keeps the POST parameters in a plain field instead of the extras.
 */
package com.weldario.mark.common.net;

import android.content.Intent;

import java.util.List;

import org.apache.http.NameValuePair;

@Deprecated
public class MHttpIntent extends Intent{
	
	/**
	 * Its value differs from URI, and only the list constructor writes it, so a reader looking
	 * under URI finds nothing from that constructor.
	 */
	public static final String URL = "urL";
	public static final String URI = "uri";
	public static final String METHOD = "method";
	public static final String POST_PARAMS = "post_params";
	public static final String IS_SET_COOKIE = "is_set_cookie";
	public static final String IS_CACHE_DATA = "is_cache_data";
	public static final String CONNECT_TIMEOUT = "connect_timeout";
	public static final String READ_TIMEOUT = "read_timeout";
	
	// post参数
	public List<NameValuePair> params;
	
	public MHttpIntent(String url, List<NameValuePair> params){
		putExtra(URL, url);
		// params is a Java field, not an extra, so only code holding this same object sees it; no
		// method or timeout extras are set here.
		this.params = params;
	}
	
	public MHttpIntent(String url){
		// The shorter constructors default to GET, no cookie and caching on.
		this(url,"GET",false,true);
	}
	
	public MHttpIntent(String url, String method) {
		this(url, method, false,true);
	}
	
	public MHttpIntent(String url, boolean isSetCookie) {
		this(url, "GET", isSetCookie,true);
	}
	
	public MHttpIntent(String url, boolean isSetCookie,boolean isCacheData) {
		this(url, "GET", isSetCookie,isCacheData);
	}
	
	public MHttpIntent(String url, String method, boolean isSetCookie){
		this(url, method,isSetCookie,true);
	}
	
	public MHttpIntent(boolean isOutCall, String uri){
		this(uri, "GET", false,true);
	}
	
	// false,no save cache
	public MHttpIntent(String url, String method, boolean isSetCookie,boolean isCacheData){
		// Every full-form request gets 10000 for both timeouts until setConnectTimeout or
		// setReadTimeout replaces it.
		putExtra(URI, url);
		putExtra(METHOD, method);
		putExtra(IS_SET_COOKIE, isSetCookie);
		putExtra(IS_CACHE_DATA, isCacheData);
		putExtra(CONNECT_TIMEOUT, 10000);
		putExtra(READ_TIMEOUT, 10000);
	}
	
	public MHttpIntent setConnectTimeout(int timeout) {
		putExtra(CONNECT_TIMEOUT, timeout);
		return this;
	}
	
	public MHttpIntent setReadTimeout(int timeout) {
		putExtra(READ_TIMEOUT, timeout);
		return this;
	}

	public MHttpIntent setCache(boolean isCache) {
		putExtra(IS_CACHE_DATA, isCache);
		return this;
	}
}
