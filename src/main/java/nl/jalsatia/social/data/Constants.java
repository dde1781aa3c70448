/*
 * Holds fixed values shared across the app: plain and secure server base addresses, a GCM sender
 * id, string keys for stored settings, lens type codes, two image sizes and a tag. The SETTING_
 * keys are used with SharedPreferences, as DataViewAdapter does with the default preferences when
 * it reads the font paths. Each key string must therefore stay exactly as written, or values saved
 * earlier are no longer found.
 */
package nl.jalsatia.social.data;

public class Constants {
	/**
	 * Base address for plain requests; the secure constant below differs only in its scheme.
	 */
	public static final String SERVER_URL = "http://server.example/web/";
	public static final String SERVER_URL_SECURE = "https://server.example/web/";
	/**
	 * Sender id used for GCM registration.
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Keys are case-sensitive and matched exactly. For example, "branchId" and "AdUnitId" use
	 * different casing, and a value saved under one spelling is not found under another.
	 */
	public static final String SETTING_BRANCH_ID = "branchId";
	public static final String SETTING_COMPANY_ID = "companyId";
	public static final String SETTING_ONE_BRANCH_ONLY = "oneBranchOnly";
	public static final String SETTING_BANNER_ID = "bannerId";
	public static final String SETTING_LOGO_ID = "logoId";
	public static final String SETTING_AD_UNIT_ID = "AdUnitId";
	public static final String SETTING_THEME = "theme";
	public static final String SETTING_HEADER_COLOR = "headerColor";
	public static final String SETTING_HEADER_TEXT_COLOR = "headerTextColor";
	public static final String SETTING_TABBAR_TINT_COLOR = "tabbarTintColor";
	public static final String SETTING_BACKGROUND_IMAGE_ID = "backgroundImageId";
	public static final String SETTING_BORDER_COLOR = "borderColor";
	public static final String SETTING_BORDER_STYLE = "borderStyle";
	public static final String SETTING_BORDER_STYLE_OVERRIDE = "borderStyleOverride";
	public static final String SETTING_BACKGROUND_COLOR = "backgroundColor";
	public static final String SETTING_LOYALTY_MODULE = "loyalty";
	public static final String SETTING_APPSHOP_MODULE = "appshop";
	public static final String SETTING_INFORMATION_MODULE = "informationModule";
	public static final String SETTING_APPOINTMENT_MODULE = "appointmentModule";
	public static final String SETTING_QUESTION_MODULE = "questionModule";
	public static final String SETTING_CATALOG_MODULE = "catalogModule";
	public static final String SETTING_LOCALINFO_MODULE = "localInfo";
	public static final String SETTING_CONTACT_MODULE = "contactModule";
	public static final String SETTING_NEWS_MODULE = "newsModule";
	public static final String SETTING_VIEWTOPAY_MODULE = "viewToPay";
	public static final String SETTING_MAPS_MODULE = "maps";
	public static final String SETTING_WEBTAB_URL = "webtabUrl";
	public static final String SETTING_WEBTAB_NAME = "webtabName";
	public static final String SETTING_WEBTAB_CSS = "webtabCss";
	/**
	 * Keep this key string as written even if the constant is renamed, because saved preferences
	 * are looked up by the string and not by the constant name.
	 */
	public static final String SETTING_ACTIONBAR_BACKGROUND_RESOURCE_ID = "actiobarBackgroundResourceId";
	public static final String SETTING_LOGO_RESOURCE_ID = "logoResourceId";
	public static final String SETTING_ACTIONBAR_LOGO_RESOURCE_ID = "actiobarLogoResourceId";
	public static final String SETTING_LOGIN_VISIBLE = "loginVisible";
	public static final String SETTING_LOGIN_REGISTERED = "loginRegistered";
	/**
	 * The constant name and the stored key differ. Code goes through the constant, so only the
	 * string matters for data that is already saved.
	 */
	public static final String SETTING_OPTIFILE_CUSTOMER_ID = "optifileCustomerNumber";
	public static final String SETTING_USERNAME = "username";
	public static final String SETTING_REFERER = "referer";
	public static final String SETTING_FIRSTNAME = "firstname";
	public static final String SETTING_LASTNAME = "lastname";
	public static final String SETTING_GCM_REGISTRATION_ID = "gcmRegistrationId";
	public static final String SETTING_GCM_REGISTERED_SOCIAL_SERVER = "gcmRegisteredAtSocialServer";
	public static final String SETTING_DEVICE_ID = "deviceId";
	public static final String SETTING_SERVERNAME_FOR_SHARING = "serverNameForSharing";
	public static final String SETTING_PASSWORD = "password";
	public static final String SETTING_EXTERNAL_ID = "externalId";
	public static final String SETTING_LOGIN_REGISTERED_FIRSTTIME = "loginRegisteredFirstTime";
	public static final String SETTING_QUESTION_TITLE = "questionTitle";
	public static final String SETTING_QUESTION_CUSTOMER_NAME = "questionCustomerName";
	public static final String SETTING_QUESTION_CUSTOMER_EMAIL = "questionCustomerEmail";
	public static final String SETTING_QUESTION_CUSTOMER_TELEPHONE = "questionCustomerTelephone";
	public static final String SETTING_COMPANY_NAME = "companyName";
	public static final String SETTING_RADIO_STREAM = "RadioStream";
	public static final String SETTING_TIMER_MODULE = "timerModule";
	public static final String SETTING_MAPS_TITLE = "mapsTitle";
	public static final String SETTING_MAINCLASS = "mainclass";
	public static final String SETTING_SOUNDCLOUD_CLIENT_ID = "SoundCloudClientId";
	public static final String SETTING_SOUNDCLOUD_EXCLUDE_GENRE = "SoundCloudExcludeGenre";
	public static final String SETTING_AD_UNIT_ID_FULLSCREEN = "AdUnitIdFullscreen";
	/**
	 * Asset path of a custom text font. When it is unset, DataViewAdapter leaves text views with
	 * their layout typeface.
	 */
	public static final String SETTING_TEXT_FONT = "textFont";
	/**
	 * Asset path used for bold text views. DataViewAdapter falls back to the SETTING_TEXT_FONT
	 * path when this one is unset.
	 */
	public static final String SETTING_TEXT_FONT_BOLD = "textFontBold";
	public static final String SETTING_CATALOG_FROM_COMPANY = "catalogFromCompany";
	public static final String SETTING_CATALOG_GPS = "catalogGps";
	public static final String SETTING_CATALOG_TITLE = "catalogTitle";
	public static final String SETTING_OPENING_VISIBLE = "openingVisible";
	
	// Lens types
	public static final int ONEMONTHLENS = 0;
	/**
	 * The lens codes are not ordered by wear period: one month is 0, one year 1, no lens 2 and two
	 * weeks 3. Compare values against these constants, never by numeric order.
	 */
	public static final int ONEYEARLENS = 1;
	public static final int NOLENS = 2;
	public static final int TWOWEEKLENS = 3;
	
	/**
	 * These two sizes are not final, so code can change them at runtime, and every later reader
	 * sees the new value.
	 */
	public static int INFO_ARTICLE_HEADER_IMAGE_SIZE = 100;
	public static int INFO_ARTICLE_PART_IMAGE_SIZE = 150;

	public static final String TAG = "Social";
}
