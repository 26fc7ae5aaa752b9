// Stand-in for the Adjust SDK's AdjustEvent (an ad-attribution service, not brought in nor rebuilt):
// only the members that WViewAty calls.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    Double revenue;
    String currency;

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
