package com.application.xeropan.core.event;

/**
 * Base of everything sent through the ServiceBus.
 */
public class Event {
}
