/*
 * Builds the home screen from two sources: the first User in AppGlobals.items, shown as name,
 * number and summary rows, and the banner list saved under "banner" in InstaPrefs. The banners
 * appear at once without pictures. A background task then downloads each image URL in order,
 * attaches each bitmap to the matching CachedImage, and refreshes the pager once all downloads
 * have finished or failed. banners and imageUrls are filled in the same loop, so index i of one
 * matches index i of the other.
 */
package com.solsadex.ic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsadex.ic.adapter.BannerPagerAdapter;
import com.solsadex.ic.model.CachedImage;
import com.solsadex.ic.model.User;
import com.solsadex.ic.util.AppGlobals;
import com.solsadex.ic.ym.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in account's summary and the banners the login answer carried. */
public class HomeFragment extends Fragment {

    Activity activity;
    TextView nameText, mdnText;
    LinearLayout summaryLayout;
    ViewPager bannerPager;
    BannerPagerAdapter bannerAdapter;
    ArrayList<CachedImage> banners;

    private void bindViews(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.txtHomeName);
        mdnText = (TextView) rootView.findViewById(R.id.txtHomeMdn);
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.linHomeSummary);
        bannerPager = (ViewPager) rootView.findViewById(R.id.bannerPager);
    }

    /**
     * Each row is a plain TextView built in code in "label : value" form, for example "Main
     * Balance : 50".
     */
    private void addRow(String label, String value) {
        TextView row = new TextView(activity);
        row.setText(label + " : " + value);
        row.setTextSize(16);
        summaryLayout.addView(row);
    }

    /**
     * A service type of POSTPAID, in any case, gets five bill rows; any other type gets the
     * balance and expiry rows.
     */
    private void showSummary(User user) {
        nameText.setText(user.getName());
        mdnText.setText(user.getUserMdn());
        if (user.getServiceType().equalsIgnoreCase("POSTPAID")) {
            addRow("Amount Due", user.getAmtDue());
            addRow("Due Date", user.getDueDate());
            addRow("Unbilled Amount", user.getUnBillAmt());
            addRow("Last Billed Amount", user.getLastBillAmt());
            addRow("Credit Limit", user.getCreditLimit());
        } else {
            addRow("Main Balance", user.getBalance());
            addRow("Expiry Date", user.getDate());
        }
    }

    private void showBanners() {
        SharedPreferences prefs = activity.getSharedPreferences("InstaPrefs", Context.MODE_PRIVATE);
        banners = new ArrayList<CachedImage>();
        final ArrayList<String> imageUrls = new ArrayList<String>();
        try {
            // A missing key yields "[]", so there are no banners and the download task has nothing
            // to fetch. A malformed entry stops the loop there; banners parsed before it stay,
            // still paired with their URLs.
            JSONArray array = new JSONArray(prefs.getString("banner", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject banner = array.getJSONObject(i);
                CachedImage image = new CachedImage();
                // The link falls back to "NA" when absent; the timestamp records this load, not
                // the banner's age.
                image.setSource(banner.optString("url", "NA"));
                image.setTimestamp(System.currentTimeMillis());
                banners.add(image);
                // optString gives an empty string for a missing image. The download for that URL
                // then fails and is only printed, leaving that banner without a bitmap.
                imageUrls.add(banner.optString("image"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter receives this same list object, so the bitmaps set later in the background
        // are seen on refresh.
        bannerAdapter = new BannerPagerAdapter(activity, banners);
        bannerPager.setAdapter(bannerAdapter);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    try {
                        // Downloads run one after another on the background thread. Each failure
                        // is caught per item, so the remaining URLs still load.
                        InputStream in = new URL(imageUrls.get(i)).openStream();
                        // decodeStream returns null for data it cannot decode, so such a banner
                        // gets a null bitmap.
                        banners.get(i).setBitmap(BitmapFactory.decodeStream(in));
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, where the adapter can update the pager's
                // views.
                bannerAdapter.refresh();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        bindViews(rootView);
        // AppGlobals.items must hold at least one user; the first one is the account shown.
        showSummary(AppGlobals.items.get(0));
        showBanners();
        return rootView;
    }
}
