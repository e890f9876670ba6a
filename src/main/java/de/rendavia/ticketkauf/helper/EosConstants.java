/*
 * Holds int message codes for product and cart pricing, validation, buying and payment-method
 * management, plus codes for errors, authentication and clearing.
 */
package de.rendavia.ticketkauf.helper;

/**
 * Eos specific constants collection
 * 
 */
public class EosConstants {
	/**
	 * All codes in this class are distinct; 35 and 47 to 49 are unused, so a new code taken from
	 * such a gap collides with none shown here.
	 */
	public static final int MSG_PERFORM_PRODUCT_PRICE_REQUEST_WITHOUT_AUTHENTICATION = 31;
	public static final int MSG_PERFORM_PRODUCT_PRICE_REQUEST_WITH_AUTHENTICATION = 32;
	public static final int MSG_PRODUCT_PRICE_AVAILABLE = 33;
	public static final int MSG_PERFORM_PRODUCT_VALIDATION = 34;
	public static final int MSG_PRODUCT_VALIDITY_INFO_AVAILABLE = 36;
	public static final int MSG_PERFORM_BUY = 37;
	public static final int MSG_BUY_INFO_AVAILABLE = 38;
	public static final int MSG_PERFORM_PAYMENT_METHOD_LIST_REQUEST = 39;
	public static final int MSG_PAYMENT_METHOD_LIST_INFO_AVAILABLE = 40;
	public static final int MSG_PERFORM_PAYMENT_METHOD_ADD_REQUEST = 41;
	public static final int MSG_PAYMENT_METHOD_ADD_INFO_AVAILABLE = 42;
	public static final int MSG_PERFORM_PAYMENT_METHOD_REMOVE_REQUEST = 43;
	public static final int MSG_PAYMENT_METHOD_REMOVE_INFO_AVAILABLE = 44;
	public static final int MSG_PERFORM_PAYMENT_METHOD_SET_DEFAULT_REQUEST = 45;
	public static final int MSG_PAYMENT_METHOD_SET_DEFAULT_INFO_AVAILABLE = 46;
	public static final int MSG_PERFORM_CART_PRICE_REQUEST_WITHOUT_AUTHENTICATION = 50;
	public static final int MSG_PERFORM_CART_PRICE_REQUEST_WITH_AUTHENTICATION = 51;
	public static final int MSG_CART_PRICE_AVAILABLE = 52;
	public static final int MSG_PERFORM_CART_VALIDATION = 53;
	public static final int MSG_CART_VALIDITY_INFO_AVAILABLE = 54;

	/**
	 * Sits below the request range; 22 to 25 and 30 are free.
	 */
	public static final int MSG_UNREGISTER = 21;

	/**
	 * 26 to 29 form one contiguous block for error and authentication outcomes, while 70 stands
	 * apart from every other code.
	 */
	public static final int MSG_ERROR_OCCURRED = 26;
	public static final int MSG_AUTH_REQUIRED = 27;
	public static final int MSG_PURCHASE_CONFIRMATION_REQUIRED = 28;
	public static final int MSG_WRONG_AUTH_DETECTED = 29;
	public static final int MSG_CLEAR = 70;
}
