/*
 * Shows one ExpressionDetailsView per expression in a ViewPager. The cards are built once in init
 * and kept in a list, and the adapter adds and removes those same instances as pages come and go.
 * Each page selection plays that card's audio, tells the end listener whether the last card is
 * showing, and forwards the position to the content listener. setEndCardListener must run before
 * init for the first report to reach it, and clear stops every card and detaches the page
 * listeners.
 */
package com.application.xeropan.views;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionDTO;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The lesson's new words, one expression card each, in a pager of their own. A card plays its
 * audio when it comes into view. The end listener hears whether the last card has been reached, so
 * the lesson can hold its pager until then; the lesson's own listener hears every card change.
 */
@EFragment(R.layout.fragment_word_cards)
public class WordCards extends Fragment {

    public interface OnEndCardListener {
        void onNotEnd();

        void onEnd();
    }

    /**
     * Must be non-null, because init iterates over it.
     */
    @FragmentArg
    ArrayList<ExpressionDTO> expressionDTOs;

    @ViewById
    ViewPager cardPager;

    /**
     * Built in init and reused: the pages are these views, not copies.
     */
    private final List<ExpressionDetailsView> cards = new ArrayList<>();
    private int pageId;
    private OnEndCardListener endCardListener;
    private ViewPager.OnPageChangeListener contentActivityListener;

    @AfterViews
    void init() {
        // Cleared first, so a second init does not append the cards again.
        cards.clear();
        for (ExpressionDTO expression : expressionDTOs) {
            cards.add((ExpressionDetailsView) ExpressionDetailsView.buildForCard(getContext(), expression));
        }
        cardPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the card view itself, so an identity check is the
                // whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(cards.get(position));
                return cards.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        cardPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                playCard(position);
                notifyEnd(position);
                if (contentActivityListener != null) {
                    contentActivityListener.onPageSelected(position);
                }
            }
        });
        // ViewPager does not report the initial page as selected, so the end state for card 0 is
        // sent here. With one card, 0 >= 0 reports onEnd; with three cards it reports onNotEnd.
        notifyEnd(0);
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setEndCardListener(OnEndCardListener endCardListener) {
        this.endCardListener = endCardListener;
    }

    public void setContentActivityListener(ViewPager.OnPageChangeListener contentActivityListener) {
        this.contentActivityListener = contentActivityListener;
    }

    public void playFirstCard() {
        // The page listener does not play card 0 at start, so this method plays it; it needs at
        // least one card.
        playCard(0);
    }

    public void clear() {
        for (ExpressionDetailsView card : cards) {
            card.clear();
        }
        if (cardPager != null) {
            // Without these listeners, later page changes no longer play audio or notify anyone.
            cardPager.clearOnPageChangeListeners();
        }
        contentActivityListener = null;
    }

    private void playCard(int position) {
        if (cards.get(position).getExpressionDTO().getAudio() != null) {
            cards.get(position).playExpression();
        }
    }

    private void notifyEnd(int position) {
        if (endCardListener == null) {
            return;
        }
        // The last index is size - 1, so with 4 cards position 3 is the end. An empty list also
        // reports onEnd, since 0 >= -1.
        if (position >= cards.size() - 1) {
            endCardListener.onEnd();
        } else {
            endCardListener.onNotEnd();
        }
    }
}
