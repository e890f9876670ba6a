package de.rendavia.ticketkauf.helper;

import android.os.Message;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Eos specific interfaces collection
 * 
 */
public final class EosInterfaces
{
	/**
	 * The given Message is what the listener sends back once the user data has been updated.
	 */
	public interface OnUserAuthentificationRequiredListener
	{
		/**
		 * Is called when the user has to authenticate
		 * 
		 * @param handlerMsg
		 *            the message that should be sent to the handler when the
		 *            listener has successfully changed the values of the user
		 *            object
		 */
		public void onUserAuthentificationRequired(Message handlerMsg);
	}

	/**
	 * Same contract as the authentication callback, but for confirming an existing login.
	 */
	public interface OnUserAuthentificationConfirmationRequiredListener
	{
		/**
		 * Is called when the user has to confirm his authentication
		 * 
		 * @param handlerMsg
		 *            the message that should be sent to the handler when the
		 *            listener has successfully changed the values of the user
		 *            object
		 */
		public void onUserAuthentificationConfirmationRequired(Message handlerMsg);
	}

	/**
	 * Receives the response status describing the failed request.
	 */
	public interface OnErrorOccuredListener
	{
		public void onErrorOccured(HttpResponseStatus httpResponseStatus);
	}

	/**
	 * Takes no arguments, unlike the other callbacks.
	 */
	public interface OnUserAuthentificationWrongListener
	{
		public void onUserAuthentificationWrong();
	}
}
