/*
 * Holds app-wide settings in one lazily created shared object: screen metrics, timing values, ad
 * slot URLs and sizes, request header values and one shared Random. Most fields are public
 * instance fields read and changed directly through getInstance(). A few are static and are
 * reached through the class instead.
 */
package webad.webview.php;

import java.util.Random;

public class GlobalVariables {
	private static GlobalVariables instance = null;
	private GlobalVariables() {	}
	public static GlobalVariables getInstance() {
		// Creates the instance on the first call only, so every later caller gets the same object
		// and sees the same field values.
		if (instance == null) {
			instance = new GlobalVariables();
		}
		return instance;
	} 
	public int SCREEN_WIDTH = 0;
    public int SCREEN_HEIGHT = 0;
    public int SCREEN_DENSITY = 0;
    public int SCREEN_YDPI = 0;
    
    public static final int SUPPORT_SCREEN_WIDTH = 320;
	public static final int SUPPORT_SCREEN_HEIGHT = 568;
	/**
	 * No initializer, so it stays 0.0f until some code assigns it.
	 */
	public static float SUPPORT_SCREEN_RATIO;

	public int GAME_PANEL_HEIGHT = 0;

	public int SPLASH_DISPLAY_LENGTH = 100;
	public long GAME_END_TIME = 9900;

	/**
	 * Static, unlike most fields here, so these values belong to the class rather than the
	 * instance.
	 */
	public static int UPDATE_FPS = 100;
	public static int DRAW_FPS = 33;

	public long HUMAN_INTERVAL		= 30;
	public int HUMAN_RAMDOM_RANGE		= 4;

	public int TRANSITION_DIRECTION_BACK = 1;
	public int TRANSITION_DIRECTION_FORWARD = 2;

	public boolean GameHelperSignInCancel;
	
    /**
     * Every caller that draws random numbers through the instance shares this one generator.
     */
    public Random rand				= new Random();
    public static final String dialog_no_internet_message = "dialog_no_internet_message";
    public static final String dialog_no_internet_retry = "dialog_no_internet_retry";
    public static final String close = "close";
    
    public static String AD_TOP_URL= "";
    public static String AD_BOTTOM_URL = "http://ads.example/ad/0128_token/ad1.php";
    public String AD_REFRESH_TIME_URL = "http://ads.example/ad/0128_token/refresh.txt";
    
    public int AD_TOP_WIDTH = 320;
	public int AD_TOP_HEIGHT = 50;
	public int AD_BOTTOM_WIDTH = 320;
	public int AD_BOTTOM_HEIGHT = 50;
	public String AD_MAIN_BOTTOM_URL = "";
	public int AD_MAIN_BOTTOM_WIDTH = 320;
	public int AD_MAIN_BOTTOM_HEIGHT = 50;
	
	/**
	 * Starts at zero, unlike the fixed 320x50 ad sizes above.
	 */
	public int AD_BOTTOM_RESIZED_HEIGHT = 0;
	
	public String AD_ICON_URL_BASE = "";
	public String AD_IMG_BASE = "";
	
	public String AD_TOP_TOP_URL = "";
	public int AD_TOP_TOP_WIDTH = 57;
	public int AD_TOP_TOP_HEIGHT = 57;
	
	public String AD_PAUSE_TOP_URL = "";
	public int AD_PAUSE_TOP_WIDTH = 57;
	public int AD_PAUSE_TOP_HEIGHT = 57;
	public String AD_PAUSE_BOTTOM_URL = "";
	public int AD_PAUSE_BOTTOM_WIDTH = 300;
	public int AD_PAUSE_BOTTOM_HEIGHT = 250;
	public String AD_GAME_OVER_BOTTOM_URL = "";
	public int AD_GAME_OVER_BOTTOM_WIDTH = 300;
	public int AD_GAME_OVER_BOTTOM_HEIGHT = 250;
	
	public String DEFAULT_HEADER_NAME = "";
	public String DEFAULT_HEADER_VALUE = "";
	public String USER_AGENT = "";
}
