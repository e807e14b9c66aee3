/*
 * Hosts a screen of buttons that each either start another activity, place a fragment into
 * dailyLessonContainer, or trigger a profile request. Click handlers and view fields are bound by
 * AndroidAnnotations through the MainActivity_ subclass, which also runs autoLogin on a background
 * executor. afterViews runs once the views are bound: it records the default display in a static
 * field and adds a LoadingView to loadingContainer. profile() starts autoLogin, which fetches the
 * profile and stores the user in app on success. Any failure goes to the error handler, and a
 * network failure also offers a retry that calls autoLogin again.
 */
package com.application.xeropan;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.GameHudFragment;
import com.application.xeropan.fragments.GameHudFragment_;
import com.application.xeropan.fragments.evaluation.CampaignLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.DailyLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.ExpressionLearnerEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.GrammarLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.MonsterLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.RandomLessonEvaluationFragment_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.game.presentation.GameController;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.HudType;
import com.application.xeropan.net.XErrorContainer;
import com.application.xeropan.views.LoadingView;
import com.application.xeropan.views.LoadingView_;
import com.application.xeropan.views.WordCards_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_main)
public class MainActivity extends XActivity {
    @ViewById
    RelativeLayout loadingContainer;
    /**
     * Static, so it is shared by every instance and by any class reading MainActivity.display; it
     * stays null until afterViews first runs, then holds the display seen by the most recent
     * instance.
     */
    public static Display display;

    @Click(R.id.gomb3)
    public void gomb3Nyomas() {
    }

    @Click(R.id.gomb4)
    public void gomb4Nyomas() {
    }

    @Click(R.id.gomb5)
    public void gomb5Nyomas(){
        // Starts ContentActivity_ with a plain explicit Intent, so no extras are passed.
        startActivity(new Intent(this,ContentActivity_.class));
    }

    @Click(R.id.gomb26)
    public void gomb26Nyomas() {
        GameActivity_.intent(this).start();
    }

    @Click(R.id.gomb28)
    public void gomb28Nyomas(){
        // replace removes whatever currently sits in dailyLessonContainer, including a HUD added
        // by loginDescribe, and shows WordCards_ built with an empty expression list.
        getSupportFragmentManager().beginTransaction().replace(R.id.dailyLessonContainer, WordCards_.builder().expressionDTOs(new java.util.ArrayList<com.application.xeropan.models.dto.ExpressionDTO>()).build()).commit();
    }

    @Click(R.id.loading)
    void loadingClick(){
    }

    @Click(R.id.expressionLearner)
    void expressionLearnerClick(){
        ExpressionLearnerActivity_.intent(this).start();
    }

    @Click
    public void campaign(){
        // The fragment extra is Class.toString(), which prefixes "class " to the qualified name,
        // e.g. "class
        // com.application.xeropan.fragments.evaluation.CampaignLessonEvaluationFragment_"; the
        // five handlers below pass the same form for their own fragment classes.
        EvaluationActivity_
                .intent(this)
                .fragment(CampaignLessonEvaluationFragment_.class.toString())
                .start();
    }

    @Click
    public void daily(){
        EvaluationActivity_
                .intent(this)
                .fragment(DailyLessonEvaluationFragment_.class.toString())
                .start();
    }

    @Click
    public void expression(){
        EvaluationActivity_
                .intent(this)
                .fragment(ExpressionLearnerEvaluationFragment_.class.toString())
                .start();
    }

    @Click
    public void grammar(){
        EvaluationActivity_
                .intent(this)
                .fragment(GrammarLessonEvaluationFragment_.class.toString())
                .start();
    }

    @Click
    public void monster(){
        EvaluationActivity_
                .intent(this)
                .fragment(MonsterLessonEvaluationFragment_.class.toString())
                .start();
    }

    @Click
    public void random(){
        EvaluationActivity_
                .intent(this)
                .fragment(RandomLessonEvaluationFragment_.class.toString())
                .start();
    }

    @Click
    public void showGreenExpandView(){
    }

    @Click
    public void profile(){
        // The call resolves to the MainActivity_ override, so the profile request is queued on a
        // background executor and this click handler returns immediately.
        autoLogin();
    }

    @ViewById
    Button showGreenExpandView, watchAd;

    GameHudFragment hud;
    @Click
    public void loginDescribe(){
        // Each click builds a new HUD and adds rather than replaces it, so repeated clicks stack
        // HUD fragments in the container and hud keeps only the newest one.
        hud = GameHudFragment_.builder().build();
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.add(R.id.dailyLessonContainer, hud);
        f.commit();

        // The final argument is read from the user currently stored in app.
        hud.bind(new HudVM(0, 0, 0, 0, true, 0, HudType.LanguageChooserHud), new GameController() {
            @Override
            public void indicatorPulseAnim(boolean stop) {

            }

            @Override
            public void showMap() {

            }

            @Override
            public void showDailyLessons() {

            }

            @Override
            public void hideDailyLessons() {

            }

            @Override
            public boolean showIsland() {
                return false;
            }
        }, app.getUser().isLoginRecommending());
    }

    @Click
    public void settingsActivity(){
        SettingsActivity_.intent(this).start();
    }

    @Click
    public void watchVideoAd(){
    }

    @Click
    public void watchAd(){

    }

    @AfterViews
    void afterViews() {
        Log.i("PATH ::::", Environment.getExternalStorageDirectory().getAbsolutePath());
        // getSystemService returns an Object, so the cast to WindowManager is what makes
        // getDefaultDisplay reachable.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        LoadingView lv = LoadingView_.build(this);

        lv.init(3);
        // loadingContainer is assigned in MainActivity_.onViewChanged before it calls afterViews,
        // so it is already bound when this runs.
        loadingContainer.addView(lv);
    }

    @Background
    public void autoLogin() {
        webServerService.getProfile(new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                // A response can arrive successfully yet carry errors; isValid separates a usable
                // profile from one whose errors are wrapped in XErrorContainer for the error
                // handler.
                if (profileDTO.isValid()) {
                    app.setUser(profileDTO.getUser());
                    Toast.makeText(MainActivity.this, "autologin success", Toast.LENGTH_SHORT).show();
                } else {
                    getErrorHandler().failure(MainActivity.this, new XErrorContainer(profileDTO.getErrors()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The listener calls autoLogin again; that call also dispatches through the
                // subclass override, so each retry runs in the background and sends a fresh
                // request.
                getErrorHandler().failure(MainActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoLogin();
                    }
                });
            }
        });
    }

}
