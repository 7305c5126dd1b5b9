/*
 * Fills the poster fields from a community goods item. The title is formatted from the name, the
 * item source and isTMall, which is true only for source 1. The price is the price after the
 * coupon, rounded to two decimals.
 */
package com.app.bfb.share.entities;

import com.app.bfb.marketing.entities.CommunityItemDataInfo2;

import unnamed.TitleFormatter;

/** What a share poster shows of one goods. */
public class ShareInfo {
    public CharSequence title;
    public double couponPrice;
    public double price;
    public double originalPrice;

    public static ShareInfo create(CommunityItemDataInfo2.Goods goods) {
        ShareInfo info = new ShareInfo();
        info.title = TitleFormatter.format(goods.commodityName, goods.itemSource, goods.isTMall(), 2);
        info.couponPrice = goods.couponPrice;
        info.price = goods.getUseCouponPrice();
        info.originalPrice = goods.originalPrice;
        return info;
    }
}
