package com.seldetia.solrbrowser.model.query.facet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A range facet of a search response: the field, the requested range (start, end, gap) and the
 * counts per range, plus the hits before, after and between the bounds. Numeric ranges have a
 * numeric gap, date ranges a date math gap such as "+1DAY".
 *
 * @param <B> type of the bounds
 * @param <G> type of the gap
 */
public abstract class SHIRangesFacet<B, G> implements Serializable {

	private static final long serialVersionUID = 4367712493874911287L;

	private final String name;
	/**
	 * The only part that changes after construction. Ranges are kept in the order addCount was
	 * called.
	 */
	private final List<Count> counts = new ArrayList<Count>();

	private final B start;
	private final B end;
	private final G gap;

	/**
	 * Passed through as given. This class doesn't check them against the counts.
	 */
	private final Number before;
	private final Number after;
	private final Number between;

	protected SHIRangesFacet(String name, B start, B end, G gap, Number before, Number after, Number between) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.gap = gap;
		this.before = before;
		this.after = after;
		this.between = between;
	}

	public void addCount(String value, int count) {
		// Every Count refers back to this facet, so a Count on its own reaches the bounds and gap.
		counts.add(new Count(value, count, this));
	}

	public String getName() {
		return name;
	}

	public List<Count> getCounts() {
		return counts;
	}

	public B getStart() {
		return start;
	}

	public B getEnd() {
		return end;
	}

	public G getGap() {
		return gap;
	}

	public Number getBefore() {
		return before;
	}

	public Number getAfter() {
		return after;
	}

	public Number getBetween() {
		return between;
	}

	public static class Numeric extends SHIRangesFacet<Number, Number> {

		private static final long serialVersionUID = -8069414016931337530L;

		public Numeric(String name, Number start, Number end, Number gap, Number before, Number after, Number between) {
			super(name, start, end, gap, before, after, between);
		}
	}

	/**
	 * This nested class's name hides java.util.Date, so the bounds type must be written fully
	 * qualified.
	 */
	public static class Date extends SHIRangesFacet<java.util.Date, String> {

		private static final long serialVersionUID = 2152937880391436474L;

		public Date(String name, java.util.Date start, java.util.Date end, String gap, Number before, Number after,
				Number between) {
			super(name, start, end, gap, before, after, between);
		}
	}

	/**
	 * Number of hits of one range, the range given by its lower bound.
	 */
	public static class Count implements Serializable {

		private static final long serialVersionUID = -4830577653386637102L;

		private final String value;
		private final int count;
		/**
		 * Lets a single range count reach its facet's start, end and gap.
		 */
		private final SHIRangesFacet<?, ?> rangeFacet;

		public Count(String value, int count, SHIRangesFacet<?, ?> rangeFacet) {
			this.value = value;
			this.count = count;
			this.rangeFacet = rangeFacet;
		}

		public String getValue() {
			return value;
		}

		public int getCount() {
			return count;
		}

		public SHIRangesFacet<?, ?> getRangeFacet() {
			return rangeFacet;
		}
	}
}
