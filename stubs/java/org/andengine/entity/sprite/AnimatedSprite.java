/*
 * Stand-in for AndEngine's org.andengine.entity.sprite.AnimatedSprite (AndEngine is not served).
 * Steps through the tiles of its tiled region on engine updates, once or looping, and tells its
 * animation listener about the start, each frame change, each finished loop and the end.
 */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {

    public static final int LOOP_CONTINUOUS = -1;

    private boolean mAnimationRunning;
    private long mFrameDurationNanos;
    private long mAnimationProgressNanos;
    private int mLoopCount;
    private int mRemainingLoopCount;
    private int mCurrentTileIndex;
    private boolean mStarted;
    private IAnimationListener mAnimationListener;

    public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public ITiledTextureRegion getTiledTextureRegion() {
        return (ITiledTextureRegion) mTextureRegion;
    }

    public int getTileCount() {
        return getTiledTextureRegion().getTileCount();
    }

    public int getCurrentTileIndex() {
        return mCurrentTileIndex;
    }

    /**
     * Only the index changes here; in AndEngine the displayed tile changes with it.
     */
    public void setCurrentTileIndex(final int pCurrentTileIndex) {
        mCurrentTileIndex = pCurrentTileIndex;
    }

    public boolean isAnimationRunning() {
        return mAnimationRunning;
    }

    public void animate(final long pFrameDurationEach) {
        animate(pFrameDurationEach, true, null);
    }

    public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
        animate(pFrameDurationEach, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
    }

    /**
     * @param pLoopCount how many times the animation repeats after the first run, or LOOP_CONTINUOUS
     */
    public void animate(final long pFrameDurationEach, final int pLoopCount, final IAnimationListener pAnimationListener) {
        // One duration serves every frame; AndEngine also has animate overloads that take a
        // separate duration for each frame.
        mFrameDurationNanos = pFrameDurationEach * 1000000L;
        mLoopCount = pLoopCount;
        mRemainingLoopCount = pLoopCount;
        mAnimationListener = pAnimationListener;
        mAnimationProgressNanos = 0;
        mCurrentTileIndex = 0;
        mStarted = false;
        mAnimationRunning = true;
    }

    public void stopAnimation() {
        mAnimationRunning = false;
    }

    public void stopAnimation(final int pTileIndex) {
        mAnimationRunning = false;
        mCurrentTileIndex = pTileIndex;
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (!mAnimationRunning || mFrameDurationNanos <= 0) {
            return;
        }
        final int tileCount = getTileCount();
        if (!mStarted) {
            mStarted = true;
            if (mAnimationListener != null) {
                mAnimationListener.onAnimationStarted(this, mLoopCount);
            }
        }
        mAnimationProgressNanos += (long) (pSecondsElapsed * 1000000000L);
        while (mAnimationRunning && mAnimationProgressNanos >= mFrameDurationNanos) {
            mAnimationProgressNanos -= mFrameDurationNanos;
            final int oldIndex = mCurrentTileIndex;
            if (oldIndex + 1 < tileCount) {
                mCurrentTileIndex = oldIndex + 1;
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationFrameChanged(this, oldIndex, mCurrentTileIndex);
                }
            } else if (mLoopCount == LOOP_CONTINUOUS || mRemainingLoopCount > 0) {
                if (mRemainingLoopCount > 0) {
                    mRemainingLoopCount--;
                }
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
                }
                mCurrentTileIndex = 0;
                if (mAnimationRunning && mAnimationListener != null) {
                    mAnimationListener.onAnimationFrameChanged(this, oldIndex, 0);
                }
            } else {
                mAnimationRunning = false;
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationFinished(this);
                }
            }
        }
    }

    public interface IAnimationListener {
        void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

        void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

        void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

        void onAnimationFinished(AnimatedSprite pAnimatedSprite);
    }
}
