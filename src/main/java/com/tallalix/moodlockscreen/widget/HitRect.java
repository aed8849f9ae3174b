package com.tallalix.moodlockscreen.widget;

public final class HitRect {
    public float bottom;
    public float left;
    public float right;
    public float top;

    public HitRect() {
    }

    public HitRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }


    /**
     * @param x x location
     * @param y y location
     *
     * @return true: if (x,y) in this boundary. false: if (x,y) not in this boundary.
     */
    public final boolean contains(float x, float y) {
        // Comparisons are strict: a point exactly on an edge is outside, and a zero-width or
        // zero-height rect contains nothing.
        return (x > this.left) && (x < this.right) && (y > this.top) && (y < this.bottom);
    }

    public final String toString() {
        return "left:" + this.left + ",top:" + this.top + ",right:" + this.right + ",bottom:" + this.bottom;
    }
}
