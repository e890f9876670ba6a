/*
 * Collects the string names of body keys, field types, field properties, view and input types,
 * validation-date settings and personalization fields. Each nested class is only a namespace of
 * constants. Several strings occur in more than one namespace, so code that matches a raw string
 * cannot tell from the value alone which constant was meant.
 */
package de.rendavia.ticketkauf.helper;

public final class EosKeys
{
	public static class Body
	{
		/**
		 * Read as a date pattern, HH means hours 00 to 23 and a formatted value has the same
		 * 19-character layout as the pattern itself.
		 */
		public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		/**
		 * Same string as FieldTypeFixed.DATE, so a body key and a fixed field type share the name
		 * validation_date.
		 */
		public static final String VALIDATION_DATE = "validation_date";
		public static final String FIELDS = "fields";
		public static final String PERSONALIZATION = "personalization";
		public static final String SUBPRODUCTS = "subproducts";
		/**
		 * Also the value of FieldTypeFixed.ZONES.
		 */
		public static final String ZONES = "zones";
	}

	public static class Error
	{
		public static final String ERROR_CODE = "error_code";
	}

	// TODO: required, hidden, readonly eventually needs to be moved to separate
	// section
	public static class Common
	{
		/**
		 * TYPE, VALUE, REQUIRED and READONLY repeat strings found in FieldContent, so either class
		 * gives the same comparison result.
		 */
		public static final String TYPE = "type";
		public static final String VALUE = "value";
		public static final String KEY = "key";
		public static final String MIN = "min";
		public static final String MAX = "max";
		public static final String NAME = "name";
		public static final String REQUIRED = "required";
		public static final String READONLY = "readonly";
		public static final String FIELD = "field";
		public static final String DONE_URL = "done_url";
		public static final String REDIRECT_URL = "redirect_url";
		/**
		 * NO and FALSE hold the words no and false as strings, not booleans, so checks against
		 * them are string comparisons.
		 */
		public static final String NO = "no";
		public static final String DEFAULT = "default";
		public static final String PRINT = "print";
		public static final String EMPTY_LABEL = "empty_label";
		public static final String EMPTY_VALUE = "empty_value";
		public static final String FALSE = "false";
		public static final String PRODUCT_ID = "product_id";
	}

	public static class FieldType
	{
		/**
		 * PRODUCT and VOUCHER hold the same strings as the constants of the same name in
		 * FieldTypeFixed.
		 */
		public static final String PERSONALIZATION_PROPERTY = "personalization_property";
		public static final String PRODUCT = "product";
		public static final String ORIGIN = "origin";
		public static final String SUBPRODUCT = "subproduct";
		public static final String VOUCHER = "voucher";
		public static final String FIXED = "fixed";
		public static final String PAYMENT_PROPERTY = "payment_property";
		public static final String ACCOUNT_ERROR = "account_field";
		public static final String CUSTOMER_CONSENT = "customer_consent";
		public static final String DISPLAY = "display";
	}

	public static class FieldTypeFixed
	{
		/**
		 * DATE maps to validation_date rather than date, and SWITCH to personalization_switch.
		 */
		public static final String VOUCHER = "voucher";
		public static final String QUANTITY = "quantity";
		public static final String DATE = "validation_date";
		public static final String PERSON_NUMBER = "person_number";
		public static final String ZONES = "zones";
		public static final String PAYMENT_CHOICE = "payment_choice";
		public static final String SWITCH = "personalization_switch";
		public static final String PRODUCT = "product";
		public static final String VIA = "via";
		public static final String DESTINATION = "destination";
		public static final String LOCATION = "location";
	}

	public static class FieldTypeSubproduct
	{
		/**
		 * Keys read inside a subproduct field.
		 */
		public static final String SUBPRODUCT_LIST = "subproduct_list";
		public static final String SELECTION_MODE = "selection_mode";
	}

	public static class FieldContent
	{
		public static final String TYPE = "type";
		public static final String VALUE = "value";
		public static final String DEFAULT = "defualt";
		public static final String VALIDATORS = "validators";
		public static final String REQUIRED = "required";
		public static final String HIDDEN = "hidden";
		public static final String READONLY = "readonly";
		public static final String SAVE_TO_FAVOURITES = "save_to_favourites";
		public static final String TICKET_ROLE = "ticket_role";
		public static final String ERROR_MESSAGES = "error_messages";
		public static final String KEYBOARD_TYPE = "keyboard_type";
		public static final String EQUAL_TO_FIELD = "equal_to_field";
	}

	public static class ValidationDateContent
	{
		/**
		 * DATE_MIN and DATE_MAX are separate strings from MINIMUM_DATE and MAXIMUM_DATE, so each
		 * pair must be matched on its own.
		 */
		public static final String INTERVAL = "interval";
		public static final String MINIMUM_DATE = "minimum_date";
		public static final String MAXIMUM_DATE = "maximum_date";
		public static final String SEMESTER_TYPE = "semester_type";
		public static final String DAYS_IN_FUTURE = "days_in_future";
		public static final String DAYS_IN_PAST = "days_in_past";
		public static final String DEFAULT_TIME = "default_time";
		public static final String WEEKDAY_BLACKLIST = "weekday_blacklist";
		public static final String DATE_MIN = "date_min";
		public static final String DATE_MAX = "date_max";
		public static final String CALENDRICAL_PERIOD_DUE_DATE = "calendrical_period_due_date";
		public static final String SEMESTERTICKET = "semesterticket";
		public static final String SEMESTERTICKET_IN_SEMESTER = "semesterticket_in_semester";
		public static final String SEMESTERTICKET_IN_BREAK = "semesterticket_in_break";
	}

	public static class ValidationDateInterval
	{
		/**
		 * Interval values are compared as exact strings, including capitals and the space in
		 * Zeitpunkt Viertel; SEMESTER alone is lower case.
		 */
		public static final String ZEITPUNKT = "Zeitpunkt";
		public static final String ZEITPUNKT_VIERTEL = "Zeitpunkt Viertel";
		public static final String SOFORT = "Sofort";
		public static final String TAG = "Tag";
		public static final String WOCHE = "Woche";
		public static final String MONAT = "Monat";

		public static final String SEMESTER = "semester";
	}

	public static class PersonalizationFieldNames
	{
		/**
		 * Names of the personalization fields for a person's name, birthday and postal address.
		 */
		public static final String BIRTHDAY = "birthday";
		public static final String FIRST_NAME = "first_name";
		public static final String LAST_NAME = "last_name";
		public static final String STREET = "street";
		public static final String STREET_NUMBER = "street_number";
		public static final String CITY = "city";
		public static final String POSTAL_CODE = "postal_code";
		public static final String COUNTRY = "country";
	}

	public static class ViewType
	{
		/**
		 * TEXT and NUMBER equal InputType.TEXT and InputType.NUMBER, and ORIGIN equals
		 * FieldType.ORIGIN.
		 */
		public static final String CHECKBOX = "checkbox";
		public static final String ORIGIN = "origin";
		public static final String PASSWORD = "password";
		public static final String TEXT = "text";
		public static final String DATE = "date";
		public static final String NUMBER = "number";
		public static final String CHOICE = "choice";
		public static final String MULTICHOICE = "multichoice";
		public static final String CHECKBOX_URL = "checkbox_url";
	}

	public static class ViewTypeCheckbox
	{
		public static final String URL = "url";
		public static final String CHECKED = "checked";
	}

	public static class ViewTypeChoice
	{
		/**
		 * MULTIPLE and SINGLE are selection values, while CHOICES names the list of options.
		 */
		public static final String MULTIPLE = "multiple";
		public static final String SINGLE = "single";
		public static final String CHOICES = "choices";
	}

	public static class ViewTypeText
	{
		/**
		 * Keys naming URLs attached to a text view.
		 */
		public static final String AUTOCOMPLETE_URL = "autocomplete_url";
		public static final String GEO_URL = "geo_url";
	}

	public static class InputType
	{
		/**
		 * NUMBERTEXT is its own value, distinct from both NUMBER and TEXT.
		 */
		public static final String TEXT = "text";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String URL = "url";
		public static final String NUMBER = "number";
		public static final String NUMBERTEXT = "numbertext";
	}

}
