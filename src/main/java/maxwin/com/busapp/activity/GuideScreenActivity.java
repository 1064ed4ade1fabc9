/*
 * Shows a three-page introductory guide in a ViewPager built from three inflated layouts. A
 * page-change listener toggles the skip, next and start buttons and slides the start button in on
 * the last page. Next advances one page, while skip and start both finish the activity. Back is
 * ignored, so the guide closes only through those two buttons.
 */
package maxwin.com.busapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.List;

public class GuideScreenActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private Button skipBtn;
    private Button startBtn;
    private Button next;
    private MyViewPagerAdapter mAdapter;
    /**
     * The three page views in display order; the next button also uses its size as the upper
     * bound.
     */
    private ArrayList<View> viewList;

    @SuppressLint("InvalidAnalyticsName")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidescreen_activity);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        skipBtn = (Button) findViewById(R.id.skip);
        startBtn = (Button) findViewById(R.id.start);
        next = (Button) findViewById(R.id.next);
        LayoutInflater inflater = LayoutInflater.from(GuideScreenActivity.this);
        View view1 = inflater.inflate(R.layout.intro_layout_0, null);
        View view2 = inflater.inflate(R.layout.intro_layout_1, null);
        View view3 = inflater.inflate(R.layout.intro_layout_2, null);
        viewList = new ArrayList<>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        mAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Pages 0 and 1 get identical settings: skip and next shown, start invisible but
                // still taking space.
                switch (position) {
                    case 0:
                        skipBtn.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        startBtn.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        skipBtn.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        startBtn.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        skipBtn.setVisibility(View.INVISIBLE);
                        // Slides start in from 200 pixels to the left over 200 ms; next keeps
                        // whatever visibility it had.
                        Animation animation = new TranslateAnimation(-200f, 0f, 0f, 0f);
                        animation.setDuration(200);
                        startBtn.startAnimation(animation);
                        startBtn.setVisibility(View.VISIBLE);
                        break;
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int item = viewPager.getCurrentItem();
                // On the last page nothing happens: on item 2 of 3, the check 2 < 2 fails.
                if (item < viewList.size() - 1) {
                    viewPager.setCurrentItem(item + 1, true);
                }
            }
        });
        skipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Left empty so the back key does not close the guide.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Pages come from a fixed list of prebuilt views. instantiateItem adds the view for a position
     * to the pager and returns that view as its key, so isViewFromObject is an identity check and
     * destroyItem removes the same view.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = mListViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
