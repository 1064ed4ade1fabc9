/*
 * A JSON-mapped single leg of a route that serves as StepData. Its text is taken from an HTML
 * message, and its geometry is decoded from an encoded polyline on demand. The bounds and camera
 * update are derived from points(), so each of them decodes the polyline again. It supplies no
 * travel-mode image and no ready-made map polyline.
 */
package maxwin.com.busapp.Network.direction_maxwin;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.List;

import maxwin.com.busapp.Network.direction_google.DirectionStep;
import maxwin.com.busapp.Network.direction_protocol.StepData;
import maxwin.com.busapp.util.MapUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaxwinStep implements StepData, Serializable {

    public String travel_mode;
    public String msg;
    public String polyline;
    public MaxwinLocation from;

    @Override
    public String stepDescription() {
        // HTML is rendered to plain text, blank-line pairs are collapsed into single newlines, and
        // then one trailing newline is dropped. For example, "Walk\n\n" becomes "Walk\n" and then
        // "Walk".
        String result = Html.fromHtml(msg).toString().replace("\n\n", "\n");
        if (result.endsWith("\n")) {
            if (result.length() > 0) {
                return result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    @Override
    public DirectionStep.DirectionLine travelModeImage(Context context, ImageView imageView) {
        imageView.setImageDrawable(null);
        return null;
    }

    @Override
    public LatLng startLocation() {
        return from.location();
    }

    @Override
    public LatLngBounds gmsBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : points()) {
            builder.include(latLng);
        }
        return builder.build();
    }

    @Override
    public List<LatLng> points() {
        return PolyUtil.decode(polyline);
    }

    @Override
    public CameraUpdate gmsCameraUpdate() {
        // The camera is fitted to this step's own bounds, inset by the shared padding constant. It
        // throws under the same condition as gmsBounds when the polyline has no points.
        return CameraUpdateFactory.newLatLngBounds(gmsBounds(), MapUtil.CAMERA_BOUNDS_PADDING);
    }

    @Override
    public Polyline gmspPolyline() {
        return null;
    }

}
