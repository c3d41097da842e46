package com.seldetia.solrbrowser.control.param;

import java.util.List;

/**
 * Provides request parameters as name/value pairs or as a query string.
 */
public interface IParamsProvider {

	/**
	 * @param urlEncode true to url-encode the values
	 * @param excludes names of parameters to leave out
	 * @return the parameters with a value
	 */
	public List<Param> getParams(boolean urlEncode, String... excludes);

	/**
	 * @param urlEncode true to url-encode the values
	 * @param excludes names of parameters to leave out
	 * @return the parameters as "name=value" joined by '&amp;'
	 */
	public String getParamsAsString(boolean urlEncode, String... excludes);

	/**
	 * One parameter with its value.
	 */
	public static class Param {

		/**
		 * Name and value are kept exactly as given, so a value from getParams(true, ...) is
		 * already url-encoded.
		 */
		private final String name;
		private final String value;

		public Param(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

}
