package com.application.xeropan.game.models;

/**
 * Resources of the main (entry) scene. The main scene only sets a plain background, so there is
 * nothing to hold yet.
 */
public class MainScreenResources {
}
