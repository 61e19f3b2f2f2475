/*
 * Synchronous RPC interface bound to the relative path "greet"; each method takes either a
 * playerResult or a single word and returns a string or a playerResult.
 */
package com.velvitor.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("greet")
public interface GreetingService extends RemoteService {
	String greetServer(playerResult P);
	String greetServer2(playerResult P);
	String sesliSozluk(String sozcuk);
	playerResult matchPlayer(playerResult b);
	playerResult nextLine(playerResult b);
	String waitCall(playerResult b);
}
