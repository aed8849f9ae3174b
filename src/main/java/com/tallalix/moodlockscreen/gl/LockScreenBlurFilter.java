/*
 * Two-pass blur whose shader uniforms follow a lock-screen swipe: the first pass steps
 * horizontally and the second vertically. Both passes receive a radius measured from a pivot point
 * plus a mode value for isBlur. Setters such as onSlide and onSetSize store values on the caller's
 * thread and queue a runnable through runOnDraw. That runnable calls updateFilterValues, which
 * needs the GL context for uniform lookups, and it pushes every value to both programs.
 * setOutputSize derives minRadius, maxRadius and radiusFactor from the surface size, so swipes
 * only scale correctly after it has run.
 */
package com.tallalix.moodlockscreen.gl;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.tallalix.moodlockscreen.R;

public class LockScreenBlurFilter extends TwoPassFilterGroup {
    private static final String TAG = "GPUImageTwoPassTextureSamplingFilter";
    private float aspectRatio;
    private int blurLocation;
    private int blurMode;
    private boolean blurEnabled;
    private int centerXLocation;
    private int centerYLocation;
    private float currentRadius;
    private float lastRadius;
    private float maxRadius;
    private int maxRadiusLocation;
    private float minRadius;
    private int minRadiusLocation;
    private float offsetScale;
    private float pivotXLeft;
    private float pivotXRight;
    private float pivotYLeft;
    private float pivotYRight;
    private int radiusLocation;
    private float radiusFactor;
    private int screenHeightLocation;
    private float slideFactor;
    private float slideOffset;
    private float startRadius;
    private SlideDirection slideDirection;
    private float translationY;

    public LockScreenBlurFilter(Context context, String firstVertexShader, String firstFragmentShader, String secondVertexShader, String secondFragmentShader) {
        super(context, firstVertexShader, firstFragmentShader, secondVertexShader, secondFragmentShader);
        this.offsetScale = 0.0f;
        this.aspectRatio = 0.5625f;
        this.translationY = 0.0f;
        // Fallback pivots and slide factor, used only when no context is given to read the
        // dimension resources.
        this.pivotXLeft = -2000.0f;
        this.pivotYLeft = 1400.0f;
        this.pivotXRight = 2720.0f;
        this.pivotYRight = 1400.0f;
        this.radiusFactor = 1.6f;
        this.slideFactor = 1.8f;
        this.startRadius = 0.0f;
        this.minRadius = 0.0f;
        this.maxRadius = 0.0f;
        this.currentRadius = 0.0f;
        this.slideDirection = SlideDirection.None;
        this.blurEnabled = false;
        this.blurMode = 2;
        if (context != null) {
            Resources res = context.getResources();
            this.pivotXLeft = (float) res.getDimensionPixelSize(R.dimen.lockscreen_pivot_x_left);
            this.pivotYLeft = (float) res.getDimensionPixelSize(R.dimen.lockscreen_pivot_y_left);
            this.pivotYRight = this.pivotYLeft;
            this.pivotXRight = (float) res.getDimensionPixelSize(R.dimen.lockscreen_pivot_x_right);
            // A pixel dimension used as a plain multiplier in radiusFactor.
            this.slideFactor = (float) res.getDimensionPixelSize(R.dimen.lockscreen_slide_factor);
        }
    }

    /**
     * Locations are looked up again for the given program on each call, since the two passes have
     * separate programs and these fields are overwritten each time.
     */
    private void applyUniforms(GPUImageFilter filter) {
        this.radiusLocation = GLES20.glGetUniformLocation(filter.getProgram(), "mRaduis");
        this.minRadiusLocation = GLES20.glGetUniformLocation(filter.getProgram(), "minRaduis");
        this.maxRadiusLocation = GLES20.glGetUniformLocation(filter.getProgram(), "maxRaduis");
        this.screenHeightLocation = GLES20.glGetUniformLocation(filter.getProgram(), "screenHeight");
        this.centerXLocation = GLES20.glGetUniformLocation(filter.getProgram(), "centerX");
        this.centerYLocation = GLES20.glGetUniformLocation(filter.getProgram(), "centerY");
        this.blurLocation = GLES20.glGetUniformLocation(filter.getProgram(), "isBlur");
        // Maps blurMode to isBlur: 0→0, 1→-1, 2→1 when blurEnabled else -4, 3→-2, 4→-3; any other
        // mode leaves isBlur unset.
        switch (this.blurMode) {
            case 0:
                filter.setFloat(this.blurLocation, 0.0f);
                break;
            case 1:
                filter.setFloat(this.blurLocation, -1.0f);
                break;
            case 2:
                filter.setFloat(this.blurLocation, this.blurEnabled ? 1.0f : -4.0f);
                break;
            case 3:
                filter.setFloat(this.blurLocation, -2.0f);
                break;
            case 4:
                filter.setFloat(this.blurLocation, -3.0f);
                break;
        }
        // Only a Left slide centres on the right pivot; None and Right use the left one.
        if (this.slideDirection == SlideDirection.Left) {
            filter.setFloat(this.centerXLocation, this.pivotXRight);
            filter.setFloat(this.centerYLocation, this.pivotYRight);
        } else {
            filter.setFloat(this.centerXLocation, this.pivotXLeft);
            filter.setFloat(this.centerYLocation, this.pivotYLeft);
        }
        Log.i(TAG, "setFilterValues m_Radius = " + this.currentRadius);
        Log.i(TAG, "setFilterValues m_MinRadius = " + this.minRadius);
        Log.i(TAG, "setFilterValues m_MaxRadius = " + this.maxRadius);
        Log.i(TAG, "setFilterValues m_ScreenHeight = " + this.outputHeight * 1.0f);
        filter.setFloat(this.radiusLocation, this.currentRadius);
        filter.setFloat(this.minRadiusLocation, this.minRadius);
        filter.setFloat(this.maxRadiusLocation, this.maxRadius);
        filter.setFloat(this.screenHeightLocation, 1.0f * this.outputHeight);
    }

    @Override
    public final void onInit() {
        super.onInit();
        updateFilterValues();
    }

    @Override
    public final void onSetSize(float translationY, float offset) {
        this.translationY = translationY;
        // E.g. offset 1 gives offsetScale 5: on a 720×1280 output the first pass then steps 5/720
        // ≈ 0.0069 and the second 5/1280 ≈ 0.0039.
        this.offsetScale = 5.0f * offset;
        // Deferred to the draw tasks because updateFilterValues needs the GL context.
        runOnDraw(new RecalculateOffsetsRunnable(this));
    }

    @Override
    public final void onSetInteger(int mode) {
        super.onSetInteger(mode);
        // Stored only; it reaches the shader at the next updateFilterValues.
        this.blurMode = mode;
    }

    @Override
    public final void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // A translationY already set by onSetSize is kept; otherwise it defaults to the output
        // height.
        if (this.translationY == 0.0f) {
            this.translationY = (float) height;
        }
        // minRadius is the distance from the left pivot to the bottom-left corner, and maxRadius
        // the distance to the top-right corner. With the fallback pivot (-2000, 1400) on 720×1280
        // these are sqrt(2000² + 120²) ≈ 2003.6 and sqrt(2720² + 1400²) ≈ 3059.2.
        this.minRadius = (float) Math.sqrt((double) (((0.0f - this.pivotXLeft) * (0.0f - this.pivotXLeft)) + ((((float) height) - this.pivotYLeft) * (((float) height) - this.pivotYLeft))));
        this.maxRadius = (float) Math.sqrt((double) (((((float) width) - this.pivotXLeft) * (((float) width) - this.pivotXLeft)) + ((0.0f - this.pivotYLeft) * (0.0f - this.pivotYLeft))));
        // Radius gained per pixel of slide: 1.8 × (3059.2 − 2003.6) / 720 ≈ 2.64 in that example,
        // so a full-width swipe adds 1.8 times the min-to-max gap.
        this.radiusFactor = this.slideFactor * ((this.maxRadius - this.minRadius) / ((float) width));
        this.currentRadius = this.minRadius;
        updateFilterValues();
    }

    @Override
    protected final void onSlide(SlideDirection direction, float offset) {
        super.onSlide(direction, offset);
        this.slideDirection = direction;
        this.slideOffset = offset;
        // The slide sign is ignored: offset -200 with factor 2.64 gives 528 + 2003.6 ≈ 2531.6, and
        // the result is capped at 1.2 × maxRadius.
        this.currentRadius = Math.min(Math.abs(this.slideOffset * this.radiusFactor) + this.minRadius, this.maxRadius * 1.2f);
        this.lastRadius = this.currentRadius;
        runOnDraw(new RecalculateRadiusRunnable(this));
    }

    @Override
    public final void onSetBoolean(boolean enabled) {
        super.onSetBoolean(enabled);
        // Only matters in blur mode 2, where it picks isBlur 1 or -4.
        this.blurEnabled = enabled;
    }

    @Override
    public final void initProgram(Context context) {
        super.initProgram(context);
    }

    /**
     * Expects at least two filters with programs already built; it is called from onInit,
     * setOutputSize and the queued recalculation runnables.
     */
    protected final void updateFilterValues() {
        GPUImageFilter firstFilter = this.filters.get(0);
        int widthOffsetLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "texelWidthOffset");
        int heightOffsetLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "texelHeightOffset");
        int translationLocation = GLES20.glGetUniformLocation(firstFilter.getProgram(), "translationY");
        // With a 1280-high output, offsetScale / (0.5625 × 1280) equals offsetScale / 720. On a 720
        // × 1280 screen both passes therefore step the same number of pixels.
        firstFilter.setFloat(widthOffsetLocation, this.offsetScale / (this.aspectRatio * this.outputHeight));
        firstFilter.setFloat(heightOffsetLocation, 0.0f);
        firstFilter.setFloat(translationLocation, this.translationY);
        applyUniforms(firstFilter);
        GPUImageFilter secondFilter = this.filters.get(1);
        int secondWidthOffsetLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "texelWidthOffset");
        int secondHeightOffsetLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "texelHeightOffset");
        int secondTranslationLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "translationY");
        secondFilter.setFloat(secondWidthOffsetLocation, 0.0f);
        // The second pass steps vertically by offsetScale over the output height, and its
        // horizontal step is 0.
        secondFilter.setFloat(secondHeightOffsetLocation, this.offsetScale / this.outputHeight);
        secondFilter.setFloat(secondTranslationLocation, this.translationY);
        applyUniforms(secondFilter);
    }
}
