/*
 * Parses a bid response body into its id, currency, bid list and optional extension parameters as
 * soon as the object is built, and later picks the highest-priced bid on request. A parse failure
 * is recorded in a flag and an error text instead of being thrown, so callers check isParseFailed
 * before reading results.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;

public class AdResponse {

    private String id;
    private String currency;
    private final List<BidOffer> bids = new ArrayList<>();
    private JsonParams ext;
    private long createdAt;

    private boolean parseFailed = false;
    private String parseError;
    private String selectedBidJson;

    public AdResponse(String responseBody) {
        parseJson(responseBody);
    }

    private void parseJson(String resp) {
        try {
            JSONObject obj = new JSONObject(resp);

            id = obj.optString("id");
            currency = obj.optString("cur");

            // Entries that BidOffer.parse rejects with null are skipped, so the list can be
            // shorter than the array. A missing bids key leaves the list empty.
            JSONArray bidsArray = obj.optJSONArray("bids");
            if (bidsArray != null) {
                for (int i = 0; i < bidsArray.length(); i++) {
                    BidOffer bid = BidOffer.parse(bidsArray.optJSONObject(i));
                    if (bid != null) {
                        bids.add(bid);
                    }
                }
            }

            if (obj.has("ext")) {
                ext = new JsonParams();
                ext.putJson(obj.optJSONObject("ext"));
            }

            // Only set after a successful parse; after a failure it stays 0.
            createdAt = System.currentTimeMillis();

        } catch (JSONException e) {
            parseFailed = true;
            parseError = "Failed to parse JSON String: " + e.getMessage();
            AdsLog.eTag("AdResponse", parseError);
        }
    }

    public boolean isParseFailed() {
        return parseFailed;
    }

    /**
     * Scans the list with a strict greater-than, so ties keep the earlier bid: CPMs 1.5, 2.0, 2.0
     * select the bid at index 1. It also stores the chosen bid's raw JSON. An empty list returns
     * null and leaves that field untouched.
     */
    public BidOffer getBestBid() {
        if (bids.isEmpty()) {
            return null;
        }

        BidOffer best = bids.get(0);
        for (int i = 1; i < bids.size(); i++) {
            if (bids.get(i).getCpm() > best.getCpm()) {
                best = bids.get(i);
            }
        }

        selectedBidJson = best.getRawJson();
        return best;
    }
}
