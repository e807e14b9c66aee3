/*
 * Stand-in for AndEngine's org.andengine.opengl.font.IFont (AndEngine is not served).
 */
package org.andengine.opengl.font;

public interface IFont {

    float getLineHeight();

    /**
     * Width of the text set in this font (AndEngine: FontUtils.measureText).
     */
    float measureText(CharSequence pText);

    void load();

    void unload();
}
