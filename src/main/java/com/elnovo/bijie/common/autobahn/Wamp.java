/*
 * Declares only the callbacks a WAMP session's user implements: onOpen, and onClose with a code
 * and a reason.
 */
package com.elnovo.bijie.common.autobahn;

/**
 * A WAMP session.
 */
public interface Wamp {

	/**
	 * Told when the session's connection opens and closes.
	 */
	public interface ConnectionHandler {

		void onOpen();

		void onClose(int code, String reason);
	}
}
