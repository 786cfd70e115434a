// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Maps, not on these
// machines): a circle to draw on a map.
package com.google.android.gms.maps.model;

/**
 * Unlike Google Maps, whose options also set stroke colour, z-index and more, this stub keeps only
 * these five values.
 */
public final class CircleOptions {

    private LatLng center = null;
    private double radius = 0;
    private int fillColor = 0;
    private float strokeWidth = 10;
    private boolean visible = true;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }
}
