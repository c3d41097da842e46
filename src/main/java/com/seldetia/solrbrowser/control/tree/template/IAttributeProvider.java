package com.seldetia.solrbrowser.control.tree.template;

/**
 * Interface for a generic attribute provider.
 */
public interface IAttributeProvider<T> {

	/**
	 * Returns the String value of an attribute. which may be present multiple
	 * times in an attribute list.
	 *
	 * @param attribute
	 *            The attribute key
	 * @return The attribute value found within the given item; null of the
	 *         attribute doesn't exist within the item.
	 */
	public abstract String getAttributeValue(final String attribute, final T item);

	/**
	 * Returns an array with all the values for the requested attribute.
	 *
	 * @param attribute
	 *            The attribute key
	 * @return The attribute values present within the given item at the supplied attribute key.
	 *            Note that this will never be <tt>null</tt>, but instead will be an array of length 1
	 *            with that element being <tt>null</tt>.
	 */
	public default String[] getAttributeValues(final String attribute, final T item) {
		// Never returns null: a missing attribute gives a one-element array holding null.
		return new String[] { getAttributeValue(attribute, item) };
	}
}
