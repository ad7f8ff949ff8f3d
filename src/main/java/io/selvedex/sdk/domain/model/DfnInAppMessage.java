package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * One stored in-app message as InAppMessageHost reads it back: what is needed to show it and the
 * parameters its impression and click events carry.
 */
public class DfnInAppMessage {
    private final String campaignId;
    private final String type;
    private final String position;
    private final String html;
    public final IDataModel growthEventParam;

    public DfnInAppMessage(String campaignId, String type, String position, String html,
                           final JSONObject growthEventParam) {
        this.campaignId = campaignId;
        this.type = type;
        this.position = position;
        this.html = html;
        this.growthEventParam = () -> growthEventParam;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /**
     * "sticky_banner", "full_screen" or "modal".
     */
    public String getType() {
        return type;
    }

    /**
     * "top" or "bottom" for a sticky banner.
     */
    public String getPosition() {
        return position;
    }

    public String getHtml() {
        return html;
    }
}
