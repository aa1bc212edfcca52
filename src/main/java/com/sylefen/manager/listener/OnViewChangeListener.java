/*
 * Callback with one method that receives an int position when a view changes.
 */
package com.sylefen.manager.listener;

public interface OnViewChangeListener {
	void OnViewChange(int position);
}
