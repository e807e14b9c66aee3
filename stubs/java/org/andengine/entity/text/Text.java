/*
 * Stand-in for AndEngine's org.andengine.entity.text.Text (AndEngine is not served).
 * A shape sized by its font's measure of the text (one line); nothing is drawn.
 */
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {

    private final IFont mFont;
    private CharSequence mText;

    public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pFont.measureText(pText), pFont.getLineHeight(), pVertexBufferObjectManager);
        mFont = pFont;
        mText = pText;
    }

    public IFont getFont() {
        return mFont;
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(final CharSequence pText) {
        mText = pText;
        setSize(mFont.measureText(pText), mFont.getLineHeight());
    }
}
