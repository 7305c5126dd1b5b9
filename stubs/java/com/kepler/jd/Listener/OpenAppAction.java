package com.kepler.jd.Listener;

/**
 * Stand-in for JD Kepler's open callback (Kepler is not served): where a URL was opened.
 */
public interface OpenAppAction {
    int OpenAppAction_result_APP = 3;
    int OpenAppAction_result_H5 = 4;

    void onStatus(int status, String url);
}
