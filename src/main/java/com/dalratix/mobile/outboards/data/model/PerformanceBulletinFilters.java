/*
 * Serializable tree of search filters: sections hold named subsections, and each subsection holds
 * a selection type and a list of filters with an int id and a display value. Every level
 * implements Serializable and keeps its children in ArrayList, so the whole tree serializes as one
 * object.
 */
package com.dalratix.mobile.outboards.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter set for bulletin searches: sections hold subsections, which hold id/value filters.
 */
public class PerformanceBulletinFilters implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Section implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		/**
		 * The getter returns this same list and the setter stores the one it is given, so changes
		 * made through either reach the section; the list is null until set.
		 */
		private ArrayList<Subsection> subsections;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<Subsection> getSubsections() {
			return subsections;
		}

		public void setSubsections(ArrayList<Subsection> subsections) {
			this.subsections = subsections;
		}
	}

	public static class Subsection implements Serializable {
		private static final long serialVersionUID = 1L;

		public enum SelectionType {
			SINGLE_SELECT,
			MULTI_SELECT
		}

		private String name;
		/**
		 * Only stored here; nothing in these classes limits how many filters of a subsection are
		 * chosen.
		 */
		private SelectionType selectionType;
		private ArrayList<Filter> filters;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public SelectionType getSelectionType() {
			return selectionType;
		}

		public void setSelectionType(SelectionType selectionType) {
			this.selectionType = selectionType;
		}

		public ArrayList<Filter> getFilters() {
			return filters;
		}

		public void setFilters(ArrayList<Filter> filters) {
			this.filters = filters;
		}
	}

	/**
	 * One choice of a subsection. Filters are equal when their ids are, and show their value.
	 */
	public static class Filter implements Serializable {
		private static final long serialVersionUID = 1L;

		private int id;
		private String value;

		public Filter() {
		}

		public Filter(String id, String value) {
			// The id arrives as text and is parsed, so "12" gives 12, while a null or non-numeric
			// id such as "abc" throws NumberFormatException.
			this.id = Integer.parseInt(id);
			this.value = value;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Filter)) return false;
			// Only the id counts, so Filter("3", "Red") equals Filter("3", "Blue") and is a
			// duplicate of it in a set.
			return id == ((Filter) o).id;
		}

		@Override
		public int hashCode() {
			// Returns the id itself, which keeps hashing consistent with equals.
			return id;
		}

		@Override
		public String toString() {
			// Lets a filter be shown directly as its value; this is null for a filter made with
			// the empty constructor and never given one.
			return value;
		}
	}

	private ArrayList<Section> sections;

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}
}
