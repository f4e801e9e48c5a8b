/*
 * Looks up phone contacts through the Contacts provider. searchContacts finds phone rows whose
 * number or display name contains the query, and for each row calls getContact, which runs a
 * second query collecting every number of that contact with its type label. Both queries call
 * CursorLoader.loadInBackground directly, so they run on the calling thread and block it until the
 * cursor returns.
 */
package com.solsadex.ic.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

public class ContactSearcher{

	private final Context context;
	public ContactSearcher(Context context) {
		this.context = context;
	}
	
	  

	/**
	 * The contact id becomes the Contact's name and the display name its label; each phone row
	 * adds an entry of number and localized type label, with "Custom" passed as the label for the
	 * custom type.
	 */
	public Contact getContact(String contact_id, String displayName) {
		Contact contact = new Contact( contact_id , displayName);
		String selectPhone[] = new String[] { Phone.NUMBER, Phone.TYPE ,  Phone.CONTACT_ID };
		CursorLoader cursorLoader = new CursorLoader(context,
 				Phone.CONTENT_URI, selectPhone, 
				Phone.CONTACT_ID + " = ?",
				new String[] { contact_id }, null);

		Cursor cursor = cursorLoader.loadInBackground();
		if (cursor.moveToFirst()) {
			int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
			int typeIndex = cursor.getColumnIndex(Phone.TYPE);
			
			while (!cursor.isAfterLast()) {
				String mobileNumber = cursor.getString(numberIndex) ;
				 
				System.out.println("Mobile Number is" + mobileNumber ); 
				int type = cursor.getInt(typeIndex);
				String typeLabel = Phone.getTypeLabel(context
						.getResources(), type, "Custom").toString();
				contact.addEntry(mobileNumber, typeLabel);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return contact;
	}
 

	 

	public ArrayList<Contact> searchContacts(String queryString) {
		// Wrapping the query in % makes LIKE match it anywhere, e.g. "98" becomes "%98%" and
		// matches both "9876" and "1980".
		String likeString = "%" + queryString + "%";
		String[] projection = new String[] { CommonDataKinds.Phone.NUMBER , 
				CommonDataKinds.Phone.TYPE , CommonDataKinds.Phone.DISPLAY_NAME , CommonDataKinds.Phone.CONTACT_ID };
		String selection      =  CommonDataKinds.Phone.NUMBER + " LIKE ? OR " + CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?"; 
		String[] selectionArgs = {likeString , likeString};
		ArrayList<Contact> results = new ArrayList<Contact>();
		
		CursorLoader cursorLoader = new CursorLoader(context, CommonDataKinds.Phone.CONTENT_URI ,
				projection, selection , selectionArgs, null);
		Cursor cursor = cursorLoader.loadInBackground();
		
		System.out.println("Count Values" + cursor.getCount());
		if (cursor.moveToFirst()) {
			int numberIndex = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
			int contactIdIndex = cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
			int nameIndex = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
			
			while (!cursor.isAfterLast()) {
				String mobileNumber = cursor.getString(numberIndex) ;
				String displayName = cursor.getString(nameIndex);
				String contact_id = cursor.getString(contactIdIndex);
				
				System.out.println("Mobile Number is" + mobileNumber + "Display Name" + displayName); 
				// One extra provider query runs per matching row, and a contact with several
				// matching numbers is added once per row; the matched number is appended after
				// that contact's full number list, with an empty label.
				Contact contact = getContact(contact_id, displayName);
				contact.addEntry(mobileNumber, "");
				results.add(contact);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		 
		return results;
	}
}
