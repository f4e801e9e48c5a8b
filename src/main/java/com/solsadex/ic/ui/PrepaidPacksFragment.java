/*
 * Shows four recharge tabs, TOPUP, TARIFF, PACKS and DATA, each filled with a RechargePackFragment
 * built from the matching list in the RECH_MAP argument. onCreateView finds the TabHost, registers
 * this class as the tab listener and calls setupTabs, which adds the tabs and fills TOPUP first.
 * onTabChanged fills the other tabs as they are selected. Each child fragment also receives the
 * instantRechMdn argument and its own tab tag.
 */
package com.solsadex.ic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.solsadex.ic.model2.Record;
import com.solsadex.ic.model2.RecordMap;
import com.solsadex.ic.ym.R;

import java.util.ArrayList;

public class PrepaidPacksFragment extends Fragment implements
        TabHost.OnTabChangeListener {
    private TabHost tabHost;
    private Bundle arguments;
    private RecordMap rechargeData;
    /**
     * Starts at 0, so setupTabs opens TOPUP; afterwards it holds the index of the last tab chosen.
     */
    private int selectedTab;

    private void setupTabs() {
        arguments = getArguments();
        // The map must be present, and its keys are the same strings as the tab tags.
        rechargeData = (RecordMap) arguments.getSerializable("RECH_MAP");
        tabHost.setup();
        tabHost.addTab(createTabSpec("TOPUP", "TOPUP", R.id.topupTab));
        tabHost.addTab(createTabSpec("TARIFF", "TARIFF", R.id.toriffTab));
        tabHost.addTab(createTabSpec("PACKS", "PACKS", R.id.packsTab));
        tabHost.addTab(createTabSpec("DATA", "DATA", R.id.dataTab));
        tabHost.setCurrentTab(selectedTab);
        showTabFragment("TOPUP", R.id.topupTab,
                rechargeData.get("TOPUP"));

    }

    private TabHost.TabSpec createTabSpec(String tag, String title,
                                          int contentId) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(title);
        tabSpec.setContent(contentId);
        return tabSpec;
    }

    /**
     * The child fragment is looked up by the tab tag, so a tab gets its fragment on first
     * selection and keeps it on later ones; a null list from the map is passed on unchanged.
     */
    private void showTabFragment(String tag, int contentId,
                                 ArrayList<Record> itemBeans) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only add the tab's fragment if it isn't there yet.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            Fragment fragment = new RechargePackFragment();
            Bundle args = new Bundle();
            // A missing instantRechMdn becomes an empty string, so the child never receives null
            // for it.
            String instantRechMdn=arguments.getString("instantRechMdn", "");
            args.putString("instantRechMdn", instantRechMdn);
            args.putString("tab_id",tag);
            args.putSerializable("RECH_ITEM_BEAN", itemBeans);
            fragment.setArguments(args);
            fragmentManager.beginTransaction().replace(contentId, fragment, tag).commit();
        }
    }

    // Creates the fragment's view and sets up the tabs.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prepaid_packs,
                container, false);
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        setupTabs();
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The case labels must match the tags given in setupTabs; an unknown tag does nothing.
        switch (tabId) {
            case "TOPUP":
                showTabFragment(tabId, R.id.topupTab,
                        rechargeData.get("TOPUP"));
                selectedTab = 0;
                break;
            case "TARIFF":
                showTabFragment(tabId, R.id.toriffTab,
                        rechargeData.get("TARIFF"));
                selectedTab = 1;
                break;
            case "PACKS":
                showTabFragment(tabId, R.id.packsTab,
                        rechargeData.get("PACKS"));
                selectedTab = 2;
                break;
            case "DATA":
                showTabFragment(tabId, R.id.dataTab,
                        rechargeData.get("DATA"));
                selectedTab = 3;
                break;
        }
    }

}
