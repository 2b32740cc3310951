/*
 * A RelativeLayout that remembers its previous vertical position: lastY is captured at
 * construction and again just before each setY moves the view.
 */
package com.solvolia.cox.tvconnect.VideoView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VideoViewHolderLayout extends RelativeLayout
{

	/**
	 * Holds the Y from before the latest setY call, or from construction if setY has not yet run.
	 */
	public float lastY;

	public VideoViewHolderLayout(Context context)
	{
		super(context);
		init();
	}//VideoViewHolderLayout()

	public VideoViewHolderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}//VideoViewHolderLayout()

	public VideoViewHolderLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}//VideoViewHolderLayout()

	public void init()
	{
		updateLastY();
	}//init()

	//Remember the position before each vertical move
	@Override
	public void setY(float y)
	{
		updateLastY();
		super.setY(y);
	}//setY()

	public void updateLastY()
	{
		lastY = this.getY();
	}//updateLastY()

}//VideoViewHolderLayout
