package com.application.xeropan.models.enums;

/**
 * The HUD variant: the island menu or the language chooser of the start.
 */
public enum HudType {
    MenuHud,
    LanguageChooserHud
}
