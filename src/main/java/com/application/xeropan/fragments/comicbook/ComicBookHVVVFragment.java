package com.application.xeropan.fragments.comicbook;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.ComicBook;

import org.androidannotations.annotations.EFragment;

/**
 * A wide slide on top and three tall slides below it. The wide slide drops in from above, the tall
 * ones come up from below one by one, then the next button.
 */
@EFragment(R.layout.fragment_comic_book_hvvv)
public class ComicBookHVVVFragment extends ComicBookFragment {

    @Override
    public void animate() {
        ComicBook.ComicSounds sounds = comicBook.getComicSounds();
        playInTurn(
                slideIn(slide1, "translationY", -500f, 0.4f, sounds.getSound1(), 1000),
                slideIn(slide2, "translationY", 1000f, 0.4f, sounds.getSound2(), 2000),
                slideIn(slide3, "translationY", 1000f, 0.4f, sounds.getSound3(), 2000),
                slideIn(slide4, "translationY", 1000f, 0.4f, sounds.getSound4(), 2000),
                slideIn(nextButton, "translationY", 1000f, 0.1f, 0, 0));
    }
}
