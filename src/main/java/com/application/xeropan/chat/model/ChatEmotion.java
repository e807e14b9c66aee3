package com.application.xeropan.chat.model;

import com.google.gson.annotations.SerializedName;

/**
 * Emotions tagged on chat messages. The SerializedName annotations let Gson map the lowercase JSON
 * values to these constants, and each constant carries a suffix string read through
 * getImageSuffix.
 */
public enum ChatEmotion {
    @SerializedName("very_happy")VERY_HAPPY("_header_very_happy"),
    @SerializedName("happy")HAPPY("_header_happy"),
    @SerializedName("sad")SAD("_header_sad"),
    @SerializedName("angry")ANGRY("_header_angry"),
    @SerializedName("surprised")SURPRISED("_header_surprised"),
    @SerializedName("very_angry")VERY_ANGRY("_header_very_angry"),
    @SerializedName("laugh")LAUGH("_header_laugh");

    protected String imageSuffix;

    public String getImageSuffix() {
        return imageSuffix;
    }

    private ChatEmotion(String imageSuffix) {
        this.imageSuffix = imageSuffix;
    }
}
