package com.solsadex.ic.ym;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsadex.ic.model.User;
import com.solsadex.ic.util.AppGlobals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Started each morning by the drawer's alarm: reminds the user of the birthday kept from the
 * profile, and of the bill's due date, on the day and in the days before it. Each reminder is
 * shown once; its flag in InstaPrefs rises again once its day has passed.
 */
public class InstaService extends IntentService {

	public static final int BILL_REMINDER_DAYS = 3;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

	public InstaService() {
		super("InstaService");
	}

	private long daysUntil(String date, Date today) throws ParseException {
		long millis = dateFormat.parse(date).getTime() - dateFormat.parse(dateFormat.format(today)).getTime();
		return TimeUnit.MILLISECONDS.toDays(millis);
	}

	private void remind(int id, String text) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle("InstaCare");
		builder.setContentText(text);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setAutoCancel(true);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.getNotification());
	}

	/** Shows the reminder once while due, and makes it ready again when it is not. */
	private void check(SharedPreferences prefs, String flag, boolean due, int id, String text) {
		if (due && prefs.getBoolean(flag, true)) {
			remind(id, text);
			prefs.edit().putBoolean(flag, false).apply();
		} else if (!due) {
			prefs.edit().putBoolean(flag, true).apply();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences prefs = getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);
		Date today = Calendar.getInstance().getTime();
		try {
			String bday = prefs.getString("bday", "");
			check(prefs, "bdayFlag", bday.length() >= 5 && bday.substring(0, 5).equals(dateFormat.format(today).substring(0, 5)),
					1, "Happy Birthday from InstaCare!");

			if (AppGlobals.items != null && !AppGlobals.items.isEmpty()
					&& "POSTPAID".equalsIgnoreCase(AppGlobals.items.get(0).getServiceType())) {
				User user = AppGlobals.items.get(0);
				long days = daysUntil(user.getDueDate(), today);
				check(prefs, "billdateFlag", days == 0, 2, "Your bill of " + user.getAmtDue() + " is due today.");
				check(prefs, "billCounterFlag", days > 0 && days <= BILL_REMINDER_DAYS, 3,
						"Your bill of " + user.getAmtDue() + " is due in " + days + " days, on " + user.getDueDate() + ".");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
