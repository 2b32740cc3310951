/*
 * Integer ids for channel, genre and rating filters, plus fallback text for a missing long program
 * description, all as public static constants.
 */
package com.solvolia.cox.tvconnect.middleware;

public class CTVCMiddlewareConstants 
{

	public static final String NO_LONG_DESCRIPTION = "No program info available";

	// ---- Channel (and source) filters ----- //
	public static final int Filter_Channel_IPEnabled = 0;
	public static final int Filter_Channel_HDOnly = 1;
	public static final int Filter_Channel_Available = 2;

	// --- Genre filters --- //
	public static final int Filter_Genre_Kids = 10;
	public static final int Filter_Genre_Movies = 11;
	public static final int Filter_Genre_Sports = 12;
	public static final int Filter_Genre_News = 13;
	public static final int Filter_Genre_Other = 14;

	// --- Rating Filters --- //
	// Unrated
	public static final int Filter_Rating_NA = 17;
	public static final int Filter_Rating_NR = 18;

	// TV ratings
	public static final int Filter_Rating_TVG = 20;
	public static final int Filter_Rating_TVY = 21;
	public static final int Filter_Rating_TVY7 = 22;
	public static final int Filter_Rating_TVPG = 23;
	public static final int Filter_Rating_TV14 = 24;
	public static final int Filter_Rating_TVMA = 25;

	// MPAA movie ratings
	public static final int Filter_Rating_MPAA_G = 31;
	public static final int Filter_Rating_MPAA_PG = 32;
	public static final int Filter_Rating_MPAA_PG13 = 33;
	public static final int Filter_Rating_MPAA_NC17 = 34;
	public static final int Filter_Rating_MPAA_R = 35;
   
}
