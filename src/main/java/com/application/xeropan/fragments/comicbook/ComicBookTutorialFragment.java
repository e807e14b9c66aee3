package com.application.xeropan.fragments.comicbook;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.ComicBook;

import org.androidannotations.annotations.EFragment;

/**
 * The first comic: four wide slides stacked, each dropping in from above in turn, then the next
 * button.
 */
@EFragment(R.layout.fragment_comic_book_tutorial)
public class ComicBookTutorialFragment extends ComicBookFragment {

    @Override
    public void animate() {
        ComicBook.ComicSounds sounds = comicBook.getComicSounds();
        playInTurn(
                slideIn(slide1, "translationY", -500f, 0.4f, sounds.getSound1(), 1000),
                slideIn(slide2, "translationY", -500f, 0.4f, sounds.getSound2(), 2000),
                slideIn(slide3, "translationY", -500f, 0.4f, sounds.getSound3(), 2000),
                slideIn(slide4, "translationY", -500f, 0.4f, sounds.getSound4(), 2000),
                slideIn(nextButton, "translationY", 1000f, 0.1f, 0, 0));
    }
}
