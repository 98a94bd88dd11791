/*
 * Grid layout manager that, on tablets, adjusts the requested span count so each column's width
 * comes close to the width a column would have if the whole screen were split into the requested
 * count. The requested count is kept in spanCount, and only the computed one reaches the base
 * class. The RecyclerView is held weakly between attach and detach. When it has no width yet, a
 * one-shot layout listener repeats the computation after layout.
 */
package zendaza.miamor.images;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Number of candidate span counts tried, starting at the requested one.
     */
    protected final static int SPAN_COUNT_SEARCH_LIMIT = 9;
    protected int spanCount;

    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int spanCount) {

        RecyclerView recycler = this.recyclerRef.get();
        // Returns the requested count unchanged while not attached.
        if (recycler == null) return spanCount;


        // A width of 0 means layout has not happened yet.
        if (recycler.getWidth() == 0) {
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutSpanUpdater(recycler));
            return spanCount;
        }

        Context context = recycler.getContext();
        if (ScreenUtils.isTablet(context)) {
            int recyclerWidth = recycler.getWidth();
            // Target column width. Example: a 1200-wide screen and 3 spans give 400; in a
            // 1000-wide recycler, 3 spans give 333 (error 67) and 4 give 250 (error 150), so the
            // search stops and keeps 3.
            int wish = ScreenUtils.getScreenWidth(context) / spanCount;

            int winningSpanCount = spanCount;
            int winningDelta = Integer.MAX_VALUE;

            int previousError = Integer.MAX_VALUE;

            for (int currentSpanCount = spanCount; currentSpanCount < spanCount + SPAN_COUNT_SEARCH_LIMIT; currentSpanCount++) {
                final int itemWidth = recyclerWidth / currentSpanCount;

                final int delta = itemWidth - wish;
                int absoluteError = Math.abs(delta);

                if (absoluteError < winningDelta) {
                    winningSpanCount = currentSpanCount;
                    winningDelta = absoluteError;
                } else if (absoluteError > previousError) {
                    // delta is increasing, let's bail!
                    return winningSpanCount;

                }

                previousError = absoluteError;

            }

            return winningSpanCount;
        } else {
            return spanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Set before computing, since computeSpanCount reads this reference.
        this.recyclerRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keep the requested span count for later recomputation; the computed one is set through
        // super.setSpanCount so that it does not replace it.
        this.spanCount = spanCount;
    }

    protected final class GlobalLayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutSpanUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {

            // removeOnGlobalLayoutListener exists only from Jelly Bean on; removing the listener
            // first makes it run once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));

        }
    }
}
