/*
 * Builds an onboarding pager from three parallel resource arrays of titles, descriptions and image
 * ids, read once in onCreate and indexed by page position. The page count is the length of the
 * titles array, so the other two need at least as many entries. showPage redraws the dot row and
 * the next button's label on each page selection, and it is also called once for page 0 at start,
 * since the listener does not fire for the initial page. Skip and a next press on the last page
 * both just finish the activity.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;

/**
 * The first-launch slider: one page per entry of the about_* arrays, with dots, next and skip.
 */
public class ActivityInstruction extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout layoutDots;
    private Button btnNext;
    private String[] titles;
    private String[] descriptions;
    private TypedArray images;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on this
        // screen's views, as ActivityFaq does for the other screens.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        titles = getResources().getStringArray(R.array.about_title_array);
        descriptions = getResources().getStringArray(R.array.about_description_array);
        images = getResources().obtainTypedArray(R.array.about_images_array);

        viewPager = findViewById(R.id.view_pager);
        layoutDots = findViewById(R.id.layoutDots);
        btnNext = findViewById(R.id.btn_next);
        Button btnSkip = findViewById(R.id.btn_skip);

        viewPager.setAdapter(new SliderAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves one page on. On the last page, say index 2 of 3 titles, next is 3,
                // which is not below 3, so the activity finishes instead.
                int next = viewPager.getCurrentItem() + 1;
                if (next < titles.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    finish();
                }
            }
        });
        showPage(0);
    }

    private void showPage(int position) {
        // All dots are rebuilt on each change, with one bullet per title and only the one at the
        // current position in the accent colour.
        layoutDots.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView dot = new TextView(this);
            dot.setText("•");
            dot.setTextSize(30);
            dot.setTextColor(getResources().getColor(i == position ? R.color.colorAccent : R.color.grey_40));
            layoutDots.addView(dot);
        }
        // The last page reads GOT_IT and the others NEXT, matching where the next button finishes
        // the activity.
        btnNext.setText(position == titles.length - 1 ? R.string.GOT_IT : R.string.NEXT);
    }

    private class SliderAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(ActivityInstruction.this).inflate(R.layout.item_instruction_slider, container, false);
            ((TextView) view.findViewById(R.id.title)).setText(titles[position]);
            ((TextView) view.findViewById(R.id.description)).setText(descriptions[position]);
            ((ImageView) view.findViewById(R.id.image)).setImageResource(images.getResourceId(position, 0));
            // The adapter must add the view to the container itself and return it as the page key.
            // isViewFromObject then matches by identity, and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
