/*
 * A pair of callbacks for success and for error, each given an integer code.
 */
package com.calteren.wamiAPP.interfaces;

public interface WamiSessionListener {
	void onSuccess(int code);
	void onError(int code);
}
