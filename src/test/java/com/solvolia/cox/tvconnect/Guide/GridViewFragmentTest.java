/*
 * Drives the programme guide on the main screen through Robolectric using UiTestBase helpers.
 * guide() opens the guide; click, dialog, message, press and look act on the screen; and waitFor
 * polls until the guide's asynchronous drawing catches up. Layout is checked as geometry: each
 * programme is a GuideCell whose left margin marks its start, with one guide_cell_width per
 * half-hour, so scroll positions and margins can be compared in pixels. The tests cover scrolling
 * and filters, the date and time dialog, the snap to a half-hour boundary, the time bar across a
 * pause and a close, and the custom scroll views' touch state.
 */
package com.solvolia.cox.tvconnect.Guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvolia.cox.tvconnect.MainActivity;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.UiTestBase;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSHScrollView;
import com.solvolia.cox.tvconnect.Guide.FullTVGuide.NDSVScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridViewFragmentTest extends UiTestBase {

	@Test
	public void guideScrollsAndFilters() throws Exception {
		MainActivity main = guide();
		// At least 48 time cells is 24 hours at one cell per half-hour.
		assertTrue(((ViewGroup) main.findViewById(R.id.timeView)).getChildCount() >= 48);
		// The row count before any filter, compared later when Available only is switched off.
		final int channels = ((ViewGroup) main.findViewById(R.id.channelView)).getChildCount();

		// three hours on, the guide draws the programmes of that time
		HorizontalScrollView hScroll = (HorizontalScrollView) main.findViewById(R.id.gridHScrollView);
		// Six half-hour cells make three hours. The wait passes once some cell's left margin
		// reaches x, meaning programmes of that time have been laid out.
		final int x = 6 * main.getResources().getDimensionPixelSize(R.dimen.guide_cell_width);
		hScroll.scrollTo(x, 0);
		waitFor(() -> {
			for (GuideCell gc : cells(main))
				if (((ViewGroup.MarginLayoutParams) gc.getLayoutParams()).leftMargin >= x) return true;
			return false;
		});

		// a genre filter marks the programmes of that genre and greys the others
		int genre = 0;
		// Keeps the genre of the last cell whose value lies between 10 and 13. The array below
		// maps 10 to kids, 11 to movies, 12 to sports and 13 to news, so the visible cells must
		// include such a genre, or the index would be -10.
		for (GuideCell gc : cells(main))
			if (gc.getEvent().getGenreValue() >= 10 && gc.getEvent().getGenreValue() <= 13) genre = gc.getEvent().getGenreValue();
		int toggle = new int[] { R.id.kidsFilterToggle, R.id.moviesFilterToggle, R.id.sportsFilterToggle, R.id.newsFilterToggle }[genre - 10];
		click(main, toggle);
		int marked = 0, grey = 0;
		// Titles of the chosen genre are white and the others grey; both counts must be positive,
		// so the visible cells must mix that genre with others.
		for (GuideCell gc : cells(main)) {
			int color = ((TextView) gc.findViewById(R.id.eventTitle)).getCurrentTextColor();
			if (color == main.getResources().getColor(R.color.white)) marked++;
			if (color == main.getResources().getColor(R.color.otherGenreGray)) grey++;
		}
		assertTrue(marked > 0 && grey > 0);
		// filterDrawer is static on GridViewFragment; it is opened here only for the screenshot.
		GridViewFragment.filterDrawer.open();
		look(main, "MainActivity-filters");
		// A second click on the same toggle turns the filter off, and every title must go back to
		// black.
		click(main, toggle);
		for (GuideCell gc : cells(main))
			assertEquals(main.getResources().getColor(R.color.black), ((TextView) gc.findViewById(R.id.eventTitle)).getCurrentTextColor());

		// a rating filter
		click(main, R.id.ratingsFilterLayout);
		// The TV-PG filter must grey at least one visible title.
		click(main, R.id.ratingsTVPGFilterToggle);
		grey = 0;
		for (GuideCell gc : cells(main))
			if (((TextView) gc.findViewById(R.id.eventTitle)).getCurrentTextColor() == main.getResources().getColor(R.color.otherGenreGray)) grey++;
		assertTrue(grey > 0);
		look(main, "MainActivity-ratings");
		click(main, R.id.allratingsFilterRow);

		// "Available only" off shows every channel of the lineup, with its programmes
		click(main, R.id.ipEnbleFilterToggle);
		// The wait requires more rows than counted at the start, every row drawn, and no dialog
		// up, so the screenshot shows the settled guide.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.channelView)).getChildCount() > channels && everyRowDrawn(main) && !dialogShowing());
		GridViewFragment.filterDrawer.close();
		look(main, "MainActivity-allchannels");
	}

	@Test
	public void dateJump() throws Exception {
		MainActivity main = guide();
		Calendar now = Calendar.getInstance();

		// A year back, on tomorrow's day and month at noon, is refused as past.
		Dialog picker = pick(main, now.get(Calendar.YEAR) - 1, 12);
		assertEquals("Selected date and time is in the past.", message());
		press(DialogInterface.BUTTON_NEUTRAL);
		// The error is closed with its neutral button and the picker dismissed by hand, so the
		// next pick opens a fresh dialog.
		picker.dismiss();

		// A year ahead is refused as beyond the guide's range.
		picker = pick(main, now.get(Calendar.YEAR) + 1, 12);
		assertEquals("Selected date and time is beyond the available guide date.", message());
		press(DialogInterface.BUTTON_NEUTRAL);
		picker.dismiss();

		// 12 PM tomorrow is noon, not the midnight after it
		Calendar noon = (Calendar) now.clone();
		noon.add(Calendar.DATE, 1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		Calendar first = Calendar.getInstance();
		// first is now rounded down to the half-hour. For example, at 14:47 first is 14:30, and
		// noon tomorrow is 21.5 hours later: 77400 s / 1800 = 43 cells. The seconds of noon and
		// the milliseconds of both are left as they are, which the one-cell tolerance below
		// absorbs.
		first.set(Calendar.MINUTE, first.get(Calendar.MINUTE) < 30 ? 0 : 30);
		first.set(Calendar.SECOND, 0);
		int expected = (int) ((noon.getTimeInMillis() - first.getTimeInMillis()) / 1000 / 1800)
				* main.getResources().getDimensionPixelSize(R.dimen.guide_cell_width);
		// pick sets minute 15; the expected position is noon, and the assertion allows one cell
		// either way.
		pick(main, noon.get(Calendar.YEAR), 12);
		HorizontalScrollView hScroll = (HorizontalScrollView) main.findViewById(R.id.gridHScrollView);
		// The date button stops reading Today once the jump has been applied.
		waitFor(() -> !"Today".equals(((Button) main.findViewById(R.id.dateButton)).getText().toString()) && everyRowDrawn(main));
		assertEquals(expected, hScroll.getScrollX(), main.getResources().getDimensionPixelSize(R.dimen.guide_cell_width));
		look(main, "MainActivity-tomorrow");
	}

	@Test
	public void scrollSnapsToTimeBoundary() throws Exception {
		MainActivity main = guide();
		HorizontalScrollView hScroll = (HorizontalScrollView) main.findViewById(R.id.gridHScrollView);
		// One guide_cell_width is one half-hour.
		int halfHour = main.getResources().getDimensionPixelSize(R.dimen.guide_cell_width);
		// the first half-hour boundary that a programme runs across (which depends on the time of day)
		int first = Integer.MAX_VALUE;
		for (GuideCell gc : cells(main)) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gc.getLayoutParams();
			// The next boundary after the cell's start: with 200-pixel cells, a cell at margin 250
			// gives (250 / 200 + 1) * 200 = 400, and it counts only if the cell runs past 400.
			// first keeps the smallest such boundary.
			int boundary = (lp.leftMargin / halfHour + 1) * halfHour;
			if (lp.leftMargin + lp.width > boundary) first = Math.min(first, boundary);
		}
		final int edge = first;

		// let go a third of the way into the half-hour after it: the guide goes back to the
		// boundary, and the programme that began earlier has its title moved to the edge
		hScroll.scrollTo(edge + halfHour / 3, 0);
		waitFor(() -> {
			// the screen is drawn for each frame, as Android does, which moves a smooth scroll on
			look(main, "MainActivity-snapped");
			if (hScroll.getScrollX() != edge) return false;
			for (GuideCell gc : cells(main)) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gc.getLayoutParams();
				ViewGroup.MarginLayoutParams title = (ViewGroup.MarginLayoutParams) gc.findViewById(R.id.eventTitle).getLayoutParams();
				// A cell that straddles the edge must have its title margin equal to the distance
				// from the cell's start to the edge plus 5, so the title begins 5 pixels inside
				// the visible edge.
				if (lp.leftMargin < edge && lp.leftMargin + lp.width > edge && title.leftMargin == edge - lp.leftMargin + 5) return true;
			}
			return false;
		});
	}

	@Test
	public void timeBarAfterPauseAndClose() throws Exception {
		MainActivity main = guide();
		// The fragment is found by its tag, grid, to read its fields directly.
		GridViewFragment grid = (GridViewFragment) main.getFragmentManager().findFragmentByTag("grid");

		// after a pause, a download that reaches further still lengthens the time bar
		mainScreen.pause().resume();
		Calendar end = (Calendar) grid.guideEndDateTime.clone();
		end.add(Calendar.HOUR, 1);
		// endTimeStamp is one hour past the current end; the wait passes once guideEndDateTime is
		// no longer before it.
		main.sendBroadcast(new Intent("BA_EVENTS_DOWNLOADED").putExtra("endTimeStamp", end.getTimeInMillis()));
		waitFor(() -> !grid.guideEndDateTime.before(end));
		// each time cell is labelled with the half-hour it begins
		Calendar time = (Calendar) grid.guideStartDateTime.clone();
		// Cell i must show the time 30 * i minutes after guideStartDateTime in h:mma, lowercased;
		// a start of 2:30pm gives 2:30pm, 3:00pm, 3:30pm.
		for (int i = 0; i < grid.timeView.getChildCount(); i++, time.add(Calendar.MINUTE, 30))
			assertEquals(new SimpleDateFormat("h:mma", Locale.US).format(time.getTime()).toLowerCase(Locale.US),
					((TimeCell) grid.timeView.getChildAt(i)).timeStart.getText().toString());

		// closing the guide ends its half-hourly rotation
		mainScreen.pause().stop().destroy();
		// java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
		// so this shows that destroying the screen cancelled guideRotationTimer.
		assertThrows(IllegalStateException.class, () -> grid.guideRotationTimer.schedule(new TimerTask() {
			public void run() {}
		}, 1000));
	}

	/** Opens the date dialog and picks the given year, tomorrow's date, at the hour given */
	private Dialog pick(MainActivity main, int year, int hour) throws Exception {
		// The date is always tomorrow's day and month and the minute is always 15, so only the
		// year and hour vary between callers. The dialog is returned still open, because callers
		// read its message or dismiss it.
		click(main, R.id.dateButton);
		Dialog picker = dialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(15);
		look(main, "MainActivity-date");
		picker.findViewById(R.id.dateTimePickerSubmit).performClick();
		return picker;
	}

	private static boolean dialogShowing() {
		// getLatestDialog gives null before any dialog has been shown, and a dismissed dialog is
		// not showing.
		Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	@Test
	public void cancelledTouchEndsTheScrollViewsTouch() throws Exception {
		MainActivity main = guide();
		NDSVScrollView vScroll = (NDSVScrollView) main.findViewById(R.id.gridVScrollView);
		NDSHScrollView hScroll = (NDSHScrollView) main.findViewById(R.id.gridHScrollView);
		// Each event goes to both views at (10, 10) with time 0: after DOWN both report touching,
		// and after CANCEL neither does.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL }) {
			vScroll.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
			hScroll.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
			assertEquals(action == MotionEvent.ACTION_DOWN, vScroll.isCurrentlyTouching());
			assertEquals(action == MotionEvent.ACTION_DOWN, hScroll.isCurrentlyTouching());
		}
	}
}
