/*
 * Stand-in for AndEngine's org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas (AndEngine
 * is not served). load() reads each source (reporting a failure to the listener, like AndEngine)
 * and then counts as loaded to hardware; unload() takes that back. Nothing is uploaded.
 */
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

import java.util.ArrayList;
import java.util.List;

public class BitmapTextureAtlas implements ITextureAtlas<IBitmapTextureAtlasSource> {

    private final int mWidth;
    private final int mHeight;
    private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<>();
    private ITextureAtlasStateListener<IBitmapTextureAtlasSource> mListener;
    private boolean mLoadedToHardware;

    public BitmapTextureAtlas(final int pWidth, final int pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public synchronized boolean isLoadedToHardware() {
        return mLoadedToHardware;
    }

    @Override
    public synchronized void addTextureAtlasSource(final IBitmapTextureAtlasSource pTextureAtlasSource, final int pTextureX, final int pTextureY) {
        // The position is ignored and never checked against the atlas size; AndEngine throws for a
        // source that does not fit.
        mSources.add(pTextureAtlasSource);
    }

    @Override
    public synchronized void clearTextureAtlasSources() {
        mSources.clear();
    }

    @Override
    public ITextureAtlasStateListener<IBitmapTextureAtlasSource> getTextureAtlasStateListener() {
        return mListener;
    }

    @Override
    public void setTextureAtlasStateListener(final ITextureAtlasStateListener<IBitmapTextureAtlasSource> pTextureAtlasStateListener) {
        mListener = pTextureAtlasStateListener;
    }

    /**
     * The sources are read at once on the calling thread; AndEngine only hands the texture to its
     * TextureManager, which uploads it later on the GL thread.
     */
    @Override
    public void load() {
        final List<IBitmapTextureAtlasSource> sources;
        synchronized (this) {
            if (mLoadedToHardware) {
                return;
            }
            sources = new ArrayList<>(mSources);
        }
        for (final IBitmapTextureAtlasSource source : sources) {
            try {
                source.onLoadBitmap();
                if (mListener != null) {
                    mListener.onTextureAtlasSourceLoaded(this, source);
                }
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onTextureAtlasSourceLoadExeption(this, source, e);
                }
            }
        }
        synchronized (this) {
            mLoadedToHardware = true;
        }
        if (mListener != null) {
            mListener.onLoadedToHardware(this);
        }
    }

    @Override
    public void unload() {
        synchronized (this) {
            if (!mLoadedToHardware) {
                return;
            }
            mLoadedToHardware = false;
        }
        if (mListener != null) {
            mListener.onUnloadedFromHardware(this);
        }
    }
}
