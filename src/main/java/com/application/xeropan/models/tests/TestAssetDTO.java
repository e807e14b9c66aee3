package com.application.xeropan.models.tests;

import com.application.xeropan.models.dto.AssetDTO;

/**
 * A media file named by the app itself (e.g. a video code), not by the server.
 */
public class TestAssetDTO extends AssetDTO {

    public TestAssetDTO(String url) {
        super(url, null);
    }
}
