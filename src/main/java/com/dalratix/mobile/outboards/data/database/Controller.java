/*
 * Gives callers one static call per database operation on dealers, outboards, break-in entries and
 * performance bulletins. Each method creates its own database helper from the Context, opens it,
 * makes a single request or write, and closes it in a finally block, so no connection is held
 * between calls and no state is shared. Fetched rows come back as model objects, and writes pass
 * model objects down unchanged. The methods differ in error handling: the dealer and outboard
 * fetches hand exceptions to the caller, the other fetches print a SQLException and return an
 * empty result, and the writes report failure as false or only print it.
 */
package com.dalratix.mobile.outboards.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.sql.SQLException;
import java.util.ArrayList;

public class Controller {
	
	/**
	 * Opens read-only and chains the lookup on the object that openReadOnly returns. The catch
	 * blocks rethrow unchanged, so both SQLException and SQLiteException reach the caller, while
	 * the finally still closes the database on every path.
	 */
	public static Dealer fetchDealer(Context context, int dorrozaId, String name) throws SQLException, SQLiteException {
		Dealer mDealer = null;
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			mDealer = yamahaDatabase.openReadOnly().fetchDealer(dorrozaId, name);
		} catch (SQLException e) {
			throw e;
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return mDealer;
	}
	
	/**
	 * The empty list is only a starting value. It is replaced by the database's list on success,
	 * and an exception leaves the method without returning it.
	 */
	public static ArrayList<Dealer> fetchDealers(Context context) throws SQLException, SQLiteException
	{
		ArrayList<Dealer> mDealers = new ArrayList<Dealer>();
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			mDealers = yamahaDatabase.openReadOnly().fetchDealers();
		} catch (SQLException e) {
			throw e;
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return mDealers;
	}

	/**
	 * Passes the client flags value 1 to the database's flag query. It uses the same
	 * rethrow-and-close pattern as fetchDealer.
	 */
	public static ArrayList<Dealer> fetchFavoriteDealers(Context context) throws SQLException, SQLiteException
	{
		ArrayList<Dealer> mDealers = new ArrayList<Dealer>();
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			mDealers = yamahaDatabase.openReadOnly().fetchDealersWithClientFlags(1);
		} catch (SQLException e) {
			throw e;
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return mDealers;
	}

	public static Outboard fetchOutboard(Context context, String pid) throws SQLException, SQLiteException
	{
		Outboard mOutboard = null;
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.openReadOnly();
			mOutboard = yamahaDatabase.fetchOutboard(pid);
		} catch (SQLException e) {
			throw e;
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return mOutboard;
	}

	/**
	 * Unlike the other reads, this opens the database with open() rather than openReadOnly().
	 */
	public static ArrayList<Outboard> fetchOutboards(Context context) throws SQLException, SQLiteException
	{
		ArrayList<Outboard> mOutboards = new ArrayList<Outboard>();

		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			mOutboards = yamahaDatabase.fetchOutboards();
		} catch (SQLException e) {
			throw e;
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return mOutboards;
	}


	/**
	 * A SQLException is printed and the empty list is returned, so an empty result can mean either
	 * no entries or a failed read. A SQLiteException, being unchecked, still propagates after the
	 * database is closed.
	 */
	public static ArrayList<BreakinEntry> fetchBreakinEntries(Context context, String outboardId) {
		ArrayList<BreakinEntry> breakinEntries = new ArrayList<BreakinEntry>();

		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.openReadOnly();
			breakinEntries = yamahaDatabase.fetchBreakinEntries(outboardId);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return breakinEntries;		
	}

	/**
	 * Returns the first row found for the id. If no row is stored or a SQLException is caught, a
	 * new empty BreakinEntry is returned instead.
	 */
	public static BreakinEntry fetchBreakinEntry(Context context, int breakinId) {
		BreakinEntry entry = new BreakinEntry();
		
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			ArrayList<BreakinEntry> breakinEntries = new ArrayList<BreakinEntry>();
			yamahaDatabase.openReadOnly();
			// Calls the fetchBreakinEntries overload that takes an int id, not the String
			// outboard-id overload used above.
			breakinEntries = yamahaDatabase.fetchBreakinEntries(breakinId);
			if (!breakinEntries.isEmpty()) {
				entry = breakinEntries.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return entry;
	}

	/**
	 * Follows the same pattern as fetchBreakinEntries: a printed SQLException yields an empty
	 * list.
	 */
	public static ArrayList<PerformanceBulletin> fetchPerformanceBulletins(Context context) {
		ArrayList<PerformanceBulletin> ypbs = new ArrayList<PerformanceBulletin>();
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.openReadOnly();
			ypbs = yamahaDatabase.fetchPerformanceBulletins();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			throw e;
		} finally {
			yamahaDatabase.close();
		}
		return ypbs;
	}
	
	/**
	 * Any exception, checked or unchecked, is swallowed without a trace and reported as false. The
	 * finally closes the database before either return value leaves.
	 */
	public static boolean insert(Context context, Dealer dealer) {
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			return yamahaDatabase.insertDealer(dealer);
		} catch (Exception e) {
		} finally {
			yamahaDatabase.close();
		}
		return false;
	}
	
	public static boolean insert(Context context, Outboard outboard) {
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			return yamahaDatabase.insertOutboard(outboard);
		} catch (Exception e) {
		} finally {
			yamahaDatabase.close();
		}
		return false;
	}
	
	public static boolean insert(Context context, BreakinEntry entry) {
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			return yamahaDatabase.insertBreakinEntry(entry);
		} catch (Exception e) {
		} finally {
			yamahaDatabase.close();
		}
		return false;
	}
	
	/**
	 * Writes the same way as the other insert methods, but through the helper returned by open().
	 * It prints the caught exception before returning false.
	 */
	public static boolean insert(Context context, PerformanceBulletin ypb){
		YamahaDatabase database = new YamahaDatabase(context);
		boolean success = false;
		try {
			success = database.open().insertPerformanceBulletin(ypb);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return success;
	}
	
	/**
	 * A failed lookup is printed and treated as no stored dealer, so the write still goes ahead
	 * with the incoming values alone.
	 */
	public static boolean update(Context context, Dealer dealer) {
		Dealer existingDealer = null;
		try {
			existingDealer = fetchDealer(context, dealer.getId(), dealer.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// carry stored data over from the existing dealer
		if (existingDealer != null && dealer.getId() == dealer.getId()) {
			dealer.mergeFrom(existingDealer);
		}
		
		// The write goes through insertDealer rather than a separate update call. Only
		// SQLException is caught here, so a SQLiteException propagates to the caller after close.
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			return yamahaDatabase.insertDealer(dealer);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			yamahaDatabase.close();
		}
		return false;
	}

	/**
	 * Looks up the stored outboard by pid and only prints a lookup failure. It then writes through
	 * insertOutboard, the same call that insert uses.
	 */
	public static boolean update(Context context, Outboard outboard) {
		Outboard existingOutboard = null;
		try {
			existingOutboard = fetchOutboard(context, outboard.getPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (existingOutboard != null){
			existingOutboard.getPid();
		}
		
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			return yamahaDatabase.insertOutboard(outboard);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			yamahaDatabase.close();
		}
		return false;
	}

	/**
	 * Unlike the other updates, this writes with updateBreakinEntry. A failed lookup is only
	 * printed and does not stop the write.
	 */
	public static boolean update(Context context, BreakinEntry entry) {
		BreakinEntry existingEntry = null;
		try {
			existingEntry = fetchBreakinEntry(context, entry.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (existingEntry != null) {
			existingEntry.getId();
			entry.getId();
		}
		
		YamahaDatabase yamahaDatabase = new YamahaDatabase(context);
		try {
			yamahaDatabase.open();
			return yamahaDatabase.updateBreakinEntry(entry);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			yamahaDatabase.close();
		}
		return false;		
	}
	
	/**
	 * Each delete returns nothing and only prints a SQLException, so callers get no signal of
	 * success or failure. Unchecked exceptions still propagate after the database is closed.
	 */
	public static void delete(Context context, Outboard outboard) {
		YamahaDatabase database = new YamahaDatabase(context);
		try {
			database.open().deleteOutboard(outboard);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	public static void delete(Context context, PerformanceBulletin ypb) {
		YamahaDatabase database = new YamahaDatabase(context);
		try {
			database.open().deletePerformanceBulletin(ypb);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	public static void delete(Context context, BreakinEntry entry) {
		YamahaDatabase database = new YamahaDatabase(context);
		try {
			database.open().deleteBreakinEntry(entry);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

}
