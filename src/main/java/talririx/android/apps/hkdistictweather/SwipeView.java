/*
 * Lays its children side by side, each as wide as the view, and scrolls horizontally between them.
 * Touches are taken over once a horizontal move passes the touch slop. During the drag the scroll
 * follows the finger. On release, smoothScrollToPage picks the page and starts a Scroller
 * animation that computeScroll advances frame by frame. currentPage is the state that layout, drag
 * and snap all share.
 */
package talririx.android.apps.hkdistictweather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of full-width pages given as XML children. A swipe moves one page at a time and
 * snaps to it; the listener hears of every real page change, after getCurrentPage() has moved.
 */
public class SwipeView extends ViewGroup {
	public static interface OnPageChangedListener {
		void onPageChanged(int fromPage, int toPage);
	}

	/**
	 * Length of the snap animation in milliseconds.
	 */
	private static final int SNAP_DURATION = 400;
	private final Scroller scroller;
	private final int touchSlop;
	private OnPageChangedListener onPageChangedListener;
	/**
	 * Index of the page shown or being animated to; smoothScrollToPage keeps it within
	 * 0..childCount-1.
	 */
	private int currentPage;
	private float downX;
	private float lastX;
	private boolean dragging;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		onPageChangedListener = listener;
	}

	/**
	 * Pages outside 0..last are clamped. The page changes at once; the scroll follows.
	 */
	public void smoothScrollToPage(int page) {
		// With no children the upper bound is -1, and max brings the page back to 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int fromPage = currentPage;
		currentPage = page;
		// Scrolls by the difference from the present offset, so a snap that starts mid-drag
		// continues from where the finger left the pages.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, SNAP_DURATION);
		invalidate();
		if (fromPage != page && onPageChangedListener != null)
			onPageChangedListener.onPageChanged(fromPage, page);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs. Each frame scrolls and asks for
		// another redraw until it ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child gets exactly the pager's width, while the height spec is passed down
		// unchanged.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// While a snap runs, layout leaves the scroll to it; otherwise it realigns to currentPage.
		// For example, page 2 of a 480-wide pager sits at 960 after a width change.
		if (scroller.isFinished())
			scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Until the finger has moved more than touchSlop from where it went down, the
				// children keep the events. After that this view intercepts them and onTouchEvent
				// drives the scroll.
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					lastX = ev.getX();
				}
				break;
		}
		return dragging;
	}

	/**
	 * A drag of more than a quarter of the width moves to the neighbouring page, otherwise the
	 * view snaps back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				// Stopping a running snap lets the finger catch the pages mid-animation.
				if (!scroller.isFinished())
					scroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				int maxScroll = (getChildCount() - 1) * getWidth();
				// The finger's movement since the last event is added to the scroll and clamped to
				// 0..maxScroll, so a drag cannot pull past the first or last page.
				scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (lastX - x))), 0);
				lastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int page = currentPage;
				// With width 400 a quarter is 100: going down at x=390 and releasing at x=10 gives
				// -380, which moves to the next page. smoothScrollToPage clamps a move past either
				// end.
				if (x - downX < -getWidth() / 4)
					page++;
				else if (x - downX > getWidth() / 4)
					page--;
				dragging = false;
				smoothScrollToPage(page);
				break;
		}
		return true;
	}
}
