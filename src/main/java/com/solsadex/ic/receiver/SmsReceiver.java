/*
 * Listens for incoming SMS and keeps only messages whose sender contains a fixed tag, ignoring
 * case. For each kept message it posts the code taken from the body on the default EventBus.
 */
package com.solsadex.ic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import de.greenrobot.event.EventBus;

public class SmsReceiver extends BroadcastReceiver
{
	private static final String TAG = SmsReceiver.class.getSimpleName();

	/**
	 * Returns the six characters starting three past the first "is". For "Your OTP is 123456",
	 * "is" is at index 9, so substring(12, 18) gives "123456". It returns null when "is" is
	 * absent, and throws when the body is too short.
	 */
	private String extractCode(String message)
	{
		String result = null;

		int index = message.indexOf("is");

		if (index != -1)
		{
			result = message.substring(index + 3, index + (3 + 6));
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String mobNumber = null;

		Bundle bundle = intent.getExtras();

		try
		{
			if (bundle != null)
			{
				// ---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");
				for (int i = 0; i < pdus.length; i++)
				{
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
					mobNumber = sms.getDisplayOriginatingAddress();
					String sms_body = sms.getDisplayMessageBody();

					// One part from another sender ends processing of the whole PDU batch, not
					// just that part.
					if (!mobNumber.toLowerCase().contains("RM-Reliance".toLowerCase()))
					{
						return;
					}
					EventBus.getDefault().post(extractCode(sms_body));
				}
			}
		}
		catch (Exception e)
		{
		}
	}

}
