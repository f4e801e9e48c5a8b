package com.solsadex.ic.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

public class ContactSearcher{

	private final Context context;
	public ContactSearcher(Context cx) {
		context = cx;
	}
	
	  

	public Contact getContact(String contact_id, String displayName) {
		Contact rs = null;
		rs = new Contact( contact_id , displayName);
		String selectPhone[] = new String[] { Phone.NUMBER, Phone.TYPE ,  Phone.CONTACT_ID };
		android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(context,
 				Phone.CONTENT_URI, selectPhone, 
				Phone.CONTACT_ID + " = ?",
				new String[] { contact_id }, null);

		Cursor cursor = cursorLoader.loadInBackground();
		if (cursor.moveToFirst()) {
			int nt = cursor.getColumnIndex(Phone.NUMBER);
			int tt = cursor.getColumnIndex(Phone.TYPE);
			int cti = cursor.getColumnIndex(Phone.CONTACT_ID);
			
			while (!cursor.isAfterLast()) {
				String mobileNumber = cursor.getString(nt) ;
				 
				System.out.println("Mobile Number is" + mobileNumber ); 
				if (rs != null) {
					int type = cursor.getInt(tt);
					String typeLabel = Phone.getTypeLabel(context
							.getResources(), type, "Custom").toString();
					rs.addEntry(mobileNumber, typeLabel);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return rs;
	}
 

	 

	public ArrayList<Contact> searchContacts(String queryString) {
		String likeString = "%" + queryString + "%";
		String[] projection = new String[] { CommonDataKinds.Phone.NUMBER , 
				CommonDataKinds.Phone.TYPE , CommonDataKinds.Phone.DISPLAY_NAME , CommonDataKinds.Phone.CONTACT_ID };
		String selection      =  CommonDataKinds.Phone.NUMBER + " LIKE ? OR " + CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?"; 
		String[] selectionArgs = {likeString , likeString};
		ArrayList<Contact> results = new ArrayList<Contact>();
		
		android.support.v4.content.CursorLoader cursorLoader = new android.support.v4.content.CursorLoader(context, CommonDataKinds.Phone.CONTENT_URI ,
				projection, selection , selectionArgs, null);
		Cursor cursor = cursorLoader.loadInBackground();
		
		System.out.println("Count Values" + cursor.getCount());
		if (cursor.moveToFirst()) {
			int nt = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
			int tt = cursor.getColumnIndex(CommonDataKinds.Phone.TYPE);
			int cti = cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
			int dn = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
			
			while (!cursor.isAfterLast()) {
				String mobileNumber = cursor.getString(nt) ;
				String displayName = cursor.getString(dn);
				String contact_id = cursor.getString(cti);
				
				System.out.println("Mobile Number is" + mobileNumber + "Display Name" + displayName); 
				int type = cursor.getInt(tt);
				Contact _cr = getContact(contact_id, displayName);
				_cr.addEntry(mobileNumber, "");
				results.add(_cr);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		 
		return results;
	}
}
