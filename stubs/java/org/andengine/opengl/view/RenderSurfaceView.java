/*
 * Stand-in for AndEngine's org.andengine.opengl.view.RenderSurfaceView (AndEngine is not served).
 * A plain View, not a GL surface: it draws nothing. setRenderer makes the engine its touch
 * listener; once attached to a window it reports the "surface" created (posted to the main
 * looper), and each size change as a surface change.
 */
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends View {

    private Engine mEngine;
    private IRendererListener mRendererListener;

    public RenderSurfaceView(final Context pContext) {
        super(pContext);
    }

    public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
        mEngine = pEngine;
        mRendererListener = pRendererListener;
        setOnTouchListener(pEngine);
        if (isAttachedToWindow()) {
            postSurfaceCreated();
        }
    }

    public Engine getEngine() {
        return mEngine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postSurfaceCreated();
    }

    @Override
    protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight) {
        super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
        if (mRendererListener != null) {
            mRendererListener.onSurfaceChanged(pWidth, pHeight);
        }
    }

    private void postSurfaceCreated() {
        if (mRendererListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mRendererListener.onSurfaceCreated();
                }
            });
        }
    }
}
