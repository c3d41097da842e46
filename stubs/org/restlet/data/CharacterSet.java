/* Stand-in for Restlet's CharacterSet (Restlet is not served by Maven Central): the character
 * sets the project names, printed under their standard names. */
package org.restlet.data;

public final class CharacterSet {

	public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

	private final String name;

	private CharacterSet(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
