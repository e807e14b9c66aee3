/*
 * Builds the ordered list of pages for one lesson and serves it to a ViewPager through
 * FragmentStatePagerAdapter. The constructor resets state and then calls buildFragments, which
 * appends pages in a fixed order: a word-card page, the expression tests, the lesson's tests or
 * per-page content, and a summary page. While building, counter is the page id given to each
 * fragment, partNumber records how many items each section holds, and pageNumber counts sections;
 * callers read these through the getters. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged from addFragment makes the pager rebuild all of its pages.
 */
package com.application.xeropan.tests.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.application.xeropan.core.TestFragment;
import com.application.xeropan.fragments.evaluation.CampaignLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.DailyLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.ExpressionLearnerEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.GrammarLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.MonsterLessonEvaluationFragment_;
import com.application.xeropan.fragments.evaluation.RandomLessonEvaluationFragment_;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.content.ContentsVM;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.tests.TestDTO;
import com.application.xeropan.tests.TestViewPager;
import com.application.xeropan.tests.fragments.TestType10_;
import com.application.xeropan.tests.fragments.TestType12New;
import com.application.xeropan.tests.fragments.TestType12New_;
import com.application.xeropan.tests.fragments.TestType13_;
import com.application.xeropan.tests.fragments.TestType14_;
import com.application.xeropan.tests.fragments.TestType15_;
import com.application.xeropan.tests.fragments.TestType16;
import com.application.xeropan.tests.fragments.TestType16_;
import com.application.xeropan.tests.fragments.TestType1_;
import com.application.xeropan.tests.fragments.TestType2_;
import com.application.xeropan.tests.fragments.TestType3_;
import com.application.xeropan.tests.fragments.TestType4_;
import com.application.xeropan.tests.fragments.TestType5_;
import com.application.xeropan.tests.fragments.TestType7_;
import com.application.xeropan.tests.fragments.TestType8_;
import com.application.xeropan.tests.fragments.TestType9_;
import com.application.xeropan.uielements.ContentContainer;
import com.application.xeropan.uielements.ContentContainer_;
import com.application.xeropan.views.WordCards;
import com.application.xeropan.views.WordCards_;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;

public class TestFragmentAdapter extends FragmentStatePagerAdapter {
    LessonDTO lessonDTO;
    TestViewPager pager;
    /**
     * Counts sections, not fragments; it is finished only at the end of buildFragments.
     */
    int pageNumber = 0;
    /**
     * The next page id to hand out. It rises once per added lesson fragment, so each such
     * fragment's id equals its index in fragments; the summary takes no id.
     */
    int counter = 0;
    /**
     * One entry per section, in page order, holding that section's item count.
     */
    List<Integer> partNumber;

    public ArrayList<Fragment> fragments = new ArrayList<>();
    public List<Boolean> saved = new ArrayList<>();

    /**
     * Kept so clear can remove earlier fragments through its own transactions.
     */
    private final FragmentManager fm;
    private final UserDTO user;


    public TestFragmentAdapter(FragmentManager fm, LessonDTO lessonDTO, TestViewPager pager, UserDTO user) {
        super(fm);
        this.fm = fm;
        this.user = user;
        this.lessonDTO = lessonDTO;
        this.pager = pager;

        // clear runs after fm and pager are set because it uses both; it resets the list,
        // pageNumber and the pager's views before building.
        clear();
        buildFragments();
    }

    private void buildFragments(){

        // number of lesson pages, added to pageNumber at the end
        int page = 0;
        partNumber = new ArrayList<>();

        // All expressions share a single WordCards page, yet the section's entry is the expression
        // count; 5 expressions give one fragment and partNumber [5].
        if(!lessonDTO.getExpressions().isEmpty()){

            WordCards wordCards = (WordCards) createWordCardsFragment(lessonDTO.getExpressions());
            wordCards.setPageId(counter);
            addFragment(wordCards);
            pageNumber++;

            partNumber.add(lessonDTO.getExpressions().size());
            counter++;
        }

        // Test types that createTestFragment does not map are skipped and not counted, but the
        // section is still counted even if every test was skipped.
        if(!lessonDTO.getExpressionTests().isEmpty()){
            int part = 0;

            for(TestDTO testDTO : lessonDTO.getExpressionTests()){
                Log.i("EXPRESSION TEST::::",""+testDTO.getTestType());
                Fragment testFragment = createTestFragment(testDTO);
                if (testFragment == null) continue;
                addFragment(testFragment);
                counter ++;
                part++;
            }
            pageNumber++;
            partNumber.add(part);

        }

        // With no lesson type, only an Answers event with the lesson and user ids is logged; no
        // lesson tests, content or summary are added.
        if(lessonDTO.getLessonType()==null){
            Answers.getInstance().logCustom(
                    new CustomEvent("LESSON_TYPE_NULL_LIVE")
                            .putCustomAttribute("lessonId", String.valueOf(lessonDTO.getId()))
                            .putCustomAttribute("userId", String.valueOf(user.getId())));
        }else{
            switch (lessonDTO.getLessonType()){
                // These four types take every entry of getTests in list order, ignoring each
                // test's page, as one section, and count as a single page.
                case OVERALL_LESSON:
                case GRAMMAR_OVERALL_LESSON:
                case MONSTER: // nem lehet contentje kell testek beszúrása
                case EXERCISE: // nem lehet contentje kell testek beszúrása

                    int part = 0;

                    for(TestDTO testDTO : lessonDTO.getTests()){
                        Fragment testFragment = createTestFragment(testDTO);
                        if (testFragment == null) continue;
                        addFragment(testFragment);
                        counter ++;
                        part++;
                    }
                    partNumber.add(part);

                    page = 1;
                    break;
                // Walks page indexes 0, 1, 2 and so on, gathering the contents, assets and tests
                // tagged with each index. A page with any content or asset becomes one content
                // fragment, and that page's tests are not added; otherwise each test on the page
                // becomes its own fragment. Example: content on pages 0 and 1, two tests on page 2
                // and nothing on page 3 add entries 1, 1 and 2, and leave page at 3.
                default:
                    page = 0;
                    boolean moreContent = true;
                    int part1 = 0;
                    while(moreContent){

                        List<ContentTextModel> contents = new ArrayList<ContentTextModel>();
                        List<ContentAssetModel> assets = new ArrayList<>();
                        List<TestDTO> tests = new ArrayList<>();
                        List<String> trash = new ArrayList<>();

                        for(ContentTextModel ctm : lessonDTO.getContents()){
                            if(ctm.getPage() == page) {
                                contents.add(ctm);
                            }
                        }

                        for(ContentAssetModel cam : lessonDTO.getAssets()){
                            if(cam.getPage() == page) {
                                assets.add(cam);
                            }
                        }

                        Log.i("EXPRESSION TEST",""+lessonDTO.getExpressionTests().size());
                        Log.i("EXPRESSION TEST"," sima teszt"+lessonDTO.getTests().size());

                        for(TestDTO dto: lessonDTO.getTests()){
                            if(dto.getPage() == page){
                                tests.add(dto);
                            }
                        }

                        if(!contents.isEmpty() || !assets.isEmpty()){
                            Log.i("pageNumber in content", ""+pageNumber);

                            addFragment(createContentFragment(contents, assets, counter));
                            part1++;
                            counter ++;
                        } else if(!tests.isEmpty()){
                            for(TestDTO testDTO : tests){
                                Fragment testFragment = createTestFragment(testDTO);
                                if (testFragment == null) continue;
                                addFragment(testFragment);
                                counter ++;
                                part1++;
                            }
                        }

                        // The first page index with no content, asset or test ends the walk, so
                        // pages after a gap are never reached.
                        if(contents.isEmpty() && assets.isEmpty() && tests.isEmpty()){
                            moreContent = false;
                        }else{
                            page++;

                            partNumber.add(part1);
                            part1 = 0;
                        }
                    }
                    break;
            }
        }

        // createSummaryFragment is only called with a non-null type because it switches on that
        // type.
        if(lessonDTO.getLessonType() != null){
            addFragment(createSummaryFragment());
        }

        // Adds the lesson pages, then 1 for the summary, even when no summary was added. Example:
        // word cards, expression tests and three content pages give 1 + 1 + 3 + 1 = 6.
        pageNumber = pageNumber + page;
        pageNumber = pageNumber + 1;
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    /**
     * An empty list yields null; otherwise the position is used as a direct index.
     */
    @Override
    public Fragment getItem(int position) {
        if(fragments.size() == 0){
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.set(position, (Fragment) object);

    }


    /**
     * Maps the numeric test type to a fragment: 16 and 18 share TestType16_ with opposite
     * translation modes, and 12 and 17 share TestType12New_ with different modes. Unlisted types
     * return null, which callers skip. The page id is taken from counter before the caller
     * increments it.
     */
    private Fragment createTestFragment(TestDTO dto) {
        Fragment fragment = null;

        switch (dto.getTestType()) {
            case 1:
                fragment = TestType1_.builder().test(dto).build();
                break;

            case 2:
                fragment = TestType2_.builder().test(dto).build();
                break;

            case 3:
                fragment = TestType3_.builder().test(dto).build();
                break;

            case 4:
                fragment = TestType4_.builder().test(dto).build();
                break;

            case 5:
                fragment = TestType5_.builder().test(dto).build();
                break;

            case 16:
                fragment = TestType16_.builder().test(dto).mode(TestType16.Mode.ENGLISH_TRANSLATION).build();
                break;

            case 18:
                fragment = TestType16_.builder().test(dto).mode(TestType16.Mode.TRANSLATION_ENGLISH).build();
                break;

            case 17:
                fragment = TestType12New_.builder().test(dto).mode(TestType12New.Mode.EXPRESSION_TRANSLATION).build();
                break;

            case 12:
                fragment = TestType12New_.builder().test(dto).mode(TestType12New.Mode.IMAGE_EXPRESSION).build();
                break;

            case 15:
                fragment = TestType15_.builder().test(dto).build();
                break;

            case 9:
                fragment = TestType9_.builder().test(dto).build();
                break;

            case 13:
                fragment = TestType13_.builder().test(dto).build();
                break;

            case 7:
                fragment = TestType7_.builder().test(dto).build();
                break;

            case 8:
                fragment = TestType8_.builder().test(dto).build();
                break;

            case 10:
                fragment = TestType10_.builder().test(dto).build();
                break;

            case 14:
                fragment = TestType14_.builder().test(dto).build();
                break;

            default:
                break;
        }
        if (fragment == null) return null;
        ((TestFragment)fragment).setLesson(lessonDTO);
        ((TestFragment)fragment).setPageId(counter);
        return fragment;
    }

    /**
     * The pageNumber parameter receives counter, the page id, and hides the field of the same
     * name.
     */
    private Fragment createContentFragment(List<ContentTextModel> contents, List<ContentAssetModel> assets, int pageNumber) {
        Fragment fragment;
        fragment = ContentContainer_.builder().build();
        ContentsVM contentsVM = new ContentsVM();
        contentsVM.setContents(contents);
        contentsVM.setAssets(assets);
        ((ContentContainer)fragment).bind(contentsVM, lessonDTO, pageNumber);
        return fragment;
    }

    private Fragment createWordCardsFragment(List<ExpressionDTO> expressionDTOs) {
        Fragment fragment;
        WordCards wordCards = WordCards_.builder()
                .expressionDTOs( new ArrayList<>(expressionDTOs))
                .build();
        fragment = wordCards;
        // Swiping is switched off while the cards are not at their end and switched back on at the
        // last card, so the user cannot leave the word cards early.
        wordCards.setEndCardListener(new WordCards.OnEndCardListener() {
            @Override
            public void onNotEnd() {
                pager.setSwipeAble(false);
            }

            @Override
            public void onEnd() {
                pager.setSwipeAble(true);

            }
        });
        return fragment;
    }



    /**
     * Each non-null fragment is removed in its own transaction. An IllegalStateException is
     * printed and the loop moves on to the remaining fragments.
     */
    public void clear() {
        for(Fragment fragment : fragments){
            if (fragment != null)
                try{
                    FragmentTransaction ftx = fm.beginTransaction();
                    ftx.remove(fragment);
                    ftx.commitAllowingStateLoss();
                } catch (IllegalStateException ise){
                    ise.printStackTrace();
                }
        }
        fragments.clear();
        pageNumber = 0;
        pager.removeAllViews();
        saved.clear();
    }

    private Fragment createSummaryFragment() {
        Fragment summary;
        // DAILY is the only type that passes a value, the lesson id as lessonNumber; both
        // expression exercise types share one fragment, and types not listed give null.
        switch (lessonDTO.getLessonType()) {
            case OVERALL_LESSON:
            case LESSON:
                summary = CampaignLessonEvaluationFragment_.builder()
                        .build();
                break;
            case GRAMMAR_OVERALL_LESSON:
            case GRAMMAR:
                summary = GrammarLessonEvaluationFragment_.builder()
                        .build();
                break;
            case MONSTER:
                summary = MonsterLessonEvaluationFragment_.builder()
                        .build();
                break;
            case EXERCISE:
                summary = RandomLessonEvaluationFragment_.builder()
                        .build();
                break;
            case DAILY:
                summary = DailyLessonEvaluationFragment_.builder()
                        .lessonNumber(lessonDTO.getId())
                        .build();
                break;
            case LESSON_EXPRESSION_EXERCISE:
                summary = ExpressionLearnerEvaluationFragment_.builder().build();
                break;
            case EXPRESSION_EXERCISE:
                summary = ExpressionLearnerEvaluationFragment_.builder().build();
                break;
            default:
                summary = null;
        }
        return summary;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public List<Integer> getPartNumber() {
        return partNumber;
    }

    /**
     * Each add notifies the pager at once, so pages appear as they are built.
     */
    private void addFragment(Fragment fragment){
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * Treating every page as changed forces the pager to recreate all pages after each data-set
     * change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
