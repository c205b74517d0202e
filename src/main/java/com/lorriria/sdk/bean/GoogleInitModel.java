/*
 * Exposes getters only; both values stay null until filled.
 */
package com.lorriria.sdk.bean;

import java.util.List;

/**
 * google支付初始化数据：商品id列表和公钥
 */
public class GoogleInitModel {

    //商品id
    private List<String> itemList;
    //公钥
    private String publicKey;

    public List<String> getItemList() {
        return itemList;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
