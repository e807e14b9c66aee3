/*
 * Names the three kinds of media asset: audio, image and video.
 */
package com.application.xeropan.models.enums;

public enum AssetType {
    AUDIO,
    IMAGE,
    VIDEO
}
