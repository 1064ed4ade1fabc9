package maxwin.com.busapp.activity;

// Placeholder for a second news list; it shows the same news as NewsFragment.
public class NewsFragment_cy extends NewsFragment {
}
