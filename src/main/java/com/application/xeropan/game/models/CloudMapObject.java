package com.application.xeropan.game.models;

/**
 * A cloud that drifts across the island on its own.
 */
public class CloudMapObject extends MapObject {
}
