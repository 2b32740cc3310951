/*
 * Header view for one guide channel that inflates the channelcell layout into itself and shows a
 * channel label and, on demand, a logo fetched through Universal Image Loader. Callers first store
 * the logo URL, station and play listener with the setters. showLogo then starts the load once,
 * until hideYoLogo clears the image and resets the flag, so repeated show calls do not reload. A
 * click hands the stored station to the listener, if one is set.
 */
package com.solvolia.cox.tvconnect.Guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.CTVCInterfaces;
import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.data.Station;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChannelCell extends LinearLayout implements View.OnClickListener {
    private static final String IMAGE_FILE_EXTENSION = ".png";

    TextView callSignAndNumber;
    String callSign;

    int channelNumber;

    ImageView logoIV;
    String logoURL;

	CTVCInterfaces.ChannelPlayListener cListener = null;
	Station station;
	
	long sourceId;
	/**
	 * Guards showLogo so only one image load starts per show/hide cycle.
	 */
	boolean isLogoVisible = false;
	
    Context context;

	public ChannelCell(Context context) {
		super(context);
		this.context = context;
		createView();
	}

	public ChannelCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		createView();
	}
        
    /**
     * Both constructors store context before calling this, because the inflater comes from it.
     * Inflating with this as root attaches the layout's views to this LinearLayout, so
     * findViewById can then find them.
     */
    private void createView(){
    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.channelcell, this);
		
		logoIV = (ImageView) findViewById(R.id.channelLogo);
		callSignAndNumber = (TextView) findViewById(R.id.callSignAndNumber);
        setOnClickListener(this);
    }

    public void setCallSignAndNumber(String cs, int num){
    	// The number comes first, so 5 and "KABC" display as "5 KABC".
    	callSignAndNumber.setText(num + " " + cs);
    }
    
    public void setCallSign(String cs){
    	callSignAndNumber.setText(cs);
    }

    /**
     * Only stores values; nothing is fetched until showLogo reads logoURL.
     */
    public void setLogoURL(String logoURL, long sourceId) {
    	this.logoURL = logoURL;
    	this.sourceId = sourceId;
    }
    
    public void showLogo() {
    	if(!isLogoVisible) {
    		isLogoVisible = true;

	        // An empty URI shows the bundled logo drawable, and a failed load leaves the view
	        // transparent. RGB_565 keeps 2 bytes per pixel instead of the 4 of ARGB_8888.
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	        	.showImageForEmptyUri(R.drawable.coxlogo100x45)
				.showImageOnFail(android.R.color.transparent)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
	        	.build();
	        ImageLoader.getInstance().displayImage(logoURL, logoIV, options);
    	}
    }
    
    public void hideYoLogo() {
    	isLogoVisible = false;
    	// Blanks the view so the old logo is not shown, and the cleared flag lets the next
    	// showLogo load again.
    	logoIV.setImageResource(android.R.color.transparent);
    }

    public boolean isLogoShown() {
    	return isLogoVisible;
    }
    
	public void setStation(Station station) {
		this.station = station;
	}
	
	public void setChannelPlayListener(CTVCInterfaces.ChannelPlayListener cpl) {
		this.cListener = cpl;
	}

	@Override
	public void onClick(View view) {
		// Without a listener a click does nothing. The station is passed as stored, so it is null
		// if setStation was never called.
		if(cListener != null) {
			cListener.playChannel(station);
		}
	}
}
