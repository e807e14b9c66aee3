/*
 * Shows a circular avatar with an optional level badge. The image comes either from a URL loaded
 * by Universal Image Loader or from a device contact's stored photo. Both bind methods only record
 * their arguments until init marks the injected views ready. init then replays whichever source
 * was recorded, the URL first and then the contact id. Both paths share the badge rule: a level of
 * zero or less hides the badge container, and any positive level is shown as its decimal text.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pkmmte.view.CircularImageView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_friend_circle_icon)
public class ProfileFriendCircleIcon extends LinearLayout {

    @ViewById
    CircularImageView circlePicture;

    @ViewById
    RelativeLayout lessonLevelContainer;

    @ViewById
    TextView lessonLevel;

    private InputStream imageInputStream;
    /**
     * Contact id for the photo path; 0 means none was given, which is what init tests before
     * replaying it.
     */
    private int id;

    /**
     * Number shown in the badge, shared by both bind paths.
     */
    private int lessonLevelRes;
    /**
     * Image URL; null means the URL path was never requested, and init then skips it.
     */
    private String imageRes;

    /**
     * Set by init; until then the view fields may still be null, so both bind methods only store
     * their arguments.
     */
    private boolean isInitFinished = false;

    public ProfileFriendCircleIcon(Context context) {
        super(context);
    }

    public ProfileFriendCircleIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileFriendCircleIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileFriendCircleIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads the URL image and sets the badge; before init it only stores the values for init to
     * apply later.
     */
    public void bind(String imageRes, int lessonLevelRes) {
        this.imageRes = imageRes;
        this.lessonLevelRes = lessonLevelRes;

        if(isInitFinished) {
            if(imageRes != null) {
                // The load targets a 250 by 250 NonViewAware with crop scaling rather than the
                // circle view, so the bitmap reaches the circle only through onLoadingComplete; a
                // failed or cancelled load leaves the current picture unchanged.
                ImageLoader.getInstance().displayImage(imageRes, new NonViewAware(new ImageSize(250, 250), ViewScaleType.CROP), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        circlePicture.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            // Example: a level of 3 shows the container with text "3", while 0 or -4 hides it with
            // GONE so it takes no space.
            if(lessonLevelRes <= 0) {
                lessonLevelContainer.setVisibility(GONE);
            } else {
                lessonLevelContainer.setVisibility(VISIBLE);
                lessonLevel.setText(String.valueOf(lessonLevelRes));
            }
        }
    }

    /**
     * Reads the contact photo synchronously on the calling thread and sets the badge; before init
     * it only stores the values.
     */
    public void bindImageWithInputStream(int id, int lessonLevelRes) {
        this.id = id;
        this.lessonLevelRes = lessonLevelRes;

        if(isInitFinished) {
            InputStream inputStream = openPhoto(id);
            if(inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                circlePicture.setImageBitmap(bitmap);
            } else {
                // When there is no photo row or no photo data, the avatar falls back to the
                // profil_siluett drawable.
                circlePicture.setImageDrawable(getResources().getDrawable(R.drawable.profil_siluett));
            }

            if(lessonLevelRes <= 0) {
                lessonLevelContainer.setVisibility(GONE);
            } else {
                lessonLevelContainer.setVisibility(VISIBLE);
                lessonLevel.setText(String.valueOf(lessonLevelRes));
            }
        }
    }


    /**
     * Queries the photo sub-path of the contact's content URI for the PHOTO column and wraps the
     * first row's blob in an in-memory stream. It returns null when the query gives no cursor, no
     * rows or a null blob.
     */
    public InputStream openPhoto(long contactId) {
        InputStream photoDataStream = null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, "photo");
        Cursor cursor = getContext().getContentResolver().query(photoUri,
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if(cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    photoDataStream = new ByteArrayInputStream(data);
                }
            }
        }
        finally {
            // Closing in finally releases the cursor even if reading the blob throws; the stream
            // wraps the byte array read before the close.
            cursor.close();
        }
        return photoDataStream;
    }

    /**
     * Runs once the layout's views are injected; it sets the flag before calling the bind methods
     * because they do nothing while the flag is false.
     */
    @AfterViews
    public void init() {
        isInitFinished = true;

        if(imageRes != null) {
            bind(imageRes, lessonLevelRes);
        }

        // When both a URL and a contact id were recorded, both paths run: the contact photo is set
        // synchronously here, while the URL bitmap arrives whenever its load completes.
        if(id != 0) {
            bindImageWithInputStream(id, lessonLevelRes);
        }
    }

}
