package com.elnovo.bijie.common.autobahn;

/**
 * Wamp session that can authenticate a user with a key and secret. The result arrives through
 * AuthHandler: onAuthSuccess with the granted permissions, or onAuthError with an error URI and
 * description. The four-argument overload also takes challenge data to authenticate with the
 * secret.
 */
public interface WampCra extends Wamp {

	/**
	 * Handler for authentication process.
	 */
	public interface AuthHandler {
		/**
		 * User authentication has succeeded.
		 *
		 * @param permissions Permissions the server grants to the user as a consequence
		 *                    of the successful authentication.
		 */
		void onAuthSuccess(Object permissions);

		/**
		 * User authentication has failed.
		 *
		 * @param errorUri  URI of error or exception.
		 * @param errorDesc Human readable error description or exception message.
		 */
		void onAuthError(String errorUri, String errorDesc);
	}

	/**
	 * Authenticate the user identified by authKey, using the (user-provided) authSecret.
	 *
	 * @param resultHandler Callback fired when the authentication has succeeded/failed.
	 * @param authKey       The authentication key, for example a user name.
	 * @param authSecret    The authentication secret, for example the password.
	 */
	public void authenticate(AuthHandler resultHandler, String authKey, String authSecret);

	/**
	 * Authenticate the user identified by authKey, using the (user-provided) authSecret.
	 *
	 * @param resultHandler Callback fired when the authentication has succeeded/failed.
	 * @param authKey       Key/user for authentication.
	 * @param authSecret    Secret for authentication.
	 * @param authChallenge Data to be authenticated with the secret.
	 */
	public void authenticate(AuthHandler resultHandler, String authKey, String authSecret, Object authChallenge);
}
