package info.solmevel.missedcallpro.constants;

/**
 * Interface fields are implicitly public, static and final constants.
 */
public interface Constants {
	
	/**
	 * The tag which all logs get marked
	 */
	public static final String LOG_TAG = "MissedCallPro";
}
