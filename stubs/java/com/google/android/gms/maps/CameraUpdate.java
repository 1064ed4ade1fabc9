// Stand-in for play-services-maps (CameraUpdate): a camera move that turns the current position and the map size into a new position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
