/*
 * Shows featured items in a ViewPager filled by one request made when the view is created. The
 * reply replaces the items list the PagerAdapter reads and calls notifyDataSetChanged. A bad
 * reply, or a failure that was not a cancel, goes to FragmentCategory.onFailRequest.
 * instantiateItem inflates each page, adds it to the container and returns the View itself as the
 * page's key. isViewFromObject checks that key by identity, and destroyItem removes it.
 * onDestroyView cancels the pending call.
 */
package ir.eldevel.rasoulitrading.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.activity.ActivityBrand;
import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackFeaturedNews;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.NewsInfo;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Slider at the top of the home page, from getFeaturedNews(). A video item opens MainActivity's
 * video dialog; an item with a brand opens that brand's products. Its reply sets news_load, the
 * flag that stops the home spinner.
 */
public class FragmentTopSlider extends Fragment {

    private ViewPager pager;
    private List<NewsInfo> items = new ArrayList<>();
    /**
     * Held only so that onDestroyView can cancel a request still in flight.
     */
    private Call<CallbackFeaturedNews> callbackCall = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_featured_news, container, false);
        pager = root_view.findViewById(R.id.pager);
        // The adapter is set before the request so that the reply can call pager.getAdapter()
        // without it being null.
        pager.setAdapter(new AdapterSlider());
        requestFeaturedNews();
        return root_view;
    }

    private void requestFeaturedNews() {
        callbackCall = RestAdapter.createAPI().getFeaturedNews();
        callbackCall.enqueue(new Callback<CallbackFeaturedNews>() {
            @Override
            public void onResponse(Call<CallbackFeaturedNews> call, Response<CallbackFeaturedNews> response) {
                CallbackFeaturedNews resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    items = resp.news_infos;
                    // getCount was 0 until now, so no pages existed yet and the pager builds every
                    // page from the new list.
                    pager.getAdapter().notifyDataSetChanged();
                    MainActivity.getInstance().news_load = true;
                    MainActivity.getInstance().showDataLoaded();
                } else {
                    // Unlike the brand strip, a bad reply here raises the failure dialog, and
                    // there is no section to hide.
                    FragmentCategory.onFailRequest(getActivity());
                }
            }

            @Override
            public void onFailure(Call<CallbackFeaturedNews> call, Throwable t) {
                Log.e("onFailure", "" + t.getMessage());
                // A cancel from onDestroyView arrives as a failure and is skipped.
                if (!call.isCanceled()) FragmentCategory.onFailRequest(getActivity());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A refresh replaces this fragment; the old request must not report into the new screen.
        if (callbackCall != null) callbackCall.cancel();
    }

    private class AdapterSlider extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own View, so identity is the whole test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final NewsInfo news = items.get(position);
            // Inflated with attachToRoot false, because the page is added to the container by hand
            // below and also returned as its key.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_featured_news, container, false);
            ((TextView) view.findViewById(R.id.featured_news_title)).setText(news.slider_name);
            Tools.displayImageOriginal(getActivity(), (ImageView) view.findViewById(R.id.image), Constant.getURLimgNews(news.slider_image));
            view.setOnClickListener(v -> {
                // is_video is checked for null first so that the == 1 comparison cannot unbox a
                // null. A video wins over a brand, and an item with neither does nothing on tap.
                if (news.is_video != null && news.is_video == 1) {
                    MainActivity.getInstance().openvideodialog(news.video);
                } else if (news.branddetail != null) {
                    ActivityBrand.navigate(getActivity(), news.branddetail);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the View that instantiateItem added, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
