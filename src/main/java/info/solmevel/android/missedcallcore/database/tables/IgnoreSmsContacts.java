/*
 * Names the SMS ignore table; its columns come from IgnoreContacts.
 */
package info.solmevel.android.missedcallcore.database.tables;

public final class IgnoreSmsContacts extends IgnoreContacts {

	public static final String TABLENAME = "ignoresmscontacts";

}
