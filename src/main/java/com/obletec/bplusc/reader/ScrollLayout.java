package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.Logger;

/**
 * Holds two children: child 0 is a fixed page of pageWidth pixels on the left, and child 1 is a
 * full-width page that slides right over it by offset. The offset runs from 0 (child 1 covers the
 * screen) to pageWidth (child 0 is revealed).
 */
public class ScrollLayout extends ViewGroup {
	private Context context;

	private String logTag = "SrollLayout";

	public final int scrollDuration = 500;

	private Scroller scroller;

	private float downY;

	private VelocityTracker velocityTracker;

	private ViewConfiguration viewConfig;

	private int pagingSlop;

	private int minFlingVelocity;

	private int maxFlingVelocity;

	private float downX;

	private float offset;

	private float minOffset;

	private float maxOffset;

	private final int lowerBound = 0;

	private final int upperBound = 2;

	private int pageWidth;

	// 0 = rest, 1 = horizontal scrolling, 2 = vertical scrolling
	private int touchState = 0;

	private boolean scrollFinishedPending = false;

	private boolean scrollEnabled = false;

	private String currentPage;

	private String pendingPage;

	private SettingsReceiver pageListener;

	private String pendingBroadcast = null;

	private boolean pageTrackPending = false;

	public ScrollLayout(Context c, int pageWidth) {
		super(c);
		context = c;
		this.pageWidth = pageWidth;
		initScroller();
	}

	private void initScroller() {
		// create a touchable scroller

		scroller = new Scroller(context);

		// determines the minimum velocity for fling
		viewConfig = ViewConfiguration.get(context);
		minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
		maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			pagingSlop = viewConfig.getScaledPagingTouchSlop();
		} else {
			pagingSlop = viewConfig.getScaledTouchSlop();
		}
		// lower bound of offset is the left screen
		minOffset = 0;
		// higher bound of offset is the right screen
		maxOffset = pageWidth;
	}

	// snap to left screen
	public void snapToStart() {
		scrollToPosition((int) minOffset, 0);
	}

	// snap to right screen
	public void snapToEnd() {
		scrollToPosition((int) maxOffset, 0);
	}

	/** Slides to the chapter list page. */
	public void showChapterList() {
		snapToEnd();
	}

	/** True while the chapter list page is (partly) out over the reading page. */
	public boolean isPopupShowing() {
		return offset > minOffset;
	}

	/**
	 * Animates from the current offset to the given position over scrollDuration ms, and sends the
	 * page broadcast only when the target page differs from currentPage. Any broadcast still
	 * pending from an earlier animation is dropped first, so only the latest target is announced.
	 */
	private void scrollToPosition(int position, int velocityX) {
		pendingBroadcast = null; // remove pending broadcast
		int dx = Math.round(offset);
		scroller.startScroll(dx, 0, position - dx, 0, scrollDuration);
		// Any position at or below minOffset counts as the reader page, and anything else counts
		// as the chapter list. With pageWidth 600, a target of 0 gives the reader page and a
		// target of 600 gives the list.
		String page = position <= minOffset ? "READER_PAGEcom.norvovik.client"
				: "CHAPTER_LIST_PAGEcom.norvovik.client";
		if (currentPage == null || !page.equalsIgnoreCase(currentPage)) {
			// if in book reader, add some analytic callback

			if (pageTrackPending && context instanceof BookReader
					&& AnalyticsTracker.enabled) {
				if ("READER_PAGEcom.norvovik.client".equals(currentPage)
						&& "CHAPTER_LIST_PAGEcom.norvovik.client".equals(page)) {
					trackEvent("book_srollToList", "");
				} else if ("CHAPTER_LIST_PAGEcom.norvovik.client".equals(currentPage)
						&& "READER_PAGEcom.norvovik.client".equals(page)) {
					trackEvent("book_list_srollBack", "");
				} else {
					Logger.log("srollLayout", "bookReader track else ");
				}
				pageTrackPending = false;
			}
			currentPage = page;
			// Inside both reader activities the broadcast is held back until computeScroll sees
			// the animation end. In any other context it is sent at once, and the else branch
			// assumes context is not null.
			if (context != null
					&& (context instanceof BookReader || context instanceof LocalBookReader)) {
				pendingBroadcast = page; // delay broadcast for after animation
											// end
			} else {
				context.sendBroadcast(new Intent(page));
			}
			// Clearing this flag lets computeScroll run its end-of-animation step once more for
			// this scroll.
			scrollFinishedPending = false;
			postInvalidate();
		} else {
			Logger.log(logTag, "no need to send broadcast");
			postInvalidate();
		}

	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/*
	 * Determine whether touched view needs to be intercepted to prevent events
	 * pass to children views.
	 * 
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollEnabled) {
			// if scroll is not enabled, then just return
			this.downX = ev.getX();
			return super.onInterceptTouchEvent(ev);
		}

		final int action = ev.getAction();

		// Once a gesture is classified, later moves skip the slop test. Horizontal moves go to
		// onTouchEvent, and vertical moves stay with the children until the next ACTION_DOWN.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState == 1)) {
			// This event has already been intercepted, so return immediately
			return true;
		} else if ((action == MotionEvent.ACTION_MOVE) && (touchState == 2)) {
			return false;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchState = 0;
			this.downX = x;
			this.downY = y;
			pageTrackPending = false;
			break;

		case MotionEvent.ACTION_MOVE:
			final float dx = Math.abs(this.downX - x);
			final float dy = Math.abs(this.downY - y);

			// Scroll if the user has moved sideways enough.
			//
			// We deliberately give preference to vertical scrolls; it's better
			// for a UI to have false positive horizontal
			// gesture detection and allow the user to cancel via a vertical
			// scroll than the converse scenario of failing
			// to respond to a deliberate horizontal scroll.
			if ((dx > pagingSlop) && (dx > dy)) {
				touchState = 1;
			} else if (dy > pagingSlop) {
				touchState = 2;
			}

			// The listener receives the raw touchState value (0, 1 or 2) on every unclassified
			// move. computeScroll reuses the same callback with values 3 and 4.
			if (pageListener != null) {
				pageListener.onStateChanged(touchState);
			}

			break;

		case MotionEvent.ACTION_UP:
			// Release the drag.
			touchState = 0;
			break;
		}

		// return true when intercept, and return false to avoid intercept
		return (touchState == 1);
	}

	/*
	 * Dispatch the touch event that is intercepted or not intercepted
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled) {
			return super.onTouchEvent(ev);
		}

		this.trackVelocity(ev);
		final float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				scrollFinishedPending = true;
			}

			downX = x;
			pageTrackPending = false;

			break;
		case MotionEvent.ACTION_MOVE:
			// downX is reset to x on every move, so deltaX is the step since the previous event
			// rather than the distance since the down event. offset accumulates those steps.
			final float deltaX = x - downX;
			downX = x;
			offset += deltaX;

			boolean scrollPerformed = true;
			// Clamps offset into [0, maxOffset]. Because minOffset is 0, the second branch can
			// only be reached if minOffset is raised above 0.
			if (offset < 0) {
				offset = 0;
			} else if (offset < minOffset && offset >= 0) {
				offset = minOffset; // correct min offset
				scrollPerformed = false;
			} else if (offset > maxOffset) {
				offset = maxOffset;
			}

			// animate only while dragging
			if (scrollPerformed) {
				// startScroll is called with the default duration at the new offset, and
				// computeScroll then overwrites offset from scroller.getCurrX. This means the drag
				// position is driven through the Scroller.
				scroller.startScroll(Math.round(offset), 0, 0,
						0);
				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Units of 1000 give pixels per second, capped at maxFlingVelocity. This path relies
			// on trackVelocity having created the tracker earlier in the same call.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();

			pageTrackPending = true;
			// A fast enough fling decides the direction, so a rightward fling opens the list.
			// Otherwise the nearer edge wins: with pageWidth 600, an offset above 300 snaps to
			// 600.
			if (Math.abs(velocityX) > minFlingVelocity) {
				if (velocityX > 0) {
					scrollToPosition((int) maxOffset, velocityX);
				} else {
					scrollToPosition((int) minOffset, velocityX);
				}
			} else if (offset > (maxOffset - minOffset) / 2) {
				scrollToPosition((int) maxOffset, velocityX);
			} else {
				scrollToPosition((int) minOffset, velocityX);
			}

			if (pageListener != null) {
				pageListener.onTouchReleased();
			}


			// The tracker is recycled after each release, and the next event creates a fresh one.
			releaseVelocityTracker();

			break;
		}
		// touch event is consumed here
		return true;
	}

	/*
	 * This method is called once the view is drawn to destination, so we do
	 * layout here
	 * 
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		// While the scroller runs, only child 1 is laid out again at the current offset. Its right
		// edge is pushed out by the offset, so its width stays the same.
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrX(); // get current offset
			// right view
			View child = this.getChildAt(1);
			int r = 0;
			if (Math.round(offset) > 0) {
				r = child.getMeasuredWidth() + Math.round(offset);
			} else {
				r = child.getMeasuredWidth();
			}
			child.layout(Math.round(offset), 0, r, child.getMeasuredHeight());
			postInvalidate(); // kick another loop
		} else if (!scrollFinishedPending) {
			// this is executed once after the animation ends
			scrollFinishedPending = true;

			if (context != null
					&& (context instanceof BookReader || context instanceof LocalBookReader)
					&& pendingBroadcast != null) {
				// The broadcast goes out only from BookReader. LocalBookReader still clears the
				// pending page and notifies the listener.
				if (context instanceof BookReader) {
					// send broadcast to switch reader view if in BookReader
					context.sendBroadcast(new Intent(pendingBroadcast));
				}
				int buttonMode = -1;
				if (pageListener != null) {
					// This compares references, so it matches only when pendingBroadcast holds the
					// same string literal that scrollToPosition assigned. Value 3 means the reader
					// page and 4 means the list page.
					if (pendingBroadcast == "READER_PAGEcom.norvovik.client") {
						buttonMode = 3;
					} else {
						buttonMode = 4;
					}
					pageListener.onStateChanged(buttonMode);

				}

				pendingBroadcast = null;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// decide the size of root view given width of screen and height of
		// scroll view

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(width, height);

		// calculate child view measure spec, based on layout_width property
		final int newHeight = MeasureSpec.makeMeasureSpec(
				this.getMeasuredHeight(), MeasureSpec.EXACTLY);
		// Only the first two children get their own specs. Any child past index 1 is measured with
		// child 1's full-width spec.
		final int count = getChildCount();
		int newWidth = 0;
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			if (i == 0) {
				// left screen
				newWidth = MeasureSpec.makeMeasureSpec(pageWidth,
						MeasureSpec.EXACTLY);
			} else if (i == 1) {
				// right screen
				newWidth = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(),
						MeasureSpec.EXACTLY);
			}
			child.measure(newWidth, newHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (i == 0) {
				// left screen
				child.layout(0, 0, child.getMeasuredWidth(),
						child.getMeasuredHeight());
			} else if (i == 1) {
				// right screen
				int r1 = 0;
				if (Math.round(offset) > 0) {
					r1 = child.getMeasuredWidth() + Math.round(offset);
				} else {
					r1 = child.getMeasuredWidth();
				}
				child.layout(Math.round(offset), 0, r1,
						child.getMeasuredHeight());
			}
		}
	}

	public void setScrollEnabled(boolean val) {
		this.scrollEnabled = val;
	}

	/**
	 * This returns true whenever child 1's on-screen left edge is not at x=0.
	 */
	public boolean isChildShifted() {
		int[] location = new int[2];
		getChildAt(1).getLocationOnScreen(location);
		return location[0] != 0;
	}

	public void setPageListener(SettingsReceiver pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * Snaps child 1 fully to one side based on its current screen position. A left edge below 0
	 * resets it to 0, and one above 0 moves it to one child width. At exactly 0 nothing changes.
	 */
	public void clampToEdge() {
		int[] location = new int[2];
		View child = getChildAt(1);
		child.getLocationOnScreen(location);
		int width = child.getMeasuredWidth();

		if (location[0] < 0) {
			offset = 0;
			child.layout(0, 0, width, child.getMeasuredHeight());
			postInvalidate();
		} else if (location[0] > 0) {
			offset = width;
			child.layout(width, 0, width * 2, child.getMeasuredHeight());
			postInvalidate();
		}
	}

	/**
	 * Child 1 is moved back over the reader only when no animation is running. currentPage is
	 * always cleared, so the next scroll will broadcast even if it targets the same page.
	 */
	public void resetPage() {
		View child = getChildAt(1);
		if (child != null && (scroller == null || scroller.isFinished())) {
			int[] location = new int[2];
			child.getLocationOnScreen(location);
			int width = child.getMeasuredWidth();
			offset = 0;
			child.layout(0, 0, width, child.getMeasuredHeight());
			postInvalidate();
		}
		currentPage = null;
	}

	public void setReaderPage() {
		currentPage = "READER_PAGEcom.norvovik.client";
	}

	public void trackEvent(String eventId, String eventInfo) {
		AnalyticsTracker.getInstance().trackEvent(context, eventId, eventInfo);
	}

	/**
	 * After this call scroller and context are null, so any further touch or computeScroll on this
	 * view would fail.
	 */
	public void release() {
		if (scroller != null) {
			scroller.abortAnimation();
			scroller = null;
		}
		velocityTracker = null;
		viewConfig = null;
		currentPage = null;
		pendingPage = null;
		pageListener = null;
		pendingBroadcast = null;
		removeAllViews();
		setBackgroundDrawable(null);
		logTag = null;
		context = null;
	}
}
