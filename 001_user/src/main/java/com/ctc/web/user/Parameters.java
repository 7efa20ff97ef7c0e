package com.ctc.web.user;

import java.applet.Applet;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class holding utility methods related to parameters used to configure an
 * applet.
 * <P>
 * Utility methods are available for getting a single parameters or series of
 * parameters. They can be used statically by simply passing them a reference to
 * the Applet in question; or an instance of this class can be instantiated and
 * methods can be called on that.
 * <P>
 * 
 */
public class Parameters {

	/** Reference to the applet whose parameters are being examined */
	protected Applet applet;

	/**
	 * Construct an instance associated with the indicated applet.
	 * 
	 * @param applet
	 *            the applet whose parameters are being examined.
	 */
	public Parameters(Applet applet) {
		// All instance methods pass this applet to the static forms, so a null applet fails only
		// when a value is first read.
		this.applet = applet;
	}

	/**
	 * Get the value of the indicated parameter.
	 * 
	 * @param paramName
	 *            the name of the parameter whose value is desired.
	 * @return the value of the parameter, or null if it is not defined.
	 */
	public String getParameter(String paramName) {
		return getParameter(applet, paramName);
	}

	/**
	 * Get the value of the indicated parameter.
	 * 
	 * @param paramName
	 *            the name of the parameter whose value is desired.
	 * @param defaultValue
	 *            the value to be returned if the parameter is not defined.
	 * @return the value of the parameter, or if it is not defined, the indicated
	 *         default value.
	 */
	public String getParameter(String paramName, String defaultValue) {
		return getParameter(applet, paramName, defaultValue);
	}

	/**
	 * Get the values of a series of parameters with the indicated name. This
	 * method retrieves zero or more string values associated with all parameters
	 * named paramName+<number> for incrementing <number> values from 0 to the max
	 * consecutively present.
	 * <P>
	 * For example, to get the string values for parameters "Link0", "Link1",
	 * "Link2", ..., simply call getParameters("Link")
	 * 
	 * @param paramName
	 *            the base name of the parameters to be searched for
	 * @return a list of values associated with the parameters with the indicated
	 *         base name
	 */
	public String[] getParameters(String paramName) {
		return getParameters(applet, paramName);
	}

	/**
	 * Gets values of a parameter, splitting them up at the indicated separators.
	 * 
	 * @param paramName
	 *            the name of the parameter to be examined
	 * @param separators
	 *            a string of characters, each of which is a separator
	 * @return the values of the parameter split at the indicated separators
	 */
	public String[] getParameters(String paramName, String separators) {
		return getParameters(applet, paramName, separators);
	}

	/**
	 * Get the value of the indicated parameter.
	 * 
	 * @param applet
	 *            the applet whose parameters are being examined.
	 * @param paramName
	 *            the name of the parameter whose value is desired.
	 * @return the value of the parameter, or null if it is not defined.
	 */
	public static String getParameter(Applet applet, String paramName) {
		return applet.getParameter(paramName);
	}

	/**
	 * Get the value of the indicated parameter.
	 * 
	 * @param applet
	 *            the applet whose parameters are being examined.
	 * @param paramName
	 *            the name of the parameter whose value is desired.
	 * @param defaultValue
	 *            the value to be returned if the parameter is not defined.
	 * @return the value of the parameter, or if it is not defined, the indicated
	 *         default value.
	 */
	public static String getParameter(Applet applet, String paramName,
			String defaultValue) {
		// Only a missing parameter, reported as null, yields the default; a parameter given as an
		// empty string is returned as is.
		String returnValue = applet.getParameter(paramName);
		if (returnValue == null)
			return defaultValue;
		else
			return returnValue;
	}

	/**
	 * Get the values of a series of parameters with the indicated name. This
	 * method retrieves zero or more string values associated with all parameters
	 * named paramName+<number> for incrementing <number> values from 0 to the max
	 * consecutively present.
	 * <P>
	 * For example, to get the string values for parameters "Link0", "Link1",
	 * "Link2", ..., simply call getParameters("Link")
	 * 
	 * @param applet
	 *            the applet whose parameters are to be retrieved
	 * @param paramName
	 *            the base name of the parameters to be searched for
	 * @return a list of values associated with the parameters with the indicated
	 *         base name
	 */
	public static String[] getParameters(Applet applet, String paramName) {
		// The scan stops at the first missing index, so a gap hides all later values. With Link0,
		// Link1 and Link3 defined, only two values come back. If paramName+"0" is absent the
		// result is an empty array, never null.
		Vector values = new Vector();
		int index = 0;
		while (true) {
			// String concatenation appends the decimal index, so the names tried are paramName0,
			// paramName1, and so on.
			String value = applet.getParameter(paramName + index); // get param
																	// #index
			if (value != null)
				values.addElement(value); // save it if found
			else
				break; // or bail if not found
			index++; // try again with
						// next index
		}

		// The array is sized to the exact count because copyInto needs room for every element.
		String returnValues[] = new String[values.size()];
		values.copyInto(returnValues);
		return returnValues;
	}

	/**
	 * Gets values of a parameter, splitting them up at the indicated separators.
	 * 
	 * @param applet
	 *            the applet whose parameters are to be examined
	 * @param paramName
	 *            the name of the parameter to be examined
	 * @param separators
	 *            a string of characters, each of which is a separator
	 * @return the values of the parameter split at the indicated separators
	 */
	public static String[] getParameters(Applet applet, String paramName,
			String separators) {
		String value = applet.getParameter(paramName);
		// A missing parameter gives an empty array rather than null, so callers can loop over the
		// result without a check.
		if (value == null)
			return new String[0];
		Vector values = new Vector();
		// Each character of separators splits on its own, and runs of them produce no empty
		// tokens. "a,,b" with "," gives {"a", "b"}, and a value made only of separators gives an
		// empty array.
		StringTokenizer tokenizer = new StringTokenizer(value, separators);
		while (tokenizer.hasMoreTokens()) {
			values.addElement(tokenizer.nextToken());
		}
		String[] returnValues = new String[values.size()];
		values.copyInto(returnValues);
		return returnValues;
	}
}
