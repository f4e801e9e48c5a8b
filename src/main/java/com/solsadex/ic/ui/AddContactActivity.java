/*
 * Lets the user pick one phone number from the device contacts and returns it to the caller as
 * "name:number" under contacts_result. onCreate wires up the list and the search box, then calls
 * startContactLoad. On API 23+ that method first requests READ_CONTACTS; otherwise it goes
 * straight to ContactLoadTask. The task reads the contacts off the main thread and installs a
 * ContactAvatarAdapter. contactDetails and contactListView both refer to R.id.listView, so the
 * loaded adapter replaces the empty initial one, and clicks and filtering act on the loaded list.
 */
package com.solsadex.ic.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solsadex.ic.adapter.ContactAvatarAdapter;
import com.solsadex.ic.adapter.ContactDetailAdapter;
import com.solsadex.ic.util.Contact;
import com.solsadex.ic.util.ContactEntry;
import com.solsadex.ic.util.EmailValidator;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class AddContactActivity extends AppCompatActivity
{
	private ListView contactDetails;
	private EditText number;
	/**
	 * Filled by readContacts with one "name:number" string per phone number; it must exist before
	 * the load task runs.
	 */
	private ArrayList<String> nummbers;
	/**
	 * Assigned when the load task finishes; until then the list shows the empty initial adapter,
	 * so no item can be clicked.
	 */
	private ContactAvatarAdapter listAdapter;
	private ListView contactListView;
	private Activity activity;

	/**
	 * Also called from onRequestPermissionsResult after a grant; by then the check passes and the
	 * load starts.
	 */
	private void startContactLoad()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Code for Marshmallow
			if ((checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED))
			{
				final String[] PERMISSIONS_READ_CONTACT = { Manifest.permission.READ_CONTACTS, };
				// Request code 100 is matched in onRequestPermissionsResult.
				requestPermissions(PERMISSIONS_READ_CONTACT, 100);
			}
			else
			{
				new ContactLoadTask().execute("");
			}
		}
		else
		{
			// Pre-Marshmallow
			new ContactLoadTask().execute("");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{

		if (requestCode == 100)
		{
			// Contact permission
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				startContactLoad();
			}
			else
			{
				Toast.makeText(
						this,
						"Until you grant the permission, we canot display the names",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the task's background thread. For each contact it queries the phone table by
	 * CONTACT_ID and makes one entry per number. A contact with two numbers therefore appears
	 * twice, and a contact with no number does not appear.
	 */
	private ArrayList<ContactEntry> readContacts()
	{
		ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();
		ContactEntry contactEntry = null;
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		if (cur.moveToFirst())
		{
			do
			{
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor pCur = cr
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + id, null, null);
				if (pCur.moveToFirst())
				{
					do
					{
						contactEntry = new ContactEntry(); // one entry a number
						String name = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						String num = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						contactEntry.setNumber(num);
						contactEntry.setName(name);
						contactList.add(contactEntry);
						nummbers.add(name + ":" + num);

						int type = pCur
								.getInt(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						switch (type)
						{
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							break;
						}
					}
					while (pCur.moveToNext());
				}
				// Each per-contact cursor is closed inside the loop, so only one phone cursor is
				// open at a time.
				pCur.close();
			}
			while (cur.moveToNext());
		}
		cur.close();

		return contactList;
	}

	/**
	 * Starts empty and backs the initial ContactDetailAdapter until the loaded adapter replaces
	 * it.
	 */
	ArrayList<Contact> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		contacts = new ArrayList<Contact>();
		contactDetails = (ListView) findViewById(R.id.listView);
		ContactDetailAdapter adapter = new ContactDetailAdapter(this, contacts);
		contactDetails.setAdapter(adapter);

		activity = this;
		nummbers = new ArrayList<String>();
		// This is the same view as contactDetails, so the listener and filter below act on
		// whichever adapter was set last.
		contactListView = (ListView) findViewById(R.id.listView);

		contactDetails
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						Intent res = new Intent();
						// The position indexes into listAdapter, the adapter shown once loading is
						// done.
						ContactEntry itemText = listAdapter.getContact(position); // the loaded list's
						res.putExtra("contacts_result",
								itemText.getName() + ":"
										+ EmailValidator
												.formatNumber(itemText.getNumber()));
						setResult(RESULT_OK, res);
						finish();
					}
				});

		number = (EditText) findViewById(R.id.contactNumberET);
		number.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				((android.widget.Filterable) contactListView.getAdapter()).getFilter().filter(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		// Started last, because the task's dialog and result step use activity and
		// contactListView, which are set above.
		startContactLoad();
	}

	/**
	 * onPreExecute shows a transparent, cancellable progress dialog and doInBackground reads the
	 * contacts. The result step then installs the adapter and dismisses the dialog on the main
	 * thread.
	 */
	class ContactLoadTask extends
			AsyncTask<String, Integer, ArrayList<ContactEntry>>
	{
		Dialog progressDialog;
		boolean cancelable = true;

		@Override
		protected ArrayList<ContactEntry> doInBackground(String... params)
		{
			return readContacts();
		}

		@Override
		protected void onPostExecute(ArrayList<ContactEntry> result)
		{
			showResults(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new Dialog(activity);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));

			progressDialog.setContentView(R.layout.progress_dialog_layout);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}

		protected void onProgressUpdate(Integer... progress)
		{
			reportProgress(progress);
		}

		/**
		 * Called from onPostExecute, so the superclass onPostExecute still runs, via this method.
		 */
		protected void showResults(ArrayList<ContactEntry> result)
		{
			super.onPostExecute(result);
			listAdapter = new ContactAvatarAdapter(activity,
					R.layout.rwo_contacts, result);
			contactListView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}

		protected void reportProgress(Integer[] progress)
		{
			super.onProgressUpdate(progress);
		}
	}
}
