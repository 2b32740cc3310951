/*
 * Manages the app's single SQLite file through ORMLite. The framework calls onCreate on first
 * open, which builds one table per entity, and clearDatabase wipes all data by dropping every
 * table and creating it again. createTables and dropTables walk the same twelve entities in
 * exactly opposite order, so tables created later are dropped first. Each DAO getter builds its
 * entity's DAO on first request and keeps it in a field, so later calls on the same helper return
 * that instance. All schema work goes through the inherited connectionSource.
 */
package com.solvolia.cox.tvconnect.middleware.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solvolia.cox.tvconnect.middleware.data.Advisory;
import com.solvolia.cox.tvconnect.middleware.data.ArchiveHistory;
import com.solvolia.cox.tvconnect.middleware.data.CastAndCrew;
import com.solvolia.cox.tvconnect.middleware.data.ChannelMap;
import com.solvolia.cox.tvconnect.middleware.data.DVR;
import com.solvolia.cox.tvconnect.middleware.data.Entitlements;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Genre;
import com.solvolia.cox.tvconnect.middleware.data.PendingNotification;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.data.UserSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "TvConnect.sqlite";

	/**
	 * The stored schema version is compared with this value when the file is opened; raising it
	 * makes the framework call onUpgrade with the old and new numbers.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The fully qualified class name is the log tag for schema operations, while the DAO getters
	 * log under the literal "CTVC" tag instead.
	 */
	private static final String TAG = DatabaseHelper.class.getName();

	// DAOs
	private Dao<Station, Integer> stationsDao = null;
	/**
	 * Every DAO field starts null and is filled by its getter on first use, then reused on later
	 * calls.
	 */
	private Dao<User, Integer> userDao = null;
	private Dao<Event, Integer> eventsDao = null;
	private Dao<Genre, Integer> genresDao = null;
	private Dao<Advisory, Integer> advisoriesDao = null;
	private Dao<CastAndCrew, Integer> castAndCrewDao = null;
	private Dao<ArchiveHistory, Integer> archiveHistoryDao = null;
	private Dao<ChannelMap, Integer> channelMapDao = null;
	private Dao<DVR, Integer> devicesDao = null;
	private Dao<Entitlements, Integer> entitlementsDao = null;
	private Dao<UserSetting, Integer> settingsDao = null;
	private Dao<PendingNotification, Integer> pendingNotificationDao = null;

	private final Context ctx;

	public DatabaseHelper(Context context) {
		// Passing null as the cursor factory gives default cursors; DATABASE_NAME is the file name
		// inside the app's database directory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// The db and connectionSource arguments are not used; createTables works through the
		// helper's own connectionSource field.
		createTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {

			List<String> allSql = new ArrayList<String>();
			for (String sql : allSql) {
				db.execSQL(sql);
			}
		} catch (SQLException e) {
			// An android.database.SQLException from execSQL is logged and rethrown unchecked, so
			// the failure reaches whoever opened the database instead of being swallowed.
			Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
			throw new RuntimeException(e);
		}
	}

	private void copyDataBase() throws IOException {
		return;
	}

	/**
	 * Tables are created parents first and dropped in reverse in dropTables and clearTables; keep
	 * the three lists in step when adding an entity.
	 */
	public void createTables() {
		// createTableIfNotExists lets this run on a fresh file or right after dropTables without
		// failing on tables that already exist. An android.database.SQLException is rethrown, but
		// the checked java.sql.SQLException that ORMLite declares is only logged. In that case
		// tables created before the failure stay, later ones are missing, and no error reaches the
		// caller.
		try {
			Log.d(TAG, "Creating database tables");
			TableUtils.createTableIfNotExists(connectionSource, ArchiveHistory.class);
			TableUtils.createTableIfNotExists(connectionSource, Advisory.class);
			TableUtils.createTableIfNotExists(connectionSource, Genre.class);
			TableUtils.createTableIfNotExists(connectionSource, CastAndCrew.class);
			TableUtils.createTableIfNotExists(connectionSource, Station.class);
			TableUtils.createTableIfNotExists(connectionSource, ChannelMap.class);
			TableUtils.createTableIfNotExists(connectionSource, UserSetting.class);
			TableUtils.createTableIfNotExists(connectionSource, User.class);
			TableUtils.createTableIfNotExists(connectionSource, Event.class);
			TableUtils.createTableIfNotExists(connectionSource, DVR.class);
			TableUtils.createTableIfNotExists(connectionSource, Entitlements.class);
			TableUtils.createTableIfNotExists(connectionSource, PendingNotification.class);

		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "Can't create database", e);
		}

	}

	public void clearDatabase() {
		long start = System.nanoTime();
		recreateTables();
		long finish = System.nanoTime();
		long time = finish - start;
		// Elapsed nanoseconds divided by the double 1e9 give seconds. For example, 250,000,000 ns
		// is logged as 0.25 seconds.
		Log.d(TAG, "Recreated database in: " + time / 1000000000.0 + " seconds.");
	}

	/**
	 * The drop has to come first. createTables only creates missing tables, so calling it alone
	 * would keep every existing row.
	 */
	private void recreateTables() {
		dropTables();
		createTables();
	}

	private void recreateDatabase() {
		try {
			deleteDatabase();
			Log.d(TAG, String.format("New database List: %s", Arrays.toString(ctx.databaseList())));
			createDatabase();
			createTables();
		} catch (SQLiteDatabaseLockedException e) {
			Log.d(TAG, "Database already exists. Not creating/opening a new database");
		}
	}

	private void deleteDatabase() {
		Log.d(TAG, String.format("Deleting database: old database List: %s", Arrays.toString(ctx.databaseList())));

		for (String dbName : ctx.databaseList()) {
			boolean deletedDb = ctx.deleteDatabase(dbName);
			Log.d(TAG, String.format("Database: %s, deleted database?: %s", dbName, deletedDb));
		}
	}

	private void createDatabase() {
		SQLiteDatabase db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		connectionSource = new AndroidConnectionSource(db);
		Log.d(TAG, String.format("New database List: %s", Arrays.toString(ctx.databaseList())));
	}

	/**
	 * The true argument tells ORMLite to ignore errors from each drop statement, so a table that
	 * does not exist does not stop the remaining drops. As in createTables, a
	 * java.sql.SQLException is logged and not rethrown.
	 */
	public void dropTables() {
		try {
			Log.d(TAG, "Dropping all tables");
			// This order is the exact reverse of createTables, starting with the last table
			// created.
			TableUtils.dropTable(connectionSource, PendingNotification.class, true);
			TableUtils.dropTable(connectionSource, Entitlements.class, true);
			TableUtils.dropTable(connectionSource, DVR.class, true);
			TableUtils.dropTable(connectionSource, Event.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, UserSetting.class, true);
			TableUtils.dropTable(connectionSource, ChannelMap.class, true);
			TableUtils.dropTable(connectionSource, Station.class, true);

			// The tables created first in createTables are dropped last here.
			TableUtils.dropTable(connectionSource, CastAndCrew.class, true);
			TableUtils.dropTable(connectionSource, Genre.class, true);
			TableUtils.dropTable(connectionSource, Advisory.class, true);
			TableUtils.dropTable(connectionSource, ArchiveHistory.class, true);

		} catch (SQLException e) {
			Log.e(TAG, "Could not drop any or all of the tables", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			Log.e(TAG, "Could not drop any or all of the tables", e);
		}
	}

	private void clearTables() {
		try {
			TableUtils.clearTable(connectionSource, PendingNotification.class);
			TableUtils.clearTable(connectionSource, Entitlements.class);
			TableUtils.clearTable(connectionSource, DVR.class);
			TableUtils.clearTable(connectionSource, Event.class);
			TableUtils.clearTable(connectionSource, User.class);
			TableUtils.clearTable(connectionSource, UserSetting.class);
			TableUtils.clearTable(connectionSource, ChannelMap.class);
			TableUtils.clearTable(connectionSource, Station.class);
			TableUtils.clearTable(connectionSource, CastAndCrew.class);
			TableUtils.clearTable(connectionSource, Genre.class);
			TableUtils.clearTable(connectionSource, Advisory.class);
			TableUtils.clearTable(connectionSource, ArchiveHistory.class);
		} catch (java.sql.SQLException e) {
			Log.e(TAG, "Error clearing tables", e);
		}
	}

	/**
	 * On a failed getDao call the error is logged, the field stays null and null is returned. The
	 * next call tries again, so callers must handle a null result. Every DAO getter below follows
	 * this same lazy pattern.
	 */
	public Dao<User, Integer> getUserDao() {
		if (null == userDao) {
			try {
				userDao = getDao(User.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting User DAO", e);
			}
		}
		// This may be null if the first and all later creation attempts have failed.
		return userDao;
	}

	public Dao<Station, Integer> getStationsDao() {
		if (null == stationsDao) {
			try {
				stationsDao = getDao(Station.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting Stations DAO", e);
			}
		}
		return stationsDao;
	}

	/**
	 * The Events DAO is created and cached the same way, and can return null if getDao fails.
	 */
	public Dao<Event, Integer> getEventsDao() {
		if (null == eventsDao) {
			try {
				eventsDao = getDao(Event.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting Events DAO", e);
			}
		}
		return eventsDao;
	}

	public Dao<Genre, Integer> getGenresDao() {
		if (null == genresDao) {
			try {
				genresDao = getDao(Genre.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting Genre DAO", e);
			}
		}
		return genresDao;
	}

	public Dao<Advisory, Integer> getAdvisoriesDao() {
		if (null == advisoriesDao) {
			try {
				advisoriesDao = getDao(Advisory.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting Advisory DAO", e);
			}
		}
		return advisoriesDao;
	}

	public Dao<CastAndCrew, Integer> getCastAndCrewDao() {
		if (null == castAndCrewDao) {
			try {
				castAndCrewDao = getDao(CastAndCrew.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting CastAndCrew DAO", e);
			}
		}
		return castAndCrewDao;
	}

	public Dao<ArchiveHistory, Integer> getArchiveHistoryDao() {
		if (null == archiveHistoryDao) {
			try {
				archiveHistoryDao = getDao(ArchiveHistory.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting ArchiveHistory DAO", e);
			}
		}
		return archiveHistoryDao;
	}

	public Dao<ChannelMap, Integer> getChannelMapDao() {
		if (null == channelMapDao) {
			try {
				channelMapDao = getDao(ChannelMap.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting ChannelMap DAO", e);
			}
		}
		return channelMapDao;
	}

	/**
	 * The cached DAO for the DVR entity is exposed under the devices name and field.
	 */
	public Dao<DVR, Integer> getDevicesDao() {
		if (null == devicesDao) {
			try {
				devicesDao = getDao(DVR.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting devicesDao DAO", e);
			}
		}
		return devicesDao;
	}

	/**
	 * The Entitlements DAO uses the same lazy cache, with null returned on failure.
	 */
	public Dao<Entitlements, Integer> getEntitlememtsDao() {
		if (null == entitlementsDao) {
			try {
				entitlementsDao = getDao(Entitlements.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting entitlementsDao DAO", e);
			}
		}
		return entitlementsDao;
	}

	/**
	 * The UserSetting DAO backs the settings getter, with the same retry on a later call after a
	 * failure.
	 */
	public Dao<UserSetting, Integer> getSettingsDao() {
		if (null == settingsDao) {
			try {
				settingsDao = getDao(UserSetting.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting settings DAO", e);
			}
		}
		return settingsDao;
	}

	/**
	 * The PendingNotification DAO is the last entity and is handled the same way as the others.
	 */
	public Dao<PendingNotification, Integer> getPendingNotificationDao() {
		if (null == pendingNotificationDao) {
			try {
				pendingNotificationDao = getDao(PendingNotification.class);
			} catch (java.sql.SQLException e) {
				Log.e("CTVC", "Error getting settings DAO", e);
			}
		}
		return pendingNotificationDao;
	}

}
