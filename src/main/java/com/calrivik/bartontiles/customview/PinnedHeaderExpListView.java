package com.calrivik.bartontiles.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calrivik.bartontiles.adapter.LevelExpandableListAdapter;

/**
 * ExpandableListView whose group header stays pinned at the top while the group's children scroll
 * under it. The header view is not a child of the list: the list measures, lays out and draws it
 * itself, on top of the rows. The adapter fills it through configurePinnedHeader, and the next
 * group's row pushes it up and out when it reaches the top.
 */
public class PinnedHeaderExpListView extends ExpandableListView {

	/** No header: nothing is shown at the first visible position. */
	private static final int PINNED_HEADER_GONE = 0;
	/** The header sits at the top of the list. */
	private static final int PINNED_HEADER_VISIBLE = 1;
	/** The next group's row is at the top, so the header may be pushed up by it. */
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderExpListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the view drawn as the pinned header, usually a group row inflated without a parent.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// A fading edge would show the rows through the header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * Bottom of the pinned header as drawn, in list coordinates: the header height, less the part
	 * pushed out above the top; 0 when no header is shown.
	 */
	public int getHeaderViewHeight() {
		if (mHeaderView == null || !mHeaderViewVisible) {
			return 0;
		}
		return Math.max(0, mHeaderView.getBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureHeaderView();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
					+ mHeaderViewWidth, getPaddingTop() + mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Updates the pinned header for the row at the given flat list position, normally the first
	 * visible one: which group it shows, and how far it is pushed up by the next group's row.
	 */
	public void configureHeaderView(int position) {
		ExpandableListAdapter expandableAdapter = getExpandableListAdapter();
		if (mHeaderView == null
				|| !(expandableAdapter instanceof LevelExpandableListAdapter)) {
			return;
		}
		LevelExpandableListAdapter adapter = (LevelExpandableListAdapter) expandableAdapter;
		long packedPosition = getExpandableListPosition(position);
		int groupPosition = getPackedPositionGroup(packedPosition);

		switch (getPinnedHeaderState(position, groupPosition)) {
		case PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(mHeaderView, groupPosition, MAX_ALPHA, this);
			layoutHeaderView(0);
			mHeaderViewVisible = true;
			break;

		case PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				// Example: header 48 high, first row's bottom at 30 gives y = -18.
				int bottom = firstView.getBottom() - getPaddingTop();
				if (bottom < mHeaderViewHeight) {
					y = bottom - mHeaderViewHeight;
					alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
				}
			}
			adapter.configurePinnedHeader(mHeaderView, groupPosition, alpha, this);
			layoutHeaderView(y);
			mHeaderViewVisible = true;
			break;

		default:
			break;
		}
	}

	/**
	 * GONE when the position holds no group or child; PUSHED_UP when the row after it starts a
	 * new group (the last child of a group, or a group without open children); VISIBLE otherwise.
	 */
	private int getPinnedHeaderState(int position, int groupPosition) {
		if (position < 0 || groupPosition < 0 || mHeaderViewHeight <= 0
				|| getExpandableListAdapter().getGroupCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		long packedPosition = getExpandableListPosition(position);
		if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_NULL) {
			return PINNED_HEADER_GONE;
		}
		long nextPackedPosition = getExpandableListPosition(position + 1);
		if (getPackedPositionType(nextPackedPosition) == PACKED_POSITION_TYPE_GROUP) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Places the header y pixels below the top of the list (y is 0 or less).
	 */
	private void layoutHeaderView(int y) {
		if (mHeaderView.isLayoutRequested()) {
			// The adapter's new text asked for a layout; the header has no parent to do it.
			measureHeaderView();
		}
		int top = getPaddingTop() + y;
		if (mHeaderView.isLayoutRequested() || mHeaderView.getTop() != top) {
			mHeaderView.layout(getPaddingLeft(), top, getPaddingLeft()
					+ mHeaderViewWidth, top + mHeaderViewHeight);
		}
	}

	/**
	 * Full list width less padding; the height the header's layout asks for, or its content
	 * height.
	 */
	private void measureHeaderView() {
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		int heightSpec;
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width),
				MeasureSpec.EXACTLY), heightSpec);
		mHeaderViewWidth = mHeaderView.getMeasuredWidth();
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderViewVisible) {
			if (mHeaderView.isLayoutRequested()) {
				layoutHeaderView(mHeaderView.getTop() - getPaddingTop());
			}
			int saveCount = canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
