package com.solsadex.ic.util.json;

import com.solsadex.ic.model2.Record;
import com.solsadex.ic.model2.RecordMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Turns one prepaid subscriber's recharge options into the RecordMap the recharge screens read:
 * per recharge type (TOPUP, TARIFF, PACKS, DATA) its vouchers, cheapest first.
 */
public class PlanJsonParser {

	public static final String[] TYPES = {"TOPUP", "TARIFF", "PACKS", "DATA"};

	public static RecordMap parse(JSONObject subscriber) throws JSONException {
		RecordMap map = new RecordMap();
		for (String type : TYPES) {
			ArrayList<Record> records = new ArrayList<Record>();
			JSONArray vouchers = subscriber.optJSONArray(type);
			for (int i = 0; vouchers != null && i < vouchers.length(); i++) {
				JSONObject voucher = vouchers.getJSONObject(i);
				Record record = new Record();
				record.setLabel(voucher.getString("voucher_id"));
				record.setValue(voucher.getString("amount"));
				record.setUnit(voucher.optString("validity"));
				record.setCategory(type);
				records.add(record);
			}
			Collections.sort(records);
			map.put(type, records);
		}
		return map;
	}
}
