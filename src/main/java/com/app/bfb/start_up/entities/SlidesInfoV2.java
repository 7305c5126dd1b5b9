package com.app.bfb.start_up.entities;

import java.util.List;

/** The home popup slides. */
public class SlidesInfoV2 {
    public List<Slide> slides;

    public static class Slide {
        public String img;
        /** The page a click opens. */
        public String url;
    }
}
