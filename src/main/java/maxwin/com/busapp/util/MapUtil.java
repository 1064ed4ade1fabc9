/*
 * Shared map camera settings: a default zoom level and the padding used when fitting bounds.
 */
package maxwin.com.busapp.util;

public class MapUtil {

	public static final float CAMERA_ZOOM_LEVEL = 17F;
	public static final int CAMERA_BOUNDS_PADDING = 80;
}
