package com.lbe.attribute;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LBE attribution SDK's AttributionManager: keeps the attribution answer that
 * {@link AttributionHelper} received and reads it back. Only the members the app calls.
 */
public final class AttributionManager {
    private static final String KEY_ATTRIBUTION = "attribution_info";

    private AttributionManager() {
    }

    /** Where the install came from, as the attribution server answered it. */
    public static final class AttributionInfo {
        public final String mediaSource;
        public final String installTime;
        public final String clickTime;
        public final String adSiteId;
        public final String adPlanId;
        public final String adCampaignId;
        public final String adCreativeId;

        AttributionInfo(JSONObject json) {
            mediaSource = json.optString("media_source");
            installTime = json.optString("install_time");
            clickTime = json.optString("click_time");
            adSiteId = json.optString("ad_site_id");
            adPlanId = json.optString("ad_plan_id");
            adCampaignId = json.optString("ad_campaign_id");
            adCreativeId = json.optString("ad_creative_id");
        }
    }

    /** The kept attribution, or null before any answer. */
    public static AttributionInfo getAttributionInfo(Context context) {
        String kept = preferences(context).getString(KEY_ATTRIBUTION, null);
        try {
            return kept == null ? null : new AttributionInfo(new JSONObject(kept));
        } catch (JSONException e) {
            return null;
        }
    }

    static void keep(Context context, JSONObject answer) {
        preferences(context).edit().putString(KEY_ATTRIBUTION, answer.toString()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lbe_attribution", Context.MODE_PRIVATE);
    }
}
