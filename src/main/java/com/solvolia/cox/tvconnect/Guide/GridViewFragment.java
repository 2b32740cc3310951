/*
 * Shows a scrolling TV programme grid: a channel column, a half-hour time header and a field of
 * programme cells. Each half-hour column is one cell width. All four scroll views report to this
 * fragment, which mirrors their positions and, when the viewport nears the edge of a pixel window,
 * loads events from the database into a per-station cache (FetchAsyncTask). When scrolling stops,
 * DrawGuideAsyncTask uses that cache to place pooled GuideCell views over the viewport plus a
 * margin, running on a serial executor. Changes to the cell views go through the
 * guideDrawInProgress flag taken by startGridDrawIfPossible, and draws are skipped while
 * channelRefreshInProgress marks a channel reload. A timer moves the whole grid forward by one
 * column every half hour.
 */
package com.solvolia.cox.tvconnect.Guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.solvolia.cox.tvconnect.CTVCInterfaces;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSHScrollView;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSHScrollViewListener;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSSlidingDrawer;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSVScrollView;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSVScrollViewListener;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareConstants;
import com.solvolia.cox.tvconnect.middleware.data.Entitlements;
import com.solvolia.cox.tvconnect.middleware.data.Event;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.solvolia.cox.tvconnect.middleware.data.User;
import com.solvolia.cox.tvconnect.middleware.db.DatabaseManager;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.cox.tvconnect.middleware.util.DateUtility;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class GridViewFragment extends Fragment implements NDSHScrollViewListener, NDSVScrollViewListener, CTVCInterfaces.ChannelPlayListener, View.OnClickListener, CTVCInterfaces.EventActionsListener {
	
	private static final String LOG_TAG = GridViewFragment.class.getName();
	/**
	 * Pixel size of one channel row and of one 30-minute column, read from dimension resources in
	 * onViewCreated; every pixel-to-row and pixel-to-time conversion divides by these.
	 */
	int cellHeight, cellWidth;
	/**
	 * Pixels per minute, cellWidth / 30; for example a 180 px column gives 6 px per minute, so a
	 * 45-minute event is 270 px wide.
	 */
	float cellWidthPerMinute;
	RelativeLayout gridLayout;
	LinearLayout channelView, timeView;
	RelativeLayout guideView;
	NDSVScrollView channelBar, guideVScroll;
	NDSHScrollView guideHScroll, timeBar;
	/**
	 * Viewport top and left recorded by onTouchStarted when a touch begins on the grid.
	 */
	int vScrollStartY, hScrollStartX;
	Context curContext;
	private ProgressDialog waitDialog;
	boolean touchInProgress = false;
	/**
	 * Set by toggleChannelType and cleared in ChannelUpdateAsyncTask.onPostExecute; while it is
	 * true, DrawGuideAsyncTask cancels itself and its onPostExecute returns early.
	 */
	boolean channelRefreshInProgress = false;
	/**
	 * Read and written only under gridDrawLock, through startGridDrawIfPossible and
	 * markGridDrawComplete.
	 */
	boolean guideDrawInProgress = false;
	/**
	 * End markers whose positions give the scrollable extent; getCacheBounds and
	 * DrawGuideAsyncTask clamp against the right edge of gridHScrollEnd, and getCacheBounds also
	 * clamps against the bottom of gridVScrollEnd.
	 */
	ImageView gridVScrollEnd, gridHScrollEnd;
	View touchOriginView;
	
	
	//Reference to guide cells available for reuse
	Queue<GuideCell> freeGuideCells;
	
	//Store channels in consistent processing manner.
	List<GridChannelContainer> channelProcessingsList;
	
	//Enable disable channel types
	private static final int ChannelDisplay_StreamingOnly = 1;
	/**
	 * The display types are bit flags combined by XOR in toggleChannelType: 1 streaming, 2 HD, 3
	 * both, and 0 shows all stations.
	 */
	private static final int ChannelDisplay_HDOnly = 2;
	private static final int ChannelDisplay_HDandStream = 3;
	private static final int ChannelDisplay_All = 0;
	/**
	 * Restored from shared preferences in onViewCreated and saved again on each toggle.
	 */
	int channelDisplayType = ChannelDisplay_StreamingOnly;
	
	//Store currently selected filter options
	List<Integer> genresFiltersList = new LinkedList<Integer>();
	/**
	 * Rating filter values that are switched on; both lists go to GuideCell.applyFilter for every
	 * drawn cell.
	 */
	List<Integer> ratingsFiltersList = new LinkedList<Integer>();
	
	/**
	 * The host activity, cast in onAttach; cell actions, channel changes and the playing station
	 * are forwarded to it.
	 */
	CTVCInterfaces.EventActionsListener actionsListener;
	/**
	 * Both callbacks point at this fragment, so cells call back here, and the methods here forward
	 * to actionsListener.
	 */
	CTVCInterfaces.EventActionsListener ealCallback = this;
	CTVCInterfaces.ChannelPlayListener cplCallback = this;
	
	/**
	 * Replaced in onViewCreated and again after each rotation, because each Timer here is given
	 * one single-shot task.
	 */
	Timer guideRotationTimer = new Timer();
	
	/**
	 * Moved forward 30 minutes by each rotateGuide; every x offset in the grid is measured from
	 * this time.
	 */
	Calendar guideStartDateTime;		//Beginning of the guide window
	Calendar guideEndDateTime;			//Ending of the guide window
	Calendar curGuideDate;				//Date corresponding to currently visible guide
	
	private ReentrantLock pendingGridUpdateLock;
	/**
	 * Guards guideDrawInProgress so that the worker threads and the UI thread agree on which one
	 * owns the grid at a time.
	 */
	private ReentrantLock gridDrawLock;
	boolean pendingGridUpdate = false;
	
	
	//visible guide time range that's set after every guide draw
	Calendar visibleGuideStartTime = null;
	Calendar visibleGuideEndTime = null;
	
	//visible guide channel range that's set after every guide draw
	int visibleGuideStartChannel = -1;
	int visibleGuideEndChannel = -1;
	
	
	/**
	 * Created in onViewCreated, so posted work runs on the thread that created the view, and the
	 * timer, broadcast and filter work runs there.
	 */
	Handler gridHandler;
	ExecutorService gridThreadPool;
	
	Animation fadeIn;
	Animation fadeOut; 
	
	ViewFlipper filterFlipper;
	
	/* Main filters layout */
	public static NDSSlidingDrawer filterDrawer;
	ImageView drawerHandleIV;
	ImageButton filterKidsButton, filterMoviesButton, filterSportsButton, filterNewsButton, filterRatingsButton, filterAvailOnlyButton, filterHDOnlyButton;
	View filterKidsRow, filterMoviesRow, filterSportsRow, filterNewsRow, filterHDOnlyRow, filterAvailOnlyRow;
	
	/* Ratings filter layout */
	ImageButton filterRatingsBackButton, filterRatingsNRButton, filterRatingsTVGButton, filterRatingsTVYButton, filterRatingsTVY7Button, filterRatingsTVPGButton, filterRatingsTV14Button,
	filterRatingsGButton, filterRatingsPGButton, filterRatingsPG13Button, filterRatingsNC17Button, filterRatingsRButton;
	View filterAllRatingsRow, filterNRRow, filterTVGRow, filterTVYRow, filterTVY7Row, filterTVPGRow, filterTV14Row, filterGRow, filterPGRow, filterPG13Row, filterNC17Row, filterRRow;
	
	/**
	 * True while the flipper shows the main filter page, false on the ratings page; closing the
	 * drawer flips back when it is false.
	 */
	boolean mainFiltersShown;
	
	/* Control bar buttons */
	Button dateSelectorButton;
	
	/* Variables used to control the size of the view cache */
	private int cacheLeft = 0, cacheRight, cacheTop = 0, cacheBottom, cacheWidth, cacheHeight, hBuffer, vBuffer;
	/**
	 * The last area that a draw filled with cells; a non-fresh draw whose viewport lies inside it
	 * is cancelled.
	 */
	private final Rect visibleBoundsRect = new Rect();
	/**
	 * Row index to source id, as in channelProcessingsList. Filled in ChannelUpdateAsyncTask for
	 * every row shown; stations skipped for a missing name or entitlement get no entry.
	 */
	private final SparseArray<Long> channelMap = new SparseArray<Long>();
	
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Set while one horizontal or vertical scroll callback runs, so the nested callback caused by
	 * mirroring scrollTo into the partner view returns at once.
	 */
	private boolean trackingHScroll = false;
	private boolean trackingVScroll = false;
	/**
	 * The most recent fetch; updateCache and updateCacheFresh check its status so that only one
	 * incremental fetch runs at a time.
	 */
	private FetchAsyncTask fetchTask = null;
	
	/**
	 * Evaluated once, when the fragment object is constructed; a service change after that is not
	 * seen by this instance.
	 */
	private boolean businessUser = "Business".equals(CTVCMiddleware.getInstance().getCurrentService());
	
	private final CTVCMiddleware middleware = CTVCMiddleware.getInstance();
	
	/**
	 * Shared by getPrettyDateWithZone, which sets its calendar before each format call, so it is meant
	 * for use from one thread at a time.
	 */
	static final private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a z", Locale.getDefault());
    static {
    	// Formats in the device's default zone; getPrettyDateWithZone also sets the zone of each
    	// calendar it is given.
    	sdf.setTimeZone(TimeZone.getDefault());
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(LOG_TAG, "Fragment attached.");
		try {
			actionsListener = (CTVCInterfaces.EventActionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement GridEventsListener.");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("state", "onCreateView - grid");
		View view = inflater.inflate(R.layout.gridview, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("state", "onViewCreated - grid");
		super.onViewCreated(view, savedInstanceState);

		this.gridLayout = (RelativeLayout) view.findViewById(R.id.grid_layout);

		this.channelBar = (NDSVScrollView) view.findViewById(R.id.channelBar);
		this.timeBar = (NDSHScrollView) view.findViewById(R.id.timeBar);

		this.guideVScroll = (NDSVScrollView) view.findViewById(R.id.gridVScrollView);
		this.guideHScroll = (NDSHScrollView) view.findViewById(R.id.gridHScrollView);
		this.guideHScroll.setSmoothScrollingEnabled(true);
		this.timeView = (LinearLayout) view.findViewById(R.id.timeView);
		this.channelView = (LinearLayout) view.findViewById(R.id.channelView);
		this.guideView = (RelativeLayout) view.findViewById(R.id.gridView);
		this.gridVScrollEnd = (ImageView) view.findViewById(R.id.gridVScrollEnd);
		this.gridHScrollEnd = (ImageView) view.findViewById(R.id.gridHScrollEnd);

		this.channelBar.setScrollbarFadingEnabled(false);
		this.timeBar.setScrollbarFadingEnabled(false);
		this.guideVScroll.setScrollbarFadingEnabled(false);
		this.guideHScroll.setScrollbarFadingEnabled(false);

		this.channelBar.setVerticalScrollBarEnabled(true);
		this.guideVScroll.setVerticalScrollBarEnabled(true);
		this.timeBar.setHorizontalScrollBarEnabled(true);
		this.guideHScroll.setHorizontalScrollBarEnabled(true);

		this.channelBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.timeBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.guideVScroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// All four scroll views report to this fragment; the onScrollChanged overloads copy each
		// position to its partner view.
		this.channelBar.setScrollViewListener(this);
		this.timeBar.setScrollViewListener(this);
		this.guideVScroll.setScrollViewListener(this);
		this.guideHScroll.setScrollViewListener(this);

		this.channelBar.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.timeBar.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.guideVScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.guideHScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

		Resources res = this.getResources();
		// Pixel values from resources are truncated to whole pixels.
		this.cellWidth = (int) res.getDimension(R.dimen.guide_cell_width);
		this.cellHeight = (int) res.getDimension(R.dimen.guide_cell_height);
		this.cellWidthPerMinute = this.cellWidth / 30.0F;

		// The cache window starts at the top-left of the grid, 15 columns (seven and a half hours)
		// wide and 30 rows high.
		this.cacheWidth = this.cellWidth * 15;
		this.cacheHeight = this.cellHeight * 30;
		this.cacheRight = this.cacheWidth;
		this.cacheBottom = this.cacheHeight;

		// The buffers are a fifth of the window: 3 columns across and 6 rows down.
		this.hBuffer = this.cacheWidth / 5;
		this.vBuffer = this.cacheHeight / 5;

		this.dateSelectorButton = (Button) view.findViewById(R.id.dateButton);
		this.dateSelectorButton.setOnClickListener(this);

		this.gridHandler = new Handler();
		this.curContext = this.getActivity();
		
		this.pendingGridUpdateLock = new ReentrantLock();
		this.gridDrawLock = new ReentrantLock();
		
		// A bounded queue, so offer returns false once it holds 30 cells, and removeGuideCell then
		// leaves the cell unpooled.
		this.freeGuideCells = new ArrayBlockingQueue<GuideCell>(30);
		
		
		this.channelProcessingsList = new ArrayList<GridChannelContainer>();
		// Keyed by station source id; the merge in FetchAsyncTask.onPostExecute and
		// findCachedEvent read each list as ordered by start time.
		this.eventCache = new ConcurrentHashMap<Long, List<Event>>();
		
		this.fadeIn = new AlphaAnimation(0, 1);
		this.fadeIn.setDuration(250);
		this.fadeOut = new AlphaAnimation(1, 0);
		this.fadeOut.setDuration(250);
		
		this.filterFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

		// The saved type defaults to streaming only when nothing has been stored.
		SharedPreferences prefs = this.curContext.getSharedPreferences(this.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
		this.channelDisplayType = prefs.getInt("ChannelDisplayType", ChannelDisplay_StreamingOnly);

		// Business users have no HD or availability rows to toggle, so a saved "all" type is moved
		// back to streaming only.
		if (this.businessUser && this.channelDisplayType == ChannelDisplay_All) {
			this.channelDisplayType = ChannelDisplay_StreamingOnly;
		}

		// The guide start is the current time minus the client offset, floored to :00 or :30 with
		// seconds cleared; milliseconds keep their value. For example, 14:47:12 becomes 14:30:00.
		Calendar startCal = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
		long offset = this.middleware.getClientOffset();

		startCal.setTimeInMillis(startCal.getTimeInMillis() - offset);
		startCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE) < 30 ? 0 : 30);
		startCal.set(Calendar.SECOND, 0);

		// The window starts at 24 hours; setUpInitialTimeViews and resizeTimeViews move its end
		// later when the database holds more.
		this.guideStartDateTime = (Calendar) startCal.clone();
		this.guideEndDateTime = (Calendar) this.guideStartDateTime.clone();
		this.guideEndDateTime.add(Calendar.HOUR, 24);

		this.curGuideDate = (Calendar) this.guideStartDateTime.clone();
		// startCal now holds the next half-hour boundary, when the first rotation is due.
		startCal.add(Calendar.MINUTE, 30);

		Calendar now = Calendar.getInstance();

		// Milliseconds until that boundary. With no offset, a start of 14:30 and a current time of
		// 14:47:12, the boundary is 15:00 and the delay is 768000 ms.
		int rotationTime = (int) (startCal.getTimeInMillis() - (now.getTimeInMillis() - offset));
		this.guideRotationTimer = new Timer();
		this.guideRotationTimer.schedule(new guideRotateTask(), rotationTime);

		// Needs guideStartDateTime and guideEndDateTime, so it runs after they are set.
		setUpInitialTimeViews();

		    this.broadcastReceiver = new BroadcastReceiver()
		    {
		      public void onReceive(Context context, Intent intent)
		      {
		        String action = intent.getAction();
		      
		        if (action.equals("com.solvolia.cox.tvconnect.channelsDownloaded"))
		        {
		          Log.d(GridViewFragment.LOG_TAG, "Got broadcast notification for channel download. Populating channels");
		          // The channel list is rebuilt through updateChannels, which waits until no draw
		          // holds the grid.
		          GridViewFragment.this.gridHandler.postDelayed(GridViewFragment.this.updateChannels, 100L);
		        }
		        else if (action.equals("BA_EVENTS_DOWNLOADED"))
		        {
		          Log.d(GridViewFragment.LOG_TAG, String.format("Got broadcast notification for events downloaded . Resizing guide if needed."));
		          // The extra holds the end of the downloaded events; when it is missing, 0 leads
		          // resizeTimeViews straight to a fresh fetch.
		          long endTime = intent.getLongExtra("endTimeStamp", 0L);
		          GridViewFragment.this.resizeTimeViews(endTime);
		        }
		        else if (action.equals("INITIAL_GUIDE_NOTIFICATION"))
		        {
		          Log.d(GridViewFragment.LOG_TAG, "Got broadcast notification for initial guide update. Going to redraw.");
		          long startTime = intent.getLongExtra("startTimeStamp", 0L);
		          // Refetches only when the broadcast's start stamp equals
		          // DateUtility.getBeginningOfHalfDayMS of the current client-adjusted time.
		          if (DateUtility.getBeginningOfHalfDayMS(new Date().getTime() - GridViewFragment.this.middleware.getClientOffset()) == startTime) {
		            GridViewFragment.this.updateCacheFresh();
		          }
		        }
		        else if (action.equals("com.solvolia.cox.tvconnect.channelsNotAvailable"))
		        {
		          // The loading dialog is closed before the error is shown, because no draw will
		          // come to close it.
		          if ((GridViewFragment.this.waitDialog != null) && (GridViewFragment.this.waitDialog.isShowing()))
		          {
		            GridViewFragment.this.waitDialog.dismiss();
		            GridViewFragment.this.waitDialog = null;
		          }
		          NDSError error = new NDSError(NDSErrorCode.NDSErrCoxChannelMapOrVideoUnavailable);
		          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GridViewFragment.this.getActivity());

		          alertDialogBuilder.setTitle(error.getTitle());

		          alertDialogBuilder.setMessage(error.getMessage());

		          alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		          {
		            public void onClick(DialogInterface dialog, int which)
		            {
		              dialog.dismiss();
		            }
		          });

		          AlertDialog errorDialog = alertDialogBuilder.create();

		          // Only the OK button closes the error.
		          errorDialog.setCanceledOnTouchOutside(false);
		          errorDialog.show();
		        }
		      }
		    };
		    // All four filters are registered in onResume, and onPause unregisters the receiver for
		    // all of its filters at once.

		this.drawerHandleIV = (ImageView) view.findViewById(R.id.handle);
		// Opening and closing the drawer swap the handle image; closing also returns from the
		// ratings page to the main page.
		filterDrawer = (NDSSlidingDrawer) view.findViewById(R.id.filterDrawer);
		filterDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				GridViewFragment.this.drawerHandleIV.setImageResource(R.drawable.filter_drawer_handle_opened);
			}
		});
		filterDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				GridViewFragment.this.drawerHandleIV.setImageResource(R.drawable.filter_drawer_handle);
				if (!GridViewFragment.this.mainFiltersShown) {
					GridViewFragment.this.filterFlipper.setInAnimation(GridViewFragment.this.curContext, R.anim.slide_left_in);
					GridViewFragment.this.filterFlipper.setOutAnimation(GridViewFragment.this.curContext, R.anim.slide_right_out);
					GridViewFragment.this.filterFlipper.showPrevious();
					GridViewFragment.this.mainFiltersShown = true;
				}
			}
		});

		this.mainFiltersShown = true;
		this.filterKidsButton = (ImageButton) view.findViewById(R.id.kidsFilterToggle);
		this.filterMoviesButton = (ImageButton) view.findViewById(R.id.moviesFilterToggle);
		this.filterSportsButton = (ImageButton) view.findViewById(R.id.sportsFilterToggle);
		this.filterNewsButton = (ImageButton) view.findViewById(R.id.newsFilterToggle);
		this.filterRatingsButton = (ImageButton) view.findViewById(R.id.ratingsFilterToggle);

		this.filterKidsButton.setOnClickListener(this);
		this.filterMoviesButton.setOnClickListener(this);
		this.filterSportsButton.setOnClickListener(this);
		this.filterNewsButton.setOnClickListener(this);
		this.filterRatingsButton.setOnClickListener(this);
		this.filterKidsRow = view.findViewById(R.id.kidsFilterRow);
		this.filterMoviesRow = view.findViewById(R.id.moviesFilterRow);
		this.filterSportsRow = view.findViewById(R.id.sportsFilterRow);
		this.filterNewsRow = view.findViewById(R.id.newsFilterRow);
		this.filterHDOnlyRow = view.findViewById(R.id.hdFilterRow);
		this.filterAvailOnlyRow = view.findViewById(R.id.ipEnabledFilterRow);
		
		this.filterKidsRow.setOnClickListener(this);
		this.filterMoviesRow.setOnClickListener(this);
		this.filterSportsRow.setOnClickListener(this);
		this.filterNewsRow.setOnClickListener(this);
		// Business users lose the HD and availability rows. Their buttons stay null, which
		// setFilterButtonImages allows for by skipping business users.
		if (this.businessUser) {
			ViewGroup avalParent = (ViewGroup)this.filterAvailOnlyRow.getParent();
			avalParent.removeView(this.filterAvailOnlyRow);
			ViewGroup hdParent = (ViewGroup)this.filterHDOnlyRow.getParent();
			hdParent.removeView(this.filterHDOnlyRow);
		} else {
			this.filterAvailOnlyButton = (ImageButton) view.findViewById(R.id.ipEnbleFilterToggle);
			this.filterAvailOnlyButton.setOnClickListener(this);
			this.filterAvailOnlyRow.setOnClickListener(this);

			this.filterHDOnlyButton = (ImageButton) view.findViewById(R.id.hdFilterToggle);
			this.filterHDOnlyRow.setOnClickListener(this);
			this.filterHDOnlyButton.setOnClickListener(this);
		}

		View ratingsLayout = view.findViewById(R.id.ratingsFilterLayout);
		ratingsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GridViewFragment.this.filterFlipper.setInAnimation(GridViewFragment.this.curContext, R.anim.slide_right_in);
				GridViewFragment.this.filterFlipper.setOutAnimation(GridViewFragment.this.curContext, R.anim.slide_left_out);
				GridViewFragment.this.filterFlipper.showNext();
				GridViewFragment.this.mainFiltersShown = false;
			}
		});
		this.filterRatingsBackButton = (ImageButton) view.findViewById(R.id.ratingsBackButton);
		this.filterRatingsNRButton = (ImageButton) view.findViewById(R.id.noratingsFilterToggle);
		this.filterRatingsTVGButton = (ImageButton) view.findViewById(R.id.ratingsTVGFilterToggle);
		this.filterRatingsTVYButton = (ImageButton) view.findViewById(R.id.ratingsTVYFilterToggle);
		this.filterRatingsTVY7Button = (ImageButton) view.findViewById(R.id.ratingsTVY7FilterToggle);
		this.filterRatingsTVPGButton = (ImageButton) view.findViewById(R.id.ratingsTVPGFilterToggle);
		this.filterRatingsTV14Button = (ImageButton) view.findViewById(R.id.ratingsTV14FilterToggle);
		this.filterRatingsGButton = (ImageButton) view.findViewById(R.id.ratingsGFilterToggle);
		this.filterRatingsPGButton = (ImageButton) view.findViewById(R.id.ratingsPGFilterToggle);
		this.filterRatingsPG13Button = (ImageButton) view.findViewById(R.id.ratingsPG13FilterToggle);
		this.filterRatingsNC17Button = (ImageButton) view.findViewById(R.id.ratingsNC17FilterToggle);
		this.filterRatingsRButton = (ImageButton) view.findViewById(R.id.ratingsRFilterToggle);

		this.filterRatingsBackButton.setOnClickListener(this);
		this.filterRatingsNRButton.setOnClickListener(this);
		this.filterRatingsTVGButton.setOnClickListener(this);
		this.filterRatingsTVYButton.setOnClickListener(this);
		this.filterRatingsTVY7Button.setOnClickListener(this);
		this.filterRatingsTVPGButton.setOnClickListener(this);
		this.filterRatingsTV14Button.setOnClickListener(this);
		this.filterRatingsGButton.setOnClickListener(this);
		this.filterRatingsPGButton.setOnClickListener(this);
		this.filterRatingsPG13Button.setOnClickListener(this);
		this.filterRatingsNC17Button.setOnClickListener(this);
		this.filterRatingsRButton.setOnClickListener(this);

		this.filterAllRatingsRow = view.findViewById(R.id.allratingsFilterRow);
		this.filterNRRow = view.findViewById(R.id.noratingsFilterRow);
		this.filterTVGRow = view.findViewById(R.id.ratingsTVGFilterRow);
		this.filterTVYRow = view.findViewById(R.id.ratingsTVYFilterRow);
		this.filterTVY7Row = view.findViewById(R.id.ratingsTVY7FilterRow);
		this.filterTVPGRow = view.findViewById(R.id.ratingsTVPGFilterRow);
		this.filterTV14Row = view.findViewById(R.id.ratingsTV14FilterRow);
		this.filterGRow = view.findViewById(R.id.ratingsGFilterRow);
		this.filterPGRow = view.findViewById(R.id.ratingsPGFilterRow);
		this.filterPG13Row = view.findViewById(R.id.ratingsPG13FilterRow);
		this.filterNC17Row = view.findViewById(R.id.ratingsNC17FilterRow);
		this.filterRRow = view.findViewById(R.id.ratingsRFilterRow);

		this.filterAllRatingsRow.setOnClickListener(this);
		this.filterNRRow.setOnClickListener(this);
		this.filterTVGRow.setOnClickListener(this);
		this.filterTVYRow.setOnClickListener(this);
		this.filterTVY7Row.setOnClickListener(this);
		this.filterTVPGRow.setOnClickListener(this);
		this.filterTV14Row.setOnClickListener(this);
		this.filterGRow.setOnClickListener(this);
		this.filterPGRow.setOnClickListener(this);
		this.filterPG13Row.setOnClickListener(this);
		this.filterNC17Row.setOnClickListener(this);
		this.filterRRow.setOnClickListener(this);

		// Needs the HD and availability buttons found above, because it sets them from
		// channelDisplayType.
		setFilterButtonImages();

		// The variable is reused for the back row of the ratings page.
		ratingsLayout = view.findViewById(R.id.ratingsBackLayout);

		ratingsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GridViewFragment.this.filterFlipper.setInAnimation(GridViewFragment.this.curContext, R.anim.slide_left_in);
				GridViewFragment.this.filterFlipper.setOutAnimation(GridViewFragment.this.curContext, R.anim.slide_right_out);
				GridViewFragment.this.filterFlipper.showPrevious();
				GridViewFragment.this.mainFiltersShown = true;
			}
		});

		// Closed by the first DrawGuideAsyncTask.onPostExecute that runs, or by the
		// channels-unavailable broadcast.
		this.waitDialog = new ProgressDialog(this.curContext);
		this.waitDialog.setMessage("Please wait while the guide is loaded...");
		this.waitDialog.setCanceledOnTouchOutside(false);
		this.waitDialog.show();
		
	    // Logo images are cached in a 2 MB frequency-limited memory cache and a disk cache; both
	    // drop entries older than 30 minutes, and the disk cache holds at most 900 files.
	    File cacheDir = StorageUtils.getCacheDirectory(this.getActivity());  
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getActivity())
        .memoryCache(new LimitedAgeMemoryCache<>(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024), 30 * 60L))
        .discCache(new LimitedAgeDiscCache(cacheDir, 30 * 60L))
        .discCacheFileCount(900)
        .build();
	    ImageLoader.getInstance().init(config);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while the fragment is resumed, so broadcasts sent during
		// a pause are not received.
		getActivity().registerReceiver(broadcastReceiver,
				new IntentFilter("com.solvolia.cox.tvconnect.channelsDownloaded"));
		getActivity().registerReceiver(broadcastReceiver, 
				new IntentFilter("com.solvolia.cox.tvconnect.channelsNotAvailable"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("INITIAL_GUIDE_NOTIFICATION"));
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BA_EVENTS_DOWNLOADED"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Ends the half-hourly rotation that onViewCreated started, so no rotation runs against the
	 * views that are gone. A new view starts it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.guideRotationTimer.cancel();
		this.gridHandler.removeCallbacks(this.rotateGuide);
	}

	/**
	 * Builds one header cell per half hour from guide start to guide end and places the horizontal
	 * end marker after the last one. If the database's guide extent, floored to :00 or :30, is
	 * later than the default end, the end moves out to it first. For example, a 24-hour window
	 * gives 48 cells and puts the marker 48 columns in.
	 */
	void setUpInitialTimeViews() {
		Long guideExtent = null;
		Calendar startCal = (Calendar) guideStartDateTime.clone();
		
		DatabaseManager dm = DatabaseManager.getActiveInstance(curContext);
		// Without an active database, the extent stays null and the default 24-hour end is kept.
		if (dm != null) {
			guideExtent = dm.getGuideExtent();
		}
		
		Calendar epgIngestEndTime = Calendar.getInstance();
		if (guideExtent != null) {
			epgIngestEndTime.setTimeInMillis(guideExtent);
			// Only the minute is floored; seconds keep whatever the stored extent held.
			if (epgIngestEndTime.get(Calendar.MINUTE) != 0 && epgIngestEndTime.get(Calendar.MINUTE) != 30) {
				if (epgIngestEndTime.get(Calendar.MINUTE) < 30) {
					epgIngestEndTime.set(Calendar.MINUTE, 0);
				} else {
					epgIngestEndTime.set(Calendar.MINUTE, 30);
				}
			}
			if (guideEndDateTime.before(epgIngestEndTime)) {
				Log.i(LOG_TAG, "Default Guide End Date/Time is before ingested EPG End Date/Time. Moving it");
				guideEndDateTime = (Calendar) epgIngestEndTime.clone();
				Log.i(LOG_TAG, "New Guide End Date/time: " + getPrettyDate(guideEndDateTime));
			}
		}
		
		// Counted in whole seconds, then integer division by 1800 drops any part of a segment that
		// is left over.
		int countOfNew30MinuteSegments = (int) (((guideEndDateTime.getTimeInMillis() / 1000) - (guideStartDateTime.getTimeInMillis() / 1000)) / 60 / 30);
		for (int i = 0; i < countOfNew30MinuteSegments; i++) {
			TimeCell tc = new TimeCell(curContext);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Labels in 12-hour form: hour 0 shows as 12, and minute 0 shows as "00"; for example
			// 14:30 gives "2:30pm" and 00:00 gives "12:00am".
			tc.setTimeStart((startCal.get(Calendar.HOUR) == 0 ? "12" : startCal.get(Calendar.HOUR)) + ":" + ((startCal.get(Calendar.MINUTE) == 0) ? "00" : startCal.get(Calendar.MINUTE)) + (startCal.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm"));
			timeView.addView(tc, lp);
			startCal.add(Calendar.MINUTE, 30);
		}

		RelativeLayout.LayoutParams hivlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The marker's left margin equals the width of all header cells, which marks the right end
		// of the scrollable grid.
		hivlp.setMargins(cellWidth * countOfNew30MinuteSegments, gridHScrollEnd.getTop(), 0, gridHScrollEnd.getBottom());
		gridHScrollEnd.setLayoutParams(hivlp);
		Log.i(LOG_TAG, "Init Guide End Date/time: " + getPrettyDate(guideEndDateTime));
	}

	/**
	 * Called with the end of newly downloaded events. When that end is not past the guide end,
	 * only a fresh fetch runs. Otherwise the end moves to the later of it and the database extent,
	 * floored to a half hour, with one header cell added per new segment before the marker moves
	 * and a fresh fetch runs.
	 */
	void resizeTimeViews(long endTime) {
		Calendar epgIngestEndTime = Calendar.getInstance();
		epgIngestEndTime.setTimeInMillis(endTime);
		
		Log.d(LOG_TAG, String.format("Resize Time Views. epgIngestEndTime: %s, guideEndDateTime: %s", getPrettyDateWithZone(epgIngestEndTime), getPrettyDateWithZone(guideEndDateTime)));
		
		if (!epgIngestEndTime.after(guideEndDateTime)) {
			updateCacheFresh();
			return;
		}
		
		DatabaseManager dm = DatabaseManager.getActiveInstance(curContext);
		Long guideExtent = dm.getGuideExtent();
		// The database extent wins only when it reaches beyond the broadcast value.
		if (guideExtent != null && guideExtent > endTime) {
			epgIngestEndTime.setTimeInMillis(guideExtent);
		}
		
		if (epgIngestEndTime.get(Calendar.MINUTE) != 0 && epgIngestEndTime.get(Calendar.MINUTE) != 30) {
			if (epgIngestEndTime.get(Calendar.MINUTE) < 30) {
				epgIngestEndTime.set(Calendar.MINUTE, 0);
			} else {
				epgIngestEndTime.set(Calendar.MINUTE, 30);
			}
		}
		// For example, a guide end of 14:00 and a new end of 16:10 floored to 16:00 give 4
		// segments.
		int countOfNew30MinuteSegments = (int) (((epgIngestEndTime.getTimeInMillis() / 1000) - (guideEndDateTime.getTimeInMillis() / 1000)) / 60 / 30);
		Calendar startCal = (Calendar) guideEndDateTime.clone();
		// The first appended label is the current end, where the first new cell begins.
		for (int i = 0; i < countOfNew30MinuteSegments; i++) {
			TimeCell tc = new TimeCell(curContext);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			tc.setTimeStart((startCal.get(Calendar.HOUR) == 0 ? "12" : startCal.get(Calendar.HOUR)) + ":" + ((startCal.get(Calendar.MINUTE) == 0) ? "00" : startCal.get(Calendar.MINUTE)) + (startCal.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm"));
			timeView.addView(tc, lp);
			startCal.add(Calendar.MINUTE, 30);
		}
		// The end moves by whole segments, so it stays on a half-hour boundary.
		guideEndDateTime.add(Calendar.MINUTE, countOfNew30MinuteSegments * 30);
		RelativeLayout.LayoutParams hivlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The marker is placed from the total cell count since the guide start, not from the count
		// of added cells.
		int totalTimeCells = (int) (((guideEndDateTime.getTimeInMillis() / 1000) - (guideStartDateTime.getTimeInMillis() / 1000)) / 60 / 30);
		Log.i(LOG_TAG, "Guide End Time has been updated to : " + getPrettyDate(guideEndDateTime));
		hivlp.setMargins(cellWidth * totalTimeCells, gridHScrollEnd.getTop(), 0, gridHScrollEnd.getBottom());
		gridHScrollEnd.setLayoutParams(hivlp);
		updateCacheFresh();
	}

	/**
	 * Sends one touch event to all four scroll views so they move together, and reports it as
	 * handled.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		this.channelBar.dispatchTouchEvent(event);
		this.timeBar.dispatchTouchEvent(event);
		this.guideHScroll.dispatchTouchEvent(event);
		this.guideVScroll.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Empties the channel column and detaches every guide cell, pooling up to 26 of them, then
	 * clears the row list and resets the visible ranges. updateChannels calls it before a reload
	 * rebuilds the rows.
	 */
	void purgeGuide()
	{
		this.channelView.removeAllViews();

		for (GridChannelContainer gcc : this.channelProcessingsList)
		{
			for (GuideCell gc : gcc.guideCells) {
				this.guideView.removeView(gc);
				// Cells are pooled here without recycle, unlike in removeGuideCell.
				if (this.freeGuideCells.size() < 26) {
					this.freeGuideCells.add(gc);
				}
			}
			gcc.guideCells.clear();
		}
		this.channelProcessingsList.clear();

		this.visibleGuideStartTime = ((Calendar)this.guideStartDateTime.clone());
		this.visibleGuideEndTime = ((Calendar)this.guideStartDateTime.clone());
		this.visibleGuideStartChannel = -1;
		this.visibleGuideEndChannel = -1;
	}

	/**
	 * Tests and sets guideDrawInProgress in one locked step; a caller that gets true owns the grid
	 * and must call markGridDrawComplete. Callers that get false post themselves again later.
	 */
	boolean startGridDrawIfPossible()
	{
		boolean canGridBeDrawn = false;

		this.gridDrawLock.lock();
		try {
			if (!this.guideDrawInProgress) {
				this.guideDrawInProgress = true;
				canGridBeDrawn = true;
			}
		}
		finally {
			this.gridDrawLock.unlock();
		}

		return canGridBeDrawn;
	}

	void markGridDrawComplete() {
		this.gridDrawLock.lock();
		try {
			this.guideDrawInProgress = false;
		}
		finally {
			this.gridDrawLock.unlock();
		}
	}

	/**
	 * Lock-guarded read of pendingGridUpdate; setGridUpdatePending is its matching write.
	 */
	boolean isGridUpdatePending()
	{
		boolean isPending = false;

		this.pendingGridUpdateLock.lock();
		try {
			isPending = this.pendingGridUpdate;
		} finally {
			this.pendingGridUpdateLock.unlock();
		}

		return isPending;
	}

	void setGridUpdatePending(boolean isPending) {
		this.pendingGridUpdateLock.lock();
		try {
			this.pendingGridUpdate = isPending;
		} finally {
			this.pendingGridUpdateLock.unlock();
		}
	}

	/**
	 * Looks for the first event that covers edgeTime (start at or before it, end after it) and
	 * returns an iterator set just before that event, so next() yields it. If an event starting
	 * after endTime comes first, it returns null; if the list runs out, the iterator has no next.
	 * For example, with 14:00-15:00 and 15:00-16:00 and an edge of 15:00, the first event is
	 * skipped because its end is not after the edge, and the second is returned.
	 */
	private ListIterator<Event> findCachedEvent(List<Event> eventList, long edgeTime, long endTime) {
		ListIterator<Event> eventIter = eventList.listIterator();

		while (eventIter.hasNext()) {
			Event e = eventIter.next();
			if (e.getStartTime().getTime() > endTime) {
				eventIter = null;
				break;
			}
			// An event that starts inside the window but after edgeTime is passed over, so a
			// window whose edge falls in a gap between events matches nothing.
			if (e.getStartTime().getTime() > edgeTime || e.getEndTime().getTime() <= edgeTime) {
				continue;
			}
			eventIter.previous();
			break;
		}

		return eventIter;
	}

	/**
	 * Only a cell that enters the pool is recycled; it leaves the grid either way.
	 */
	private void removeGuideCell(GuideCell gc) {
		if (this.freeGuideCells.offer(gc)) {
			gc.recycle();
		}
		this.guideView.removeView(gc);
	}

	/**
	 * Takes a pooled cell when one exists, otherwise builds a new one.
	 */
	private GuideCell getGuideCell()
	{
		GuideCell gc = this.freeGuideCells.poll();

		if (gc == null) {
			gc = new GuideCell(this.curContext);
		}

		return gc;
	}

	/**
	 * Fills a cell with the station, the event's times, repeat flag, entitlement, genre colour and
	 * filters. The cell counts as airing when its event started before the guide start. It counts
	 * as playing when its station is the one whose source id is passed in.
	 */
	private void populateGuideCell(GuideCell gc, Station s, Event e, boolean isEntitled, long currentPlayingSrcId)
	{
		gc.setEventActionsListener(this.ealCallback);

		gc.setStation(s);
		Calendar gcStartTime = Calendar.getInstance();
		gcStartTime.setTime(e.getStartTime());
		gc.setStartTime(gcStartTime);
		Calendar gcEndTime = Calendar.getInstance();
		gcEndTime.setTime(e.getEndTime());
		gc.setEndTime(gcEndTime);
		gc.setEvent(e);
		if (e.getRepeat() != null) {
			gc.setRepeat(e.getRepeat());
		}
		gc.setEntitled(isEntitled);
		if (currentPlayingSrcId == s.getSourceId())
		{
			if (e.getStartTime().getTime() < this.guideStartDateTime.getTimeInMillis())
				gc.setCurrentlyAiringAndPlaying(true, true);
			else
				gc.setCurrentlyAiringAndPlaying(false, true);
		}
		else if (e.getStartTime().getTime() < this.guideStartDateTime.getTimeInMillis())
			gc.setCurrentlyAiringAndPlaying(true, false);
		else {
			gc.setCurrentlyAiringAndPlaying(false, false);
		}
		gc.state = GuideCellState.Fresh;

		// Only the four named genres get a colour; every genre value is still added to the cell
		// for filtering.
		int genreVal = e.getGenreValue();
		if (genreVal == CTVCMiddlewareConstants.Filter_Genre_Kids)
			gc.setGenreHighlighter(R.color.filterKidsColor);
		else if (genreVal == CTVCMiddlewareConstants.Filter_Genre_Movies)
			gc.setGenreHighlighter(R.color.filterMoviesColor);
		else if (genreVal == CTVCMiddlewareConstants.Filter_Genre_News)
			gc.setGenreHighlighter(R.color.filterNewsColor);
		else if (genreVal == CTVCMiddlewareConstants.Filter_Genre_Sports) {
			gc.setGenreHighlighter(R.color.filterSportsColor);
		}
		gc.addGenreValue(genreVal);
		gc.applyFilter(this.genresFiltersList, this.ratingsFiltersList);
	}

	/**
	 * Places a cell by time: the left margin is the minutes from the guide start times pixels per
	 * minute, and the width is the duration times pixels per minute, at row channelIndex. With 6
	 * px per minute and a 14:30 guide start, a 60-minute event at 15:15 sits at 270 px and is 360
	 * px wide.
	 */
	private void drawGuideCell(GuideCell gc, int channelIndex, boolean newCell) {
		// Whole minutes, truncated, so seconds in an event start are dropped before the pixel
		// offset is worked out.
		float offsetInMinutes = (int)((gc.getStartTime().getTimeInMillis() / 1000 - this.guideStartDateTime.getTimeInMillis() / 1000) / 60);
		int offset = (int)(Math.round(offsetInMinutes) * this.cellWidthPerMinute);
		int width = (int)(gc.getDurationMinutes() * this.cellWidthPerMinute);

		// A cell that started before the guide start is pinned to the left edge and loses the
		// minutes already past. For example, an event at 14:00 lasting 60 minutes with a 14:30
		// start becomes (60 - 30) × 6 = 180 px wide.
		if (this.guideStartDateTime.after(gc.startTime)) {
			offset = 0;
			width = (int)((gc.getDurationMinutes() - (this.guideStartDateTime.getTimeInMillis() - gc.startTime.getTimeInMillis()) / 60000L) * this.cellWidthPerMinute);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, this.cellHeight);
		lp.topMargin = (this.cellHeight * channelIndex);
		lp.leftMargin = offset;
		lp.width = width;
		this.guideView.addView(gc, lp);
		gc.state = GuideCellState.Active;
	}

	public String getPrettyDate(Calendar c)
	{
		// The month is zero-based, so it prints one lower than on a calendar.
		return c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR) + "  " + c.get(Calendar.HOUR) + ":" + (c.get(Calendar.MINUTE) == 0 ? "00" : Integer.valueOf(c.get(Calendar.MINUTE)));
	}

	/**
	 * Changes the zone of the calendar passed in to the default zone as a side effect, then
	 * formats it through the shared formatter.
	 */
	public static String getPrettyDateWithZone(Calendar c) {
		c.setTimeZone(TimeZone.getDefault());
		sdf.setCalendar(c);
		return sdf.format(c.getTime());
	}

	/**
	 * Grid and time header scrolls. When the viewport's edge in the direction of motion comes
	 * within hBuffer of the cache edge, a new cache window is asked for. The x position is then
	 * mirrored into the partner view. For example, with a cacheRight of 2700 and an hBuffer of
	 * 540, scrolling right with the viewport's right edge at 2200 passes 2160 and triggers
	 * updateCache.
	 */
	public void onScrollChanged(NDSHScrollView scrollView, int x, int y, int oldx, int oldy)
	{
		if (!this.trackingHScroll) {
			this.trackingHScroll = true;
			this.scrollTicks += 1;
			if (this.scrollTicks % 3 == 0) {
			}
			Rect hScrollRect = new Rect();
			Rect vScrollRect = new Rect();

			this.guideHScroll.getDrawingRect(hScrollRect);
			this.guideVScroll.getDrawingRect(vScrollRect);

			if ((x > oldx) && (this.cacheRight - this.hBuffer < hScrollRect.right))
				updateCache(getCacheBounds());
			if ((x < oldx) && (this.cacheLeft + this.hBuffer > hScrollRect.left)) {
				updateCache(getCacheBounds());
			}
			// During the mirrored scrollTo the flag is still set, so the partner's callback is
			// ignored, and the flag is cleared afterwards.
			if (scrollView == this.guideHScroll) {
				this.timeBar.scrollTo(x, y);
				this.trackingHScroll = false;
			} else if (scrollView == this.timeBar) {
				this.guideHScroll.scrollTo(x, y);
				this.trackingHScroll = false;
			}
		}
	}

	/**
	 * Grid and channel column scrolls: same buffer check on the vertical edges. The channel column
	 * keeps its own x when it follows the grid.
	 */
	public void onScrollChanged(NDSVScrollView scrollView, int x, int y, int oldx, int oldy)
	{
		if (!this.trackingVScroll) {
			this.trackingVScroll = true;
			this.scrollTicks += 1;
			if (this.scrollTicks % 3 == 0) {
			}
			Rect hScrollRect = new Rect();
			Rect vScrollRect = new Rect();

			this.guideHScroll.getDrawingRect(hScrollRect);
			this.guideVScroll.getDrawingRect(vScrollRect);

			if ((y > oldy) && (this.cacheBottom - this.vBuffer < vScrollRect.bottom))
				updateCache(getCacheBounds());
			if ((y < oldy) && (this.cacheTop + this.vBuffer > vScrollRect.top)) {
				updateCache(getCacheBounds());
			}
			if (scrollView == this.guideVScroll) {
				this.channelBar.scrollTo(this.channelBar.getScrollX(), y);
				this.trackingVScroll = false;
			} else if (scrollView == this.channelBar) {
				this.guideVScroll.scrollTo(this.guideVScroll.getScrollX(), y);
				this.trackingVScroll = false;
			}
		}
	}

	/**
	 * Returns {left, right, top, bottom}: a cacheWidth × cacheHeight window centred on the
	 * viewport's midpoint, shifted to start at 0 near the start and to end at the end markers near
	 * the end. For example, with a width of 2700 and a viewport of 3000-3900, the midpoint 3450
	 * gives 2100-4800, or 1620-4320 when the right marker sits at 4320.
	 */
	private Integer[] getCacheBounds() {
		Integer[] cacheBounds = new Integer[4];
		Rect hScrollRect = new Rect();
		Rect vScrollRect = new Rect();

		this.guideHScroll.getDrawingRect(hScrollRect);
		this.guideVScroll.getDrawingRect(vScrollRect);

		int left = 0; int right = this.cacheWidth;
		int hSize = this.cacheWidth / 2;
		int hMidPoint = (hScrollRect.right - hScrollRect.left) / 2 + hScrollRect.left;
		if (hMidPoint - hSize < 0) {
			left = 0;
			right = this.cacheWidth;
		} else if (hMidPoint + hSize > this.gridHScrollEnd.getRight()) {
			right = this.gridHScrollEnd.getRight();
			left = right - this.cacheWidth;
		} else {
			right = hMidPoint + hSize;
			left = hMidPoint - hSize;
		}

		int top = 0; int bottom = this.cacheHeight;
		int vSize = this.cacheHeight / 2;
		int vMidPoint = (vScrollRect.bottom - vScrollRect.top) / 2 + vScrollRect.top;
		if (vMidPoint - vSize < 0) {
			top = 0;
			bottom = this.cacheHeight;
		} else if (vMidPoint + vSize > this.gridVScrollEnd.getBottom()) {
			// Shifted up from the end marker, but not above the start: the marker can sit above
			// the cache height, which counts every station of the list (the marker only the rows
			// shown) and, during a channel reload, the marker is still the old list's.
			bottom = Math.max(this.gridVScrollEnd.getBottom(), this.cacheHeight);
			top = bottom - this.cacheHeight;
		} else {
			top = vMidPoint - vSize;
			bottom = vMidPoint + vSize;
		}

		cacheBounds[0] = Integer.valueOf(left);
		cacheBounds[1] = Integer.valueOf(right);
		cacheBounds[2] = Integer.valueOf(top);
		cacheBounds[3] = Integer.valueOf(bottom);
		return cacheBounds;
	}

	/**
	 * A window that shares no pixels with the current cache clears it through a fresh fetch. An
	 * overlapping one starts an incremental fetch, unless one is already running; then the request
	 * is dropped and a later scroll asks again. For example, with a cache of 0-2700, a new left of
	 * 3000 is past cacheRight and goes fresh.
	 */
	private void updateCache(Integer... params) {
		if ((params[0].intValue() > this.cacheRight) || (params[1].intValue() < this.cacheLeft) || (params[2].intValue() > this.cacheBottom) || (params[3].intValue() < this.cacheTop)) {
			Log.d("FETCH", "New cache window is outside of the cache window. Doing a fresh fetch.");
			updateCacheFresh();
		}
		else if (!isFetchRunning()) {
			this.fetchTask = new FetchAsyncTask();
			Log.d("FETCH", String.format("Updating cache with params: left: %s, right: %s, top: %s, bottom: %s", params[0], params[1], params[2], params[3]));
			this.fetchTask.execute(params);
		}
	}

	/**
	 * A task that is still pending counts as not running.
	 */
	private boolean isFetchRunning()
	{
		return (this.fetchTask != null) && (this.fetchTask.getStatus() == AsyncTask.Status.RUNNING);
	}

	/**
	 * Cancels a running fetch, with interrupt, and fetches the window around the viewport afresh.
	 * On completion that fetch clears the cache before merging and starts drawGuideFresh.
	 * ChannelUpdateAsyncTask calls this from its worker thread.
	 */
	private void updateCacheFresh() {
		Log.d("FETCH", "Updating cache fresh.");
		if (isFetchRunning()) {
			this.fetchTask.cancel(true);
		}

		this.fetchTask = new FetchAsyncTask(true);
		this.fetchTask.execute(getCacheBounds());
	}

	/**
	 * Source ids for rows start up to end, end excluded. Indices past the last row are skipped,
	 * and a negative start gives an empty set.
	 */
	private Set<Long> getSourceIdsFromChannelIndices(int start, int end)
	{
		Set<Long> sources = new HashSet<Long>();

		if (start >= 0) {
			for (int ci = start; ci < end; ci++) {
				if (ci < this.channelProcessingsList.size()) {
					sources.add(Long.valueOf(this.channelProcessingsList.get(ci).station.getSourceId()));
				}
			}
		}

		return sources;
	}

	public void onTouchStarted(NDSVScrollView scrollView)
	{
		Rect vScrollBounds = new Rect();
		this.guideVScroll.getDrawingRect(vScrollBounds);
		this.vScrollStartY = vScrollBounds.top;
	}

	public void onTouchStarted(NDSHScrollView scrollView) {
		Rect hScrollBounds = new Rect();
		this.guideHScroll.getDrawingRect(hScrollBounds);
		this.hScrollStartX = hScrollBounds.left;
	}

	public void onTouchEnded(NDSVScrollView scrollView)
	{
	}

	public void onTouchEnded(NDSHScrollView scrollView)
	{
	}

	public void onScrollingStopped(NDSHScrollView scrollView)
	{
		if (scrollView == this.guideHScroll) {
			Log.d("SCROLL", "H Scroll Stopped");
			// The counter restarts for the next scroll.
			this.scrollTicks = 0;

			drawGuide();
			// Queued behind the draw, so the snap indents the titles of the cells the draw places.
			this.cse.execute(new Runnable() {
				public void run() {
					GridViewFragment.this.gridHandler.post(GridViewFragment.this.scrollGuideToTimeBoundary);
				}
			});
		}
	}

	/**
	 * After a vertical stop the grid is drawn, and when all stations are shown, the logos of the
	 * visible rows plus one are loaded. In that mode ChannelUpdateAsyncTask loads logos up front
	 * only for rows above the viewport bottom.
	 */
	public void onScrollingStopped(NDSVScrollView scrollview)
	{
		if (scrollview == this.guideVScroll) {
			Log.d("SCROLL", "V Scroll Stopped");
			this.scrollTicks = 0;

			drawGuide();
			Rect vScrollBounds = new Rect();
			this.guideVScroll.getDrawingRect(vScrollBounds);
			if (this.channelDisplayType == ChannelDisplay_All) {
				// For example, with 90 px rows and a viewport of 0-900, rows 0 to 10 are found and
				// the end becomes 11 while more than 11 rows follow.
				int curStartChannel = vScrollBounds.top / this.cellHeight;
				int curEndChannel = vScrollBounds.bottom / this.cellHeight;

				if (curEndChannel < this.channelProcessingsList.size() - 1) {
					curEndChannel++;
				}

				for (int ci = curStartChannel; ci < curEndChannel; 
						ci++) {
					if (ci < this.channelProcessingsList.size()) {
						GridChannelContainer gcc = this.channelProcessingsList.get(ci);
						if (gcc != null) {
							ChannelCell cc = gcc.getChannelCell();
							getActivity().runOnUiThread(new UpdateLogo(cc));
						}
					}
				}
			}
		}
	}

	/**
	 * Queues a non-fresh draw on the serial executor. The empty array makes the task read the
	 * viewport itself when it runs.
	 */
	private void drawGuide()
	{
		DrawGuideAsyncTask drawTask = new DrawGuideAsyncTask();
		drawTask.executeOnExecutor(cse, new Rect[0]);
		if (!drawTask.isCancelled()) {
		}
	}

	/**
	 * Drops the draws queued but not yet started, then queues a fresh draw, which removes every
	 * cell before placing new ones.
	 */
	private void drawGuideFresh()
	{
		this.cse.cancelTasks();
		DrawGuideAsyncTask drawTask = new DrawGuideAsyncTask(true);
		drawTask.executeOnExecutor(cse, new Rect[0]);
	}

	/**
	 * Replaces any existing loading dialog with a new one.
	 */
	private void showWaitDialog()
	{
		if (this.waitDialog != null) {
			this.waitDialog.cancel();
			this.waitDialog = null;
		}

		this.waitDialog = new ProgressDialog(this.curContext);
		this.waitDialog.setMessage("Please wait while the guide is loaded...");
		this.waitDialog.setCanceledOnTouchOutside(false);
		this.waitDialog.show();
	}

	public void playChannel(Station s)
	{
		setChannel(s);
	}

	public void displayRatingsFilter(View view)
	{
		this.filterFlipper.setInAnimation(getActivity(), R.anim.slide_right_in);
		this.filterFlipper.setOutAnimation(getActivity(), R.anim.slide_left_out);
		this.filterFlipper.showNext();
		this.mainFiltersShown = false;
	}

	/**
	 * Values from Filter_Genre_Kids to Filter_Genre_Other count as genres, and from
	 * Filter_Rating_NR to Filter_Rating_MPAA_R as ratings; any other value is ignored. A value
	 * already in its list is removed and its toggle turned off; otherwise it is added and turned
	 * on. Either way the filters are applied again to the drawn cells.
	 */
	private void toggleFilterButton(ImageButton ib, int type) {
		Log.i(LOG_TAG, "Toggle Filter button: Value: " + type);

		if ((type >= CTVCMiddlewareConstants.Filter_Genre_Kids) && (type <= CTVCMiddlewareConstants.Filter_Genre_Other)) {
			for (int i = 0; i < this.genresFiltersList.size(); i++) {
				if (this.genresFiltersList.get(i).intValue() == type) {
					ib.setImageResource(R.drawable.toggle_off);
					this.genresFiltersList.remove(i);
					this.gridHandler.post(this.applyFilters);
					return;
				}
			}
			ib.setImageResource(R.drawable.toggle_on);
			this.genresFiltersList.add(Integer.valueOf(type));
			this.gridHandler.post(this.applyFilters);
		}
		else if ((type >= CTVCMiddlewareConstants.Filter_Rating_NR) && (type <= CTVCMiddlewareConstants.Filter_Rating_MPAA_R)) {
			for (int i = 0; i < this.ratingsFiltersList.size(); i++) {
				if (this.ratingsFiltersList.get(i).intValue() == type) {
					ib.setImageResource(R.drawable.toggle_off);
					this.ratingsFiltersList.remove(i);
					this.gridHandler.post(this.applyFilters);
					return;
				}
			}
			ib.setImageResource(R.drawable.toggle_on);
			this.ratingsFiltersList.add(Integer.valueOf(type));
			this.gridHandler.post(this.applyFilters);
		}
	}

	/**
	 * Scrolls the grid so that the target time is at its left edge: pixels = cellWidth × seconds
	 * from guide start / 1800. For example, 2 hours after the start with 180 px columns gives 7200
	 * s and 720 px.
	 */
	public void jumpGuideToTime(Calendar target)
	{
		Log.i(LOG_TAG, "jumpGuideToTime " + target.get(Calendar.MONTH) + "/" + target.get(Calendar.DAY_OF_MONTH) + "/" + target.get(Calendar.YEAR) + " => " + target.get(Calendar.HOUR) + ":" + target.get(Calendar.MINUTE));

		Rect hScrollBounds = new Rect();
		this.guideHScroll.getDrawingRect(hScrollBounds);

		long diffInSeconds = (target.getTimeInMillis() - this.guideStartDateTime.getTimeInMillis()) / 1000L;
		int offset = (int)(this.cellWidth * diffInSeconds / 1800L);

		// Smooth scrolling is turned off so the jump is immediate; the next DrawGuideAsyncTask
		// turns it back on.
		this.guideHScroll.setSmoothScrollingEnabled(false);
		this.guideHScroll.scrollTo(offset, 0);
	}

	/**
	 * Opens a date and time picker dialog. The pickers are preset to the client-adjusted current
	 * time only when the client offset is not zero. On submit, a time before the guide start or
	 * after the guide end is refused with a message. Any other time is floored to :00 or :30 and
	 * the guide jumps to it.
	 */
	public void showDateTimeSelector()
	{
		final Dialog dialog = new Dialog(this.curContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.datetimepicker);
		final DatePicker dp = (DatePicker)dialog.findViewById(R.id.datePicker);
		final TimePicker tp = (TimePicker)dialog.findViewById(R.id.timePicker);

		if (this.middleware.getClientOffset() != 0L) {
			Calendar clientTimeZoneTime = Calendar.getInstance(TimeZone.getDefault());
			clientTimeZoneTime.setTimeInMillis(new Date().getTime() - this.middleware.getClientOffset());
			dp.init(clientTimeZoneTime.get(Calendar.YEAR), clientTimeZoneTime.get(Calendar.MONTH), clientTimeZoneTime.get(Calendar.DAY_OF_MONTH), null);

			tp.setCurrentHour(Integer.valueOf(clientTimeZoneTime.get(Calendar.HOUR_OF_DAY)));
			tp.setCurrentMinute(Integer.valueOf(clientTimeZoneTime.get(Calendar.MINUTE)));
		}

		Button submitButton = (Button)dialog.findViewById(R.id.dateTimePickerSubmit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Starts from the current time, so seconds and milliseconds keep their current
				// values.
				Calendar dtpCal = Calendar.getInstance();
				dtpCal.set(Calendar.YEAR, dp.getYear());
				dtpCal.set(Calendar.MONTH, dp.getMonth());
				dtpCal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

				// Converts the picker's 24-hour value to HOUR plus AM_PM.
				// For example, 15 becomes 3 PM, 12 becomes 0 with PM, and 0 stays 0 AM.
				if (tp.getCurrentHour().intValue() > 12) {
					dtpCal.set(Calendar.HOUR, tp.getCurrentHour().intValue() - 12);
					dtpCal.set(Calendar.AM_PM, Calendar.PM);
				} else {
					if (tp.getCurrentHour().intValue() == 12)
						dtpCal.set(Calendar.AM_PM, Calendar.PM);
					else {
						dtpCal.set(Calendar.AM_PM, Calendar.AM);
					}
					dtpCal.set(Calendar.HOUR, tp.getCurrentHour().intValue() % 12);
				}

				dtpCal.set(Calendar.MINUTE, tp.getCurrentMinute().intValue());

				if (dtpCal.before(GridViewFragment.this.guideStartDateTime)) {
					new AlertDialog.Builder(GridViewFragment.this.curContext).setTitle("Date").setMessage("Selected date and time is in the past.").setNeutralButton("Close", null).show();
				} else {
					Calendar guideEndTime = (Calendar)GridViewFragment.this.guideEndDateTime.clone();
					if (dtpCal.after(guideEndTime)) {
						new AlertDialog.Builder(GridViewFragment.this.curContext).setTitle("Date").setMessage("Selected date and time is beyond the available guide date.").setNeutralButton("Close", null).show();
					}
					else {
						// Minutes 0-29 become :00 and 30-59 become :30, so the jump lands on a
						// column edge.
						if (dtpCal.get(Calendar.MINUTE) > 29)
							dtpCal.set(Calendar.MINUTE, 30);
						else {
							dtpCal.set(Calendar.MINUTE, 0);
						}
						GridViewFragment.this.jumpGuideToTime(dtpCal);
						dialog.dismiss();
					}
				}
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		CTVCMiddleware mw = CTVCMiddleware.getInstance();
		// Dialog size in pixels for each device class.
		if (mw.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_3_9InchesOrSmaller) {
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = 460;
		} else if (mw.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_4_to_6_8Inches) {
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = 690;
		} else if (mw.getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_7Inches) {
			lp.width = 550;
			lp.height = 550;
		} else {
			lp.width = 550;
			lp.height = 500;
		}
		lp.gravity = Gravity.CENTER;
		dialog.show();
	}

	/**
	 * Handles both the row and its toggle button for each filter. The HD and availability rows
	 * change the channel type and reload the channels; the other filters only change how drawn
	 * cells look.
	 */
	public void onClick(View v)
	{
		if (v == this.dateSelectorButton) {
			showDateTimeSelector();
		}
		else if (v == this.filterRatingsButton) {
			this.filterFlipper.setInAnimation(this.curContext, R.anim.slide_right_in);
			this.filterFlipper.setOutAnimation(this.curContext, R.anim.slide_left_out);
			this.filterFlipper.showNext();
			this.mainFiltersShown = false;
		}
		else if ((v == this.filterKidsRow) || (v == this.filterKidsButton)) {
			toggleFilterButton(this.filterKidsButton, CTVCMiddlewareConstants.Filter_Genre_Kids);
		}
		else if ((v == this.filterMoviesRow) || (v == this.filterMoviesButton)) {
			toggleFilterButton(this.filterMoviesButton, CTVCMiddlewareConstants.Filter_Genre_Movies);
		}
		else if ((v == this.filterSportsRow) || (v == this.filterSportsButton)) {
			toggleFilterButton(this.filterSportsButton, CTVCMiddlewareConstants.Filter_Genre_Sports);
		}
		else if ((v == this.filterNewsRow) || (v == this.filterNewsButton)) {
			toggleFilterButton(this.filterNewsButton, CTVCMiddlewareConstants.Filter_Genre_News);
		}
		else if ((v == this.filterHDOnlyRow) || (v == this.filterHDOnlyButton)) {
			toggleChannelType(ChannelDisplay_HDOnly);
		}
		else if ((v == this.filterAvailOnlyRow) || (v == this.filterAvailOnlyButton)) {
			toggleChannelType(ChannelDisplay_StreamingOnly);
		}
		else if (v == this.filterAllRatingsRow) {
			resetRatingFilters();
		}
		else if ((v == this.filterNRRow) || (v == this.filterRatingsNRButton)) {
			toggleFilterButton(this.filterRatingsNRButton, CTVCMiddlewareConstants.Filter_Rating_NR);
		}
		else if ((v == this.filterTVGRow) || (v == this.filterRatingsTVGButton)) {
			toggleFilterButton(this.filterRatingsTVGButton, CTVCMiddlewareConstants.Filter_Rating_TVG);
		}
		else if ((v == this.filterTVYRow) || (v == this.filterRatingsTVYButton)) {
			toggleFilterButton(this.filterRatingsTVYButton, CTVCMiddlewareConstants.Filter_Rating_TVY);
		}
		else if ((v == this.filterTVY7Row) || (v == this.filterRatingsTVY7Button)) {
			toggleFilterButton(this.filterRatingsTVY7Button, CTVCMiddlewareConstants.Filter_Rating_TVY7);
		}
		else if ((v == this.filterTVPGRow) || (v == this.filterRatingsTVPGButton)) {
			toggleFilterButton(this.filterRatingsTVPGButton, CTVCMiddlewareConstants.Filter_Rating_TVPG);
		}
		else if ((v == this.filterTV14Row) || (v == this.filterRatingsTV14Button)) {
			toggleFilterButton(this.filterRatingsTV14Button, CTVCMiddlewareConstants.Filter_Rating_TV14);
		}
		else if ((v == this.filterGRow) || (v == this.filterRatingsGButton)) {
			toggleFilterButton(this.filterRatingsGButton, CTVCMiddlewareConstants.Filter_Rating_MPAA_G);
		}
		else if ((v == this.filterPGRow) || (v == this.filterRatingsPGButton)) {
			toggleFilterButton(this.filterRatingsPGButton, CTVCMiddlewareConstants.Filter_Rating_MPAA_PG);
		}
		else if ((v == this.filterPG13Row) || (v == this.filterRatingsPG13Button)) {
			toggleFilterButton(this.filterRatingsPG13Button, CTVCMiddlewareConstants.Filter_Rating_MPAA_PG13);
		}
		else if ((v == this.filterNC17Row) || (v == this.filterRatingsNC17Button)) {
			toggleFilterButton(this.filterRatingsNC17Button, CTVCMiddlewareConstants.Filter_Rating_MPAA_NC17);
		}
		else if ((v == this.filterRRow) || (v == this.filterRatingsRButton)) {
			toggleFilterButton(this.filterRatingsRButton, CTVCMiddlewareConstants.Filter_Rating_MPAA_R);
		}
		else if (v == this.filterRatingsBackButton) {
			this.filterFlipper.setInAnimation(this.curContext, R.anim.slide_left_in);
			this.filterFlipper.setOutAnimation(this.curContext, R.anim.slide_right_out);
			this.filterFlipper.showPrevious();
			this.mainFiltersShown = true;
		}
	}

	/**
	 * On a worker thread, loads the stations for the display type, keeps those with a name that
	 * the user may see, and builds a ChannelCell and GridChannelContainer for each, filling
	 * channelProcessingsList and channelMap. onPostExecute attaches the cells, moves the vertical
	 * end marker, releases the draw flag that updateChannels took, ends the reload and draws.
	 */
	private class ChannelUpdateAsyncTask extends AsyncTask<Void, Void, Void>
	{
		Context context = null;
		List<ChannelCell> freshChannelCells = new LinkedList<ChannelCell>();

		public ChannelUpdateAsyncTask(Context context) {
			this.context = context;
		}

		protected Void doInBackground(Void[] params)
		{
			DatabaseManager dm = DatabaseManager.getActiveInstance(this.context);
			List<Station> stations;
	
			// 1 selects IP-enabled stations, 2 HD, 3 both, and any other value all stations.
			if (GridViewFragment.this.channelDisplayType == ChannelDisplay_StreamingOnly) {
				stations = dm.getIpEnabledStations();
			} else {
				if (GridViewFragment.this.channelDisplayType == ChannelDisplay_HDOnly)
					stations = dm.getHdStations();
				else if (GridViewFragment.this.channelDisplayType == ChannelDisplay_HDandStream)
					stations = dm.getIpEnabledAndHdStations();
				else {
					stations = dm.getAllStations();
				}
			}
		
			boolean isAnalogOrBusUser = false;
		
			HashMap<Long, Integer> entitlementMap = new HashMap<Long, Integer>();

			CTVCMiddleware middleware = CTVCMiddleware.getInstance();

			User currentUser = middleware.getCurrentUser();

			// Users without entitlements and business users are treated as entitled to every
			// station.
			if (!currentUser.getHasEntitlements() || GridViewFragment.this.businessUser) {
				isAnalogOrBusUser = true;
			}
			else {
				Collection<Entitlements> entitlementsList = currentUser.getEntitlementsList();

				if (entitlementsList != null) {
					for (Entitlements entitlement : entitlementsList) {
						// Only the keys matter; the map is used as a set of entitled source ids.
						entitlementMap.put(Long.valueOf(entitlement.getSourceId()), Integer.valueOf(1));
					}
				}
			}

			int index = 0;
			GridViewFragment.this.channelMap.clear();
			// Each reload starts from a 30-row cache height, which onPostExecute may shrink.
			GridViewFragment.this.cacheHeight = GridViewFragment.this.cellHeight * 30;
		
			for (int i = 0; i < stations.size(); i++)
			{
				Station station = stations.get(i);
				String name = station.getName();

				if (name != null)
				{
					boolean isUserEntitledForCurrentChannel = false;

					if (!isAnalogOrBusUser)
					{
						if (entitlementMap.containsKey(Long.valueOf(station.getSourceId())))
						{
							isUserEntitledForCurrentChannel = true;
						}
						else Log.d(LOG_TAG,"User is not entitled for the channel: " + name);
					}
					else {
						isUserEntitledForCurrentChannel = true;
					}

					// In the "all" type unentitled stations are shown too; in every other type
					// only entitled ones are.
					if ((GridViewFragment.this.channelDisplayType == ChannelDisplay_All) || (isUserEntitledForCurrentChannel))
					{
						Rect vScrollBounds = new Rect();
						GridViewFragment.this.guideVScroll.getDrawingRect(vScrollBounds);
						int firstVisibleIdx = vScrollBounds.top / GridViewFragment.this.cellHeight;
						// In the "all" type a logo loads at once only for rows above the current
						// viewport bottom; in the other types every logo loads at once.
						int curEndChannel = vScrollBounds.bottom / GridViewFragment.this.cellHeight;
						ChannelCell cc = new ChannelCell(GridViewFragment.this.curContext);
						cc.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GridViewFragment.this.cellHeight));
						// Analog and business users see the call sign only; others see the call
						// sign and channel number.
						if ((currentUser.getIsAnalog()) || (GridViewFragment.this.businessUser))
							cc.setCallSign(station.getCallSign());
						else {
							cc.setCallSignAndNumber(station.getCallSign(), station.getChannelNumber());
						}
						cc.setLogoURL(station.getLargeLogoUrl(), station.getSourceId());
						Activity curActivity = GridViewFragment.this.getActivity();
		
						if ((((GridViewFragment.this.channelDisplayType == ChannelDisplay_All) && (index < curEndChannel)) || (GridViewFragment.this.channelDisplayType != ChannelDisplay_All)) && (curActivity != null) && (!curActivity.isFinishing()))
							curActivity.runOnUiThread(new UpdateLogo(cc));
						cc.setStation(station);
						cc.setChannelPlayListener(GridViewFragment.this.cplCallback);
		
						this.freshChannelCells.add(cc);

						GridChannelContainer gcc = new GridChannelContainer(station, index);
						gcc.isIPEnabled = station.isIpEnabled();
						gcc.isEntitled = isUserEntitledForCurrentChannel;
						gcc.setChannelCell(cc);
						GridViewFragment.this.channelProcessingsList.add(gcc);
						GridViewFragment.this.channelMap.put(index, station.getSourceId());
						// The index counts shown rows only, so channelMap keys and container
						// indices match row positions.
						index++;
					}
				}
				else {
					Log.w(LOG_TAG, "Skipped the channel with source id " + station.getSourceId() + " for no name");
				}
			}
			// The fresh fetch starts before the new channel cells are attached.
			GridViewFragment.this.updateCacheFresh();
			return null;
		}

		protected void onPostExecute(Void result)
		{
			for (int i = 0; i < this.freshChannelCells.size(); i++) {
				ChannelCell cc = this.freshChannelCells.get(i);
				GridViewFragment.this.channelView.addView(cc);
			}

			LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Moves the vertical end marker below the last row. getCacheBounds clamps against its
			// bottom.
			ivlp.setMargins(GridViewFragment.this.gridVScrollEnd.getLeft(), GridViewFragment.this.channelProcessingsList.size() * GridViewFragment.this.cellHeight, GridViewFragment.this.gridVScrollEnd.getRight(), 0);

			GridViewFragment.this.gridVScrollEnd.setLayoutParams(ivlp);
			// Releases the draw flag that updateChannels took before it started this task.
			GridViewFragment.this.markGridDrawComplete();

			GridViewFragment.this.channelRefreshInProgress = false;

			// With fewer channels than the 30-row cache, the cache height shrinks to the channel
			// count, so the window is not centred past the last row. Each reload starts again
			// from 30 rows.
			if (GridViewFragment.this.cacheHeight / GridViewFragment.this.cellHeight > GridViewFragment.this.channelMap.size()) {
				GridViewFragment.this.cacheHeight = (GridViewFragment.this.cellHeight * GridViewFragment.this.channelMap.size());
			}
			GridViewFragment.this.drawGuide();
		}
	}

	/**
	 * doInBackground only works out the rows and times to draw from the viewport; onPostExecute,
	 * on the UI thread, removes and adds the cell views. A task cancelled in doInBackground never
	 * reaches onPostExecute.
	 */
	private final class DrawGuideAsyncTask extends AsyncTask<Rect, Void, Void>
	{
		private final Rect drawBounds = new Rect();
		private Calendar curStartCal;
		private Calendar curEndCal;
		private int curStartChannel;
		private int curEndChannel;
		/**
		 * The field initialiser runs before the constructor body increments the shared counter, so
		 * each task takes the counter's value before the increment; the id is used only in log
		 * lines.
		 */
		private final long drawTaskId = GridViewFragment.this.drawTaskId;
		private long currentPlayingSrcId;
		private final boolean fresh;
		public DrawGuideAsyncTask(boolean fresh)
		{
			GridViewFragment.this.drawTaskId += 1L;
			this.fresh = fresh;
		}

		public DrawGuideAsyncTask() {
			this(false);
		}

		protected Void doInBackground(Rect[] params)
		{
			// A draw during a channel reload is dropped, since the rows it would use are being
			// rebuilt.
			if (GridViewFragment.this.channelRefreshInProgress) {
				Log.d("DRAW", String.format("Task: %s, Channel refresh in progress, cancelling draw", this.drawTaskId));
				cancel(true);
			} else {
				Rect initDrawBounds = null;

				// At most one Rect may be passed; with none, the viewport is read here.
				if ((params != null) && (params.length != 0)) {
					if (params.length != 1) {
						throw new IllegalArgumentException(String.format("DrawGuideAsyncTask called with invalid params. Length: %s", params.length));
					}
					initDrawBounds = params[0];
				} else {
					Rect hScrollRect = new Rect();
					Rect vScrollRect = new Rect();

					initDrawBounds = new Rect();
					GridViewFragment.this.guideVScroll.getDrawingRect(vScrollRect);
					GridViewFragment.this.guideHScroll.getDrawingRect(hScrollRect);
					initDrawBounds.set(hScrollRect.left, vScrollRect.top, hScrollRect.right, vScrollRect.bottom);
				}

				Log.d("DRAW", String.format("PRE BOUNDS task: %s, fresh: %s, init: %s, visible: %s", this.drawTaskId, this.fresh, initDrawBounds.toShortString(), GridViewFragment.this.visibleBoundsRect.toShortString()));

				// A fresh draw always runs, even when the viewport lies inside the last drawn
				// area.
				if ((!this.fresh) && (GridViewFragment.this.visibleBoundsRect.contains(initDrawBounds)))
				{
					Log.d("DRAW", "Current draw window is contained within visible window, cancelling draw");
					cancel(true);
				}
				else {
					// Draws one extra cell on every side so small scrolls reveal cells that are
					// already placed. The result is clamped to the grid ends. The bottom end is the
					// last row's: the end marker moved after a channel reload has its new place only
					// after a layout pass, which this worker thread does not wait for.
					int newLeft = initDrawBounds.left - GridViewFragment.this.cellWidth * 1;
					int newRight = initDrawBounds.right + GridViewFragment.this.cellWidth * 1;
					int newTop = initDrawBounds.top - GridViewFragment.this.cellHeight * 1;
					int newBottom = initDrawBounds.bottom + GridViewFragment.this.cellHeight * 1;

					if (newLeft < 0) {
						newLeft = 0;
					}
					if (newRight > GridViewFragment.this.gridHScrollEnd.getRight()) {
						newRight = GridViewFragment.this.gridHScrollEnd.getRight();
					}
					if (newTop < 0) {
						newTop = 0;
					}
					if (newBottom > GridViewFragment.this.channelProcessingsList.size() * GridViewFragment.this.cellHeight) {
						newBottom = GridViewFragment.this.channelProcessingsList.size() * GridViewFragment.this.cellHeight;
					}

					this.drawBounds.set(newLeft, newTop, newRight, newBottom);
					Log.d("DRAW", String.format("NEW BOUNDS task: %s, fresh: %s, l: %s, r: %s, t: %s, b: %s", this.drawTaskId, this.fresh, this.drawBounds.left, this.drawBounds.right, this.drawBounds.top, this.drawBounds.bottom));

					// For example, with 90 px rows and bounds of 0-990, rows 0 to 11 are found,
					// and the end becomes 12 while more than 12 rows follow.
					this.curStartChannel = (this.drawBounds.top / GridViewFragment.this.cellHeight);
					this.curEndChannel = (this.drawBounds.bottom / GridViewFragment.this.cellHeight);

					if (this.curEndChannel < GridViewFragment.this.channelProcessingsList.size() - 1) {
						this.curEndChannel += 1;
					}

					// The time window runs from the first column's start to one hour past the last
					// column's start. With 180 px columns and bounds of 360-1440, columns 2 to 8
					// give the guide start plus 60 minutes to plus 300 minutes.
					int firstVisibleTimeIdx = this.drawBounds.left / GridViewFragment.this.cellWidth;
					int lastVisibleTimeIdx = this.drawBounds.right / GridViewFragment.this.cellWidth;

					this.curStartCal = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
					this.curStartCal.add(Calendar.MINUTE, firstVisibleTimeIdx * 30);

					this.curEndCal = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
					this.curEndCal.add(Calendar.MINUTE, lastVisibleTimeIdx * 30 + 60);

					if (GridViewFragment.this.visibleGuideStartTime == null)
						GridViewFragment.this.visibleGuideStartTime = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
					if (GridViewFragment.this.visibleGuideEndTime == null) {
						GridViewFragment.this.visibleGuideEndTime = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
					}
					GridViewFragment.this.guideHScroll.setSmoothScrollingEnabled(true);
					// The playing station is read once per draw and stays 0 when none is playing.
					if (GridViewFragment.this.ealCallback != null) {
						Station cps = GridViewFragment.this.ealCallback.getCurrentStation();

						if (cps != null)
							this.currentPlayingSrcId = cps.getSourceId();
					}
				}
			}
			return null;
		}

		protected void onCancelled()
		{
			super.onCancelled();
			Log.d("DRAW", String.format("Task %s cancelled: l: %s, r: %s, t: %s, b: %s", this.drawTaskId, this.drawBounds.left, this.drawBounds.right, this.drawBounds.top, this.drawBounds.bottom));
		}

		/**
		 * A fresh draw clears every row, and so do rows outside curStartChannel to curEndChannel,
		 * both ends included. Rows inside are trimmed from the front while the first cell ends
		 * before the window and from the back while the last cell starts after it. This relies on
		 * each row's cells being ordered by time.
		 */
		protected void removeOutOfViewCells()
		{
			int removeCount = 0;

			for (int ci = 0; ci < GridViewFragment.this.channelProcessingsList.size(); ci++) {
				GridChannelContainer gcc = GridViewFragment.this.channelProcessingsList.get(ci);
				LinkedList<GuideCell> guideCells = gcc.guideCells;
				
				if ((this.fresh) || (ci < this.curStartChannel) || (ci > this.curEndChannel)) {
					while (!guideCells.isEmpty()) {
						GridViewFragment.this.removeGuideCell(guideCells.removeFirst());
						removeCount++;
					}
				}
				else {
					while ((!guideCells.isEmpty()) && (guideCells.getFirst().getEndTime().getTimeInMillis() < this.curStartCal.getTimeInMillis()))
					{
						GridViewFragment.this.removeGuideCell(guideCells.removeFirst());
						removeCount++;
					}
					while ((!guideCells.isEmpty()) && (guideCells.getLast().getStartTime().getTimeInMillis() > this.curEndCal.getTimeInMillis()))
					{
						GridViewFragment.this.removeGuideCell(guideCells.removeLast());
						removeCount++;
					}
				}
			}
			Log.d("DRAW", String.format("Removed %s out of view cells", removeCount));
		}

		/**
		 * Fills rows curStartChannel up to curEndChannel, end excluded, from the cache. An empty
		 * row starts at the event covering the window start and adds forward until an event starts
		 * at or after the window end. A row with cells grows outward from its first and last
		 * cells. Rows with no cached events stay as they are.
		 */
		protected void addNewCells() {
			int addCount = 0;

			if (!GridViewFragment.this.channelProcessingsList.isEmpty()) {
				for (int ci = this.curStartChannel; (ci < this.curEndChannel) && (ci < GridViewFragment.this.channelProcessingsList.size()); ci++) {
					GridChannelContainer gcc = GridViewFragment.this.channelProcessingsList.get(ci);
					long sourceId = gcc.station.getSourceId();
					List<Event> le = GridViewFragment.this.eventCache.get(Long.valueOf(sourceId));
					if ((le != null) && (!le.isEmpty())) {
						long lBound = this.curStartCal.getTimeInMillis();
						long uBound = this.curEndCal.getTimeInMillis();
						LinkedList<GuideCell> guideCells = gcc.guideCells;
		
						if (guideCells.isEmpty()) {
							ListIterator<Event> eventIter = GridViewFragment.this.findCachedEvent(le, lBound, this.curEndCal.getTimeInMillis());
		
							if (eventIter != null) {
								while (eventIter.hasNext()) {
									Event e = eventIter.next();
		
									if (e.getStartTime().getTime() >= uBound) {
										break;
									}
									GuideCell gc = GridViewFragment.this.getGuideCell();
									GridViewFragment.this.populateGuideCell(gc, gcc.station, e, gcc.isEntitled, this.currentPlayingSrcId);
									gc.state = GuideCellState.Fresh;
									guideCells.addLast(gc);
									GridViewFragment.this.drawGuideCell(gc, ci, true);
									addCount++;
								}
							}
							else {
								Log.d("DRAW", String.format("Task: %s, No cached events found for station: %s, idx: %s, times: %s-%s", this.drawTaskId, gcc.station.getSourceId(), ci, GridViewFragment.getPrettyDateWithZone(this.curStartCal), GridViewFragment.getPrettyDateWithZone(this.curEndCal)));
							}
						}
						else
						{
							Event gcEvent = guideCells.getFirst().getEvent();
							// Starts next to the edge cells, which are already drawn.
							int cacheIndex = le.indexOf(gcEvent) - 1;

							// The test is on the last event added, so the loop stops only after
							// adding an event at or before the window start. For example, with a
							// 14:00 start, a first cell at 15:00 and cached 13:30, 14:30 and
							// 15:00, it adds 14:30, then 13:30, and stops. An event missing from
							// the list gives indexOf -1, so the index starts at -2 and nothing is
							// added.
							while ((gcEvent.getStartTime().after(this.curStartCal.getTime())) && (cacheIndex >= 0)) {
								Event cachedEvent = le.get(cacheIndex);
		
								GuideCell gc = GridViewFragment.this.getGuideCell();

								GridViewFragment.this.populateGuideCell(gc, gcc.station, cachedEvent, gcc.isEntitled, this.currentPlayingSrcId);
								gc.state = GuideCellState.Fresh;
								guideCells.addFirst(gc);
								GridViewFragment.this.drawGuideCell(gc, ci, true);
								addCount++;
								gcEvent = cachedEvent;
								cacheIndex--;
							}

							gcEvent = guideCells.getLast().getEvent();
							// When the last cell's event is not in the list, indexOf gives -1 and
							// the loop below adds nothing.
							cacheIndex = le.indexOf(gcEvent);
							// Starts next to the edge cell, which is already drawn.
							if (cacheIndex >= 0) cacheIndex++;
		
							// Like the leftward loop, this stops only after adding an event that
							// starts at or after the window end.
							while ((cacheIndex >= 0) && (gcEvent.getStartTime().before(this.curEndCal.getTime())) && (cacheIndex < le.size())) {
								Event cachedEvent = le.get(cacheIndex);
								GuideCell gc = GridViewFragment.this.getGuideCell();
		
								GridViewFragment.this.populateGuideCell(gc, gcc.station, cachedEvent, gcc.isEntitled, this.currentPlayingSrcId);
								gc.state = GuideCellState.Fresh;
								guideCells.addLast(gc);
								GridViewFragment.this.drawGuideCell(gc, ci, true);
								addCount++;
		
								gcEvent = cachedEvent;
								cacheIndex++;
							}
						}
					}
					else {
						Log.d("DRAW", String.format("Event cache is empty for station: %s", sourceId));
					}
				}
				Log.d("DRAW", String.format("Added %s cells to the view", addCount));
			}
		}

		/**
		 * When another draw holds the grid, the cells and visibleBoundsRect are left alone, but
		 * the visible time and channel ranges and the date label are still updated.
		 */
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (GridViewFragment.this.channelRefreshInProgress) {
				return;
			}
			boolean gridDrawStarted = GridViewFragment.this.startGridDrawIfPossible();
			if (gridDrawStarted) {
				long drawStartTime = System.currentTimeMillis();
				removeOutOfViewCells();
				addNewCells();
				Log.d("DRAW", String.format("Task: %s, Draw Time: %s", this.drawTaskId, System.currentTimeMillis() - drawStartTime));

				// Recorded only after the cells are placed, so the next non-fresh draw is skipped
				// only for an area that is really filled.
				GridViewFragment.this.visibleBoundsRect.set(this.drawBounds);
			}
			GridViewFragment.this.visibleGuideStartTime = ((Calendar)this.curStartCal.clone());
			GridViewFragment.this.visibleGuideEndTime = ((Calendar)this.curEndCal.clone());
			GridViewFragment.this.visibleGuideStartChannel = this.curStartChannel;
			GridViewFragment.this.visibleGuideEndChannel = this.curEndChannel;
			if (gridDrawStarted) GridViewFragment.this.markGridDrawComplete();

			// The date button is relabelled only when the drawn area
			// moves to another day: "Today", or for example "Tue, 14 Mar".
			if (GridViewFragment.this.curGuideDate.get(Calendar.DAY_OF_MONTH) != this.curStartCal.get(Calendar.DAY_OF_MONTH)) {
				GridViewFragment.this.curGuideDate = ((Calendar)this.curStartCal.clone());
				if (GridViewFragment.this.curGuideDate.get(Calendar.DAY_OF_MONTH) == GridViewFragment.this.guideStartDateTime.get(Calendar.DAY_OF_MONTH))
					GridViewFragment.this.dateSelectorButton.setText("Today");
				else {
					GridViewFragment.this.dateSelectorButton.setText(GridViewFragment.this.curGuideDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + GridViewFragment.this.curGuideDate.get(Calendar.DAY_OF_MONTH) + " " + GridViewFragment.this.curGuideDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US));
				}
			}

			// The first draw that reaches this point closes the loading dialog.
			if (GridViewFragment.this.waitDialog != null) {
				GridViewFragment.this.waitDialog.dismiss();
				GridViewFragment.this.waitDialog = null;
			}
		}
	}

	/**
	 * doInBackground works out the new cache window in rows and times and queries the database.
	 * For an incremental fetch that moved along one axis only, the query is narrowed to the newly
	 * exposed strip. onPostExecute, on the UI thread, drops cached events outside the window,
	 * merges the results into eventCache and records the new cache bounds.
	 */
	private class FetchAsyncTask extends AsyncTask<Integer, Void, Void>
	{
		private Map<Long, List<Event>> fetchedEvents = null;
		private int left;
		private int right;
		private int top;
		private int bottom;
		private int curStartChannel;
		private int curEndChannel;
		private Calendar startCal;
		private Calendar endCal;
		private boolean movedLeft = false; private boolean movedRight = false; private boolean movedUp = false; private boolean movedDown = false;
		private final boolean fresh;

		public FetchAsyncTask()
		{
			this.fresh = false;
		}

		public FetchAsyncTask(boolean fresh) {
			this.fresh = fresh;
		}

		/**
		 * Compares the new window to the current cache. It counts as moved down when the new top
		 * is inside the old cache and the new bottom is below it, and the other directions mirror
		 * this. For example, with a cache of 0-2700 and a new window of 900-3600, it moved down.
		 */
		private void calculateMovement() {
			if ((this.top >= GridViewFragment.this.cacheTop) && (this.top < GridViewFragment.this.cacheBottom) && (this.bottom > GridViewFragment.this.cacheBottom))
				this.movedDown = true;
			else if ((this.bottom <= GridViewFragment.this.cacheBottom) && (this.bottom > GridViewFragment.this.cacheTop) && (this.top < GridViewFragment.this.cacheTop)) {
				this.movedUp = true;
			}
			if ((this.left >= GridViewFragment.this.cacheLeft) && (this.left < GridViewFragment.this.cacheRight) && (this.right > GridViewFragment.this.cacheRight))
				this.movedRight = true;
			else if ((this.right <= GridViewFragment.this.cacheRight) && (this.right > GridViewFragment.this.cacheLeft) && (this.left < GridViewFragment.this.cacheLeft))
				this.movedLeft = true;
		}

		/**
		 * A vertical move drops the whole cached list of each station whose row left the window. A
		 * horizontal move trims, in each row of the new range, events that end before the new
		 * start (right) or start after the new end (left). For example, with 90 px rows, a
		 * cacheTop of 0 and a new first row of 10, rows 0 to 9 are dropped.
		 */
		private void removeStaleCacheItems()
		{
			if (this.movedDown) {
				int oldTop = GridViewFragment.this.cacheTop / GridViewFragment.this.cellHeight;
				Log.d("FETCH", String.format("Cache window moved down. left: %s, cacheLeft: %s, right: %s, cacheRight: %s, oldTop: %s, curStartChannl: %s", this.left, GridViewFragment.this.cacheLeft, this.right, GridViewFragment.this.cacheRight, oldTop, this.curStartChannel));
				while (oldTop < this.curStartChannel) {
					if (GridViewFragment.this.channelMap.get(oldTop) != null) {
						long sourceId = GridViewFragment.this.channelMap.get(oldTop).longValue();
						GridViewFragment.this.eventCache.remove(Long.valueOf(sourceId));
					}
					oldTop++;
				}
			} else if (this.movedUp) {
				// After an upward move, rows from the old bottom row down to the one after the new
				// last row are dropped.
				int oldBottom = GridViewFragment.this.cacheBottom / GridViewFragment.this.cellHeight;
				Log.d("FETCH", String.format("Cache window moved up. left: %s, cacheLeft: %s, right: %s, cacheRight: %s, oldBottom: %s, curEndChannl: %s", this.left, GridViewFragment.this.cacheLeft, this.right, GridViewFragment.this.cacheRight, oldBottom, this.curEndChannel));
				while (oldBottom > this.curEndChannel) {
					if (GridViewFragment.this.channelMap.get(oldBottom) != null) {
						long sourceId = GridViewFragment.this.channelMap.get(oldBottom).longValue();
						GridViewFragment.this.eventCache.remove(Long.valueOf(sourceId));
					}
					oldBottom--;
				}
			}
			if (this.movedRight) {
				Log.d("FETCH", String.format("Cache window moved right. left: %s, cacheLeft: %s, right: %s, cacheRight: %s, StartCal: %s, EndCal: %s", this.left, GridViewFragment.this.cacheLeft, this.right, GridViewFragment.this.cacheRight, GridViewFragment.getPrettyDateWithZone(this.startCal), GridViewFragment.getPrettyDateWithZone(this.endCal)));
				for (int ci = this.curStartChannel; ci < this.curEndChannel; ci++) {
					if (GridViewFragment.this.channelMap.get(ci) != null) {
						long sourceId = GridViewFragment.this.channelMap.get(ci).longValue();
						if (GridViewFragment.this.eventCache.containsKey(Long.valueOf(sourceId))) {
							List<Event> eventList = GridViewFragment.this.eventCache.get(Long.valueOf(sourceId));
							// Trimming from the front assumes the list is ordered by time.
							while ((!eventList.isEmpty()) && (eventList.get(0).getEndTime().getTime() < this.startCal.getTime().getTime())) {
								eventList.remove(0);
							}
						}
					}
				}
			} else if (this.movedLeft) {
				Log.d("FETCH", String.format("Cache window moved left. left: %s, cacheLeft: %s, right: %s, cacheRight: %s, StartCal: %s, EndCal: %s", this.left, GridViewFragment.this.cacheLeft, this.right, GridViewFragment.this.cacheRight, GridViewFragment.getPrettyDateWithZone(this.startCal), GridViewFragment.getPrettyDateWithZone(this.endCal)));
				for (int ci = this.curStartChannel; ci < this.curEndChannel; ci++) {
					if (GridViewFragment.this.channelMap.get(ci) != null) {
						long sourceId = GridViewFragment.this.channelMap.get(ci).longValue();
						if (GridViewFragment.this.eventCache.containsKey(Long.valueOf(sourceId))) {
							List<Event> eventList = GridViewFragment.this.eventCache.get(Long.valueOf(sourceId));
							for (int i = eventList.size() - 1; (i >= 0) && (eventList.get(i).getStartTime().getTime() > this.endCal.getTimeInMillis()); i--)
								eventList.remove(i);
						}
					}
				}
			}
		}

		/**
		 * With no parameters, the window is the current cache bounds; with four, it is {left,
		 * right, top, bottom}, and a non-fresh window inside the current cache cancels the fetch.
		 * Any other count throws.
		 */
		protected Void doInBackground(Integer[] params)
		{
			if ((params == null) || (params.length == 0)) {
				Rect hScrollRect = new Rect();
				Rect vScrollRect = new Rect();

				GridViewFragment.this.guideVScroll.getDrawingRect(hScrollRect);
				GridViewFragment.this.guideHScroll.getDrawingRect(vScrollRect);
				this.left = GridViewFragment.this.cacheLeft;
				this.right = GridViewFragment.this.cacheRight;
				this.top = GridViewFragment.this.cacheTop;
				this.bottom = GridViewFragment.this.cacheBottom;
				Log.d("FETCH", String.format("Fetching (init). left: %s, cacheLeft: %s, right: %s, cacheRight: %s, top: %s, cacheTop: %s, bottom: %s, cacheBottom: %s", this.left, GridViewFragment.this.cacheLeft, this.right, GridViewFragment.this.cacheRight, this.top, GridViewFragment.this.cacheTop, this.bottom, GridViewFragment.this.cacheBottom));
			}
			else if (params.length == 4) {
				this.left = params[0].intValue();
				this.right = params[1].intValue();
				this.top = params[2].intValue();
				this.bottom = params[3].intValue();
				Log.d("FETCH", String.format("Fetching (given). left: %s, cacheLeft: %s, right: %s, cacheRight: %s, top: %s, cacheTop: %s, bottom: %s, cacheBottom: %s", this.left, GridViewFragment.this.cacheLeft, this.right, GridViewFragment.this.cacheRight, this.top, GridViewFragment.this.cacheTop, this.bottom, GridViewFragment.this.cacheBottom));
				if ((!this.fresh) && 
				(this.left >= GridViewFragment.this.cacheLeft) && (this.right <= GridViewFragment.this.cacheRight) && (this.top >= GridViewFragment.this.cacheTop) && (this.bottom <= GridViewFragment.this.cacheBottom)) {
					Log.d("FETCH", "No need to refetch. Aborting.");
					super.cancel(true);
					return null;
				}

			}
			else
			{
				throw new IllegalArgumentException(String.format("Wrong parameters passed for FetchAllAsyncTask: %s", Arrays.toString(params)));
			}

			this.curStartChannel = (this.top / GridViewFragment.this.cellHeight);
			this.curEndChannel = (this.bottom / GridViewFragment.this.cellHeight);

			if (this.curEndChannel < GridViewFragment.this.channelProcessingsList.size() - 1) {
				this.curEndChannel += 1;
			}

			if (!isCancelled()) {
				// The window runs from the left column's start to 30 minutes past the right
				// column's start, clamped to the guide window. For example, with 180 px columns
				// and 2700-5400 px, columns 15 to 30 give the guide start plus 450 to plus 930
				// minutes.
				int firstVisibleTimeIdx = this.left / GridViewFragment.this.cellWidth;
				int lastVisibleTimeIdx = this.right / GridViewFragment.this.cellWidth;
				this.startCal = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
				this.startCal.add(Calendar.MINUTE, firstVisibleTimeIdx * 30);

				this.endCal = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
				this.endCal.add(Calendar.MINUTE, lastVisibleTimeIdx * 30 + 30);

				if (this.startCal.before(GridViewFragment.this.guideStartDateTime)) {
					this.startCal = ((Calendar)GridViewFragment.this.guideStartDateTime.clone());
				}
				if (this.endCal.after(GridViewFragment.this.guideEndDateTime)) {
					this.endCal = ((Calendar)GridViewFragment.this.guideEndDateTime.clone());
				}

				calculateMovement();

				// An incremental fetch that moved only vertically queries just the rows past the
				// old edge. One that moved only horizontally queries just the times past the old
				// edge. For example, moving down from a cacheBottom of 2700 with 90 px rows
				// queries from row 30 on.
				int queryStartChannel = this.curStartChannel;
				int queryEndChannel = this.curEndChannel;
				Calendar queryStartCal = (Calendar)this.startCal.clone();
				Calendar queryEndCal = (Calendar)this.endCal.clone();
				// A fresh fetch always queries the whole window, because its results replace the
				// cache.
				if (!this.fresh) {
					if (this.movedDown) {
						if ((this.left == GridViewFragment.this.cacheLeft) && (this.right == GridViewFragment.this.cacheRight)) {
							queryStartChannel = GridViewFragment.this.cacheBottom / GridViewFragment.this.cellHeight;
							Log.d("FETCH", String.format("Query Start Channel modified: %s-%s to %s-%s", this.curStartChannel, this.curEndChannel, queryStartChannel, queryEndChannel));
						}
					}
					else if ((this.movedUp) && (this.left == GridViewFragment.this.cacheLeft) && (this.right == GridViewFragment.this.cacheRight)) {
						queryEndChannel = GridViewFragment.this.cacheTop / GridViewFragment.this.cellHeight;
						if (queryEndChannel < GridViewFragment.this.channelProcessingsList.size() - 1) {
							queryEndChannel++;
						}
						Log.d("FETCH", String.format("Query End Channel modified: %s-%s to %s-%s", this.curStartChannel, this.curEndChannel, queryStartChannel, queryEndChannel));
					}

					if (this.movedRight) {
						if ((this.top == GridViewFragment.this.cacheTop) && (this.bottom == GridViewFragment.this.cacheBottom)) {
							queryStartCal = (Calendar)GridViewFragment.this.guideStartDateTime.clone();
							queryStartCal.add(Calendar.MINUTE, GridViewFragment.this.cacheRight / GridViewFragment.this.cellWidth * 30);
							Log.d("FETCH", String.format("Start Cal modified: %s-%s to %s-%s", GridViewFragment.getPrettyDateWithZone(this.startCal), GridViewFragment.getPrettyDateWithZone(this.endCal), GridViewFragment.getPrettyDateWithZone(queryStartCal), GridViewFragment.getPrettyDateWithZone(queryEndCal)));
						}
					}
					else if ((this.movedLeft) && (this.top == GridViewFragment.this.cacheTop) && (this.bottom == GridViewFragment.this.cacheBottom)) {
						queryEndCal = (Calendar)GridViewFragment.this.guideStartDateTime.clone();
						queryEndCal.add(Calendar.MINUTE, GridViewFragment.this.cacheLeft / GridViewFragment.this.cellWidth * 30 + 30);
						Log.d("FETCH", String.format("End Cal modified: %s-%s to %s-%s", GridViewFragment.getPrettyDateWithZone(this.startCal), GridViewFragment.getPrettyDateWithZone(this.endCal), GridViewFragment.getPrettyDateWithZone(queryStartCal), GridViewFragment.getPrettyDateWithZone(queryEndCal)));
					}

				}

				if (!isCancelled()) {
					Set<Long> sourceIdSet = GridViewFragment.this.getSourceIdsFromChannelIndices(queryStartChannel, queryEndChannel);
					long curStartTime = System.currentTimeMillis();
					DatabaseManager dm = DatabaseManager.getActiveInstance(GridViewFragment.this.curContext);

					Log.d("FETCH", String.format("Querying DB for time: %s - %s, sourceIds: %s", GridViewFragment.getPrettyDateWithZone(queryStartCal), GridViewFragment.getPrettyDateWithZone(queryEndCal), Arrays.toString(sourceIdSet.toArray())));

					if (dm != null) {
						// The result is a map from source id to that station's events in the time
						// range.
						this.fetchedEvents = dm.getEventsWithGapsForSources(queryStartCal.getTimeInMillis(), queryEndCal.getTimeInMillis(), sourceIdSet);
					}
					long dbResponseTime = System.currentTimeMillis() - curStartTime;
					Log.d("FETCH", String.format("DB ResponseTime: %s", dbResponseTime));
				}
			}
			return null;
		}

		/**
		 * A fresh fetch clears the whole cache; otherwise stale events are dropped first. A
		 * station with no cached list, or an empty one, takes the database list as it is.
		 * Otherwise database events before the first cached event are inserted in order at the
		 * front. From the first one after the last cached event, that event and all that follow
		 * are appended, and those in between are skipped.
		 */
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (this.fresh)
				GridViewFragment.this.eventCache.clear();
			else {
				removeStaleCacheItems();
			}
			for (Map.Entry<Long, List<Event>> entry : this.fetchedEvents.entrySet()) {
				long sourceId = entry.getKey().longValue();
				if ((GridViewFragment.this.eventCache.containsKey(Long.valueOf(sourceId))) && (!GridViewFragment.this.eventCache.get(Long.valueOf(sourceId)).isEmpty())) {
					int shiftIndex = 0;
					List<Event> cachedEvents = GridViewFragment.this.eventCache.get(Long.valueOf(sourceId));
					List<Event> dbEvents = entry.getValue();
					Event firstCachedEvent = cachedEvents.get(0);
					// For example, with cached 15:00 and 15:30 and database 14:00, 14:30, 15:00,
					// 16:00 and 16:30, the merge inserts 14:00 and 14:30 at the front, skips
					// 15:00, and appends 16:00 followed by 16:30. The database list is emptied as
					// it is read.
					while (!dbEvents.isEmpty()) {
						Event dbEvent = dbEvents.remove(0);
						if (dbEvent.getStartTime().getTime() < firstCachedEvent.getStartTime().getTime()) {
							cachedEvents.add(shiftIndex, dbEvent);
							shiftIndex++;
						}
						else if (dbEvent.getStartTime().getTime() > cachedEvents.get(cachedEvents.size() - 1).getStartTime().getTime()) {
							cachedEvents.add(dbEvent);
							cachedEvents.addAll(dbEvents);
							break;
						}
					}
				}
				else {
					GridViewFragment.this.eventCache.put(Long.valueOf(sourceId), entry.getValue());
				}
			}
			Log.d("FETCH", String.format("Setting cache bounds - left: %s, right: %s, top: %s, bottom: %s", this.left, this.right, this.top, this.bottom));
			// The cache bounds change only when the fetch completes, so the scroll checks compare
			// against the window actually loaded.
			GridViewFragment.this.cacheLeft = this.left;
			GridViewFragment.this.cacheRight = this.right;
			GridViewFragment.this.cacheTop = this.top;
			GridViewFragment.this.cacheBottom = this.bottom;
			// Only a fresh fetch starts a draw; after an incremental one, cells come from the next
			// scroll stop.
			if (this.fresh) {
				GridViewFragment.this.drawGuideFresh();
			}

			Log.d("FETCH", String.format("Cache window moved - left: %s, right: %s, up: %s, down: %s", this.movedLeft, this.movedRight, this.movedUp, this.movedDown));
		}

		protected void onCancelled()
		{
			super.onCancelled();
			Log.d("FETCH", String.format("Current fetch for window l: %s, r: %s, t: %s, b: %s cancelled!", this.left, this.right, this.top, this.bottom));
		}
	}

	/**
	 * Loads a channel logo when run, through runOnUiThread.
	 */
	public class UpdateLogo
	implements Runnable
	{
		private final ChannelCell cc;

		public UpdateLogo(ChannelCell cell)
		{	
			this.cc = cell;
		}

		public void run()
		{
			this.cc.showLogo();
		}
	}

	/**
	 * Runs on the timer's thread and only posts rotateGuide to gridHandler, so the grid changes on
	 * the handler's thread.
	 */
	class guideRotateTask extends TimerTask
	{
		public guideRotateTask()
		{
		}

		public void run()
		{
			GridViewFragment.this.gridHandler.post(GridViewFragment.this.rotateGuide);
		}
	}
	
	/**
	 * Runs tasks one at a time in submission order on AsyncTask.SERIAL_EXECUTOR. Tasks wait in a
	 * local queue, and each finished task hands the next one over. cancelTasks clears only the
	 * tasks not yet handed over; a task already running or handed over still runs.
	 */
	private class CancellableSerialExecutor implements Executor
	{
		final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
	    final Executor executor = AsyncTask.SERIAL_EXECUTOR;
	    Runnable active;
		@Override
		public synchronized void execute(final Runnable r) {
			tasks.offer(new Runnable() {
	            public void run() {
	                try {
	                    r.run();
	                } finally {
	                    scheduleNext();
	                }
	            }
	        });
	        // active is null when nothing is in flight; then the new task is handed over at once.
	        if (active == null) {
	            scheduleNext();
	        }
			
		}
		
		protected synchronized void scheduleNext() {
	        if ((active = tasks.poll()) != null) {
	            executor.execute(active);
	        }
	    }
		
		public synchronized void cancelTasks() {
			tasks.clear();
		}
	}

	@Override
	public void setChannel(Station s) {
		actionsListener.setChannel(s);
		gridHandler.postDelayed(updateNowPlayingGuideCells, 100);
	}

	@Override
	public void setReminder(long channelSourceId,
			long eventId, Calendar startTime, String eventTitle) {
		actionsListener.setReminder(channelSourceId, eventId, startTime, eventTitle);
	}

	@Override
	public void deleteReminder(long sourceId, long eventId,
			Calendar showTime, String eventTitle) {
		actionsListener.deleteReminder(sourceId, eventId, showTime, eventTitle);
	}

	@Override
	public void dialogShown() {
		actionsListener.dialogShown();
	}

	@Override
	public void dialogDismissed() {
		actionsListener.dialogDismissed();
	}

	@Override
	public void setRecording(Station station, Event event) {
		actionsListener.setRecording(station, event);
	}

	@Override
	public Station getCurrentStation() {
		// Null until onAttach has stored the host.
		return (actionsListener!= null) ? actionsListener.getCurrentStation() : null; 
	}

	@Override
	public void setCurrentPlayingTitle(String title) {
		
	}

	/**
	 * Logs the channel map, database extent, visible and cache windows, and for each visible row
	 * its drawn cells and cached events. The row range comes from the viewport plus one, and the
	 * rows at both ends must exist, because their call signs are read. Each row index must have a
	 * channelMap entry, because it is unboxed to a long.
	 */
	public void dumpDebugData() {
		Rect vScrollBounds = new Rect();
		this.guideVScroll.getDrawingRect(vScrollBounds);
		Rect hScrollBounds = new Rect();
		this.guideHScroll.getDrawingRect(hScrollBounds);
		int startChannel = vScrollBounds.top / this.cellHeight;
		int endChannel = vScrollBounds.bottom / this.cellHeight;
		if (endChannel < this.channelProcessingsList.size() - 1) {
			endChannel++;
		}
		
		int firstVisibleTimeIdx = hScrollBounds.left / this.cellWidth;
		int lastVisibleTimeIdx = hScrollBounds.right / this.cellWidth;

		Calendar startCal = (Calendar) this.guideStartDateTime.clone();
		startCal.add(Calendar.MINUTE, firstVisibleTimeIdx * 30);

		Calendar endCal = (Calendar)this.guideStartDateTime.clone();
		endCal.add(Calendar.MINUTE, lastVisibleTimeIdx * 30 + 30);
		
		DatabaseManager dm = DatabaseManager.getActiveInstance(curContext);
    	Long guideExtent = dm.getGuideExtent();
    	Calendar epgIngestEndTime = Calendar.getInstance();
    	if (guideExtent != null) {
    		epgIngestEndTime.setTimeInMillis(guideExtent);
    	}
    	
		Log.i("DEBUG", "Channel Map info:");
		for (int mapIdx = 0; mapIdx < channelMap.size(); mapIdx++) {
			Log.i("DEBUG", String.format("k: %s, v: %s", channelMap.keyAt(mapIdx), channelMap.valueAt(mapIdx)));
		}
		
		Log.i("DEBUG", "EPG Ingest End Time: " + getPrettyDateWithZone(epgIngestEndTime));
		String chStartString = channelProcessingsList.get(startChannel).channelCell.callSign;
		String chEndString = channelProcessingsList.get(endChannel).channelCell.callSign;
		Log.i("DEBUG", String.format("Visible Channel Window -- %s-%s %s-%s, Visible Time Window -- %s-%s", 
				startChannel, endChannel, 
				chStartString, chEndString, 
				getPrettyDateWithZone(startCal), getPrettyDateWithZone(endCal)));
		Log.i("DEBUG", String.format("Cache window -- l: %s, r: %s, t: %s, b: %s, Visible window -- l: %s, r: %s, t: %s, b: %s", 
				cacheLeft, cacheRight, 
				cacheTop, cacheBottom,
				visibleBoundsRect.left, visibleBoundsRect.right,
				visibleBoundsRect.top, visibleBoundsRect.bottom));
		Log.i("DEBUG", String.format("Cell Height: %s, Cell Width: %s, Cache Height: %s, Cache Width: %s", cellHeight, cellWidth, cacheHeight, cacheWidth));
		for (int ci = startChannel; ci < endChannel; ci++) {
			GridChannelContainer gcc = channelProcessingsList.get(ci);
			long sourceId = channelMap.get(ci);
			
			Log.i("DEBUG", String.format("----- GUIDE CELLS for index: %s, station: %s -----", ci, gcc.station.getSourceId()));
			
			for (Iterator it = gcc.guideCells.iterator(); it.hasNext(); ) {
				GuideCell gc = (GuideCell) it.next();
				
				Log.i("DEBUG", String.format("I: %s, T: %s, S: %s, Time: %s-%s", gc.getEventId(), gc.getEvent().getShortTitle(), gc.getEvent().getSourceId(), getPrettyDateWithZone(gc.getStartTime()), getPrettyDateWithZone(gc.getEndTime())));
			}
			Log.i("DEBUG", String.format("----- ------------------------------------- -----"));
			Log.i("DEBUG", String.format("---- EVENT CACHE for index: %s, station: %s -----", ci, gcc.station.getSourceId()));
			List<Event> le = eventCache.get(sourceId);
			if (le != null) {
				for (Iterator it = le.iterator(); it.hasNext(); ) {
					Event e = (Event)it.next();
					Calendar eventStartTime = Calendar.getInstance();
					eventStartTime.setTime(e.getStartTime());

					Calendar eventEndTime = (Calendar) eventStartTime.clone();
					// The end is worked out from the event's duration in minutes.
					eventEndTime.add(Calendar.SECOND, e.getDurationMinutes() * 60);
					Log.i("DEBUG", String.format("I: %s, T: %s, S: %s, Time: %s-%s", e.getId(), e.getShortTitle(), e.getSourceId(), getPrettyDateWithZone(eventStartTime), getPrettyDateWithZone(eventEndTime)));
				}
			}
			Log.i("DEBUG", String.format("----- ------------------------------------- -----"));
		}
	}

	/**
	 * Logs the cached events of every row when index is negative, otherwise only of that row.
	 */
	private void dumpCache(int index) {
		for (int ci = 0; ci < channelProcessingsList.size(); ci++) {
			if (index < 0 || ci == index) {
				long sourceId = channelMap.get(ci);
				Log.i("DEBUG", String.format("----- ------------------------------------- -----"));
				Log.i("DEBUG", String.format("---- EVENT CACHE for index: %s, station: %s -----", ci, sourceId));
				List<Event> le = eventCache.get(sourceId);
				if (le != null) {
					for (Event e : le) {
						Calendar eventStartTime = Calendar.getInstance();
						eventStartTime.setTime(e.getStartTime());

						Calendar eventEndTime = (Calendar) eventStartTime.clone();
						eventEndTime.add(Calendar.SECOND, e.getDurationMinutes() * 60);
						Log.i("DEBUG", String.format("T: %s, S: %s, Time: %s-%s", e.getShortTitle(), e.getSourceId(), getPrettyDateWithZone(eventStartTime), getPrettyDateWithZone(eventEndTime)));
					}
				}
				Log.i("DEBUG", String.format("----- ------------------------------------- -----"));
			}
		}
	}

	public void viewWillResize(int newHeight) {
		//Noop
	}

	/**
	 * A new viewport height means a different window, so the cache is refetched fresh.
	 */
	public void viewDidResize(int newHeight) {
		//Fetch cells
		updateCacheFresh();
	}
	
	/**
	 * The active ratings are copied first because entries are removed while walking them; remove
	 * is given the Integer, so it removes by value, not by index. Ratings without a button stay in
	 * the list.
	 */
	private void resetRatingFilters() {
		Integer[] filters = new Integer[ratingsFiltersList.size()];
		ratingsFiltersList.toArray(filters);
		
		for (int i = 0; i < filters.length; i++) {
			ImageButton toggleBtn = getToggleButton(filters[i]);
			
			if (toggleBtn !=  null) {
				toggleBtn.setImageResource(R.drawable.toggle_off);
				ratingsFiltersList.remove(filters[i]);
			}
			
		}
		
		gridHandler.post(applyFilters);
	}
	
	/**
	 * Maps a rating constant to its toggle button, or null for any other value.
	 */
	private ImageButton getToggleButton(int ratingType) {
		ImageButton toggleBtn = null;
		switch (ratingType) {
			case CTVCMiddlewareConstants.Filter_Rating_NR:
				toggleBtn = filterRatingsNRButton;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_TVG:
				toggleBtn = filterRatingsTVGButton;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_TVY:
				toggleBtn = filterRatingsTVYButton;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_TVY7:
				toggleBtn = filterRatingsTVY7Button;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_TVPG:
				toggleBtn = filterRatingsTVPGButton;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_TV14:
				toggleBtn = filterRatingsTV14Button;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_MPAA_G:
				toggleBtn = filterRatingsGButton;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_MPAA_PG:
				toggleBtn = filterRatingsPGButton;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_MPAA_PG13:
				toggleBtn = filterRatingsPG13Button;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_MPAA_NC17:
				toggleBtn = filterRatingsNC17Button;
				break;
			case CTVCMiddlewareConstants.Filter_Rating_MPAA_R:
				toggleBtn = filterRatingsRButton;
				break;
		}
		
		return toggleBtn;
	}

	/**
	 * Flips one display flag with XOR: 1 ^ 2 = 3 (streaming and HD), 3 ^ 1 = 2 (HD only), and 1 ^
	 * 1 = 0 (all). The channel rebuild is posted behind a wait dialog, draws stop until it ends,
	 * and the new type is saved.
	 */
	public void toggleChannelType(int toggle) {
		Log.d(LOG_TAG, "Current Channel Type: " + channelDisplayType + ", Toggling channel type: " + toggle);
		waitDialog = new ProgressDialog(curContext);
	    waitDialog.setMessage("Please, wait...");
	    waitDialog.setCanceledOnTouchOutside(false);
	    waitDialog.show();
		visibleGuideStartChannel = 0;
		visibleGuideEndChannel = 0;
		channelDisplayType = channelDisplayType ^ toggle;
		channelRefreshInProgress = true;
		setFilterButtonImages();

		Log.d(LOG_TAG, "Current channel type: " + channelDisplayType);
		gridHandler.post(updateChannels);
		
	    SharedPreferences settings = curContext.getSharedPreferences(getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("ChannelDisplayType", channelDisplayType).apply();
	}
	
	private void setFilterButtonImages() {
		if (!this.businessUser) {
			int imageResourceAvail;
			// Each toggle shows its bit: type 3 turns both on, and type 0 turns both off.
			if ((channelDisplayType & ChannelDisplay_StreamingOnly) == ChannelDisplay_StreamingOnly) {
				imageResourceAvail = R.drawable.toggle_on;
			} else {
				imageResourceAvail = R.drawable.toggle_off;
			}
			filterAvailOnlyButton.setImageResource(imageResourceAvail);
			
			int i = ((channelDisplayType & ChannelDisplay_HDOnly) == ChannelDisplay_HDOnly) ? R.drawable.toggle_on : R.drawable.toggle_off;
			filterHDOnlyButton.setImageResource(i);
		}
	}

	/**
	 * Per-station event lists keyed by source id, filled and trimmed by FetchAsyncTask and read by
	 * addNewCells.
	 */
	Map<Long, List<Event>> eventCache;
	/**
	 * Reposts itself until no draw holds the grid, then clears it and starts
	 * ChannelUpdateAsyncTask. The draw flag stays taken until that task's onPostExecute, so no
	 * draw runs against the half-built rows.
	 */
	private final Runnable updateChannels = new Runnable() {
		public void run() {
			boolean gridDrawStarted = GridViewFragment.this.startGridDrawIfPossible();
			if (!gridDrawStarted) {
				GridViewFragment.this.gridHandler.post(updateChannels);
			} else {
				purgeGuide();
				ChannelUpdateAsyncTask cuat = new ChannelUpdateAsyncTask(GridViewFragment.this.curContext);
				cuat.execute(new Void[] { null });
			}
		}
	};
	/**
	 * Counter that numbers draw tasks for the log.
	 */
	long drawTaskId = 0;
	
	private int scrollTicks = 0;
	/**
	 * Carries draws and the time-boundary snap, so a snap queued after a draw runs after it.
	 */
	private final CancellableSerialExecutor cse = new CancellableSerialExecutor();
	/**
	 * Applies the current filters to every drawn cell again; cells drawn later get them in
	 * populateGuideCell.
	 */
	private final Runnable applyFilters = new Runnable() {
		public void run() {
			for (GridChannelContainer gcc : GridViewFragment.this.channelProcessingsList) {
				for (GuideCell gc : gcc.guideCells) {
					gc.applyFilter(genresFiltersList, ratingsFiltersList);
				}
			}
		}
	};
	/**
	 * Retries every 50 ms until it owns the grid, then sets the airing and playing flags of every
	 * drawn cell. An event starting exactly at the guide start counts as airing here.
	 */
	private final Runnable updateNowPlayingGuideCells = new Runnable() {
		public void run() {
			boolean gridDrawStarted = startGridDrawIfPossible();
			if (!gridDrawStarted) {
				gridHandler.postDelayed(updateNowPlayingGuideCells, 50);
				return;
			}
			
			long currentPlayingSrcId = 0;

			if (GridViewFragment.this.ealCallback != null)
			{
				Station cps = GridViewFragment.this.ealCallback.getCurrentStation();
				if (cps != null)
					currentPlayingSrcId = cps.getSourceId();
			}
			for (GridChannelContainer gcc : channelProcessingsList) {
				for (GuideCell gc : gcc.guideCells) {
					if (currentPlayingSrcId == gcc.station.getSourceId()) {
						if (!gc.getStartTime().after(guideStartDateTime)) {
							gc.setCurrentlyAiringAndPlaying(true, true);
						} else {
							gc.setCurrentlyAiringAndPlaying(false, true);
						}
					} else {
						if (!gc.getStartTime().after(guideStartDateTime)) {
							gc.setCurrentlyAiringAndPlaying(true, false);
						} else {
							gc.setCurrentlyAiringAndPlaying(false, false);
						}
					}
				}
			}
			markGridDrawComplete();
		}
	};
	
	/**
	 * Snaps the grid to the nearest column edge. For example, with 180 px columns, a left of 250
	 * has 70 left over, under 90, so it goes to 180; a remainder of 100 would go to 360. Then, in
	 * the visible rows, cells that start at or before that edge move their titles to it plus 5 px,
	 * and the others use 5 px.
	 */
	private final Runnable scrollGuideToTimeBoundary = new Runnable() {
		public void run() {
			boolean gridDrawStarted = startGridDrawIfPossible();
			if (!gridDrawStarted) {
				gridHandler.postDelayed(scrollGuideToTimeBoundary, 25);
			} else {
				Rect hScrollBounds = new Rect();
				guideHScroll.getDrawingRect(hScrollBounds);
				guideHScroll.setSmoothScrollingEnabled(true);
				
				int boundaryOffset = (hScrollBounds.left % cellWidth);
				
				if (boundaryOffset < (cellWidth / 2)) {
					boundaryOffset = hScrollBounds.left - boundaryOffset; 
				} else {
					boundaryOffset = hScrollBounds.left + (cellWidth - boundaryOffset);
				}
				
				guideHScroll.smoothScrollTo(boundaryOffset, 0);
				
				Rect vScrollBounds = new Rect();
				guideVScroll.getDrawingRect(vScrollBounds);
				
				int firstVisibleChannelIdx = vScrollBounds.top / cellHeight;
				int lastVisibleChannelIdx = vScrollBounds.bottom / cellHeight;
				
				// One extra row is taken only while at least two rows lie beyond the last visible
				// one.
				if (lastVisibleChannelIdx + 1 < channelProcessingsList.size( ) - 1) {
					lastVisibleChannelIdx++;
				}
				
				for (int x = firstVisibleChannelIdx; x < lastVisibleChannelIdx; x++) {
					if (x >= channelProcessingsList.size() || x < 0) {
						continue;
					}
					GridChannelContainer gcc = channelProcessingsList.get(x);
					
					for (GuideCell gc : gcc.guideCells) {
						if (gc != null) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gc.getLayoutParams();
							if (lp != null) {
								if (lp.leftMargin <= boundaryOffset) {
									gc.setTitleOffset(boundaryOffset - lp.leftMargin + 5);
								} else {
									gc.setTitleOffset(5);
								}
							}
						}
					}
				}
				
				markGridDrawComplete();
			}
		}
	};
	
	/**
	 * Every half hour, once it owns the grid, moves the guide window forward 30 minutes. The
	 * header drops its first cell and gains one at the old end. Cells pinned at the left that have
	 * now ended are removed, the others are shifted a column left or clipped, and the airing flags
	 * are updated. It then schedules the next rotation, sends the host the title playing at the
	 * new start and draws.
	 */
	private final Runnable rotateGuide = new Runnable() {
		public void run() {
			boolean gridDrawStarted = GridViewFragment.this.startGridDrawIfPossible();
			if (!gridDrawStarted) {
				GridViewFragment.this.gridHandler.post(rotateGuide);
			} else {
				GridViewFragment.this.guideStartDateTime.add(Calendar.MINUTE, 30);
				TimeCell tc = (TimeCell)GridViewFragment.this.timeView.getChildAt(0);
				GridViewFragment.this.timeView.removeView(tc);
				tc = new TimeCell(GridViewFragment.this.curContext);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GridViewFragment.this.cellWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				// Labelled from the guide end before it moves, which is the start of the new last
				// column.
				tc.setTimeStart((GridViewFragment.this.guideEndDateTime.get(Calendar.HOUR) == 0 ? "12" : GridViewFragment.this.guideEndDateTime.get(Calendar.HOUR)) + ":" + (GridViewFragment.this.guideEndDateTime.get(Calendar.MINUTE) == 0 ? "00" : Integer.valueOf(GridViewFragment.this.guideEndDateTime.get(Calendar.MINUTE))) + (GridViewFragment.this.guideEndDateTime.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm"));
				GridViewFragment.this.timeView.addView(tc, lp);

				GridViewFragment.this.guideEndDateTime.add(Calendar.MINUTE, 30);
				long currentPlayingSrcId = 0L; 

				if (GridViewFragment.this.ealCallback != null)
				{
					Station cps = GridViewFragment.this.ealCallback.getCurrentStation();
					if (cps != null) {
						currentPlayingSrcId = cps.getSourceId();
					}
				}
				for (GridChannelContainer gcc : GridViewFragment.this.channelProcessingsList)
					for (int i = 0; i < gcc.guideCells.size(); i++) {
						GuideCell gc = gcc.guideCells.get(i);
						if (gc != null)
						{
							RelativeLayout.LayoutParams gclp = (RelativeLayout.LayoutParams)gc.getLayoutParams();
							if (gclp != null)
							{
								// Cells at margin 0 started at or before the old guide start.
								if (gclp.leftMargin == 0)
								{
									Calendar eventEndTime = (Calendar)gc.startTime.clone();
									eventEndTime.add(Calendar.SECOND, gc.getDurationSeconds());
									// A cell whose event ended at or before the new start leaves
									// the grid.
									if ((eventEndTime.before(GridViewFragment.this.guideStartDateTime)) || (eventEndTime.compareTo(GridViewFragment.this.guideStartDateTime) == 0))
									{
										// Removing from the list while indexing it shifts the next
										// cell into slot i. That cell's margin is set to 0 here and
										// the loop takes slot i again for it.
										GridViewFragment.this.guideView.removeView(gc);
										gc.state = GuideCellState.Inactive;
										gcc.guideCells.remove(gc);
										
										if (GridViewFragment.this.freeGuideCells.size() < 26) {
											GridViewFragment.this.freeGuideCells.add(gc);
										}
										
										if (i < gcc.guideCells.size()) {
											gc = gcc.guideCells.get(i);
											if (gc != null) {
												gclp = (RelativeLayout.LayoutParams)gc.getLayoutParams();
												gclp.setMargins(0, gclp.topMargin, gclp.rightMargin, gclp.bottomMargin);
												gc.setLayoutParams(gclp);
											}
										}
										i--;
									}
									else {
										// A cell still airing is clipped to the new start; for
										// example, an event at 14:00 lasting 90 minutes with a new
										// 15:00 start becomes (90 - 60) × 6 = 180 px at 6 px per
										// minute.
										float cellWidthPerMinute = GridViewFragment.this.cellWidth / 30.0F;
										int width = (int)((gc.getDurationMinutes() - (GridViewFragment.this.guideStartDateTime.getTimeInMillis() - gc.startTime.getTimeInMillis()) / 60000) * cellWidthPerMinute);
										gclp.setMargins(0, gclp.topMargin, gclp.rightMargin, gclp.bottomMargin);
										gclp.width = width;
										gc.setLayoutParams(gclp);
									}
								}
								else {
									// Other cells move one column left. A cell that now starts at
									// or before the new start is pinned to 0, and its width is
									// left as it was here.
									int leftMargin = gclp.leftMargin - GridViewFragment.this.cellWidth;
									if (!gc.startTime.after(GridViewFragment.this.guideStartDateTime)) {
										leftMargin = 0;
									}
									gclp.setMargins(leftMargin, gclp.topMargin, gclp.rightMargin, gclp.bottomMargin);
									gc.setLayoutParams(gclp);
								}
								Calendar eventStartTime = Calendar.getInstance();
								eventStartTime.setTime(gc.getEvent().getStartTime());

								Calendar eventEndTime = (Calendar) eventStartTime.clone();
								eventEndTime.add(Calendar.SECOND, gc.getEvent().getDurationMinutes() * 60);
								if (currentPlayingSrcId == gcc.station.getSourceId()) {
									if (!eventStartTime.after(GridViewFragment.this.guideStartDateTime)) {
										gc.setCurrentlyAiringAndPlaying(true, true);
									} else {
										gc.setCurrentlyAiringAndPlaying(false, true);
									}
								} else if (!eventStartTime.after(GridViewFragment.this.guideStartDateTime)) {
									gc.setCurrentlyAiringAndPlaying(true, false);
								} else {
									gc.setCurrentlyAiringAndPlaying(false, false);
								}
							}
						}
					}
				GridViewFragment.this.guideRotationTimer = new Timer();
				// 1800000 ms is 30 minutes, so after the first boundary each rotation comes one
				// column later.
				GridViewFragment.this.guideRotationTimer.schedule(new guideRotateTask(), 1800000L);
				markGridDrawComplete();
				if (GridViewFragment.this.actionsListener != null) {
					Station s = GridViewFragment.this.actionsListener.getCurrentStation();
					if (s != null) {
						DatabaseManager dm = DatabaseManager.getActiveInstance(GridViewFragment.this.curContext);
						// Looks for events in the first 5 minutes (300000 ms) of the new start on
						// the playing station; the first one supplies the title.
						List<Event> events = dm.getAllEventsBetweenForStation(GridViewFragment.this.guideStartDateTime.getTimeInMillis(), GridViewFragment.this.guideStartDateTime.getTimeInMillis() + 300000L, s.getSourceId());

						if (events.size() > 0) {
							Event e = events.get(0);
							if (e != null) {
								GridViewFragment.this.actionsListener.setCurrentPlayingTitle(e.getTitle());
							}
						}
					}
				}
				// Draws so that the newly exposed time on the right is filled.
				GridViewFragment.this.drawGuide();
			}
		}
	};
}
