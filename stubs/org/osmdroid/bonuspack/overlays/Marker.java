// Stand-in for osmbonuspack's Marker (not served here): a small osmdroid overlay that draws its
// icon at its position, the icon's anchor point (fractions of its width and height) on it.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {
    public static final float ANCHOR_CENTER = 0.5f;
    public static final float ANCHOR_BOTTOM = 1.0f;

    protected GeoPoint mPosition;
    protected float mAnchorU = ANCHOR_CENTER, mAnchorV = ANCHOR_CENTER;
    protected Drawable mIcon;
    protected String mTitle;

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public void setAnchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // With no icon set, nothing is drawn here, while the library's Marker starts with a
        // default icon; taps and info windows are not handled either.
        if (shadow || mIcon == null || mPosition == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(mPosition, null);
        int w = mIcon.getIntrinsicWidth(), h = mIcon.getIntrinsicHeight();
        int left = p.x - (int) (w * mAnchorU), top = p.y - (int) (h * mAnchorV);
        mIcon.setBounds(left, top, left + w, top + h);
        mIcon.draw(canvas);
    }
}
