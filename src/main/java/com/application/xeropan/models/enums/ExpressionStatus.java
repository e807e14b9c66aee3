package com.application.xeropan.models.enums;

/**
 * How well the user knows an expression: actively, passively or not yet.
 */
public enum ExpressionStatus {
    ACTIVE,
    PASSIVE,
    NONE
}
