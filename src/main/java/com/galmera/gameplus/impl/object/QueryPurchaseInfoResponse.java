/*
 * Immutable holder of one order's billing record, filled once from the data object of a purchase
 * query.
 */
package com.galmera.gameplus.impl.object;

import org.json.JSONObject;

/**
 * The billing server's record of one order.
 */
public class QueryPurchaseInfoResponse {
    private final boolean is_success;
    private final int result;
    private final String content_type;
    private final String content_name;
    private final String content_id;
    private final int content_num;
    private final String payment_channel;
    /**
     * Kept as text, as optString gives it.
     */
    private final String currency_amount;

    public QueryPurchaseInfoResponse(JSONObject json) {
        // Each opt call tolerates a missing key or a wrong type: a boolean defaults to false, an
        // int to 0 and a string to an empty string, so a partial answer still yields an object.
        is_success = json.optBoolean("is_success");
        result = json.optInt("result");
        content_type = json.optString("content_type");
        content_name = json.optString("content_name");
        content_id = json.optString("content_id");
        content_num = json.optInt("content_num");
        payment_channel = json.optString("payment_channel");
        currency_amount = json.optString("currency_amount");
    }

    /**
     * Getter names keep the JSON keys as they stand.
     */
    public boolean isIs_success() {
        return is_success;
    }

    public int getResult() {
        return result;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getContent_name() {
        return content_name;
    }

    public String getContent_id() {
        return content_id;
    }

    public int getContent_num() {
        return content_num;
    }

    public String getPayment_channel() {
        return payment_channel;
    }

    public String getCurrency_amount() {
        return currency_amount;
    }

    @Override
    public String toString() {
        // Lists only four of the eight fields.
        return "QueryPurchaseInfoResponse{is_success=" + is_success + ", result=" + result + ", content_id="
                + content_id + ", currency_amount=" + currency_amount + "}";
    }
}
