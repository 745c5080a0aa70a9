/*
 * Wamp.ConnectionHandler whose onOpen and onClose callbacks ignore connection events.
 */
package com.elnovo.bijie.common.autobahn;

public class WampConnectionHandler implements Wamp.ConnectionHandler {

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onOpen() {
	}

}
