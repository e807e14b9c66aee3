/* Stand-in for the Facebook SDK's CallbackManager (Facebook is not rebuilt here): the stand-in's
 * login and share answer at once, so no activity result ever carries a Facebook answer. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
