/*
 * Converts a JSON array of plan records into PlanChange objects, sorts them, and returns them in a
 * PlanChangeMap under the key "NEWPLANS". parseNewPlans fills nine fields per record, while
 * parseBasicPlans fills only code, amount and description. On a JSONException, such as a missing
 * key or an element that is not an object, the stack trace is printed and the map is returned
 * without the "NEWPLANS" entry. In that case no partial list is stored.
 */
package com.solsadex.ic.util;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsadex.ic.model.PlanChange;
import com.solsadex.ic.model.PlanChangeMap;

public class PlanParser {

    /**
     * Every record must hold PLAN_CODE, MRP, PLAN_DESC, PRODUCT_TYPE, COMBO_PLAN, mdn,
     * SERVICE_TYPE, CIRCLE_CODE and DATA_CODE. getString throws if any one is absent, which
     * abandons the whole array.
     */
    public static PlanChangeMap parseNewPlans(JSONArray plans) {
        PlanChangeMap newPlanMap = new PlanChangeMap();
        try {
            PlanChange planChangeObj = null;
            JSONObject newPlanObj = null;
            ArrayList planChangeList = new ArrayList<PlanChange>();
            for (int i = 0; i < plans.length(); i++) {
                newPlanObj = plans.getJSONObject(i);
                planChangeObj = new PlanChange();
                planChangeObj.setPlanName(newPlanObj.getString("PLAN_CODE"));
                planChangeObj.setPlanAmount(newPlanObj.getString("MRP"));
                planChangeObj.setPlanDesc(newPlanObj.getString("PLAN_DESC"));
                planChangeObj.setPlanProductType(newPlanObj.getString("PRODUCT_TYPE"));
                planChangeObj.setComboStatus(newPlanObj.getString("COMBO_PLAN"));
                planChangeObj.setPlanMDN(newPlanObj.getString("mdn"));
                planChangeObj.setPlanService(newPlanObj.getString("SERVICE_TYPE"));
                planChangeObj.setPlanCircle(newPlanObj.getString("CIRCLE_CODE"));
                planChangeObj.setDataCode(newPlanObj.getString("DATA_CODE"));
                planChangeList.add(planChangeObj);
                // Sorting runs after every add, so the list follows PlanChange's natural ordering
                // at each step; the final order matches a single sort after the loop.
                Collections.sort(planChangeList);
            }
            // An empty input array still stores an empty list under this key.
            newPlanMap.put("NEWPLANS", planChangeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newPlanMap;
    }

    /**
     * Uses the same key as parseNewPlans, so callers read both results the same way; only three
     * fields are set, and the rest of each PlanChange stays as constructed.
     */
    public static PlanChangeMap parseBasicPlans(JSONArray plans) {
        PlanChangeMap newPlanMap = new PlanChangeMap();
        try {
            PlanChange planChangeObj = null;
            JSONObject newPlanObj = null;
            ArrayList planChangeList = new ArrayList<PlanChange>();
            for (int i = 0; i < plans.length(); i++) {
                newPlanObj = plans.getJSONObject(i);
                planChangeObj = new PlanChange();
                planChangeObj.setPlanName(newPlanObj.getString("PLAN_CODE"));
                planChangeObj.setPlanAmount(newPlanObj.getString("MRP"));
                planChangeObj.setPlanDesc(newPlanObj.getString("PLAN_DESC"));
                planChangeList.add(planChangeObj);
                Collections.sort(planChangeList);
            }
            newPlanMap.put("NEWPLANS", planChangeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newPlanMap;
    }
}
