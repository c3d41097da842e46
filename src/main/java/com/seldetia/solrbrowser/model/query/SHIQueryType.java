/*
 * Groups the enums for query operators, sort order and query fields.
 */
package com.seldetia.solrbrowser.model.query;

public class SHIQueryType {
	public enum QueryOperator {
		AND, OR
	}

	public enum SortOrder {
		asc, desc;

		public static SortOrder fromString(String sortOrder) {
			// Matches case-insensitively; anything else, such as "up", gives desc.
			switch (sortOrder.toLowerCase()) {
			case "asc":
				return asc;
			case "desc":
				return desc;
			default:
				return desc;
			}
		}
	}

	public enum QueryFields {

	}
}
