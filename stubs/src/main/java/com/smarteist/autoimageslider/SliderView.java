// Stand-in for the Android-Image-Slider library (com.smarteist.autoimageslider): a view that pages through its
// adapter's items, shows a dot per page, and moves on by itself every few seconds once auto-cycling is started.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {

    /** Auto-cycling moves to the next page, wrapping to the first. */
    private static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    /** Auto-cycling moves to the previous page, wrapping to the last. */
    private static final int AUTO_CYCLE_DIRECTION_LEFT = 1;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            scheduleCycle();
        }
    };

    private SliderViewAdapter<?> sliderAdapter;
    /** Null (plain dots) until setIndicatorAnimation. */
    private IndicatorAnimations indicatorAnimation;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private int scrollTimeInSec = 2;
    private boolean autoCycling;

    /**
     * The attrs only reach FrameLayout here, so layout attributes such as sliderAutoCycleEnabled
     * or sliderStartAutoCycle have no effect, unlike the library, which reads them from the
     * layout.
     */
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (autoCycling) {
                    // A page the user swiped to also gets the full time.
                    scheduleCycle();
                }
            }
        });

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);
    }

    /** Shows the adapter's pages from the first; null empties the slider. */
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        sliderAdapter = adapter;
        pager.setAdapter(adapter == null ? null : new PageAdapter(adapter));
        updateIndicator();
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        indicatorAnimation = animation;
        updateIndicator();
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        // SIMPLETRANSFORMATION is the pager's own side-by-side slide.
        pager.setPageTransformer(false, null);
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = Math.max(1, seconds);
    }

    public void startAutoCycle() {
        autoCycling = true;
        scheduleCycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycling) {
            scheduleCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    /** The next turn comes a full scroll time from now. */
    private void scheduleCycle() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    private void showNextPage() {
        int count = sliderAdapter == null ? 0 : sliderAdapter.getCount();
        if (count < 2) {
            return;
        }
        int current = pager.getCurrentItem();
        // Any direction other than 1 moves forward here, so the library's back-and-forth value 2
        // acts as right.
        int next = autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT
                ? (current - 1 + count) % count
                : (current + 1) % count;
        pager.setCurrentItem(next, true);
    }

    private void updateIndicator() {
        int count = sliderAdapter == null ? 0 : sliderAdapter.getCount();
        int selected = pager.getCurrentItem();
        if (indicator.getChildCount() != count) {
            indicator.removeAllViews();
            for (int i = 0; i < count; i++) {
                indicator.addView(new View(getContext()));
            }
        }
        // The dots are static here, while the library's indicator animates between pages in the
        // chosen IndicatorAnimations style.
        int size = dp(6);
        for (int i = 0; i < count; i++) {
            View dot = indicator.getChildAt(i);
            boolean isSelected = i == selected;
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(size / 2f);
            shape.setColor(isSelected ? Color.WHITE : Color.argb(120, 255, 255, 255));
            dot.setBackground(shape);
            // WORM: the selected dot is drawn as a stretched bar.
            int width = isSelected && indicatorAnimation == IndicatorAnimations.WORM ? size * 3 : size;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            dot.setLayoutParams(params);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /** Puts each holder's itemView into the pager. */
    private static final class PageAdapter extends PagerAdapter {

        private final SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        PageAdapter(SliderViewAdapter<?> adapter) {
            this.adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(container);
            adapter.onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((SliderViewAdapter.ViewHolder) object).itemView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((SliderViewAdapter.ViewHolder) object).itemView;
        }
    }
}
