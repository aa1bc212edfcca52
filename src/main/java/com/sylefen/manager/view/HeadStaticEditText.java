/*
 * Tracks a fixed prefix (the head) at the start of an EditText. setHead installs a TextWatcher
 * that checks after every change whether the text still begins with the head. When it no longer
 * does, the watcher removes itself, clears headStr and hasHead, and trims the text. clearHead
 * undoes setHead without touching the text.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支持开头部分不可编辑的EditText控件
 *
 */
public class HeadStaticEditText extends EditText {

    private String headStr;
    private myTextWatcher tw;
    private boolean hasHead = false;
    
    public HeadStaticEditText(Context context) {
	super(context);
    }
    public HeadStaticEditText(Context context, AttributeSet attrs) {
	super(context, attrs);
    }
    public HeadStaticEditText(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }
    
    /**
     * 设置头部静态text,设置text的开头后，无法再改变，如需改变，只能调用clearHead()清除再设置
     */
    public void setHead(String headStr){
	// An empty head is ignored, and hasHead stays false.
	if(!"".equals(headStr)){
	    this.headStr = headStr;
	    tw = new myTextWatcher();
	    addTextChangedListener(tw);
	    hasHead = true;
	}
    }
    
    /**
     * 清除之前设置的head，若无设置跳过即可，调用后，text可编辑
     */
    public void clearHead(){
	headStr = "";
	removeTextChangedListener(tw);
	hasHead = false;
    }
    
    /**
     * 获取head的长度
     */
    public int getHeadLength(){
	// Returns 0 before any head has been set, because headStr starts out null.
	return headStr != null ? headStr.length() : 0;
    }
    
    /**
     * 是否设置了head
     */
    public boolean isHaveHead(){
	return hasHead;
    }
    
    class myTextWatcher implements TextWatcher {
	
	private String orgStr;
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	    if(headStr.length()>0 && 
		    (s.toString().length()<headStr.length() || !s.toString().substring(0, headStr.length()).equals(headStr)) ){
		    // The watcher is removed before setText, so the reset does not run this method again.
		    removeTextChangedListener(tw);
		
		    hasHead = false;
		    if(s.toString().length()<headStr.length()){
			setText("");
		    }else{
			setText(s.toString().substring(headStr.length()-1, s.length()));
		    }

		    headStr = "";
	       }
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
    }
}
