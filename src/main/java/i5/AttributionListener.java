package i5;

import com.lbe.attribute.AttributionHelper;
import com.lbe.attribute.AttributionManager;

import java.util.Map;

import app.policy.PolicyService;
import app.policy.PolicyUpdater;
import policy.ui.PolicyManager;

/**
 * What the app does with an attribution answer: the policy request carries the attribution from now on, and
 * the running policy client asks again with it (the policy may differ by where the install came from).
 */
public final class AttributionListener implements AttributionHelper.Listener {
    @Override
    public void onAttributionInfo(AttributionManager.AttributionInfo info) {
        // With no policy client running, the attribution is dropped, not kept for later.
        PolicyService service = PolicyManager.instance;
        if (service == null) {
            return;
        }
        // The headers map is changed in place, so every later policy request sends these values
        // too.
        Map<String, String> headers = service.config.headers;
        headers.put("media_source", info.mediaSource);
        headers.put("install_time", info.installTime);
        headers.put("click_time", info.clickTime);
        headers.put("ad_site_id", info.adSiteId);
        headers.put("ad_plan_id", info.adPlanId);
        headers.put("ad_campaign_id", info.adCampaignId);
        headers.put("ad_creative_id", info.adCreativeId);
        // Asks for the policy again now, with the new headers.
        new PolicyUpdater(service).run();
    }
}
