/*
 * Asynchronous mirror of GreetingService for GWT RPC: each method takes the same argument plus an
 * AsyncCallback that later receives what the synchronous method returns.
 */
package com.velvitor.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>GreetingService</code>.
 */
public interface GreetingServiceAsync {
	void greetServer(playerResult o, AsyncCallback<String> callback);
	void greetServer2(playerResult pr, AsyncCallback<String> callback);
	void sesliSozluk(String sozcuk, AsyncCallback<String> callback);
	void matchPlayer(playerResult b, AsyncCallback<playerResult> callback);
	void nextLine(playerResult o, AsyncCallback<playerResult> callback);
	void waitCall(playerResult o, AsyncCallback<String> callback);
	
}
