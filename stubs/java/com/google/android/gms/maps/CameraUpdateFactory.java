// Stand-in for play-services-maps (CameraUpdateFactory): camera moves to a point, a point and zoom, a box, or a given position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Centres the box and takes the largest zoom (256 px tiles, Mercator) that fits it inside the map less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double east = bounds.northeast.longitude;
                if (east < bounds.southwest.longitude) {
                    east += 360;
                }
                double lngFraction = (east - bounds.southwest.longitude) / 360;
                double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                // Each side is at least 1 pixel, so a map not yet laid out still gets a zoom here,
                // whereas the real map throws IllegalStateException when its size is 0.
                double w = Math.max(1, width - 2 * padding);
                double h = Math.max(1, height - 2 * padding);
                double zoom = Math.min(log2(w / 256 / Math.max(lngFraction, 1e-9)), log2(h / 256 / Math.max(latFraction, 1e-9)));
                zoom = Math.max(2, Math.min(21, zoom));
                return new CameraPosition(bounds.getCenter(), (float) zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
