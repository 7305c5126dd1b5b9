package com.app.bfb.goods.entities;

import android.text.TextUtils;

import java.util.Objects;

/** A goods item as the server lists it. */
public class GoodsInfo {
    /** The page it was loaded on (set by the loader) and the recommended-goods tab type it belongs to. */
    public int page;
    public int type;
    public String commodityID;
    public String commodityImg;
    public String commodityName;
    public double couponPrice;
    public double originalPrice;
    public double assembleGroupPrice;
    public String discount;
    public String saleVolume;
    /** 1 Taobao, 2 JD, 3 Pinduoduo. */
    public int itemSource;
    public boolean tmall;
    public double commission;

    public double getCommission() {
        return commission;
    }

    /** The price after the coupon. */
    public double getUseCouponPrice() {
        return originalPrice - couponPrice;
    }

    public boolean hasDiscount() {
        return !TextUtils.isEmpty(discount);
    }

    public boolean isTMall() {
        return tmall;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GoodsInfo)) {
            return false;
        }
        GoodsInfo g = (GoodsInfo) o;
        return page == g.page && type == g.type && itemSource == g.itemSource && tmall == g.tmall
                && couponPrice == g.couponPrice && originalPrice == g.originalPrice
                && assembleGroupPrice == g.assembleGroupPrice && commission == g.commission
                && Objects.equals(commodityID, g.commodityID) && Objects.equals(commodityImg, g.commodityImg)
                && Objects.equals(commodityName, g.commodityName) && Objects.equals(discount, g.discount)
                && Objects.equals(saleVolume, g.saleVolume);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(commodityID);
    }
}
