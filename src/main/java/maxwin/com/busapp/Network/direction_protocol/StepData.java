/*
 * A source-neutral view of one route step. It gives a text description, a travel-mode image hook
 * that may also return line data, the start position, decoded path points with their bounds and
 * camera framing, and an optional map polyline.
 */
package maxwin.com.busapp.Network.direction_protocol;

import android.content.Context;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;

import java.io.Serializable;
import java.util.List;

import maxwin.com.busapp.Network.direction_google.DirectionStep;

public interface StepData extends Serializable {

    public String stepDescription();
    public DirectionStep.DirectionLine travelModeImage(Context context, ImageView imageView);

    public LatLng startLocation();

    public List<LatLng> points();
    public LatLngBounds gmsBounds();
    public CameraUpdate gmsCameraUpdate();

    public Polyline gmspPolyline();
}
