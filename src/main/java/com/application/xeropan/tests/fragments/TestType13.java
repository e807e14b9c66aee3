/*
 * Runs an image-tap exercise: the test's picture is shown, one option text at a time is shown
 * above it, and the learner taps where that option sits on the image. initMain builds one
 * TestType13Item per graphical option and starts loading the image; once the image is shown and
 * its container is measured, a background thread reads the image's pixel size to compute a scale,
 * then touch input is enabled on the UI thread. Each ACTION_DOWN grades the current item, disables
 * touch, and after a 500 ms pause either moves to the next option or scores the whole test.
 * currentItemId, testItems and the scale fields are the state shared by these steps.
 */
package com.application.xeropan.tests.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.models.tests.TestGraphicalOptionsDTO;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.tests.view.TestType13DrawerView;
import com.application.xeropan.tests.view.TestType13Item;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.Checker;
import com.application.xeropan.views.TestDescription;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.test_type_13_image_fragment)
public class TestType13 extends TestFragment {
    @ViewById
    AutofitTextView text;
    @ViewById
    ImageView img;
    @ViewById
    RelativeLayout relativeLayoutImageContainer;
    @ViewById
    CardView cardBackground;
    @ViewById
    PercentRelativeLayout rootLayout;
    @ViewById
    Checker checker;
    @ViewById
    TestDescription testDescription;
    @ViewById
    TestType13DrawerView testType13Drawer;
    @ViewById
    LinearLayout textCardView;
    /**
     * Pixel size of the source image, read from its header in calculateRatio; item coordinates are
     * in this pixel space.
     */
    int imageBitmapWidth;
    int imageBitmapHeight;
    /**
     * Measured size of the image container, zero until its first layout pass after the image
     * loads.
     */
    int imageContainerWidth;
    int imageContainerHeight;
    /**
     * Touch point plus the shift; kept as fields so the hit loop and the wrong-guess marker see
     * the same values.
     */
    int posX;
    int posY;
    /**
     * Scale from image pixels to view pixels; stays 1 until calculateRatio succeeds, and touch is
     * not enabled before then.
     */
    float ratio;
    /**
     * Half of the 20% of the container left over by an 80% fit, on each axis.
     */
    float shiftX;
    float shiftY;
    /**
     * Index of the option being asked, shared by testItems and the test's graphical options; it is
     * advanced once per tap and equals testItems.size() when every option has been answered.
     */
    int currentItemId;
    ArrayList<TestType13Item> testItems;
    /**
     * Set by the hit loop when the current item is hit; reset at the end of every touch event so
     * the next tap starts false.
     */
    boolean found;

    public TestType13() {
        this.found = false;
        this.currentItemId = 0;
        this.ratio = 1;
        this.shiftX = 0;
        this.shiftY = 0;
    }

    /**
     * Only stores the test; nothing is drawn until the views exist and initMain runs.
     */
    public void bind(TestDTO dto) {
        this.test = dto;
    }

    @Override
    public boolean fragmentIsVisible() {
        return this.getUserVisibleHint();
    }

    @AfterViews
    public void initMain() {
        super.testHelpContainer = (TestHelpContainerView) this.getView().findViewById(R.id.helpTextContainer);
        super.testContainer = (FrameLayout) this.getView().findViewById(R.id.baseTestContainer);
        // Registers this fragment's checker with the base class as its bottom button, starting in
        // the NEXT state.
        super.bottomButton = checker;
        super.checkerState = CheckerState.NEXT;

        // Caps the text card at cardViewMaxHeight; the listener stays registered through layout
        // passes until the card has a non-zero height, then removes itself so the cap is applied
        // once.
        this.textCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (TestType13.this.textCardView.getMeasuredHeight() > 0) {
                    XActivity.removeOnGlobalLayoutListener(TestType13.this.textCardView, this);

                    if (TestType13.this.textCardView.getMeasuredHeight() > TestType13.this.getResources().getDimension(R.dimen.cardViewMaxHeight)) {
                        TestType13.this.textCardView.getLayoutParams().height = (int) TestType13.this.getResources().getDimension(R.dimen.cardViewMaxHeight);
                        TestType13.this.textCardView.requestLayout();
                    }
                }
            }
        });

        // Items are built only for an unanswered test; in any other status the image, option text
        // and touch handling are left unset.
        if (this.getStatus().equals(TestStatus.NO_CHECKED)) {
            this.testDescription.setText(test, lesson);
            this.testItems = new ArrayList<>();
            // Reads option 0 directly, so the test needs at least one graphical option.
            this.text.setText(this.test.getTestGraphicalOptions().get(currentItemId).getText().trim());

            // Items go into testItems and the drawer in option order, so index i names the same
            // option in both and in the DTO list.
            for (TestGraphicalOptionsDTO dto : test.getTestGraphicalOptions()) {
                TestType13Item item = new TestType13Item();
                item.bind(dto);
                this.testItems.add(item);
                this.testType13Drawer.addTestItem(item);
            }

            setImage();
        }
    }

    @Click(R.id.next)
    public void next() {
        this.handleNextButtonClick();
    }

    /**
     * Runs on the worker thread started by setImage. inJustDecodeBounds makes BitmapFactory fill
     * only outWidth/outHeight, so the image is fetched a second time just to learn its pixel size.
     */
    private void calculateRatio() {
        HttpURLConnection connection = null;
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            connection = (HttpURLConnection) new URL(test.getImage().getUrl()).openConnection();
            InputStream input = connection.getInputStream();
            BitmapFactory.decodeStream(input, null, bmOptions);
            input.close();
            imageBitmapWidth = bmOptions.outWidth;
            imageBitmapHeight = bmOptions.outHeight;
            // Item coordinates are corrected against the pixel size before any hit test uses them.
            checkItemsCoordinate();
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Example with a 1000x800 container: a 500x1000 portrait image gives 800/1000 = 0.8; a
        // 1000x500 landscape image gives 800/1000 = 0.8; a 500x500 square gives 640/500 = 1.28.
        if (imageBitmapHeight > imageBitmapWidth) {
            // get ratio from height
            ratio = imageContainerHeight * 1.0f / imageBitmapHeight;
        } else if (imageBitmapHeight < imageBitmapWidth) {
            // get ratio from width
            ratio = (imageContainerWidth * 0.8f) / imageBitmapWidth;
        } else {
            // get ratio from height
            ratio = (imageContainerHeight * 0.8f) / imageBitmapHeight;
        }

        // With the same 1000x800 container, shiftX = (1000-800)/2 = 100 and shiftY = (800-640)/2 =
        // 80.
        shiftX = (imageContainerWidth - (imageContainerWidth * 0.8f)) / 2;
        shiftY = (imageContainerHeight - (imageContainerHeight * 0.8f)) / 2;

        // This runs on the network thread: the views are touched on the UI thread.
        img.post(new Runnable() { @Override public void run() {
        // The drawer gets the scale but zero shifts, matching the hit test, where the shift
        // cancels out.
        TestType13.this.testType13Drawer.setRatioAndShiftXY(TestType13.this.ratio, 0, 0);

        setImageOnClick();
        }});
    }

    private void setImage() {
        // Chains the rest of the setup: image loaded, then container laid out, then pixel size
        // fetched, then touch enabled. Each step starts only from the one before.
        UiUtils.displayImage(test.getImage().getUrl(), img, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                TestType13.this.relativeLayoutImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed at the first callback, so the sizes and the card are set once
                        // per image load.
                        XActivity.removeOnGlobalLayoutListener(TestType13.this.relativeLayoutImageContainer, this);

                        imageContainerWidth = TestType13.this.relativeLayoutImageContainer.getMeasuredWidth();
                        imageContainerHeight = TestType13.this.relativeLayoutImageContainer.getMeasuredHeight();
                        // The background card is a square whose side is 80% of the container
                        // height, for example 640x640 in an 800-high container.
                        TestType13.this.cardBackground.getLayoutParams().width = (int) (TestType13.this.relativeLayoutImageContainer.getMeasuredHeight() * 0.8f);
                        TestType13.this.cardBackground.getLayoutParams().height = (int) (TestType13.this.relativeLayoutImageContainer.getMeasuredHeight() * 0.8f);
                        TestType13.this.cardBackground.requestLayout();
                        TestType13.this.cardBackground.invalidate();

                        // image bounds are fetched over the network, so off the UI thread
                        new Thread() {
                            @Override
                            public void run() {
                                TestType13.this.calculateRatio();
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, UiUtils.ImageOption.RECTANGLE);
    }

    /**
     * Lets each item adjust its own stored rectangle to the image's pixel height and width; it
     * must run before the ratio is used for hit testing.
     */
    private void checkItemsCoordinate() {
        for (TestType13Item item : testItems) {
            item.correctingCoordinates(imageBitmapHeight, imageBitmapWidth);
        }
    }

    private void setImageOnClick() {
        img.setClickable(true);
        setImgClickListener(true);
    }

    /**
     * Passing true installs the grading listener and false removes it; touch is switched off
     * during every pause and fade so one tap grades one item.
     */
    private void setImgClickListener(boolean clickable) {
        if (clickable) {
            this.img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = event.getX();
                        float y = event.getY();
                        // The shift is added here and again to each bound below, so it cancels.
                        // With ratio 1.28 and an item spanning x 100 to 200, a touch at x between
                        // 128 and 256 is inside.
                        posX = (int) (x + shiftX);
                        posY = (int) (y + shiftY);

                        for (int i = 0; i < testItems.size(); i++) {
                            // Only the item at currentItemId can count as a hit; tapping a
                            // different option's area is graded as a miss.
                            if ((posX >= testItems.get(i).getStartX() * ratio + shiftX &&
                                    posX <= testItems.get(i).getEndX() * ratio + shiftX &&
                                    posY >= testItems.get(i).getStartY() * ratio + shiftY &&
                                    posY <= testItems.get(i).getEndY() * ratio + shiftY) &&
                                    currentItemId < testItems.size() && i == currentItemId){

                                showSelected(i);

                                testItems.get(currentItemId).setChecked(1);
                                testType13Drawer.setGoodOrBadImageResource(getResources().getIdentifier("check", "drawable", getActivity().getPackageName()));
                                found = true;
                            }
                        }

                        // On a miss, the item is marked -1, a marker is drawn at the touch point
                        // with the shift taken back off, and the drawer shows where the current
                        // item was.
                        if (!found && currentItemId < testItems.size()) {
                            testItems.get(currentItemId).setChecked(-1);
                            testType13Drawer.wrongGuess((int) (posX - shiftX), (int) (posY - shiftY));
                            showCorrectAnswer();
                        }

                        setImgClickListener(false);

                        // The listener is removed first, so taps during the 500 ms pause are
                        // ignored.
                        setNextTestItemAndAnimation();
                    }
                    found = false;
                    // Returning false leaves the event unconsumed for the view's other handling.
                    return false;
                }
            });
        } else {
            this.img.setOnTouchListener(null);
        }
    }

    private void setNextTestItemAndAnimation() {
        // A single 500 ms countdown whose onFinish does the work; ticks are unused.
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                TestType13.this.hideSelected();

                // Incremented after the selection is hidden; the new value decides whether another
                // option follows.
                ++TestType13.this.currentItemId;

                if (TestType13.this.currentItemId < TestType13.this.testItems.size()) {

                    // Fades the text out over 300 ms, swaps in the next option's text, then fades
                    // it back in.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(TestType13.this.textCardView, "alpha", 1.0f, 0.0f);
                    anim.setDuration(300);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Keeps touch off during the fade, even though it is already off from
                            // the tap.
                            TestType13.this.setImgClickListener(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (TestType13.this.currentItemId < TestType13.this.test.getTestGraphicalOptions().size()) {
                                TestType13.this.text.setText(TestType13.this.test.getTestGraphicalOptions().get(TestType13.this.currentItemId).getText());
                                ObjectAnimator.ofFloat(TestType13.this.textCardView, "alpha", 0.0f, 1.0f).setDuration(300).start();
                                TestType13.this.img.setClickable(true);
                            }

                            // Touch comes back after the fade ends, or also after a cancelled
                            // fade.
                            TestType13.this.setImgClickListener(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            TestType13.this.setImgClickListener(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    anim.start();
                } else {
                    // Last option answered: touch stays off, the test is marked solved, and every
                    // item's answer is drawn.
                    TestType13.this.notifyBottomBarGrammarAvailability();
                    TestType13.this.setImgClickListener(false);
                    TestType13.this.setSolved(true);

                    int correct = 0;
                    for (TestType13Item item : TestType13.this.testItems) {
                        TestType13.this.showUserAnswer(item);
                        correct = (item.getChecked() == 1) ? ++correct : correct;
                    }

                    // Passes at 60% or more: 3 of 5 gives 0.6 and is a pass; 2 of 5 gives 0.4 and
                    // is a fail.
                    if ((float) correct / TestType13.this.testItems.size() >= 0.6) {
                        TestType13.this.addTestResult(true, TestType13.this.test.getId());
                    } else {
                        TestType13.this.addTestResult(false, TestType13.this.test.getId());
                    }

                    // Status becomes CORRECT whether the score passed or not; the pass or fail
                    // goes only to addTestResult.
                    TestType13.this.setStatus(TestStatus.CORRECT);

                    ObjectAnimator.ofFloat(TestType13.this.textCardView, "alpha", 1.0f, 0.0f).setDuration(300).start();

                    TestType13.this.checker.upAnim();
                    TestType13.this.checker.setCheckerToShowNext();
                }
            }
        }.start();
    }

    private void hideSelected() {
        testType13Drawer.hideSelected();
    }

    private void showSelected(int i) {
        testType13Drawer.showSelected(i);
    }

    @Override
    public void showCorrectAnswer() {
        this.testType13Drawer.showCorrectAnswer(currentItemId);
    }

    private void showUserAnswer(TestType13Item item) {
        this.testType13Drawer.showUserAnswers(item);
    }

    /**
     * Tears down the view state, then nulls fields by reflection. getFields sees only public
     * fields, including inherited ones; any field that rejects the write has its exception printed
     * and the loop continues.
     */
    @Override
    public void clear() {
        super.clear();

        if (img != null) {
            this.img.setOnTouchListener(null);
        }

        if (checker != null) {
            checker.clear();
        }

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        for (Field field : getClass().getFields()) {
            try {
                field.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }

    /**
     * Delegates to the description view's collapse animation.
     */
    @Override
    public void testDescriptionDown() {
        this.testDescription.downAnim();
    }
}
