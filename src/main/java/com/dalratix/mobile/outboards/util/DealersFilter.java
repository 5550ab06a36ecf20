package com.dalratix.mobile.outboards.util;

import com.dalratix.mobile.outboards.data.model.Dealer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

public class DealersFilter {
	/**
	 * Returns the collection of <code>Dealer</code>s where the state matches <code>state.getAbbreviation()</code>
	 * @param state
	 * @param dealers
	 * @return
	 */
	public static ArrayList<Dealer> filterCollectionByState(State state, Collection<Dealer> dealers){
		String abbr = state.getAbbreviation();
		
		// This works on a copy, so the caller's collection is unchanged; removing through the
		// iterator avoids ConcurrentModificationException.
		ArrayList<Dealer> filteredDealers = new ArrayList<Dealer>(dealers);
		for(Iterator<Dealer> it = filteredDealers.iterator(); it.hasNext();){
			if( stateMatch(it.next(), abbr) == false ){
				it.remove();
			}
		}
		
		return filteredDealers;
	}
	
	/**
	 * Orders the collection by postal code, closest matches first.
	 * @param postalCode
	 * @param dealers
	 * @return
	 */
	public static ArrayList<Dealer> filterCollectionByPostal(String postalCode, Collection<Dealer> dealers) {
		// Nothing is removed: every dealer is kept, and only the order changes.
		ArrayList<Dealer> filteredDealers = new ArrayList<Dealer>();
		
		// index counts the full matches, which always sit at the front, so first-digit matches go
		// right after them.
		int index = 0;
		for (Dealer dealer : dealers) {
			if (dealer.getPostal().contains(postalCode)) {
				// Inserting at 0 reverses full matches relative to input. For inputs A (full), B
				// (first digit), C (full): [A], then [A,B], then [C,A,B].
				filteredDealers.add(0, dealer);
				index++;
			}else if (dealer.getPostal().startsWith(postalCode.substring(0, 1))) {
				// same first digit: placed right after the full matches
				filteredDealers.add(index, dealer);
			}else{
				filteredDealers.add(dealer);
			}
		}
		
		return filteredDealers;
	}
	
	/**
	 * Filters the collection by which dealer names contain the given string.
	 * @param nameFilter
	 * @param dealers
	 * @return
	 */
	public static ArrayList<Dealer> filterCollectionByName(String nameFilter, Collection<Dealer> dealers){
		String s = nameFilter.toLowerCase();
		
		ArrayList<Dealer> filteredDealers = new ArrayList<Dealer>(dealers);
		for(Iterator<Dealer> it = filteredDealers.iterator(); it.hasNext();){
			if( nameMatch(it.next(), s) == false ){
				it.remove();
			}
		}
		
		return filteredDealers;
	}
	
	/**
	 * Does the <code>Dealer</code> <code>d</code>'s name contain <code>s</code>?.
	 */
	public static boolean nameMatch(Dealer d, String s) {
		// The filter is quoted, so regex characters in it match literally. This is a
		// case-insensitive substring test.
		return Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE).matcher(d.getName()).find();
	}
	
	/**
	 * Does the <code>Dealer</code> <code>d</code>'s state match the state string <code>s</code>?.
	 */
	public static boolean stateMatch(Dealer d, String s) {
		// This is a substring test, not equality: the abbreviation found anywhere in the dealer's
		// state value counts as a match.
		return Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE).matcher(d.getState()).find();
	}
}
