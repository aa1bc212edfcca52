/*
 * Prefixes relative paths with one of two configured base addresses; null, empty and http/https
 * URLs come back unchanged.
 */
package com.sylefen.manager.util;

import android.text.TextUtils;

import com.sylefen.global.ConstValue;

public class UrlUtil {
    /**
     * For example, "a.png" becomes WEB_ADDRESS + "a.png".
     */
    public static String preUrl(String addurl){
	if(!TextUtils.isEmpty(addurl)&&!addurl.startsWith("http://")&&!addurl.startsWith("https://")){
	    return ConstValue.WEB_ADDRESS+addurl;
	}else{
	    return addurl;
	}   
    }
    public static String preNewUrl(String addurl){
   	if(!TextUtils.isEmpty(addurl)&&!addurl.startsWith("http://")&&!addurl.startsWith("https://")){
   	    return ConstValue.WEB_ADDRESS_NEW+addurl;
   	}else{
   	    return addurl;
   	}   
       }
}
