/* Stand-in for the Facebook SDK's ShareContent (Facebook sharing is not rebuilt here). */
package com.facebook.share.model;

public abstract class ShareContent {
}
