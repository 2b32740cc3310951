/*
 * Downloads a channel lineup and two weeks of program events from the CSL REST endpoints, stores
 * them through the DatabaseManager singleton and broadcasts intents as each stage finishes.
 * onHandleIntent runs fetchData on the worker thread. fetchData reads the controller and lineup
 * ids from shared preferences, fetches stations and gives the streaming parser to persistStations,
 * then walks 28 twelve-hour windows, fetching events only for windows whose ArchiveHistory is
 * missing or expired and handing each response to persistEvents. Both persist methods walk Jackson
 * token streams by hand, and persistEvents reads the stations stored just before it. onDestroy
 * stops the DatabaseManager, and the IllegalStateException handlers treat that exception as the
 * database having been closed.
 */
package com.solvolia.cox.tvconnect.middleware.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareConstants;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.data.Advisory;
import com.solvolia.cox.tvconnect.middleware.data.ArchiveHistory;
import com.solvolia.cox.tvconnect.middleware.data.CastAndCrew;
import com.solvolia.cox.tvconnect.middleware.data.DownloadStatus;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Genre;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.util.CSLDataManager;
import com.solvolia.cox.tvconnect.middleware.util.CoxHttpClient;
import com.solvolia.cox.tvconnect.middleware.util.DateUtility;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideService extends IntentService {
	private static final String TAG = GuideService.class.getName();
	CSLDataManager datamanager;

	Intent intent;
	/**
	 * Parses the HTTP Expires header; Locale.US keeps the English day and month names parseable
	 * whatever the device locale is.
	 */
	private static final SimpleDateFormat SDF_GMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
	/**
	 * Parses event startTime and endTime values; the trailing Z is only a literal, so the UTC zone
	 * set below is what makes the times read as UTC.
	 */
	private static final SimpleDateFormat SDF_UTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());



	static {
		// Both formatters are static and shared by every method here, so their zones are fixed
		// once when the class loads.
		SDF_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		SDF_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Logged by every IllegalStateException handler here, which treats that exception as the
	 * database being closed by onDestroy.
	 */
	private static final String MSG_SERVICE_STOPPED = "The database has been closed, most likely due to the service being stopped.";


	public GuideService(String name) {
		super(name);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	}

	/**
	 * Android creates services through the public no-argument constructor; it names the worker
	 * thread after the class.
	 */
	public GuideService() {
		super(TAG);

	}

	/**
	 * Runs on the IntentService worker thread; all failures end here as log lines, so a timeout or
	 * parse error stops the run without any broadcast beyond those already sent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {


		// The two timeout catches come before the generic Exception catch so they get their own
		// messages; any other exception falls through to the last handler with its stack trace.
		try {
			fetchData();		
			Log.d(TAG,"Guide Service is completed or has been terminated explicity");
		} catch(ConnectTimeoutException e) {
			Log.e(TAG,"Connection timeout while downloading guide/stations data");
		} catch (SocketTimeoutException e) {
			Log.e(TAG,"Socket timeout while downloading guide/stations data");
		} catch (IllegalStateException e) {
			Log.i(TAG,MSG_SERVICE_STOPPED);
		} catch (Exception e) {
			Log.e(TAG," An exception occured while downloading guide/stations data. ",e);
		}
	}


	/**
	 * Stations are fetched and saved before any events, because persistEvents builds its
	 * per-station map from the stations already in the database. Each 12-hour window is fetched
	 * only when its history row is absent or expired, so a rerun skips windows that are still
	 * fresh.
	 */
	private void fetchData() throws ClientProtocolException, IOException, ParseException {
		Long controllerId = 0l;
		Long lineupId = 0l;
		Date expireDate = null;
		Header[] headers = new Header[0];

		// With no stored values the ids default to 0 and the username to an empty string, and the
		// URLs are built from those defaults.
		SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), MODE_PRIVATE);
		String username = settings.getString(getString(R.string.username), "");
		controllerId = settings.getLong(getString(R.string.controllerId), 0l);
		lineupId = settings.getLong(getString(R.string.lineupId), 0l);
		Log.d(TAG,"Got username from SharedPref "+username+" with controllerId "+controllerId+" with lineupId "+lineupId);

		JsonParser stations = null;

		String stationsUrl = CSLDataManager.getStationsUrl(controllerId, lineupId);
		HttpResponse responseJsonStations = CoxHttpClient.getJson(stationsUrl);

		stations = CoxHttpClient.handleResponse(responseJsonStations);		
		// A null parser from handleResponse ends the run after the channelsNotAvailable broadcast;
		// no events are fetched and accountDataDownloaded is not sent.
		if(stations == null) {
			Log.d(TAG,"Channel list download failed. Broadcasting announcement");	

			Intent i = new Intent("com.solvolia.cox.tvconnect.channelsNotAvailable");
			sendBroadcast(i);
		} else {

			// The client offset is subtracted from the device clock everywhere a current time is
			// needed, so window starts and expiry checks use the same adjusted time.
			long clientOffset = CTVCMiddleware.getInstance().getClientOffset();
			Date date = new Date();
			long startTimeStamp = DateUtility.getBeginningOfHalfDayMS(date.getTime()-clientOffset);
			// 43200000 ms is 12 hours, so each window spans half a day; 28 windows make 14 days.
			long endTimeStamp = startTimeStamp+43200000L;

			persistStations(stations);
			printDB();
			Log.d(TAG,"STATIONS IN DB count "+DatabaseManager.getInstance().getStationsCount());
			Log.d(TAG,"Channel list downloaded. Broadcasting announcement");
			Intent i = new Intent("com.solvolia.cox.tvconnect.channelsDownloaded");
			sendBroadcast(i);

			//get 2 weeks worth (28, 12 hour chunks) of events info
			for (int x = 0; x < 28; x++) {
				// History rows are looked up by the window start, the same value later set as the
				// row's start time, so each window maps to one row.
				ArchiveHistory archiveHistory = DatabaseManager.getInstance().getArchiveHistory(startTimeStamp);

				String startTime = DateUtility.timestampToIsoString(startTimeStamp);
				String endTime = DateUtility.timestampToIsoString(endTimeStamp);

				// A window is refetched when it has no row or when its stored expiry is before the
				// adjusted now, e.g. an expiry at 10:00 checked at 11:00 with a zero offset
				// triggers a download.
				if (archiveHistory == null || archiveHistory.getExpireTime().getTime() < (new Date().getTime()-clientOffset)) {

					Log.d(TAG,"START TIME startTimeStamp " + startTimeStamp + " START TIME STAMP STRING " + startTime);
					Log.d(TAG,"END TIME endTimeStamp " + endTimeStamp + " END TIME STAMP STRING " + endTime);
					String eventsUrl = CSLDataManager.getEventsUrl(controllerId, lineupId, startTime, endTime,null);

					Log.d(TAG, String.format("Events url: %s", eventsUrl));		

					HttpResponse responseJsonEvents = CoxHttpClient.getJson(eventsUrl);		

					JsonParser events = CoxHttpClient.handleResponse(responseJsonEvents);

					// The headers are read from the same response whose body was just wrapped in
					// the parser, before the body is consumed.
					headers = responseJsonEvents.getAllHeaders();
					expireDate = null;
					Log.d(TAG, "Headers ");
					for(Header h:headers) {
						Log.d(TAG," --> "+h.getName()+":"+h.getValue());
						// Header names are matched case-insensitively; if several Expires headers
						// appear, the last one parsed wins.
						if(h.getName().equalsIgnoreCase("Expires")) {
							expireDate = SDF_GMT.parse(h.getValue());
							Log.d(TAG,"Parsed date  STRING : "+expireDate.toString()+" | GMT STRING : "+expireDate.toGMTString()+" | timestamp : "+expireDate.getTime());
						}
					}
					// expireDate is cleared for each chunk, so a response without an Expires header
					// gets the default below rather than an earlier chunk's date.
					if(expireDate == null) {
						//without an Expires header, expire the data 24 hours from now
						expireDate = new Date(new Date().getTime() - clientOffset + 86400000L); 
					}

					Log.d(TAG,"EVENTS IN DB count "+DatabaseManager.getInstance().getEventsCount());

					// persistEvents returns false for a null parser or any caught exception, and
					// that result decides whether the history row below is written.
					boolean saved = persistEvents(events, startTimeStamp, endTimeStamp);
					printDB();
					// An expired row is reused and updated rather than replaced, so
					// addArchiveHistory receives the same object it returned earlier.
					if(archiveHistory == null) {
						archiveHistory = new ArchiveHistory();
					}
					archiveHistory.setStartTime(new Date(startTimeStamp));
					archiveHistory.setStatus(DownloadStatus.SUCCESS);
					archiveHistory.setExpireTime(expireDate);
					// The history row is written only once the events were saved, so a chunk whose
					// download or parsing failed stays due for fetching on the next run.
					if(saved) {
						DatabaseManager.getInstance().addArchiveHistory(archiveHistory);
					}
				} else {
					Log.d(TAG,"SKIPPING FETCH OF EVENTS BETWEEEN " + startTime + " AND " + endTime + " . Data is already present with an expiration date of " + archiveHistory.getExpireTime().toString());
				}
				// Windows are contiguous: each new start is the previous end, so with start S the
				// windows are [S, S+12h], [S+12h, S+24h] and so on up to S+336h.
				startTimeStamp = endTimeStamp;
				endTimeStamp = startTimeStamp+43200000L;
			}
			printDB();

			Log.d(TAG,"Account data fetch completed successfully");
			// Sent after all 28 windows even when some of them failed to save, since failures only
			// leave their history rows unwritten.
			i = new Intent("com.solvolia.cox.tvconnect.accountDataDownloaded")
			.putExtra("account", true);
			sendBroadcast(i);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * Stops the database manager when the service is destroyed; later database calls from a
	 * running parse are handled by the IllegalStateException catches.
	 */
	@Override	
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"On Destroy invoked for Guide Service");
		DatabaseManager.stopManager();	
	}

	/**
	 * Copies controllerId and lineupId from the first lineup of the first result into the given
	 * user; both values are read before either setter runs, so a missing field leaves the user
	 * unchanged.
	 */
	private User populateUser(JSONObject jsonObj,User user) {
		try {
			// A null object or one without results returns the user untouched, as does any
			// JSONException, which is only logged.
			if(jsonObj != null && jsonObj.has("results")) {
				JSONObject firstResult = jsonObj.getJSONArray("results").getJSONObject(0);
				long controllerId = firstResult.getJSONArray("lineups").getJSONObject(0).getLong("controllerId");
				long lineupId = firstResult.getJSONArray("lineups").getJSONObject(0).getLong("lineupId");
				user.setControllerId(controllerId);
				user.setLineupId(lineupId);
			}
		} catch(JSONException jsone) {
			Log.e(TAG,"Error in user ");
		}
		return user;
	}



	/**
	 * Logs the row counts of each table, doing nothing when the manager instance is null.
	 */
	private void printDB() {
		DatabaseManager dbManager = DatabaseManager.getInstance();
		if(dbManager != null) {
			Log.d(TAG,"####################### DB DETAILS ON COMPLETE ########################");

			Log.d(TAG,"NUMBER OF GENRES "+dbManager.getGenresCount());
			Log.d(TAG,"NUMBER OF ADVISORIES "+dbManager.getAdvisoriesCount());
			Log.d(TAG,"NUMBER OF CAST AND CREW "+dbManager.getCastAndCrewCount());			
			Log.d(TAG,"NUMBER OF USERS "+dbManager.getUserCount());
			Log.d(TAG,"NUMBER OF STATIONS "+dbManager.getStationsCount());
			Log.d(TAG,"NUMBER OF EVENTS "+dbManager.getEventsCount());
			Log.d(TAG,"NUMBER OF EMPTY EVENTS "+dbManager.getEmptyEventsCount());
			Log.d(TAG,"NUMBER OF DVR DEVICES "+dbManager.getDvrCount());
			Log.d(TAG,"####################### DB DETAILS ########################");
		}
	}		


	/**
	 * Streams one events response into the database, one event object at a time, and returns true
	 * only when the try block finishes without an exception. A parser whose first token is not an
	 * object still returns true with nothing parsed. Each event is handed to ingestEvent with
	 * false as it completes, then both ingest methods are called once with null and true after the
	 * results. Each true return from ingestEvent sends an interim BA_EVENTS_DOWNLOADED broadcast.
	 */
	public boolean persistEvents(JsonParser data,long startTimeStamp,long endTimeStamp) throws IOException {
		boolean saved = false;
		if(data != null) {
			Event e = new Event();
			int eventCount = 0;
			Map<Long, List<Event>> stationEventMap = new ConcurrentHashMap<Long, List<Event>>();
			// The stations come from the database, so persistStations must already have run in the
			// same fetch.
			List<Station> stations = DatabaseManager.getInstance().getAllStations();
			long startParse = System.currentTimeMillis();
			for(Station s : stations) {
				stationEventMap.put(s.getSourceId(), new ArrayList<Event>());
			}

			try {
				Log.d(TAG, "Starting JSON parsing for events");

				// The first token must be the top-level object; any other start skips parsing but
				// still reaches saved = true.
				data.nextToken();			
				if (data.getCurrentToken() == JsonToken.START_OBJECT) {					
					while (data != null && data.getCurrentToken() != null) {
						// Scans the top-level fields until the object closes; only a field named
						// results is parsed.
						if (data.nextToken() == JsonToken.END_OBJECT) { 
							break;
						} else if (data.getCurrentToken() == JsonToken.FIELD_NAME) {
							if (data.getCurrentName().equals("results")) {
								if (data.nextToken() == JsonToken.START_ARRAY) {
									// Each object in the results array becomes one Event, counted
									// in eventCount for the timing log.
									while (data.nextToken() != JsonToken.END_ARRAY) {
										if (data.getCurrentToken() == JsonToken.START_OBJECT) {
											e = new Event();
											eventCount++;
											while (data.nextToken() != JsonToken.END_OBJECT) {
												
												if (data.getCurrentToken() == JsonToken.FIELD_NAME) {
													// Moves from the field name to its value; Jackson
													// still reports the field's name through
													// getCurrentName on a value token, which the chain
													// below relies on.
													data.nextToken();

													if (data.getCurrentName().equals("id")) {
														e.setId(data.getValueAsLong());
													} else if (data.getCurrentName().equals("sourceId")) {
														long sourceId = data.getValueAsLong();																
														e.setSourceId(sourceId);
													} else if (data.getCurrentName().equals("title")) {																	
														e.setTitle(data.getText());
													} else if (data.getCurrentName().equals("shortTitle")) {
														e.setShortTitle(data.getText());
													} else if (data.getCurrentName().equals("shortDescription")) {
														e.setShortDescription(data.getText());
													} else if (data.getCurrentName().equals("longDescription")) {																
														// A missing or empty long description is stored as
														// NO_LONG_DESCRIPTION so the field is never blank.
														if (data.getText() != null && !data.getText().equals("")) {
															e.setLongDescription(data.getText());
														} else {
															e.setLongDescription(CTVCMiddlewareConstants.NO_LONG_DESCRIPTION);
														}
													} else if (data.getCurrentName().equals("subTitle")) {																
														e.setSubTitle(data.getText());
													} else if (data.getCurrentName().equals("showcardURL")) {																
														e.setShowcardURL(data.getText());																													
													} else if (data.getCurrentName().equals("showcardURL")) {															
														e.setShowcardURL(data.getText());
													} else if (data.getCurrentName().equals("MPAARating")) {															
														e.setMpaaRating(data.getText());
														// A null or empty rating maps to Filter_Rating_NA; a
														// non-empty one that matches none of the substrings
														// keeps whatever value the Event already had.
														if(e.getMpaaRating() != null && !e.getMpaaRating().isEmpty()) {
															//most specific ratings first, since they contain the shorter ones
															if(e.getMpaaRating().contains("PG13")) {
																e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_MPAA_PG13);
															} else if(e.getMpaaRating().contains("PG")) {
																e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_MPAA_PG);
															} else if(e.getMpaaRating().contains("NC17")) {
																e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_MPAA_NC17);
															} else if(e.getMpaaRating().contains("NR")) {
																e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_NR);
															} else if(e.getMpaaRating().contains("G")) {
																e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_MPAA_G);
															} else if(e.getMpaaRating().contains("R")) {
																e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_MPAA_R);
															} 
														} else {
															e.setMpaaRatingValue(CTVCMiddlewareConstants.Filter_Rating_NA);
														}																													
													} else if (data.getCurrentName().equals("TVRating")) {															
														e.setTvRating(data.getText());																	
														if(e.getTvRating() != null && !e.getTvRating().isEmpty()) {
															// TVY7 is tested before TVY because "TVY7" also
															// contains "TVY"; a value of "TVY7" would otherwise
															// map to Filter_Rating_TVY.
															if(e.getTvRating().contains("TVG")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TVG);
															} else if(e.getTvRating().contains("TVY7")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TVY7);
															} else if(e.getTvRating().contains("TVY")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TVY);
															} else if(e.getTvRating().contains("TVPG")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TVPG);
															} else if(e.getTvRating().contains("TV14")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TV14);
															} else if(e.getTvRating().contains("TVMA")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_TVMA);
															} else if(e.getTvRating().contains("NR")) {
																e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_NR);
															} 
														} else {
															e.setTvRatingValue(CTVCMiddlewareConstants.Filter_Rating_NA);
														}
													} else if (data.getCurrentName().equals("seriesId")) {															
														e.setSeriesId(data.getValueAsInt());
													} else if (data.getCurrentName().equals("eventType")) {
														e.setEventType(data.getText());
													} else if (data.getCurrentName().equals("SAP")) {
														e.setSap(data.getValueAsBoolean());
													} else if (data.getCurrentName().equals("HD")) {
														e.setHd(data.getValueAsBoolean());
													} else if (data.getCurrentName().equals("CC")) {																
														e.setCc(data.getValueAsBoolean());
													} else if (data.getCurrentName().equals("repeat")) {																
														e.setRepeat(data.getValueAsBoolean());
													} else if (data.getCurrentName().equals("durationMinutes")) {
														e.setDurationMinutes(data.getValueAsInt());
													} else if (data.getCurrentName().equals("startTime") &&  data.getText() != null) {																																																														
														try {
															Date date = SDF_UTC.parse(data.getText());
															e.setStartTime(date);
														} catch (ParseException e3) {
															Log.e(TAG, "Error converting start time "+data.getText()+" Java data Object", e3);
															e3.printStackTrace();
														}															
													} else if (data.getCurrentName().equals("endTime") &&  data.getText() != null) {
														try {
															Date date = SDF_UTC.parse(data.getText());
															e.setEndTime(date);
														} catch (ParseException e3) {
															Log.e(TAG, "Error converting start time "+data.getText()+" Java data Object", e3);
															e3.printStackTrace();
														}
													} else if (data.getCurrentName().equals("advisories") &&  data.getText() != null) {
														List<Advisory> advisories = new ArrayList<Advisory>();
														// Each array element's text becomes one Advisory
														// linked back to this event.
														if (data.getCurrentToken() == JsonToken.START_ARRAY) {
															while (data.nextToken() != JsonToken.END_ARRAY) {																				
																Advisory a = new Advisory();
																a.setEnglish(data.getText());
																a.setEvent(e);
																advisories.add(a);
															}
														}
														e.setAdvisories(advisories);
													} else if (data.getCurrentName().equals("genres")) {
														if (data.getCurrentToken() == JsonToken.START_ARRAY) {
															List<String> g = new ArrayList<String>();
															// Genre names are collected first so the count is
															// known before the display string is built.
															while (data.nextToken() != JsonToken.END_ARRAY) {
																g.add(data.getText());
															}																
															List<Genre> genres = new ArrayList<Genre>();
															StringBuilder gb = new StringBuilder();
															int count = g.size();
															for (int i = 0; i < count;i++) {
																Genre genre = new Genre();
																String genreName = g.get(i);
																genre.setName(genreName);
																genre.setEvent(e);
																genres.add(genre);

																gb.append(genreName);
																// Separators go only between names, so ["Movies",
																// "Drama"] becomes "Movies, Drama" and its genre
																// value is Movies, taken from the first name.
																if (i < count - 1) {
																	gb.append(", ");
																}
																//set first genre as genre value
																if (i == 0) {
																	if(genreName.contains("Children")) {	
																		e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_Kids);
																	} else if(genreName.contains("Movies")) {	
																		e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_Movies);
																	} else if(genreName.contains("News")) {	
																		e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_News);
																	} else if(genreName.contains("Sports")) {	
																		e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_Sports);
																	} else {	
																		e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_Other);
																	}
																}
															}
															e.setGenres(genres);
															e.setGenresString(gb.toString());
															// An empty genres array gives an empty string and
															// the Other category, as does a genres value that is
															// not an array.
															if(g.size() == 0) {
																e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_Other);
															}
														} else  {
															e.setGenreValue(CTVCMiddlewareConstants.Filter_Genre_Other);
														}
													} else if (data.getCurrentName().equals("credits")) {
														List<CastAndCrew> credits = new ArrayList<CastAndCrew>();
														StringBuffer sb = new StringBuffer();
														List<CastAndCrew> castOnly = new ArrayList<CastAndCrew>();
														// Every credit is kept in credits, while only roles
														// equal to Actor, ignoring case, also go into
														// castOnly for the display string.
														if (data.getCurrentToken() == JsonToken.START_ARRAY) {
															while (data.nextToken() != JsonToken.END_ARRAY) {
																if (data.getCurrentToken() == JsonToken.START_OBJECT) {
																	CastAndCrew cac = new CastAndCrew();
																	while (data.nextToken() != JsonToken.END_OBJECT) {
																		if (data.getCurrentToken() == JsonToken.FIELD_NAME) {
																			data.nextToken();
																			if (data.getCurrentName().equals("fName")) {
																				cac.setfName(data.getText());
																			} else if (data.getCurrentName().equals("lName")) {
																				cac.setlName(data.getText());
																			} else if (data.getCurrentName().equals("role")) {
																				cac.setRole(data.getText());
																				if(cac.getRole().equalsIgnoreCase("Actor")) {
																					castOnly.add(cac);
																				}
																			}
																		}
																	}
																	cac.setEvent(e);
																	credits.add(cac);																		
																	// Each credit is handed to ingestCastAndCrew with
																	// false as soon as its object closes, before the
																	// event itself is ingested.
																	DatabaseManager.getInstance().ingestCastAndCrew(cac,false);
																}
															}
														}																
														//build the cast display string from the actors
														for(CastAndCrew ccrew : castOnly) {
															sb.append(ccrew.getfName());
															sb.append(" ");
															sb.append(ccrew.getlName());
															sb.append(", ");
														}
														// Removes the trailing ", " after the last actor,
														// e.g. "Ann Lee, Bo Ray, " becomes "Ann Lee, Bo
														// Ray"; with no actors the buffer is empty and
														// nothing is cut.
														if(sb.length() > 1) {
															sb.setLength(sb.length() - 2);
														}
														e.setCastString(sb.toString());
														e.setCredits(credits);
													} //end credits parsing
												} //if it is a field name
											} //while loop within object

											// ingestEvent's return decides whether an interim
											// broadcast goes out for this window.
											if(DatabaseManager.getInstance().ingestEvent(e,false)) {
												broadcastEventsDownloaded(startTimeStamp, endTimeStamp);
											}
										} //if it is an object
									} //while loop for results
								} //if it is an array
							} //if key is "results"
						} //If current token is field name
					} //end while loop
					// The final calls with null and true follow the last event, and the closing
					// broadcast is sent whatever the interim calls returned.
					DatabaseManager.getInstance().ingestCastAndCrew(null,true);
					DatabaseManager.getInstance().ingestEvent(null,true);
					broadcastEventsDownloaded(startTimeStamp, endTimeStamp);
					Log.d(TAG, "Finishing parsing Events from JSON");
					data.close();
				} //if data first token is object

				long endParse = System.currentTimeMillis();
				long clientOffset = CTVCMiddleware.getInstance().getClientOffset();
				// Recomputes the current half-day start from the adjusted clock, so only the
				// window containing now triggers the initial guide redraw broadcast.
				long timeStamp = DateUtility.getBeginningOfHalfDayMS(new Date().getTime()-clientOffset);
				if(timeStamp == startTimeStamp) {
					Log.d(TAG, "Sending initial notication to guide to notify first 12 hour chunk has been saved in the DB and ask it to redraw");
					Intent i = new Intent("INITIAL_GUIDE_NOTIFICATION");
					i.putExtra("startTimeStamp", startTimeStamp);
					i.putExtra("endTimeStamp", endTimeStamp);
					sendBroadcast(i);
				}
				
				long endSave = System.currentTimeMillis();
				long parseTime = endParse - startParse;
				long saveTime = endSave - endParse;
				long totalTime = parseTime + saveTime;
				Log.d(TAG, String.format("Finished saving Events from JSON Into DB. Done processing %s events, total time (ms): %s, parse time: %s, save time: %s", eventCount, totalTime, parseTime, saveTime));
				// Reached only when no exception was thrown; every catch below leaves saved false
				// so fetchData does not mark the window as downloaded.
				saved = true;
			} catch (NullPointerException npe) {
				Log.e(TAG,"The data returned by CSL was null and hence no events will be saved events between timestamps "+startTimeStamp+" and "+endTimeStamp, npe);
			} catch(IllegalStateException ise) {
				Log.i(TAG,MSG_SERVICE_STOPPED);    			
			} catch (Exception e1) {	    			
				Log.e(TAG,"Error while saving events json. This error can be ignored if the app stopped or the user logged out while ingesting data ", e1);
			}
			finally {
				data.close();
			}
		}	
		return saved;
	}


	/**
	 * Carries the window bounds as extras so receivers can tell which 12-hour window changed.
	 */
	private void broadcastEventsDownloaded(long startTime,long endTime) {		
		Intent i = new Intent("BA_EVENTS_DOWNLOADED");
		i.putExtra("startTimeStamp", startTime);
		i.putExtra("endTimeStamp", endTime);
		sendBroadcast(i);
	}

	/**
	 * Parses the stations response and stores one Station per results element, or one per channel
	 * when the element has channels, with each channel copy taking the parent's name, call sign,
	 * flags, logos and sourceId. All exceptions are caught and logged here, so fetchData continues
	 * to the events even after a failed station parse.
	 */
	public void persistStations(JsonParser data) {
		final JsonParser dataParser = data;
		if(data != null) {

			try {

				Log.d(TAG,"Starting to parse  "+dataParser.getCurrentName());
				// Scans top-level fields until the outer object closes; the results array is
				// consumed inside the batch task below.
				while (dataParser.nextToken() != JsonToken.END_OBJECT) {
					if(dataParser.getCurrentName() != null && (dataParser.getCurrentName().equals("results"))) {
						dataParser.nextToken();
						// Runs the whole results array as one batch call of the stations DAO; the
						// anonymous Callable reads the shared parser, so the parser must sit on
						// the array start when the call begins.
						DatabaseManager.getInstance().getHelper().getStationsDao().callBatchTasks(new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								Station s = new Station();
								// Each element restarts with a fresh parent Station and an empty
								// channel list, so fields never carry over between elements.
								while(dataParser.nextToken() != JsonToken.END_ARRAY) {
									s = new Station();
									List<Station> stations = new ArrayList<Station>();
									while(dataParser.nextToken() != JsonToken.END_OBJECT) {
										if(dataParser.getCurrentToken() == JsonToken.FIELD_NAME) {
											dataParser.nextToken();
											if(dataParser.getCurrentName().equals("sourceId")) {
												s.setSourceId(dataParser.getValueAsLong());
											} else if (dataParser.getCurrentName().equals("ppv")) {
												s.setPpv(dataParser.getValueAsBoolean());
											} else if (dataParser.getCurrentName().equals("hd")) {
												s.setHd(dataParser.getValueAsBoolean());
											} else if (dataParser.getCurrentName().equals("name")) {
												s.setName(dataParser.getText());
											} else if (dataParser.getCurrentName().equals("callSign")) {
												s.setCallSign(dataParser.getText());
											}

											else if (dataParser.getCurrentName().equals("channels")) {												
												// Each object in channels becomes its own Station
												// holding only its number, ipEnabled flag and stream
												// URL until the parent fields are copied in below.
												while(dataParser.nextToken() != JsonToken.END_ARRAY) {
													Station station = new Station();
													while(dataParser.nextToken() != JsonToken.END_OBJECT) {
														if(dataParser.getCurrentToken() == JsonToken.FIELD_NAME) {
															dataParser.nextToken();
															if(dataParser.getCurrentName().equals("number")) {
																station.setChannelNumber(dataParser.getValueAsInt());
															} else if (dataParser.getCurrentName().equals("ipEnabled")) {
																station.setIpEnabled(dataParser.getValueAsBoolean());
															} else if (dataParser.getCurrentName().equals("cdnURL")) {
																station.setStreamURL(dataParser.getText());
															}
														}
													}
													stations.add(station); 
												}
											}											
											else if (dataParser.getCurrentName().equals("logos")) {
												// Logo URLs are chosen by size key; other sizes are
												// skipped.
												while(dataParser.nextToken() != JsonToken.END_OBJECT) {
													if(dataParser.getCurrentToken() == JsonToken.FIELD_NAME) {
														dataParser.nextToken();
														if (dataParser.getCurrentName().equals("30X30")) {
															s.setSmallLogoUrl(dataParser.getText());
														} else if (dataParser.getCurrentName().equals("40X40")) {
															s.setLogoUrl(dataParser.getText());
														} else if (dataParser.getCurrentName().equals("96X48")) {
															s.setLargeLogoUrl(dataParser.getText());
														}
													}
												}
											}
										}
									}
									// An element without channels is stored as its parent Station;
									// otherwise only the per-channel copies are stored, not the
									// parent.
									if(stations.size() == 0) {
										DatabaseManager.getInstance().addStation(s);	
									} else {
										// The override map is read once per element, keyed by
										// sourceId as a string; when an entry exists its name and
										// callSign replace the parsed ones, even if either is
										// absent and so null.
										Map<String,Object> channelInfoMap = getChannelOverrideMap();
										for(Station stat : stations) {
											String channelName = s.getName();
											String callSign = s.getCallSign();
											if(channelInfoMap != null) {
												Object sourceMap = channelInfoMap.get(""+s.getSourceId());
												if(sourceMap != null) {
													channelName = ((Map<String, String>)sourceMap).get("name");
													callSign = ((Map<String, String>)sourceMap).get("callSign");
												}
											}
											stat.setName(channelName);
											stat.setCallSign(callSign);
											stat.setHd(s.isHd());
											stat.setPpv(s.isPpv());
											stat.setLargeLogoUrl(s.getLargeLogoUrl());
											stat.setLogoUrl(s.getLogoUrl());
											stat.setSmallLogoUrl(s.getSmallLogoUrl());
											stat.setSourceId(s.getSourceId());
											stat.generateId();
											DatabaseManager.getInstance().addStation(stat);
										}
									}
								}
								return null;
							}

						});
					} 					
				} //end while loop	
			}  catch (JSONException e) { 
				Log.e(TAG, "Error while saving stations json ", e);   			
			} catch (NullPointerException e) {
				Log.e(TAG, "The data returned by CSL was null and hence no stations will be saved.", e);
			} catch(IllegalStateException e) {
				Log.i(TAG,MSG_SERVICE_STOPPED);    			
			}catch (Exception e) {
				Log.e(TAG, "Error while saving stations json ", e);
			} finally {
				try {
					data.close();
				} catch (IOException e) {
					Log.e(TAG,"Could not close JSON parser", e);
				}
			}
		}
	}
	
	/**
	 * Walks the config path linear, then cslRestAPI, then channelInfoOverride, returning null if
	 * the middleware or any level is missing; the casts assume each level is a map.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> getChannelOverrideMap() {
		Map<String,Object> channelMap = null;
		Map<String,Object> linearMap = null;
		Map<String,Object> props = null;
		CTVCMiddleware mw = CTVCMiddleware.getInstance();
		if(mw != null) {
			props = (Map<String, Object>) mw.getPrefConfigProperty("linear");
			if(props != null) {
				linearMap = (Map<String, Object>) props.get("cslRestAPI");
				if(linearMap != null) {
					channelMap = (Map<String, Object>) linearMap.get("channelInfoOverride");
				}
			}					
		}
		return channelMap;
	}
}
