package maxwin.com.busapp.activity.neareststop;

// The drawer's name for the nearest-stops page, which NearestStopFragment_v2 implements.
public class NearestStopFragment extends NearestStopFragment_v2 {
}
