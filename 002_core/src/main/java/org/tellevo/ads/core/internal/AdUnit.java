/*
 * Holds one ad unit entry from the server config: its id, price, price code, currency, format and
 * the raw JSON. The two-argument parse builds it from an entry in a format list and writes the
 * format label into that JSON under ad_label. The one-argument parse can then rebuild the same
 * unit, format included, from the stored string alone.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

public class AdUnit {

    private String adUnitId;
    private String currency;
    private Double price = 0.0d;
    private String priceCode;

    private String json;
    private String formatName;

    public static AdUnit parse(JSONObject jsonObject , AdsFormat adsFormat) {

        if (jsonObject == null) {
            return null;
        }

        AdUnit unit = new AdUnit();
        unit.adUnitId = jsonObject.optString("adunit_id");

        try {
            // optDouble yields NaN when price is missing or not numeric, which replaces the 0.0
            // default.
            unit.price = jsonObject.optDouble("price");
            // This also writes ad_label into the caller's object, and it runs before toString
            // below so the stored json carries the label.
            jsonObject.put("ad_label", adsFormat.getLabel());
        } catch (JSONException jsonException) {
            // ignored
        }

        unit.priceCode = jsonObject.optString("price_code");
        unit.currency = jsonObject.optString("currency");
        unit.json = jsonObject.toString();
        unit.formatName = adsFormat.getLabel();

        return unit;
    }

    public static AdUnit parse(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        AdUnit unit = new AdUnit();
        unit.adUnitId = jsonObject.optString("adunit_id");
        unit.price = jsonObject.optDouble("price");
        unit.priceCode = jsonObject.optString("price_code");
        unit.currency = jsonObject.optString("currency");
        // Reads back the label written by the two-argument parse; a missing key gives an empty
        // name.
        unit.formatName = jsonObject.optString("ad_label");
        unit.json = jsonObject.toString();
        return unit;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCurrency() {
        return currency;
    }

    public float getPrice() {
        return price.floatValue();
    }

    public String getPriceCode() {
        return priceCode;
    }

    public String getJson() {
        return json;
    }

    public AdsFormat getFormat() {
        return AdsFormat.formatFromName(this.formatName);
    }

    @Override
    public String toString() {
        return String.format("{id=%s, format=%s, currency=%s, price=%s, code=%s}",
                adUnitId, formatName, currency, price, priceCode);
    }
}
