/*
 * Product details parsed by Gson from a detail JSON string. Fields are filled by name, so JSON
 * keys with no matching field are ignored and missing keys leave Java defaults, such as false for
 * purchased.
 */
package com.evvozo.taoyuanairport.licensing;

import com.google.gson.Gson;

class ProductItem {
    private static Gson gson = new Gson();

    public String productId;
    public String type;
    public String price;
    public String title;
    public String description;
    public boolean purchased;
    public int price_amount_micros;
    public String price_currency_code;

    public static ProductItem fromJson(String detailJson) {
        return gson.fromJson(detailJson, ProductItem.class);
    }
}
