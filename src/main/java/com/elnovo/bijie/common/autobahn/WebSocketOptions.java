package com.elnovo.bijie.common.autobahn;

/**
 * Options for the WebSocket connection under a WAMP session.
 */
public class WebSocketOptions {
}
