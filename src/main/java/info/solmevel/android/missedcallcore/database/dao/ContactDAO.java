package info.solmevel.android.missedcallcore.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import info.solmevel.android.missedcallcore.log.Logger;

/**
 * Reads the phone numbers and photos of the device's contacts.
 */
public class ContactDAO {

	private final Context context;

	public ContactDAO(Context context) {
		this.context = context;
	}

	/**
	 * One phone data row by its _id (_id, data1, display_name, contact_id). The caller closes the
	 * cursor.
	 */
	public Cursor getContactById(long phoneRowId) {
		return context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID }, Phone._ID + " = ?",
				new String[] { String.valueOf(phoneRowId) }, null);
	}

	/**
	 * The display_name and contact_id of the contact owning this number. The caller closes the
	 * cursor.
	 */
	public Cursor getContactByNumber(String number) {
		return context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.CONTACT_ID }, Phone.NUMBER + " = ?", new String[] { number },
				null);
	}

	/**
	 * The contact's photo, or null when it has none.
	 */
	public InputStream getContactPicture(long contactId) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { Photo.PHOTO },
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[] { String.valueOf(contactId), Photo.CONTENT_ITEM_TYPE }, null);
		if (cursor == null) {
			return null;
		}
		try {
			while (cursor.moveToNext()) {
				byte[] photo = cursor.getBlob(0);
				if (photo != null) {
					return new ByteArrayInputStream(photo);
				}
			}
		} finally {
			cursor.close();
		}
		Logger.debug("ContactDAO: getContactPicture: no photo for " + contactId);
		return null;
	}

}
