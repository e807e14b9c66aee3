/*
 * Static wrapper over the default greenrobot EventBus. triggerEvent posts to the bus. register and
 * unregister act only when the bus reports the other registration state, so repeated calls do
 * nothing, and each call also records or drops the subscriber in objectMap, keyed by identity
 * hash.
 */
package com.application.xeropan.core;

import com.application.xeropan.core.event.Event;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class ServiceBus {

  private static EventBus eventBus;

  private static HashMap<Integer, Object> objectMap = null;

  private ServiceBus() {}

  /**
   * Must run before register, unregister or isRegistered, which rely on the bus and objectMap set here.
   */
  public static void initialize() {
    eventBus = EventBus.getDefault();
    objectMap = new HashMap<Integer, Object>();
  }

  /**
   * Also reads the bus set in initialize, so initialize must run before any event is posted.
   */
  public static void triggerEvent(Event event) {
    eventBus.post(event);
  }

  public static void register(Object subscriber) {
    if (!isRegistered(subscriber)) {
      objectMap.put(identify(subscriber), subscriber);
      eventBus.register(subscriber);
    }
  }

  public static void unregister(Object subscriber) {
    if (isRegistered(subscriber)) {
      objectMap.remove(identify(subscriber));
      eventBus.unregister(subscriber);
    }
  }

  public static boolean isRegistered(Object subscriber) {
    return eventBus.isRegistered(subscriber);
  }

  /**
   * Uses the identity hash, so objects that override equals or hashCode still get their own key.
   */
  protected static Integer identify(Object object) {
    return System.identityHashCode(object);
  }
}
