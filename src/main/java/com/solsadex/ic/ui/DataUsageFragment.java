/*
 * Shows data usage for a date range the user picks. Two date fields are filled through date-picker
 * dialogs, a View button validates the range and posts an encrypted request, and an Export button
 * writes the last table to a text file in the public Downloads folder. onResult decrypts the reply
 * and hands successful payloads to showUsage, which fills the summary labels and rebuilds a
 * striped day-by-day table while building a semicolon-separated export text. startDate and endDate
 * hold the display-format strings captured at the last View click, and the reload icon and the
 * range labels reuse them.
 */
package com.solsadex.ic.ui;

import android.app.DatePickerDialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.util.CryptoUtil;
import com.solsadex.ic.util.PostRequestTask;
import com.solsadex.ic.ym.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class DataUsageFragment extends Fragment implements View.OnClickListener, PostRequestTask.ResultCallback {
	private EditText startDateEdit;
	private EditText endDateEdit;
	private ImageView startDateIcon;
	private ImageView endDateIcon;
	private Button viewButton;
	private ScrollView scrollView;
	PostRequestTask serviceTask;
	private DatePickerDialog startDatePicker;
	private DatePickerDialog endDatePicker;
	private SimpleDateFormat displayFormat;
	private SimpleDateFormat apiFormat;
	/**
	 * Display-format (dd-MM-yyyy) dates captured on the last View click; empty until then.
	 */
	private String startDate = "";
	private String endDate = "";
	private TextView fromToDatesText;
	private TextView totalDurationText;
	private TextView uploadDataText;
	private TextView totalDataUsedText;

	private TextView peakDataText;
	private TextView offPeakDataText;
	private TextView peakOffPeakDatesText;

	private Button exportButton;
	/**
	 * Semicolon-separated copy of the last rendered table, written out by the Export button; empty
	 * until a usage reply is shown.
	 */
	String exportText="";

	private TableLayout dataTable;
	private TableRow dataHeaderRow;
	private TextView noDataText;
	private RelativeLayout errorLayout;
	private TextView errorText;
	private ImageView reloadImage;

	private FragmentActivity activity;

	private boolean loaded = false;

	private void setClickListeners() {
		startDateEdit.setOnClickListener(this);
		startDateIcon.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		reloadImage.setOnClickListener(this);
	}

	/**
	 * Defaults the start field to fifteen days ago and the end field to today. Calendar's lenient
	 * set rolls out-of-range days into neighbouring months: on 10 March in a non-leap year, day
	 * 10-15 = -5 becomes 23 February, and adding 15 to that shifted calendar returns to 10 March.
	 */
	private void initDateFormats() {
		// Captures the host activity here; initDatePickers needs it as the dialogs' context, so
		// this method must run first.
		activity = getActivity();
		displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		apiFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		Calendar calendar = Calendar.getInstance();

		calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)-15);
		startDateEdit.setText(displayFormat.format(calendar.getTime()));

		calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)+15);
		endDateEdit.setText(displayFormat.format(calendar.getTime()));

	}
	/**
	 * Both dialogs open on today's date and write the chosen day back in display format;
	 * endDateEdit and endDateIcon get their click listener only here.
	 */
	private void initDatePickers() {
		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);
		startDateIcon.setOnClickListener(this);
		endDateIcon.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		startDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				Calendar tmpCal = Calendar.getInstance();
				// The picker's month is zero-based, which matches what Calendar.set expects.
				tmpCal.set(year, monthOfYear, dayOfMonth);
				startDateEdit.setText(displayFormat.format(tmpCal.getTime()));

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		endDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.set(year, monthOfYear, dayOfMonth);
				endDateEdit.setText(displayFormat.format(tmpCal.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

	}

	/**
	 * Returns true only when both dates are set, neither is after today, end is not before start,
	 * and start is at most 45 whole days before today. Otherwise it flags the first failing field
	 * or shows a toast and returns false.
	 */
	private boolean validateDates() {
		if(startDate.equalsIgnoreCase("")) {
			startDateEdit.setError("Select Start Date");
		}
		else if(endDate.equalsIgnoreCase("")) {
			endDateEdit.setError("Select End Date");
		}
		else {
			Calendar tmpCal1=Calendar.getInstance();
			// Splits the dd-MM-yyyy text on dashes and shifts the month to Calendar's zero-based
			// form, so day 05, month 03 becomes Calendar month 2, day 5.
			int day=Integer.parseInt(startDate.split("-")[0]);
			int month=Integer.parseInt(startDate.split("-")[1]);
			tmpCal1.set(Integer.parseInt(startDate.split("-")[2]), month-1, day);
			Calendar tmpCal2=Calendar.getInstance();
			day=Integer.parseInt(endDate.split("-")[0]);
			month=Integer.parseInt(endDate.split("-")[1]);
			tmpCal2.set(Integer.parseInt(endDate.split("-")[2]),month-1 , day);
			// Today keeps its current time of day. Because it is created after the two parsed
			// dates, its time is equal or later, so a start or end date of today passes the
			// after-today checks.
			Calendar currenttCal2=Calendar.getInstance();
			currenttCal2.set(currenttCal2.get(Calendar.YEAR), currenttCal2.get(Calendar.MONTH), currenttCal2.get(Calendar.DAY_OF_MONTH));
			long diff = currenttCal2.getTimeInMillis()-tmpCal2.getTimeInMillis();
			// Whole days come from integer division of milliseconds; the 45-day limit measures the
			// span from the start date to today.
			long daysend = diff / (1000 * 60 * 60 * 24);
			diff = currenttCal2.getTimeInMillis()-tmpCal1.getTimeInMillis();
			long daysstart = diff / (1000 * 60 * 60 * 24);
			if(tmpCal1.compareTo(currenttCal2)>0) {
				startDateEdit.setError("Start Date should be less than Today's date");
			}
			else if(tmpCal2.compareTo(currenttCal2)>0) {
				endDateEdit.setError("End Date should be less than Today's date");
			}
			else if(tmpCal2.compareTo(tmpCal1)<0) {
				startDateEdit.setError("Start Date should be less than End date");
			}
			else if(daysstart>45) {
				Toast.makeText(activity, "Date range should be in 45 days.", Toast.LENGTH_LONG).show();
			}
			else {
				return true;
			}
		}
		return false;
	}

	private void findViews(View view) {
		startDateEdit = (EditText) view.findViewById(R.id.edtStartDate);
		endDateEdit = (EditText) view.findViewById(R.id.edtEndDate);
		startDateIcon = (ImageView) view.findViewById(R.id.imgStartDate);
		endDateIcon = (ImageView) view.findViewById(R.id.imgEndDate);
		viewButton = (Button) view.findViewById(R.id.btnView);
		scrollView = (ScrollView) view.findViewById(R.id.scrollViewDataUsage);
		fromToDatesText = (TextView) view.findViewById(R.id.txtDataUsageDates);
		totalDurationText = (TextView) view.findViewById(R.id.txtToatalDuration);
		uploadDataText = (TextView) view.findViewById(R.id.txtUploadData);
		totalDataUsedText = (TextView) view.findViewById(R.id.txtToatalDataUsed);


		peakOffPeakDatesText=(TextView)view.findViewById(R.id.txtPeakOffPeakDataUsageDates);
		offPeakDataText=(TextView)view.findViewById(R.id.txtOffPeakData);
		peakDataText=(TextView)view.findViewById(R.id.txtPeakData);


		exportButton=(Button)view.findViewById(R.id.btnExport);
		dataTable = (TableLayout) view.findViewById(R.id.tblDataUsage);
		dataHeaderRow = (TableRow) view.findViewById(R.id.tblDataRow);
		noDataText = (TextView) view.findViewById(R.id.txtNoData);
		errorLayout = (RelativeLayout)view.findViewById(R.id.errorLayout);
		errorText = (TextView)view.findViewById(R.id.txtError);
		reloadImage = (ImageView)view.findViewById(R.id.imgReload);

	}

	/**
	 * Each value is encrypted separately, then the whole JSON text is encrypted again; the reply
	 * arrives in onResult tagged DATA_USAGE.
	 */
	private void fetchDataUsage(String userMdn,String startDate,String endDate) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("mdn", CryptoUtil.encrypt(userMdn));
			obj.put("startDate",CryptoUtil.encrypt(startDate));
			obj.put("endDate",CryptoUtil.encrypt(endDate));
			String encodedRequest=CryptoUtil.encrypt(obj.toString());
			serviceTask=new PostRequestTask(this,activity,"DATA_USAGE",encodedRequest,"http://api.example/app2/service/app/getTotalDataUsage/android/",false);
			serviceTask.execute();
		}catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a dd-MM-yyyy display date to the yyyy-MM-dd form the request uses. Returns null
	 * when the text cannot be parsed, such as the empty startDate before any View click.
	 */
	private String toApiDate(String dispDate) {
		String dateStr = null;
		SimpleDateFormat formatter1;
		try {
			formatter1 = new SimpleDateFormat("dd-MM-yyyy");
			Date date = formatter1.parse(dispDate);
			formatter1	= new SimpleDateFormat("yyyy-MM-dd");
			dateStr	= formatter1.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return dateStr;
	}

	private void showUsage(String result){
		// Clears every row up front, so a no-data or malformed reply leaves the table empty
		// instead of showing the previous range.
		dataTable.removeAllViews();
		try {
			JSONObject responseObject = new JSONObject(result);

			String totalDataUsed=responseObject.getString("total_data_used");
			// A total exactly equal to this text counts as no usage: only the no-data label is
			// shown, and the method returns before the scroll view is made visible.
			if(totalDataUsed.equals(" GBs  MBs  KBs ")){
				noDataText.setVisibility(View.VISIBLE);
				return;
			}
			scrollView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			JSONArray usageArray = responseObject.getJSONArray("day_wise_usage");

			fromToDatesText.setText("From " + startDate + " till " + endDate);
			peakOffPeakDatesText.setText("From " + startDate + " till " + endDate);
			totalDurationText.setText(responseObject.getString("total_duration"));
			uploadDataText.setText(responseObject.getString("upload_data"));
			totalDataUsedText.setText(responseObject.getString("total_data_used"));
			offPeakDataText.setText(responseObject.getString("off_peak_inGB_BGD"));
			peakDataText.setText(responseObject.getString("peak_inGB_BGD"));

			// The new header and data rows reuse the layout params of the layout's header row so
			// that the columns line up.
			ViewGroup.LayoutParams headParams = dataHeaderRow.getLayoutParams();

			TableRow dataHeaderRowNew=new TableRow(activity);

			TextView dateCellNew = new TextView(activity);
			dateCellNew.setText("Date");
			dateCellNew.setTextAppearance(activity, R.style.SmallLableBoldFont);
			dataHeaderRowNew.addView(dateCellNew);

			TextView durationCellNew = new TextView(activity);
			durationCellNew.setText("Dur(in Sec)");
			durationCellNew.setTextAppearance(activity, R.style.SmallLableBoldFont);
			dataHeaderRowNew.addView(durationCellNew);

			TextView totalCellNew = new TextView(activity);
			totalCellNew.setText("Total(in MB)");
			totalCellNew.setTextAppearance(activity, R.style.SmallLableBoldFont);
			dataHeaderRowNew.addView(totalCellNew);

			dataHeaderRowNew.setBackgroundResource(R.drawable.menu_bgddd);
			dataHeaderRowNew.setLayoutParams(headParams);
			dataTable.addView(dataHeaderRowNew);


			//Exported text
			exportText="Date; Dur(in Sec); Total(in KB)";

			// Each day adds a three-cell row and one export line; rows alternate white for even
			// indexes and light blue for odd ones, starting with white.
			for (int i = 0; i < usageArray.length(); i++) {
				JSONObject usageObject = usageArray.getJSONObject(i);
				TableRow tr = new TableRow(activity);
				tr.setLayoutParams(headParams);

				TextView dateCell = new TextView(activity);
				dateCell.setText(usageObject.getString("date"));
				dateCell.setTextColor(Color.parseColor("#000000"));
				tr.addView(dateCell);

				TextView durationCell = new TextView(activity);
				durationCell.setText(usageObject.getString("total_duration"));
				durationCell.setTextColor(Color.parseColor("#000000"));
				tr.addView(durationCell);

				TextView totalCell = new TextView(activity);
				totalCell.setText(usageObject.getString("total_data"));
				totalCell.setTextColor(Color.parseColor("#000000"));
				tr.addView(totalCell);

				if (i % 2 == 0) {
					tr.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				else {
					tr.setBackgroundColor(Color.parseColor("#b9eeff"));
				}
				dataTable.addView(tr);

				//exported text
				exportText+="\n"+usageObject.getString("date")+"; "+usageObject.getString("total_duration")+"; "+usageObject.getString("total_data");
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a JSONException, so a partly built table can still be shown.
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: views must be found before listeners and defaults are set, and
		// initDateFormats sets the activity that initDatePickers uses.
		View view = inflater.inflate(R.layout.fragment_data_usage, container,false);
		findViews(view);
		setClickListeners();

		initDateFormats();
		initDatePickers();
		return view;
	}

	@Override
	public void onResult(int resultCode, String requestType, String result) {
		// result code 2: the request could not be completed
		if(resultCode==2) {
			errorLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			errorText.setText("Error connecting. Please try after sometime.");
		}else {
			// Any other result code with a null result leaves the screen unchanged; status 00
			// means success, and any other status shows the decrypted response in the error
			// layout.
			if(result!=null) {
				try {
					JSONObject object=new JSONObject(result);
					String statusCode=CryptoUtil.decrypt(object.getString("status_code"));
					String response=CryptoUtil.decrypt(object.getString("response"));
					System.out.println("Data Usages Result"+response);
					if(statusCode.equalsIgnoreCase("00")) {
						showUsage(response);
					}else {
						errorLayout.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						errorText.setText(response);
					}
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every date control clears both error markers before opening its picker, so stale
		// validation messages disappear.
		if (v == startDateEdit) {
			startDateEdit.setError(null);
			endDateEdit.setError(null);
			startDatePicker.show();
		}
		else if (v == endDateEdit) {
			startDateEdit.setError(null);
			endDateEdit.setError(null);
			endDatePicker.show();
		}
		else if(v==startDateIcon) {
			startDateEdit.setError(null);
			endDateEdit.setError(null);
			startDatePicker.show();
		}
		else if (v==endDateIcon) {
			startDateEdit.setError(null);
			endDateEdit.setError(null);
			endDatePicker.show();
		}
		else if(v==viewButton) {
			startDateEdit.setError(null);
			endDateEdit.setError(null);
			// Captures the field text at click time; these values also drive the range labels in
			// showUsage and the reload icon.
			startDate=startDateEdit.getText().toString();
			endDate=endDateEdit.getText().toString();
			if(validateDates()) {
				// Usage is fetched for the selected service's user mdn rather than for
				// AppGlobals.mdn.
				fetchDataUsage(AppGlobals.items.get(AppGlobals.selectedIndex).getUserMdn(),toApiDate(startDate),toApiDate(endDate));
			}
		}else if(v==exportButton){
			// Export needs mounted external storage. MyDataUsage.txt in the public Downloads
			// folder is created if absent, and its contents are replaced because the stream opens
			// without append; any failure is only printed.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(activity,"Media is not found",Toast.LENGTH_LONG).show();
			}else {
				try {
					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					String datadir = packageInfo.applicationInfo.dataDir;
					File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MyDataUsage.txt");
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
					myOutWriter.append(exportText);
					myOutWriter.close();
					fOut.close();
					Toast.makeText(activity, "Text Updated  " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/MyDataUsage.txt", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(v==reloadImage){
			// Reload repeats the request with the last captured dates and skips validateDates.
			fetchDataUsage(AppGlobals.items.get(AppGlobals.selectedIndex).getUserMdn(),toApiDate(startDate),toApiDate(endDate));
		}
	}
}
