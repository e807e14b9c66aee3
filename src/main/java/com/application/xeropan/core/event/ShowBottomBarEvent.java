/*
 * An Event with no payload, told apart from others only by its type.
 */
package com.application.xeropan.core.event;

public class ShowBottomBarEvent extends Event {
}
