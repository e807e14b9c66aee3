package com.application.xeropan.models.enums;

/**
 * The comic book shown when an island is reached: one per island id, with the arrangement of its
 * four slides and the sound played after each slide (0 = no sound).
 */
public enum ComicBook {
    COMIC_1(0, ComicLayout.HVVH, new ComicSounds(0, 0, 0, 0)),
    COMIC_2(1, ComicLayout.HVVV, new ComicSounds(0, 0, 0, 0)),
    COMIC_3(2, ComicLayout.HVVH, new ComicSounds(0, 0, 0, 0)),
    COMIC_4(3, ComicLayout.VVNH, new ComicSounds(0, 0, 0, 0)),
    COMIC_5(4, ComicLayout.HHVV, new ComicSounds(0, 0, 0, 0)),
    COMIC_6(5, ComicLayout.HVVV, new ComicSounds(0, 0, 0, 0)),
    COMIC_7(6, ComicLayout.HVVH, new ComicSounds(0, 0, 0, 0)),
    COMIC_8(7, ComicLayout.VVNH, new ComicSounds(0, 0, 0, 0)),
    COMIC_9(8, ComicLayout.HHVV, new ComicSounds(0, 0, 0, 0)),
    COMIC_10(9, ComicLayout.HVVV, new ComicSounds(0, 0, 0, 0)),
    COMIC_11(10, ComicLayout.HVVH, new ComicSounds(0, 0, 0, 0)),
    COMIC_12(11, ComicLayout.VVNH, new ComicSounds(0, 0, 0, 0)),
    COMIC_13(12, ComicLayout.HHVV, new ComicSounds(0, 0, 0, 0));

    /**
     * Slide arrangement: H is a horizontal slide, V a vertical one, N a narrow one.
     */
    public enum ComicLayout {
        HVVV,
        HVVH,
        VVNH,
        HHVV
    }

    public static class ComicSounds implements java.io.Serializable {
        private final int sound1;
        private final int sound2;
        private final int sound3;
        private final int sound4;

        public ComicSounds(int sound1, int sound2, int sound3, int sound4) {
            this.sound1 = sound1;
            this.sound2 = sound2;
            this.sound3 = sound3;
            this.sound4 = sound4;
        }

        public int getSound1() {
            return sound1;
        }

        public int getSound2() {
            return sound2;
        }

        public int getSound3() {
            return sound3;
        }

        public int getSound4() {
            return sound4;
        }
    }

    private final int islandId;
    private final ComicLayout layout;
    private final ComicSounds comicSounds;

    ComicBook(int islandId, ComicLayout layout, ComicSounds comicSounds) {
        this.islandId = islandId;
        this.layout = layout;
        this.comicSounds = comicSounds;
    }

    /**
     * The comic of the given island, or null when the island has none.
     */
    public static ComicBook fromId(int islandId) {
        for (ComicBook comicBook : values()) {
            if (comicBook.islandId == islandId) {
                return comicBook;
            }
        }
        return null;
    }

    public int getIslandId() {
        return islandId;
    }

    public ComicLayout getLayout() {
        return layout;
    }

    public ComicSounds getComicSounds() {
        return comicSounds;
    }
}
