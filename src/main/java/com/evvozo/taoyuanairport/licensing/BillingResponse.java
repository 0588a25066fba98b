/*
 * Turns an in-app billing response code into a label for the log by using the code as an index
 * into a fixed table.
 */
package com.evvozo.taoyuanairport.licensing;

class BillingResponse {
    private static final String[] descriptions = {
            "0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable",
            "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned",
            "8:Item not owned"};

    /**
     * Text of an in-app billing response code, for the log.
     */
    static String describe(int code) {
        // Codes 0 to 8 index the table; a negative code or one of 9 and up, e.g. 12, gives
        // "12:Unknown response code".
        if (code >= 0 && code < descriptions.length) {
            return descriptions[code];
        }
        return code + ":Unknown response code";
    }
}
