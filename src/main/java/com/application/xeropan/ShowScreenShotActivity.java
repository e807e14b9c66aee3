/*
 * Decodes the compressed screenshot passed in the launching intent, shows it, and on a tap of the
 * share button posts it as a photo through the Facebook share dialog. init runs once the views are
 * bound and sets up the SDK, the callback manager and the dialog; shareButton and onActivityResult
 * both rely on it having run. The dialog's result comes back through onActivityResult and reaches
 * the registered callback, which closes the screen on success and reports an error through the
 * error handler.
 */
package com.application.xeropan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the screenshot of a lesson result and shares it on Facebook. The screen closes once the
 * post is made.
 */
@EActivity(R.layout.activity_show_screenshot)
public class ShowScreenShotActivity extends XActivity {

    /**
     * The screenshot as a compressed image.
     */
    @Extra
    byte[] screenshot;

    @FragmentById
    TitleBar titleBar;

    @ViewById
    ImageView screenshotImage;

    private Bitmap screenshotBitmap;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @AfterViews
    void init() {
        titleBar.init(this, getString(R.string.ShowScreenShotActivity_title));

        // The decoded bitmap is kept in a field because shareButton sends this same image to the
        // share dialog.
        screenshotBitmap = BitmapFactory.decodeByteArray(screenshot, 0, screenshot.length);
        screenshotImage.setImageBitmap(screenshotBitmap);

        // The SDK is set up before the callback manager and the dialog are made.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Only a successful post closes the screen; a cancel leaves it open.
                finish();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                getErrorHandler().failure(ShowScreenShotActivity.this, error.toString(), null);
            }
        });
    }

    @Click
    void shareButton() {
        // When the dialog can't show photo content, the tap does nothing.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setBitmap(screenshotBitmap).build())
                    .build();
            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the callback manager lets the callback registered in init fire;
        // without it neither onSuccess nor onError would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
