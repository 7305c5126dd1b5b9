/*
 * The splash ads the server lists. ImageBean is Serializable so that it can travel as an Intent
 * extra.
 */
package com.app.bfb.start_up.entities;

import java.io.Serializable;
import java.util.List;

public class AdvertisementInfo {
    public List<ImageBean> image;

    public static class ImageBean implements Serializable {
        public String img;
        public String img_id;
        /** Expiry, in seconds. */
        public long timestamp;
    }
}
