/*
 * Extends ShopActivity to inject its collaborators, bind its views and launch extras, and move
 * chosen methods onto the main thread or a background executor. In onCreate, init_ registers this
 * activity as a view listener, obtains the application and the helper singletons, and reads the
 * extras, before the parent onCreate runs. The setContentView call then fires onViewChanged, which
 * looks up the views and the title bar fragment and then calls setupBase and init. IntentBuilder_
 * builds the intent that starts this activity and can carry the push notification id.
 */
package com.application.xeropan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.application.xeropan.android.CodeYardApplication_;
import com.application.xeropan.billing.tools.Purchase;
import com.application.xeropan.billing.tools.SkuDetails;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ShopItemDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.presentation.TutorialManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.Promise;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopActivity_
    extends ShopActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key used both by IntentBuilder_.notificationIdFromPush to write the id and by
     * injectExtras_ to read it back, so the two always agree.
     */
    public final static String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
    /**
     * Private notifier that holds this activity's view listeners; setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ adds listeners to whichever notifier is current, so
        // this activity's notifier must be swapped in first, or the listener would land elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations by other objects do not go into
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the parent onCreate, so the injected singletons and the extra already exist
        // when onViewChanged calls setupBase and init.
        setContentView(R.layout.activity_shop);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity in the notifier swapped in by onCreate, so any setContentView
        // overload later routes to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CodeYardApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(this);
        userActionManager = UserActionManager_.getInstance_(this);
        tutorialManager = TutorialManager_.getInstance_(this);
        audioManager = XAudioManager_.getInstance_(this);
        webServerService = WebServerService_.getInstance_(this);
        // Runs last in init_; a missing extra leaves notificationIdFromPush as it was.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the parent sets the layout, so the view
        // lookups in onViewChanged find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use is ShopActivity_.intent(context).notificationIdFromPush(id) followed by a start
     * call; the Fragment overloads let a fragment start it for a result.
     */
    public static ShopActivity_.IntentBuilder_ intent(Context context) {
        return new ShopActivity_.IntentBuilder_(context);
    }

    public static ShopActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ShopActivity_.IntentBuilder_(fragment);
    }

    public static ShopActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ShopActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null here; a view of another type fails the cast with
        // ClassCastException.
        shopItemsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.shopItemsRecyclerView));
        root = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        couponButton = ((LinearLayout) hasViews.internalFindViewById(R.id.couponButton));
        couponText = ((TextView) hasViews.internalFindViewById(R.id.couponText));
        couponRippleView = ((RippleView) hasViews.internalFindViewById(R.id.ripple));
        // The title bar is a support-library fragment, not a view, so it is looked up through the
        // support fragment manager.
        titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
        // setupBase and init run only after every field above is assigned, and run again on each
        // setContentView call.
        setupBase();
        init();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // The key is checked before getInt so an absent extra does not replace the field with
            // getInt's default of 0.
            if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
                notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras for the replacement intent, so a new intent carrying the key overwrites
     * notificationIdFromPush and one without it keeps the old value.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void checkNotifications() {
        // runTask queues the parent method on the main thread with zero delay and returns to the
        // caller at once. Each wrapper of this kind follows the same pattern, so callers on any
        // thread can use them but must not rely on the UI change being done when the call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.checkNotifications();
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int milis, final float opacity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.showXLoading(milis, opacity);
            }

        }
        , 0);
    }

    @Override
    public void showNotification(final NotificationDTO dto) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.showNotification(dto);
            }

        }
        , 0);
    }

    @Override
    public void showPushes() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.showPushes();
            }

        }
        , 0);
    }

    @Override
    public void addTutorialLayer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.addTutorialLayer();
            }

        }
        , 0);
    }

    /**
     * Package-private like the parent method; the shop item list is captured final and handed to
     * the parent on the main thread.
     */
    @Override
    void notifyUi(final List<ShopItemDTO> shopItemDTOs) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.notifyUi(shopItemDTOs);
            }

        }
        , 0);
    }

    @Override
    public void checkUnfinishedTransactions() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.checkUnfinishedTransactions();
            }

        }
        , 0);
    }

    @Override
    public void notifyPurchasedItem(final UserDTO profileDTO) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.notifyPurchasedItem(profileDTO);
            }

        }
        , 0);
    }

    @Override
    public void consumeDontNeed() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.consumeDontNeed();
            }

        }
        , 0);
    }

    @Override
    public void notifyMultiplePurchase(final Map<Purchase, Promise> manageMap, final MultipleResults result) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.notifyMultiplePurchase(manageMap, result);
            }

        }
        , 0);
    }

    @Override
    public void reInit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShopActivity_.super.reInit();
            }

        }
        , 0);
    }

    @Override
    public void fetchPushMessages(final ArrayList pushIds) {
        // Runs the parent method on a background executor task with zero delay and returns at
        // once. Every background wrapper below follows the same pattern, so any result must come
        // back through a callback, a promise or one of the main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.fetchPushMessages(pushIds);
                } catch (Throwable e) {
                    // Anything thrown on the worker thread goes to the process-wide default
                    // handler rather than back to the caller, which has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void endTutorial(final retrofit.Callback<ProfileDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.endTutorial(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String key, final int val, final retrofit.Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.setOption(key, val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setOption(final String key, final String val, final retrofit.Callback<OptionsDTO> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.setOption(key, val, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Package-private like the parent; the caller gets no return value, so shop items arrive later
     * through other calls such as notifyUi.
     */
    @Override
    void fetchShopItems() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.fetchShopItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The deferred object is the only path back to the caller, since this method returns before
     * the parent method runs.
     */
    @Override
    void getSkuDetails(final DeferredObject iabDeferred) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.getSkuDetails(iabDeferred);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The purchase and its SKU details are captured final so the background task sees the values
     * passed at call time.
     */
    @Override
    public void buyVirtualCurrency(final Purchase purchase, final SkuDetails details) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.buyVirtualCurrency(purchase, details);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void redeemCoupon(final String couponCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ShopActivity_.super.redeemCoupon(couponCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder; each setter returns the builder so extras can be chained before a start
     * call.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShopActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, according to which constructor was used;
         * startForResult uses it to choose who starts the activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShopActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context.
            super(fragment.getActivity(), ShopActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ShopActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then platform fragment, then an Activity context.
            // The support fragment path passes no options bundle.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        android.support.v4.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the activity starts
                        // without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under the shared key that injectExtras_ reads when the activity starts or
         * gets a new intent.
         */
        public ShopActivity_ .IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
            return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
        }

    }

}
