/*
 * Turns a horizontal scroll view into a paged banner once banner mode is on. Releasing a touch
 * snaps to the nearest page, flings are skipped, and animation() moves forward one page, wrapping
 * back to the first. currentPage is the shared state: scrollToPage clamps a page, scrolls to page
 * times the view width and repaints the dots, and onScrollChanged repaints them when scrolling
 * crosses into another page. setPageIndicator fills a LinearLayout with one dot per page and fixes
 * the page count; while that count is 0, pages are counted from the first child's children.
 */
package com.app.app1095835;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ViewPagerCompatHorizontalScrollView extends HorizontalScrollView {
    /**
     * Colors for the dot of the current page and for all other dots.
     */
    private static final int DOT_ACTIVE = 0xFF0288D1;
    private static final int DOT_INACTIVE = 0xFFB0BEC5;
    private boolean banner;
    private LinearLayout indicator;
    /**
     * Set by setPageIndicator; while it is 0, getPages counts children instead.
     */
    private int pageCount;
    /**
     * Index of the page last marked; animation reads it to pick the next page.
     */
    int currentPage;

    public ViewPagerCompatHorizontalScrollView(Context context) {
        super(context);
    }

    public ViewPagerCompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
        setHorizontalScrollBarEnabled(!banner);
    }

    public void setPageIndicator(LinearLayout indicator, int count) {
        this.indicator = indicator;
        this.pageCount = count;
        // Clears earlier dots so that a second call does not add more.
        indicator.removeAllViews();
        int size = Utilities.getPixelsFromDips(getContext(), 8);
        int margin = Utilities.getPixelsFromDips(getContext(), 4);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            indicator.addView(dot, lp);
        }
        // markPage only colors the dots and does not scroll, so a late indicator starts on the
        // page that is already current.
        markPage(currentPage);
    }

    public void animation() {
        // Wraps to 0 after the last page: with 3 pages and currentPage 2, the test 3 < 3 fails, so
        // next is 0.
        int next = currentPage + 1 < getPages() ? currentPage + 1 : 0;
        scrollToPage(next);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Super runs first so that ordinary dragging still scrolls before any snap.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A positive width is needed to divide by it, and only the end of a gesture snaps.
        if (banner && getWidth() > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Rounds the offset to the nearest page: with a width of 1000 and scrollX 1600, 1.6
            // rounds to page 2, and scrollToPage then clamps it.
            scrollToPage(Math.round(getScrollX() / (float) getWidth()));
            // Reports the event as consumed after snapping, whatever super returned.
            return true;
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // In banner mode the release snaps to a page instead.
        if (!banner) {
            super.fling(velocityX);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (banner && getWidth() > 0) {
            // Uses the same rounding as the touch snap, so the dots follow a drag before it is
            // released.
            int page = Math.round(l / (float) getWidth());
            // Skips repainting while the offset stays within one page.
            if (page != currentPage) {
                markPage(page);
            }
        }
    }

    private int getPages() {
        if (pageCount > 0) {
            return pageCount;
        }
        View child = getChildAt(0);
        // A content view that is not a ViewGroup, or is missing, counts as one page, and an empty
        // ViewGroup also gives 1.
        return child instanceof ViewGroup ? Math.max(1, ((ViewGroup) child).getChildCount()) : 1;
    }

    private void scrollToPage(int page) {
        // Clamps to 0 through pages minus 1: with 4 pages, 7 becomes 3 and -1 becomes 0.
        page = Math.max(0, Math.min(page, getPages() - 1));
        // Each page is one view width wide, so page 3 of a 1000 px view scrolls to x 3000.
        smoothScrollTo(page * getWidth(), 0);
        // The page is marked at once, so the dot moves when the smooth scroll starts rather than
        // when it ends.
        markPage(page);
    }

    private void markPage(int page) {
        currentPage = page;
        // Without an indicator, only currentPage changes.
        if (indicator != null) {
            for (int i = 0; i < indicator.getChildCount(); i++) {
                // Only the dot at the page index is active, and a page past the dot count leaves
                // every dot inactive.
                indicator.getChildAt(i).setBackgroundColor(i == page ? DOT_ACTIVE : DOT_INACTIVE);
            }
        }
    }
}
