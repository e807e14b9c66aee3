package com.application.xeropan.models.enums;

import com.application.xeropan.R;

/**
 * The app languages offered at the start: the flag view id of the language choosers, the locale
 * identifier, the flag drawable and the doctor picture shown for that language.
 */
public enum LanguageSelection {
    DE(R.id.flag_de, "de", R.drawable.login_flag_de, R.drawable.doc_language_de),
    EN(R.id.flag_en, "en", R.drawable.login_flag_en, R.drawable.doc_language_en),
    FR(R.id.flag_fr, "fr", R.drawable.login_flag_fr, R.drawable.doc_language_fr),
    HI(R.id.flag_hi, "hi", R.drawable.login_flag_hi, R.drawable.doc_language_hi),
    PT(R.id.flag_pt, "pt", R.drawable.login_flag_pt, R.drawable.doc_language_pt),
    HU(R.id.flag_hu, "hu", R.drawable.login_flag_hu, R.drawable.doc_language_hu),
    KO(R.id.flag_ko, "ko", R.drawable.login_flag_ko, R.drawable.doc_language_ko),
    JA(R.id.flag_ja, "ja", R.drawable.login_flag_ja, R.drawable.doc_language_ja);

    private final int resId;
    private final String identifier;
    private final int drawableId;
    private final int imageDrawableId;

    LanguageSelection(int resId, String identifier, int drawableId, int imageDrawableId) {
        this.resId = resId;
        this.identifier = identifier;
        this.drawableId = drawableId;
        this.imageDrawableId = imageDrawableId;
    }

    /**
     * The language whose flag view has the given id, or null when no flag has it.
     */
    public static LanguageSelection findByResId(int resId) {
        for (LanguageSelection selection : values()) {
            if (selection.resId == resId) {
                return selection;
            }
        }
        return null;
    }

    public int getResId() {
        return resId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getImageDrawableId() {
        return imageDrawableId;
    }
}
