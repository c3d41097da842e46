package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Definiert den Typ einer Objektgruppe im {@link EditableAuthInfoMap} und enthält diese. Diese besondere Variante von Enum agiert als Gruppe von bestimmten Enums.
 */
public enum AuthInfoType {
	/**
	 * Each constant names the enum whose values serve as keys of that value type in the auth info
	 * map.
	 */
	BOOL(BoolAuthInfo.class),
	INT(IntAuthInfo.class),
	DATE(DateAuthInfo.class),
	STRING(StringAuthInfo.class),
	STRINGLIST(StringListAuthInfo.class),
	STRINGMAP(StringMapAuthInfo.class);

	/**
	 * Bounded to enums so only key enums like BoolAuthInfo can be registered.
	 */
	private Class<? extends Enum<?>> authInfoClass;

	private AuthInfoType(final Class<? extends Enum<?>> authInfoClass) {
		this.authInfoClass = authInfoClass;
	}

	@SuppressWarnings("javadoc")
	public Class<? extends Enum<?>> getAuthInfoClass() {
		return authInfoClass;
	}
}
