/*
 * Enumerates the ad channels, each paired with an integer value and a lowercase string key, and
 * maps either form back to a constant. The two lookups treat unmatched input differently, so
 * callers must handle both a null result and the UNkNOW constant.
 */
package com.garlavel.ads.util;

public enum AdsChannel {
    VIVO(3568,"vivo"),
    TOUTIAO(3569,"toutiao"),
    GOOGLE(3570,"google"),
    XIAOMI(3571,"xiaomi"),
    OPPO(3572,"oppo"),
    GDT(3573, "gdt"),
    HUAWEI(3574, "huawei"),
    CHANNEL233(3575,"channel233"),
    UNkNOW(3578,"unknow");

    // 定义私有变量
    private int value ;
    private String channelKey;

    // 构造函数，枚举类型只能为私有
    private AdsChannel(int value, String channelKey){
        this.value = value;
        this.channelKey = channelKey;
    }

    // 获成员变量
    public final int getValue(){
        return value;
    }

    public final String channelKey(){
        return channelKey;
    }

    /**
     * An unmatched number returns null rather than UNkNOW. For example, 3576 and 3577 fall between
     * CHANNEL233 (3575) and UNkNOW (3578), so both give null.
     */
    public static final AdsChannel getChannelByValue(int value){
        switch (value){
            case 3568:
                return VIVO;
            case 3569:
                return TOUTIAO;
            case 3570:
                return GOOGLE;
            case 3571:
                return XIAOMI;
            case 3572:
                return OPPO;
            case 3573:
                return GDT;
            case 3574:
                return HUAWEI;
            case 3575:
                return CHANNEL233;
            case 3578:
                return UNkNOW;
            default:
                return null;
        }
    }

    /**
     * An unmatched key, "unknow" included, falls to default and returns UNkNOW. The match is
     * case-sensitive, so "VIVO" also gives UNkNOW. A null key throws NullPointerException, because
     * Java's switch on a String does so.
     */
    public static final AdsChannel getChannelByKey(String key){
        switch (key){
            case "vivo":
                return VIVO;
            case "toutiao":
                return TOUTIAO;
            case "google":
                return GOOGLE;
            case "xiaomi":
                return XIAOMI;
            case "oppo":
                return OPPO;
            case "gdt":
                return GDT;
            case "huawei":
                return HUAWEI;
            case "channel233":
                return CHANNEL233;
            default:
                return UNkNOW;
        }
    }
}
