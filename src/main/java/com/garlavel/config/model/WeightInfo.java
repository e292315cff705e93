package com.garlavel.config.model;

import com.garlavel.ads.util.AdsChannel;

/**
 * One channel's weight for an ad type. Sorting puts the highest weight first.
 */
public class WeightInfo implements Comparable<WeightInfo> {
    private AdsChannel channel;
    private int channelWeight;

    public AdsChannel getChannel() {
        return channel;
    }

    public void setChannel(AdsChannel channel) {
        this.channel = channel;
    }

    /**
     * A null weight (an entry that is not a number) counts as 0.
     */
    public void setChannelWeight(Integer channelWeight) {
        this.channelWeight = channelWeight != null ? channelWeight.intValue() : 0;
    }

    @Override
    public int compareTo(WeightInfo other) {
        return Integer.compare(other.channelWeight, this.channelWeight);
    }
}
