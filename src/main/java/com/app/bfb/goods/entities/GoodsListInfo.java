package com.app.bfb.goods.entities;

import java.util.List;

/** A page of recommended goods; if_see 1 lets Taobao goods show their commission. */
public class GoodsListInfo {
    public int if_see;
    public List<GoodsInfo> shop_info;
}
