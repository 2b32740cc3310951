/*
 * Stores and queries TV guide data (stations, channel maps, events, genres, advisories, cast and
 * crew, users, DVR devices, entitlements and pending notifications) through ORMLite DAOs taken
 * from a DatabaseHelper. A single static instance is created by startManager or getActiveInstance
 * and cleared by stopManager, and getHelper refuses to work once it is gone. Most writers save one
 * row at a time with createOrUpdate, while ingestEvent and ingestCastAndCrew buffer rows in the
 * shared instance's queues and write them in DAO batch tasks. Readers catch SQLException, log it
 * and return null, an empty list or zero. The gap methods read a time window and add placeholder
 * events from getEmptyEvent so that each source's list covers the window without holes.
 */
package com.solvolia.cox.tvconnect.middleware.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareConstants;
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
import com.solvolia.cox.tvconnect.middleware.util.DateUtility;

import java.sql.SQLException;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {

	private static final String TAG = DatabaseManager.class.getName();
	/**
	 * Flush threshold for eventQueue, not a capacity: the queue itself is unbounded, and
	 * ingestEvent writes it out when its size reaches exactly this value.
	 */
	private static final int EVENT_QUEUE_SIZE = 1000;
	/**
	 * Flush threshold for cacQueue, used by ingestCastAndCrew in the same way as EVENT_QUEUE_SIZE.
	 */
	private static final int CAC_QUEUE_SIZE = 1000;
	/**
	 * The one shared instance. Every static accessor and getHelper test it, and the ingest methods
	 * reach their queues through it rather than through this.
	 */
	private static DatabaseManager instance;
	private final Context context;

	/**
	 * Events waiting to be written by ingestEvent. They stay here between calls until the
	 * threshold is hit or a flush is requested.
	 */
	private final AbstractQueue<Event> eventQueue = new LinkedBlockingQueue<Event>();
	private final AbstractQueue<CastAndCrew> cacQueue = new LinkedBlockingQueue<CastAndCrew>();
	/**
	 * Creates the singleton only if none exists, so a repeated call keeps the first Context and
	 * only logs.
	 */
	public static void startManager(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
			Log.i(TAG, "DatabaseManager started!");
		} else {
			Log.i(TAG, "DatabaseManager already started!");
		}
	}

	/**
	 * Releases the helper reference held by the instance and drops it. After this, getInstance and
	 * getHelper throw IllegalStateException until the manager is started again.
	 */
	public static void stopManager() {
		if (instance == null) {
			Log.i(TAG, "DatabaseManager is not running!");
		} else {
			instance.releaseHelper();
			instance = null;
			Log.i(TAG, "DatabaseManager stopped!");
		}
	}

	/**
	 * Unlike getActiveInstance, this never creates an instance, so callers must have called
	 * startManager first.
	 */
	public static DatabaseManager getInstance() throws IllegalStateException {
		if (instance == null)
			throw new IllegalStateException("DatabaseManager is stopped!");
		return instance;
	}

	/**
	 * Lazily creates the singleton without logging, so it can be used where start order is not
	 * guaranteed.
	 */
	public static DatabaseManager getActiveInstance(Context context){
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * Checks the static instance, not this object, so a DatabaseManager reference kept after
	 * stopManager also fails here. OpenHelperManager counts each getHelper call as a use of the
	 * shared helper, and releaseHelper decrements that count.
	 */
	public DatabaseHelper getHelper() throws IllegalStateException {
		if (instance == null)
			throw new IllegalStateException("DatabaseManager has been stopped!");
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public void releaseHelper() {
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Gives back a helper reference when the garbage collector finalizes the object.
	 */
	@Override
	public void finalize() {
		releaseHelper();
	}

	/**
	 * generateId runs before createOrUpdate because ORMLite decides between insert and update by
	 * the row's id. The finally block returns the helper reference taken by getHelper.
	 */
	public void addStation(Station s) {
		try {
			s.generateId();
			getHelper().getStationsDao().createOrUpdate(s);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding station", e);
		} finally {
			releaseHelper();
		}
	}

	public void addUser(User user) {
		try {
			// Save the user's settings before the user itself
			if (user.getSettings() != null) {
				getHelper().getSettingsDao().createOrUpdate(user.getSettings());
			}
			getHelper().getUserDao().createOrUpdate(user);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding user", e);
		}
	}
	
	/**
	 * Inserts or updates one event by id. ingestEvent calls this for each queued event inside its
	 * batch task.
	 */
	public void addEvent(Event event) {
		try {
			getHelper().getEventsDao().createOrUpdate(event);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding event", e);
		}
	}

	public void addGenre(Genre genre) {
		try {
			getHelper().getGenresDao().createOrUpdate(genre);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding genre", e);
		}
	}

	public void addCastAndCrew(CastAndCrew cac) {
		try {
			getHelper().getCastAndCrewDao().createOrUpdate(cac);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding cast and crew", e);
		}
	}

	public void addAdvisory(Advisory advisory) {
		try {
			getHelper().getAdvisoriesDao().createOrUpdate(advisory);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding advisory", e);
		}
	}

	public void addArchiveHistory(ArchiveHistory archiveHistory) {
		try {
			getHelper().getArchiveHistoryDao().createOrUpdate(archiveHistory);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding archive history", e);
		}
	}

	public void addChannelMap(ChannelMap channelMap) {
		try {
			getHelper().getChannelMapDao().createOrUpdate(channelMap);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding channel map", e);
		}
	}

	public void addDVR(DVR dvr) {
		try {
			getHelper().getDevicesDao()
					.createOrUpdate(dvr);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding DVR", e);
		}
	}

	/**
	 * As with stations, the id is generated before the save so that createOrUpdate can match an
	 * existing row.
	 */
	public void addEntitlement(Entitlements entitlement) {
		entitlement.generateId();
		try {
			getHelper().getEntitlememtsDao()
					.createOrUpdate(entitlement);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding entitlement", e);
		}
	}

	/**
	 * Uses plain create, so the row is always attempted as a new insert. A failure, for example a
	 * clashing id, is only logged.
	 */
	public void addNotification(PendingNotification notification) {
		try {
			getHelper().getPendingNotificationDao().create(notification);
		} catch (SQLException e) {
			Log.e(TAG, "Error adding notification", e);
		}
	}

	
	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<User> getUsers() {
		List<User> users = null;
		try {
			users = getHelper().getUserDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting users", e);
		}
		finally{
	    	releaseHelper();
	    }
		return users;
	}
	
	public User getUser() {
		List<User> users = new ArrayList<User>();
		try {
			users = getHelper().getUserDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting user", e);
		}
		
		// users stays empty when the query throws, so null is returned.
		return (users.size() > 0) ? users.get(0) : null;
	}
	
	/**
	 * A null username skips the query and returns null. Otherwise the first row whose username
	 * column matches is returned, or null when none matches or the query fails.
	 */
	public User getUser(String username) {
		List<User> users = new ArrayList<User>();
		if(username != null){
			try {
			    users = getHelper().getUserDao().queryForEq("username", username);
			} catch (SQLException e) {
				Log.e(TAG, "Error getting user", e);
			}
			finally{
		    	releaseHelper();
		    }
			
			return (users.size() > 0) ? users.get(0) : null;
		}
		else
			return null;

	}


	/**
	 * Both conditions must hold, so this returns the first row with this channel number for this
	 * station, or null.
	 */
	public ChannelMap getChannelMap(Integer channelNumber, long station_id) {
		List<ChannelMap> channelMaps = new ArrayList<ChannelMap>();
		try {
			channelMaps = getHelper().getChannelMapDao()
					.query(getHelper().getChannelMapDao().queryBuilder()
							.where()
							.eq("channel_number", channelNumber).and()
							.eq("station_id", station_id).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting channel map", e);
		}
		return (channelMaps.size() > 0) ? channelMaps.get(0) : null;
	}

	/**
	 * Ordered by channel number ascending. A failed query yields an empty list rather than null.
	 */
	public List<Station> getAllStations() {
		List<Station> stations = null;
		try {
			stations = getHelper().getStationsDao()
					.query(getHelper().getStationsDao().queryBuilder()
							.orderBy("channel_number", true).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations", e);
		}

		if (stations == null) {
			stations = new ArrayList<Station>();
		}
		return stations;
	}

	/**
	 * Several stations can share a source id (see getStationsBySourceId). This returns whichever
	 * row the database lists first, or null.
	 */
	public Station getStationBySourceId(long sourceId) {
		List<Station> stations = new ArrayList<Station>();
		try {
			stations = getHelper().getStationsDao()
					.queryForEq("sourceId", sourceId);
		} catch (SQLException e) {
			Log.e(TAG, "Error getting station", e);
		}
		return (stations.size() > 0) ? stations.get(0) : null;
	}

	public List<Station> getStationsBySourceId(long sourceId) {
		List<Station> stations = new ArrayList<Station>();
		try {
			stations = getHelper().getStationsDao()
					.queryForEq("sourceId", sourceId);
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations", e);
		}
		return stations;
	}
	
	/**
	 * Narrows a source id to one channel number, for the case where a source appears on several
	 * channels.
	 */
	public Station getStationBySourceIdAndChannelNumber(long sourceId, Integer cn) {
		List<Station> stations = new ArrayList<Station>();
		try {
			stations = getHelper().getStationsDao()
					.query(getHelper().getStationsDao()
							.queryBuilder().where()
							.eq("sourceId", sourceId).and()
							.eq("channel_number", cn).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations", e);
		}
		return (stations.size() > 0) ? stations.get(0) : null;
	}

	/**
	 * The raw SQLite clause COLLATE NOCASE sorts names case-insensitively, so "abc" and "ABC" sort
	 * together. getIpEnabledAndHdStations uses the default case-sensitive order instead.
	 */
	public List<Station> getIpEnabledStations() {
		List<Station> stations = null;
		try {
			stations = getHelper().getStationsDao()
					.query(getHelper().getStationsDao()
							.queryBuilder()
							.orderByRaw("name COLLATE NOCASE ASC").where()
							.eq("ip_enabled", true).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations", e);
		}

		if (stations == null) {
			stations = new ArrayList<Station>();
		}
		return stations;
	}
	
	public List<Station> getHdStations() {
		List<Station> stations = new ArrayList<Station>();
		try {
			stations = getHelper().getStationsDao()
					.query(getHelper().getStationsDao()
							.queryBuilder().orderBy("channel_number", true).where()
							.eq("hd", true).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations", e);
		}

		if (stations == null) {
			stations = new ArrayList<Station>();
		}
		return stations;
	}


	public List<Station> getIpEnabledAndHdStations() {
		List<Station> stations = new ArrayList<Station>();
		try {
			stations = getHelper().getStationsDao()
					.query(getHelper().getStationsDao()
							.queryBuilder().orderBy("name", true).where()
							.eq("ip_enabled", true).and().eq("hd", true).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations", e);
		}
		if (stations == null) {
			stations = new ArrayList<Station>();
		}
		return stations;
	}		

	public List<Event> getAllEvents() {
		List<Event> events = new ArrayList<Event>();
		try {
			events = getHelper().getEventsDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting events", e);
		}
		return events;
	}
	
	/**
	 * Matches start_time exactly, so the timestamp must equal a stored value to the millisecond.
	 * Otherwise null is returned.
	 */
	public ArchiveHistory getArchiveHistory(long timestamp) {
		List<ArchiveHistory> archiveHistory = new ArrayList<ArchiveHistory>();
		try {
			archiveHistory = getHelper().getArchiveHistoryDao().queryForEq("start_time", new Date(timestamp));
		} catch (SQLException e) {
			Log.e(TAG, "Error getting archive history", e);
		}
		return (archiveHistory.size() > 0) ? archiveHistory.get(0) : null;
	}
	
	/**
	 * Takes the newest archive record (start_time descending, first element) and adds twelve hours
	 * (12*60*60*1000 = 43,200,000 ms). For example, a latest start of 06:00 gives 18:00 the same
	 * day. Returns null when there is no history.
	 */
	public Long getGuideExtent() {
		List<ArchiveHistory> archiveHistory = new ArrayList<ArchiveHistory>();
		try {
			archiveHistory = getHelper().getArchiveHistoryDao().query(getHelper().getArchiveHistoryDao().queryBuilder().orderBy("start_time", false).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting guide extent", e);
		}
		
		Log.d(TAG, " number of archived history records "  + archiveHistory.size());
		
		return (archiveHistory.size() > 0) ? archiveHistory.get(0).getStartTime().getTime() + (12 *60 * 60 * 1000 ) : null;
	}

	public Event getEventById(long eventId) {
		List<Event> events = new ArrayList<Event>();
		try {
			events = getHelper().getEventsDao()
					.queryForEq("_id", eventId);
		} catch (SQLException e) {
			Log.e(TAG, "Error getting event", e);
		}
		return (events.size() > 0) ? events.get(0) : null;
	}
	
	/**
	 * The window test is an overlap test: start_time < end and end_time > start. For a 10:00–11:00
	 * window, an event running 09:30–10:15 is included, but one starting exactly at 11:00 is not.
	 * The first try only builds the SQL text for printing, and the second runs the query. Returns
	 * null if the query fails.
	 */
	public List<Event> getAllEventsBetween(long start, long end) {
		List<Event> events = null;
		Date start_d = new Date(start);
		Date end_d = new Date(end);
		try {
			String statement = 
					getHelper().getEventsDao()
					.queryBuilder().orderBy("start_time", true).where().lt("start_time", end_d).and().gt("end_time", start_d).getStatement();
			System.out.println("Actual Query : " + statement);

		} catch (SQLException e) {
			Log.e(TAG, "Error getting events", e);
		
	    }
		
		try {
				events = 
					getHelper().getEventsDao()
					.query(getHelper().getEventsDao()
							.queryBuilder().orderBy("start_time", true).where().lt("start_time", end_d).and().gt("end_time", start_d).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting events", e);
		}
		return events;
	}

	/**
	 * Same overlap test as getAllEventsBetween, limited to one source_id and ordered by start
	 * time. Returns null if the query fails.
	 */
	public List<Event> getAllEventsBetweenForStation(long start, long end,
			long sourceId) {
		List<Event> events = null;
		Date start_d = new Date(start);
		Date end_d = new Date(end);
		try {
			events = getHelper().getEventsDao()
					.query(getHelper().getEventsDao()
							.queryBuilder().orderBy("start_time", true).where().eq("source_id", sourceId).and().lt("start_time", end_d).and().gt("end_time", start_d).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting events", e);
		}
		return events;
	}
	

	
	/**
	 * Results are ordered by source_id and then start_time. getEventsWithGapsForSources relies on
	 * this order to walk each source's events chronologically. IllegalStateException is caught
	 * because getHelper throws it once the manager is stopped. An empty list replaces null in
	 * every failure case.
	 */
	public List<Event> getAllEventsBetweenForStations(long start, long end, Set<Long> sourceIds) {
		Log.d(TAG, "Start getting all events between for Stations");
		List<Event> events = null;
		Date start_d = new Date(start);
		Date end_d = new Date(end);
				
		try {
			if (getHelper() != null && getHelper().isOpen()) {
				events = getHelper().getEventsDao()
						.query(getHelper().getEventsDao().queryBuilder()
								.orderBy("source_id", true).orderBy("start_time", true).where()
								.in("source_id", sourceIds).and()
								.lt("start_time", end_d).and()
								.gt("end_time", start_d).prepare());
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error getting events", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Error getting events since DB is closed", e);
		}
		if(events == null) events = new ArrayList<Event>();
		Log.d(TAG,  String.format("End getting all events between for Stations, events: %s",events.size()));
		return events;
	}
	

	/**
	 * SQL BETWEEN is inclusive at both ends, so the bounds themselves match. The elapsed time is
	 * measured in nanoseconds and logged in milliseconds (nanos / 1,000,000).
	 */
	public List<Event> getEventsForStation(Long sourceId, long start, long end) {
		List<Event> events = null;
		Date start_d = new Date(start);
		Date end_d = new Date(end);
		Date limit_d = new Date(2 * end + (24 * 60 * 60 * 1000 * 7));
		try {
			long startTime = System.nanoTime();

			if (getHelper() != null && getHelper().isOpen()) {
				events = getHelper().getEventsDao()
						.query(getHelper().getEventsDao()
								.queryBuilder().where()
								.in("source_id", sourceId).and()
								.between("start_time", new Date(0), end_d).and()
								.between("end_time", start_d, limit_d).prepare());
				
				long time = System.nanoTime()-startTime;
				Log.d("PERF", "getEventsForStation for source ID  " + sourceId + " is " +  time/1000000 + " milliseconds ");
			}

		} catch (SQLException e) {
			Log.e(TAG, "Error getting events", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Error getting events since DB is closed", e);
		}
		if(events == null) events = new ArrayList<Event>();
		return events;
	}


	/**
	 * DVRs are keyed by the "_id" column, which holds the value passed as ccMac.
	 */
	public DVR getDvr(String ccMac) {
		List<DVR> dvrs = new ArrayList<DVR>();
		try {
			dvrs = getHelper().getDevicesDao()
					.queryForEq("_id", ccMac);
		} catch (SQLException e) {
			Log.e(TAG, "Error getting DVR", e);
		}
		return (dvrs.size() != 0) ? dvrs.get(0) : null;
	}

	public List<DVR> getDvrs(String username) {
		List<DVR> dvrs = new ArrayList<DVR>();
		try {
			dvrs = getHelper().getDevicesDao()
					.queryForEq("username", username);
		} catch (SQLException e) {
			Log.e(TAG, "Error getting DVRs", e);
		}
		return dvrs;
	}
	
	/**
	 * Returns the notification with the earliest start_time, or null when the table is empty or
	 * the query fails.
	 */
	public PendingNotification getFirstPendingNotification() {
		PendingNotification notification = null;
		try {
			notification = getHelper().getPendingNotificationDao().queryForFirst(
					getHelper().getPendingNotificationDao().queryBuilder()
					.orderBy("start_time", true).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting pending notification", e);
		}
		return notification;
	}


	public long getStationsCount() {
		long count = 0;
		try {
			count = getHelper().getStationsDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting stations count", e);
		}
		return count;
	}
	
	public long getChannelMapCount() {
		long count = 0;
		try {
			count = getHelper().getChannelMapDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting channel map count", e);
		}
		return count;
	}

	public long getEventsCount() {
		long count = 0;
		try {
			count = getHelper().getEventsDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting events count", e);
		}
		return count;
	}
	
	/**
	 * Counts rows whose empty flag is true. These are events marked the way getEmptyEvent marks
	 * placeholders.
	 */
	public long getEmptyEventsCount() {
		long count = 0;
		try {
			count = getHelper().getEventsDao().countOf(getHelper().getEventsDao().queryBuilder().setCountOf(true).where().eq("empty", true).prepare());
		} catch (SQLException e) {
			Log.e(TAG, "Error getting empty events count", e);
		}
		return count;
	}

	public long getGenresCount() {
		long count = 0;
		try {
			count = getHelper().getGenresDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting genres count", e);
		}
		return count;
	}

	public long getAdvisoriesCount() {
		long count = 0;
		try {
			count = getHelper().getAdvisoriesDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting advisories count", e);
		}
		return count;
	}

	public long getCastAndCrewCount() {
		long count = 0;
		try {
			count = getHelper().getCastAndCrewDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting cast and crew count", e);
		}
		return count;
	}

	public long getUserCount() {
		long count = 0;
		try {
			count = getHelper().getUserDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting user count", e);
		}
		return count;
	}

	public long getDvrCount() {
		long count = 0;
		try {
			count = getHelper().getDevicesDao().countOf();
		} catch (SQLException e) {
			Log.e(TAG, "Error getting dvr count", e);
		}
		return count;
	}

	/**
	 * Does nothing when there is no "results" array. The owning user is looked up once before the
	 * batch starts, and each entry's DVR rows are written inside one devices-DAO batch task.
	 */
	public void saveDVRList(JSONObject res, String username) {
		Log.d(TAG,String.format("Saving DVR list for user: %s, data: %s",username, res));
		if (res == null || !res.has("results")) {
			return;
		}
		final User user = getUser(username);
		try {
			final JSONArray devices = res.getJSONArray("results");
			getHelper().getDevicesDao().callBatchTasks(new Callable<Void>() {

				public Void call() throws Exception {
					DVR dvr;
					JSONObject device;
					for (int i = 0; i < devices.length(); i++) {
						device = devices.getJSONObject(i);
						// Recreated for every entry, so it holds at most the one DVR built from
						// this entry.
						Collection<DVR> dvrs = new ArrayList<DVR>();
						if(device.optBoolean("dvr")) {
							dvr = new DVR().fromJson(device);
							dvr.setUser(user);
							addDVR(dvr);
							dvrs.add(dvr);
						}
						// Sets the current user's in-memory DVR list only while that list is still
						// empty.
						if(!dvrs.isEmpty() && CTVCMiddleware.getInstance().getCurrentUser().getDvrList().size() == 0) 
							CTVCMiddleware.getInstance().getCurrentUser().setDvrList(dvrs);
					}
					return null;
				}

			});
		} catch (JSONException e) {
			Log.e(TAG, "Error while saving Devices DVR json ", e);
		} catch (Exception e) {
			Log.e(TAG, "Error while saving DVR list ", e);
		}
	}


	/**
	 * Existing entitlements for the user are deleted before the input is checked, so a null or
	 * result-less object still clears them. The "results" array is read as a list of long source
	 * ids, and each one becomes an Entitlements row for the user.
	 */
	public void saveUserEntitlements(JSONObject ent, String username) {
		instance.deleteEntilementsList(username);
		if (ent == null || !ent.has("results")) {
			return;
		}

		final User user = getUser(username);
		try {
			final JSONArray devices = ent.getJSONArray("results");
			getHelper().getEntitlememtsDao().callBatchTasks(new Callable<Void>() {

				public Void call() throws Exception {
					Entitlements entitlement = null;
					long sId = 0;
					for (int i = 0; i < devices.length(); i++) {
						sId = devices.getLong(i);
						entitlement = new Entitlements();
						entitlement.setUser(user);
						entitlement.setSourceId(sId);
						addEntitlement(entitlement);
					}
					return null;
				}

			});
		} catch (JSONException e) {
			Log.e(TAG, "Error while saving Entitlements ", e);
		} catch (Exception e) {
			Log.e(TAG, "Error while saving Entitlements ", e);
		}
	}

	public void deletePendingNotification(PendingNotification notification) {
		try {
			getHelper().getPendingNotificationDao().delete(notification);
		} catch (SQLException e) {
			Log.e(TAG, "Error deleting pending notification", e);
		}
	}
	
	/**
	 * Builds a DELETE restricted to rows whose username column equals the given name. With no
	 * matching rows, nothing is removed.
	 */
	private void deleteEntilementsList(String username)
	{
		DeleteBuilder<Entitlements, Integer> deleteEntilements = getHelper().getEntitlememtsDao().deleteBuilder();
		try {
			deleteEntilements.where().eq("username", username);
			getHelper().getEntitlememtsDao().delete(deleteEntilements.prepare());
			
		} catch (SQLException e) {
			Log.e(TAG, "Error deleting entitlements", e);
		}
	}
	
	/**
	 * Maximum length of one placeholder in getEventsWithGapsForSources. Longer gaps are split into
	 * pieces of this size.
	 */
	private static final long MS_PER_HALF_HOUR = 30 * 60 * 1000;
	private static final long MS_PER_MINUTE = 60 * 1000;
	private static final long LAST_YEAR_TIMESTAMP = 132531120000l;
	/**
	 * Builds an unsaved placeholder covering start to end, with a deterministic id from hashCode,
	 * so the same slot always gets the same id. A 30-minute slot gives (1,800,000 ms) / 60,000 =
	 * 30 duration minutes. The event is flagged as empty and given G ratings.
	 */
	public static Event getEmptyEvent(long start, long end, long sourceId)
	{
		Event e = new Event();
		e.setId(hashCode(start, end, sourceId));
		e.setSourceId(sourceId);
		e.setShortTitle("No Program info ");
		e.setTitle("No Program info available");
		e.setStartTime(new Date(start));
		e.setEndTime(new Date(end));
		e.setDurationMinutes((int) ((e.getEndTime().getTime() - e.getStartTime().getTime()) / MS_PER_MINUTE));
		e.setIsEmpty(true);
		e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TVG);
		e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_MPAA_G);
		return e;
	}

	/**
	 * Folds each long into an int by XORing its high and low 32 bits, then combines the three with
	 * multiplier 31. For example, start=0, end=0 and sourceId=5 give 0, then 31*0+0=0, then
	 * 31*0+5=5. Different slots can still produce the same int.
	 */
	private static final int hashCode(long start, long end, long sourceId)
	{
	    int result = (int) (start ^ (start >>> 32));
	    result = 31 * result + (int) (end ^ (end >>> 32));
	    result = 31 * result + (int) (sourceId ^ (sourceId >>> 32));
	    return result;
	}

	/**
	 * Adds the event (if any) to the shared queue. Writing happens only when flush is true or the
	 * queue holds exactly EVENT_QUEUE_SIZE items. Passing null with flush=true writes whatever is
	 * pending. Returns true only when a write happened.
	 */
	public boolean ingestEvent(Event event, boolean flush) throws Exception 
	{
		boolean added = false;
		if(event != null)
			instance.eventQueue.add(event);
		
		if(flush || instance.eventQueue.size() == EVENT_QUEUE_SIZE)
		{
			long startTime = System.currentTimeMillis();
			final Collection<Advisory> 	advisories 		= new ArrayList<Advisory>();
			final Collection<Genre> 	genres	 		= new ArrayList<Genre>();
			// The first batch drains the queue and saves each event. Each event's genres and
			// advisories are collected and then saved in two later batches, after all events are
			// stored.
			int numEvents = getHelper().getEventsDao().callBatchTasks(new Callable<Integer>() {
				
				public Integer call() throws Exception {
					// The count is taken before draining, so it reports how many events this batch
					// wrote.
					int numEvents = instance.eventQueue.size();
					while(!instance.eventQueue.isEmpty())
					{
						Event ev = instance.eventQueue.remove();
						addEvent(ev);
						genres.addAll(ev.getGenres());
						advisories.addAll(ev.getAdvisories());
					}
					return numEvents;
				}
			});
			int numGenres = getHelper().getGenresDao().callBatchTasks(new Callable<Integer>() {

				public Integer call() throws Exception {
					int numGenres = genres.size();
					for(Genre g : genres)
						addGenre(g);
					return numGenres;
				}
			});
			int numAdvisories = getHelper().getGenresDao().callBatchTasks(new Callable<Integer>() {
				
				public Integer call() throws Exception {
					int numAdvisories = advisories.size();
					for(Advisory a: advisories)
						addAdvisory(a);
					return numAdvisories;
				}
			});
			long en = System.currentTimeMillis();
			long elapsedTime 		= (en - 	startTime);
			Log.d(TAG,
					String.format("Saving %s events, %s genres, %s advisories took %s ms",
							numEvents, numGenres, numAdvisories, elapsedTime));
			added = true;
		}
		return added;
	}

	/**
	 * Same buffering rule as ingestEvent, on the cast-and-crew queue. Rows are written with
	 * createIfNotExists, so an existing row with the same id is left unchanged rather than
	 * updated.
	 */
	public void ingestCastAndCrew(CastAndCrew cac, boolean flush) throws Exception 
	{
		if(cac != null)
			instance.cacQueue.add(cac);
		if(flush || instance.cacQueue.size() == CAC_QUEUE_SIZE)
		{
			long startTime = System.currentTimeMillis();
			int numCAC = getHelper().getCastAndCrewDao().callBatchTasks(new Callable<Integer>() {
				
				public Integer call() throws Exception {
					int numCAC = instance.cacQueue.size();
					while(!instance.cacQueue.isEmpty())
					{
						CastAndCrew c = instance.cacQueue.remove();
						getHelper().getCastAndCrewDao().createIfNotExists(c);
					}
					return numCAC; 
				}
			});
			long en = System.currentTimeMillis();
			long elapsedTime 		= (en - 	startTime);
			Log.d(TAG, String.format("Saving %s cast and crew took %s ms", numCAC, elapsedTime));
		}
	}
	
	
	/**
	 * Returns a map from each requested source id to a gap-free list. Events from the query are
	 * first grouped by source, keeping their start-time order.
	 */
	public Map<Long, List<Event>>getEventsWithGapsForSources(long start, long end, Set<Long> sourceIds) {
		List<Event> events = getAllEventsBetweenForStations(start, end, sourceIds);
		Log.d(TAG, String.format("Queried %s events for %s sourceIds", events.size(), sourceIds.size()));
		
		Map<Long, List<Event>> eventsWithGaps = new HashMap<Long, List<Event>>();
		Map<Long, List<Event>> eventMap = new HashMap<Long, List<Event>>();
		for(Event e: events)
		{
			if(!eventMap.containsKey(e.getSourceId()))
				eventMap.put(e.getSourceId(), new ArrayList<Event>());
			eventMap.get(e.getSourceId()).add(e);
		}
		for(Long sourceId: sourceIds)
		{
			if(!eventMap.containsKey(sourceId))
			{
				// No events for this source: fill the whole range with half-hour placeholders
				List<Event> le = new ArrayList<Event>();
				long gapStart = start;
				// The do-while always adds at least one placeholder. For start=0 and end=90
				// minutes, it yields 0–30, 30–60 and 60–90. A range that does not divide evenly
				// ends with a final slot that passes end.
				do
				{
					long gapEnd = gapStart + MS_PER_HALF_HOUR;
					Event e = DatabaseManager.getEmptyEvent(gapStart, gapEnd, sourceId);
					le.add(e);
					gapStart = gapEnd;
				} while(gapStart < end);
				eventsWithGaps.put(sourceId, le);
				Log.d(TAG, String.format("Created %s gap events for sourceId %s", le.size(), sourceId));
			}
			else
			{
				// Before each event that starts after the current gap end, the hole is filled with
				// pieces of at most half an hour. For a 10:00–11:30 window with one event at
				// 10:45–11:10, the result is placeholders 10:00–10:30 and 10:30–10:45, then the
				// event, then a tail placeholder 11:10–11:30.
				List<Event> listWithGaps = new ArrayList<Event>();
				Iterator<Event> eIter = eventMap.get(sourceId).iterator();
				long gapStart = start;
				long gapEnd = start;
				while(eIter.hasNext())
				{
					Event e = eIter.next();
					long eventEnd = e.getEndTime().getTime();
					// An event that starts at or before the current gap end gets no filler before
					// it.
					if(e.getStartTime().getTime() > gapEnd)
					{
						long eventStart = e.getStartTime().getTime();
						while(gapEnd < eventStart)
						{
							long nextGap = eventStart - gapEnd;
							if(nextGap > MS_PER_HALF_HOUR)
							{
								gapEnd = gapStart + MS_PER_HALF_HOUR;
							}
							else
							{
								gapEnd = eventStart;
							}
								
							Event f = DatabaseManager.getEmptyEvent(gapStart, gapEnd, sourceId);
							listWithGaps.add(f);
							gapStart = gapEnd;
						}
					}
					listWithGaps.add(e);
					// Both gap bounds move to this event's end, so the next hole is measured from
					// there.
					gapStart = eventEnd;
					gapEnd = eventEnd;
					// After the last event, the rest of the window up to end is filled using the
					// same half-hour splitting.
					if(!eIter.hasNext() && gapStart < end)
					{
						while(gapEnd < end)
						{
							long nextGap = end - gapEnd;
							if(nextGap > MS_PER_HALF_HOUR)
							{
								gapEnd = gapStart + MS_PER_HALF_HOUR;
							}
							else
							{
								gapEnd = end;
							}
							Event f = DatabaseManager.getEmptyEvent(gapStart, gapEnd, sourceId);
							listWithGaps.add(f);
							gapStart = gapEnd;
						}
					}
				}
				eventsWithGaps.put(sourceId, listWithGaps);
			}
		}
		return eventsWithGaps;
	}
	
	/**
	 * Single-source variant. Each hole becomes one placeholder of any length, with no half-hour
	 * splitting. When the query returns no events, the loop never runs and the list is empty.
	 */
	public List<Event> getEventsWithGapsForSource(long start, long end, long sourceId) {
		List<Event> events = getAllEventsBetweenForStation(start, end, sourceId);
		Log.d(TAG, String.format("Queried %s events for sourceId %s", events.size(), sourceId));
		
		List<Event> eventsWithGaps = new ArrayList<Event>();
		Iterator<Event> eIter = events.iterator();
		long gapStart = start;
		long gapEnd = start;
		while(eIter.hasNext())
		{
			Event e = eIter.next();
			long eventEnd = e.getEndTime().getTime();
			if(e.getStartTime().getTime() > gapEnd)
			{
				// One placeholder covers the whole hole from the previous event's end (or the
				// window start) to this event's start.
				gapEnd = e.getStartTime().getTime();
				    Event f = DatabaseManager.getEmptyEvent(gapStart, gapEnd, sourceId);
	                eventsWithGaps.add(f);
			}
			eventsWithGaps.add(e);
			gapStart = eventEnd;
			gapEnd = eventEnd;
			// After the last event, one placeholder runs from its end to the window end.
			if(!eIter.hasNext() && gapStart < end)
			{
				gapEnd = end;
				
			     Event f = DatabaseManager.getEmptyEvent(gapStart, gapEnd, sourceId);
	             eventsWithGaps.add(f);  
			}
		}
		return eventsWithGaps;
	}
	
	/**
	 * Logs the requested source ids, the window bounds as ISO strings and the full gap-filled map
	 * under the "FETCH" tag.
	 */
	private void showDebugFetch(long start, long end, Set<Long> sourceIds, Map<Long, List<Event>> eventsWithGaps) {
		Log.d("FETCH", String.format("sourceIds: %s, start: %s, end: %s, data: %s", 
				     Arrays.toString(sourceIds.toArray()), 
				     DateUtility.timestampToIsoString(start), 
				     DateUtility.timestampToIsoString(end), 
				     eventsWithGaps.toString()));
	}
}
