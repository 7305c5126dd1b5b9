package com.kepler.jd.sdk.bean;

import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

/**
 * Stand-in for JD Kepler's attached parameters (Kepler is not served): the customer info, at most 256 characters.
 */
public class KeplerAttachParameter {
    private String customerInfo;

    public void setCustomerInfo(String customerInfo) throws KeplerBufferOverflowException {
        if (customerInfo != null && customerInfo.length() > 256) {
            throw new KeplerBufferOverflowException("customerInfo longer than 256");
        }
        this.customerInfo = customerInfo;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }
}
