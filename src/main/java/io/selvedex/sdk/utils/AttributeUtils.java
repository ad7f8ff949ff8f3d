package io.selvedex.sdk.utils;

import app.bridge.SelveDexFacade;
import io.selvedex.sdk.a.SdkOptions;
import io.selvedex.sdk.component.AbxLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attribute and property helpers: key refining and checking, commerce products as JSON, the
 * paged product object and the attribute limits.
 */
public class AttributeUtils {

    /**
     * Trims the key and joins its words with underscores. A null key gives "".
     */
    public static String refineKey(String key) {
        return key == null ? "" : key.trim().replaceAll("\\s+", "_");
    }

    /**
     * A key starts with a letter and holds only letters, digits, '_' and ':'.
     */
    public static boolean isValidKey(String key) {
        if (key != null && key.matches("[A-Za-z][A-Za-z0-9_:]*")) {
            return true;
        }
        AbxLog.w("Invalid key: " + key, true);
        return false;
    }

    /**
     * Refines every key and leaves out the ones that are empty, longer than 50 characters or
     * invalid.
     */
    public static JSONObject refineKeys(JSONObject json) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String refined = refineKey(key);
            if (!refined.isEmpty() && refined.length() <= 50 && isValidKey(refined)) {
                result.put(refined, json.get(key));
            }
        }
        return result;
    }

    /**
     * Keeps the first maxAttributeCount attributes and logs, under name, the ones left out.
     */
    public static JSONObject limitAttributeCount(JSONObject json, String name, SdkOptions options) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (result.length() < options.maxAttributeCount) {
                result.put(key, json.get(key));
            } else {
                AbxLog.w(name + ": attribute " + key + " is over the limit of " + options.maxAttributeCount, true);
            }
        }
        return result;
    }

    public static JSONArray toJsonArray(List<SelveDexFacade.CommerceProduct> products) throws JSONException {
        JSONArray array = new JSONArray();
        for (SelveDexFacade.CommerceProduct product : products) {
            JSONObject json = new JSONObject();
            json.put("product_id", product.getProductId());
            json.put("product_name", product.getProductName());
            json.put("price", product.getPrice());
            json.put("sale_price", product.getSalePrice());
            json.put("quantity", product.getQuantity());
            json.put("discount_amount", product.discountAmount);
            if (product.getCurrency() != null) {
                json.put("currency", product.getCurrency().toString());
            }
            if (product.getCategories() != null) {
                json.put("category", new JSONArray(product.getCategories().categories));
            }
            json.put("attributes", product.getAttributes());
            array.put(json);
        }
        return array;
    }

    /**
     * One page of a paged event: the attributes and the page's products under "abx:items".
     */
    public static JSONObject toPage(JSONArray products, JSONObject attributes) throws JSONException {
        JSONObject page = new JSONObject(attributes.toString());
        page.put("abx:items", products);
        return page;
    }
}
