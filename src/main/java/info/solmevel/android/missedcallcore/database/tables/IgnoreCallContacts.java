/*
 * Names the call ignore table; its columns come from IgnoreContacts.
 */
package info.solmevel.android.missedcallcore.database.tables;

public final class IgnoreCallContacts extends IgnoreContacts {

	public static final String TABLENAME = "ignorecallcontacts";

}
