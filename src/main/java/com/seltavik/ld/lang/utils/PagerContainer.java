/*
 * A FrameLayout that wraps a ViewPager as its first child, with child clipping turned off so
 * neighbouring pages can be drawn beyond the pager's bounds. Touches anywhere in the container are
 * shifted onto the pager's centre and passed to it. The whole container is redrawn while a page
 * scroll is in progress.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements
		ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private Point centerPoint = new Point();
	private Point touchPoint = new Point();
	boolean scrolling = false;

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClipChildren(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	@Override
	protected void onFinishInflate() {
		// Any failure here, such as a missing child or one that is not a ViewPager, surfaces as an
		// IllegalStateException.
		try {
			pager = (ViewPager) getChildAt(0);
			pager.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException(
					"The root child of PagerContainer must be a ViewPager");
		}
	}

	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerPoint.x = w / 2;
		centerPoint.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchPoint.x = (int) ev.getX();
				touchPoint.y = (int) ev.getY();
				break;
		}
		// Each event is shifted by the distance from the ACTION_DOWN point to the centre, so the
		// gesture starts at the centre and keeps its motion. For example, in a 400x200 container a
		// down at (50,100) is offset by (150,0), so a move to (80,100) arrives at (230,100).
		ev.offsetLocation(centerPoint.x - touchPoint.x, centerPoint.y
				- touchPoint.y);
		return pager.dispatchTouchEvent(ev);
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Redraws the container on each scroll step, so pages drawn beyond the pager's bounds
		// follow the movement.
		if (scrolling)
			invalidate();
	}

	public void onPageSelected(int position) {
	}

	public void onPageScrollStateChanged(int state) {
		scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
	}
}
