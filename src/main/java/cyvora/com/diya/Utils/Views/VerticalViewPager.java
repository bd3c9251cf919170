/*
 * Turns ViewPager's paging from horizontal to vertical in two places. A page transformer lays the
 * pages out along Y, and every touch event is remapped so vertical drags look horizontal to the
 * base class. Both constructors call init, so views built from XML and from code behave alike.
 */
package cyvora.com.diya.Utils.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: pages are moved on the Y axis and the touch axes are swapped,
 * so a vertical swipe drives the pager's horizontal paging.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and moves the page by its height instead.
                page.setTranslationX(page.getWidth() * -position);
                // At position 1 the next page sits one full height below; at -1 the previous page
                // sits one height above.
                page.setTranslationY(position * page.getHeight());
            }
        });
        // Turns off the edge glow, which would otherwise follow the swapped axis.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps the event's Y onto X and X onto Y, scaled to the view's size.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // The event is changed in place. In a 1080×1920 view, a touch at (0, 1920) becomes (1080,
        // 0), and the centre (540, 960) stays where it is.
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Swaps back, so the children get the event as it was.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger moving up reaches ViewPager as a move to the left, which turns to the next
        // page; moving down turns back.
        return super.onTouchEvent(swapXY(event));
    }
}
