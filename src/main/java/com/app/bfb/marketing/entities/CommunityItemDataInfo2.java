package com.app.bfb.marketing.entities;

import java.util.List;

import unnamed.StringUtils;

/** One community post: its goods and its images. */
public class CommunityItemDataInfo2 {
    public String id;
    public List<Goods> goods;
    public List<Image> image;

    public static class Goods {
        public String commodityID;
        public String commodityName;
        /** 1 Taobao, 2 JD, 3 Pinduoduo, 9 Douyin, 11 Kuaishou. */
        public int itemSource;
        public String coupon_id;
        public String sceneId;
        public double couponPrice;
        public String couponUrl;
        public double originalPrice;
        public double commission;
        public String goods_sign;
        public String zs_duo_id;
        /** false once the goods are sold out. */
        public boolean goods_status;
        public boolean is_tmall;

        public double getCommission() {
            return commission;
        }

        /** The price after the coupon. */
        public double getUseCouponPrice() {
            return StringUtils.round(String.valueOf(originalPrice - couponPrice), 2);
        }

        public boolean isTMall() {
            return itemSource == 1 && is_tmall;
        }
    }

    public static class Image {
        public String img;
    }
}
