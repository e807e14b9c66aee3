/*
 * Runs GcmIntentService's push handling under a separate service name.
 */
package com.application.xeropan.push;

public class GcmIntentServiceForContent extends GcmIntentService{

    public GcmIntentServiceForContent() {
        super("GcmIntentServiceForContent");
    }
}
