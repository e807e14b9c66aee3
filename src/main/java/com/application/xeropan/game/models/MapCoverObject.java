package com.application.xeropan.game.models;

/**
 * One of the covers hiding the island while it loads; they slide away when the island shows.
 */
public class MapCoverObject extends MapObject {
}
