package com.application.xeropan.fragments.comicbook;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.ComicBook;

import org.androidannotations.annotations.EFragment;

/**
 * Two tall slides and a narrow one side by side, and a wide slide below them. The tall slides come
 * in from the left, the narrow one from the right, the wide one from below, then the next button.
 */
@EFragment(R.layout.fragment_comic_book_vvnh)
public class ComicBookVVNHFragment extends ComicBookFragment {

    @Override
    public void animate() {
        ComicBook.ComicSounds sounds = comicBook.getComicSounds();
        playInTurn(
                slideIn(slide1, "translationX", -1000f, 0.4f, sounds.getSound1(), 1000),
                slideIn(slide2, "translationX", -1000f, 0.4f, sounds.getSound2(), 2000),
                slideIn(slide3, "translationX", 1000f, 0.4f, sounds.getSound3(), 2000),
                slideIn(slide4, "translationY", 1000f, 0.4f, sounds.getSound4(), 2000),
                slideIn(nextButton, "translationY", 1000f, 0.1f, 0, 0));
    }
}
