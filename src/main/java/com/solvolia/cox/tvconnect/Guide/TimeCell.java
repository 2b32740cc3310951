/*
 * Inflates the timecell layout into this LinearLayout and keeps its timeStart text view, so
 * setTimeStart can relabel the cell with a time string the caller has already formatted.
 */
package com.solvolia.cox.tvconnect.Guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.R;

public class TimeCell extends LinearLayout {

    Context context;
    TextView timeStart;
    
    public TimeCell(Context _context) {
    	super(_context);
		context = _context;
		createView();
	}
	
	public TimeCell(Context _context, AttributeSet attrs) {
    	super(_context, attrs);
		context = _context;
		createView();
	}
	
	/**
	 * Both constructors run this, so timeStart is set before any setTimeStart call; the layout
	 * needs a view with id timeStart.
	 */
	private void createView() {
		/* LayoutInflater */
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.timecell, this);    	
		
		timeStart = (TextView) findViewById(R.id.timeStart);
	}
	
	public void setTimeStart(String ts) {
		timeStart.setText(ts);
	}

}
