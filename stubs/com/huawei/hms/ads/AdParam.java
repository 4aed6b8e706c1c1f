package com.huawei.hms.ads;

/**
 * Stand-in for the HUAWEI Ads SDK's ad request parameters: a request with no targeting.
 */
public class AdParam {

    /**
     * The error code a failed load reports: no ad server could be reached.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        public AdParam build() {
            return new AdParam();
        }
    }
}
