/*
 * Column names shared by both ignore tables; BaseColumns adds _ID, the primary key.
 */
package info.solmevel.android.missedcallcore.database.tables;

import android.provider.BaseColumns;

public abstract class IgnoreContacts implements BaseColumns {

	public static final String NUMBER = "data1";
	public static final String CONTACT_ID = "contact_id";
	public static final String DISPLAY_NAME = "display_name";

}
