/*
 * REST endpoint addresses: a company server for push registration and trip booking, and a separate
 * HTTPS host for account login, registration and card changes. Each constant is a base address
 * followed by a path.
 */
package lct.vdispatch.utils;

public class URI 
{
	// Company
	private static final String URI_COMPANY= "http://carservice.example:48861/";
		
	public static final String SET_REGID	=	URI_COMPANY+"account/SetGCMRegId"	;
		
	/**
	 * TRIPS is the collection base; the booking and listing paths below extend it.
	 */
	public static final String TRIPS		=	URI_COMPANY+"trips"		;
	public static final String BOOK_NOW		=	URI_COMPANY+"trips/book_now"	;
	public static final String BOOK_LATER	=	URI_COMPANY+"trips/book_later"	;
	public static final String ALL_TRIPS	=	URI_COMPANY+"trips/all_trips"	;
		
	// SaaS
	private static final String URI="https://mobileclient.example/"	;
		
	public static final String SESSIONS		=	URI+"account/login"		;
	public static final String REGISTRATIONS=	URI+"account/register"	;
		
	public static final String CREDIT_CARD=	URI+"cc/change_card.json"	;
}
