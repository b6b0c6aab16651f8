/*
 * Defines the error code strings used as YFCException codes by the YIC configurator code, such as
 * when configurator.properties cannot be read or a configurator context cannot be created.
 */
package com.pelmevel.shared.yic;

/**
 * Interface fields are implicitly public static final, so any implementing class can use these
 * codes unqualified.
 */
public interface YICErrorCodes {

	/**
	 * Values run from YIC10000 to YIC10031, one apart in declaration order with no repeats, so
	 * each constant maps to a distinct code.
	 */
	public static final String YIC_MISSING_MANDATORY_PARAMETERS = "YIC10000";
	public static final String YIC_CANNOT_PARSE_XML = "YIC10001";
	public static final String YIC_RULES_NOT_SET = "YIC10002";
	public static final String YIC_CANNOT_FETCH_MODELS = "YIC10003";
	/**
	 * Used for any failure while building the configurator context and services.
	 */
	public static final String YIC_INSTANTIATION_EXCEPTION = "YIC10004";
	public static final String YIC_INVALID_KEY = "YIC10005";
	public static final String YIC_MIN_DATE_GREATER = "YIC10006";
	public static final String YIC_COULD_NOT_VALIDATE = "YIC10007";
	public static final String YIC_COULD_GENERATE_BOM = "YIC10008";
	public static final String YIC_COULD_NOT_PROCESS_PICKS = "YIC10009";
	public static final String YIC_INVALID_LOCALE = "YIC10010";
	public static final String YIC_EXTRACT_PICKS = "YIC10011";
	public static final String YIC_COULD_NOT_FIND_BOM = "YIC10012";
	public static final String YIC_INVALID_PATH = "YIC10013";
	public static final String YIC_INVALID_TYPE = "YIC10014";
	public static final String YIC_INVALID_CUSTOMER_ID = "YIC10015";
	/**
	 * Raised with fileDir and fileName attributes when the configurator properties file cannot be
	 * loaded.
	 */
	public static final String YIC_COULD_NOT_READ_PROPS = "YIC10016";
	public static final String YIC_COULD_NOT_PUNCH_INTO_SUBMODEL = "YIC10017";
	public static final String YIC_COULD_NOT_RETURN_FROM_SUBMODEL = "YIC10018";
	public static final String YIC_COULD_NOT_INSTANTIATE_SUBMODEL = "YIC10019";
	public static final String YIC_INVALID_PROPERTY_TYPE = "YIC10020";
	public static final String YIC_PARENT_CONFIG_MISSING = "YIC10021";
	public static final String YIC_NULL_POINTER_EXCEPTION = "YIC10022";
	public static final String YIC_INVALID_EXCLUDE_PARAM = "YIC10023";
	public static final String YIC_INVALID_ORGANIZATION_CODE = "YIC10024";
	public static final String YIC_INVALID_RESPONSE_FORMAT = "YIC10025";
	public static final String YIC_INVALID_DEPTH = "YIC10026";
	public static final String YIC_INVALID_MODEL_DEPTH = "YIC10027";
	public static final String YIC_UNRECOGNIZED_PROPERTY = "YIC10028";
	public static final String YIC_INVALID_CURRENCY = "YIC10029";
	public static final String YIC_INVALID_NUMBER_EXCEPTION = "YIC10030";
	public static final String YIC_NUMBER_FORMAT_EXCEPTION = "YIC10031";

}
