/*
 * Callback contract for a server request: requestSuccess receives the raw response text and
 * requestFailure receives an error message.
 */
package com.melvivik.mpzhy.net;

public interface MainServerListener {
	/**
	 * 请求成功
	 * 
	 * @param responseString
	 */
	public void requestSuccess(String responseString);

	/**
	 * 请求失败
	 */
	public void requestFailure(String errorMessage);

}
