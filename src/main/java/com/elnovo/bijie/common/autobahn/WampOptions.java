package com.elnovo.bijie.common.autobahn;

/**
 * Options for the WAMP client.
 */
public class WampOptions extends WebSocketOptions {

}
