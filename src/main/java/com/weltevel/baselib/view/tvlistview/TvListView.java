/*
 * A ListView for remote-control navigation that tracks one selected row itself. It highlights that
 * row, and optionally scales it, while the list has focus or memory selection is on. Selection
 * reports update mSelectedPosition and a weak reference to the highlighted row view. Focus changes
 * re-highlight or unhighlight that view, and Checkable rows are checked while focus is elsewhere
 * so the choice stays marked. Selections reach an OnChildViewHolderSelectedListener through post,
 * key-ups are forwarded directly, and clearSelectedPosition resets the list while skipping the
 * selection report its reset causes.
 */
package com.weltevel.baselib.view.tvlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.weltevel.tv.utils.ViewFocusableUtils;

import java.lang.ref.WeakReference;

public class TvListView extends ListView implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private boolean isAnim = false; // 是否需要缩放，默认不需要

    private final float SIZE_SCALE = 1.08f; // 缩放值
    private final long SCALE_DURATION = 130; // 缩放耗时
    /**
     * May be null, in which case neither selections nor key-ups are forwarded.
     */
    OnChildViewHolderSelectedListener mSelectedListener;
    /**
     * Adapter position of the tracked row; -1 means none, and a child lookup with it then finds no
     * view because the index is negative.
     */
    private int mSelectedPosition = -1;
    /**
     * Weak, so a detached row view can be collected; getLastFocusView treats a cleared reference
     * as none.
     */
    private WeakReference<View> mLastFocusViewWR; //上一个选中的控件
    /**
     * When true, onItemSelected highlights rows and notifies the listener even while the list
     * lacks focus.
     */
    private boolean mIsMemorySelected;
    /**
     * Set while clearSelectedPosition waits for the list's report of its move to row 0.
     */
    private boolean mIsClearing;

    public TvListView(Context context) {
        super(context);
        init();
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers this view as its own selection and focus listener, so replacing either listener
     * from outside stops the tracking below.
     */
    public void init() {

        this.setOnItemSelectedListener(this);
        // 设置焦点抓换监听
        this.setOnFocusChangeListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            if (hasFocus) { // 获得焦点
                // The child index is the adapter position minus the first visible position:
                // position 12 with row 10 at the top is child 2. An off-screen or -1 position
                // gives null.
                View curView = this.getChildAt(mSelectedPosition - this.getFirstVisiblePosition());
                if (curView != null) {
                    if (isAnim) {
                        curView.animate().scaleX(SIZE_SCALE).scaleY(SIZE_SCALE).setDuration(SCALE_DURATION).start();
                    }
                    curView.setSelected(true);
                    // Checkable rows are unchecked while focused, because the checked state marks
                    // the remembered row while focus is elsewhere.
                    if (curView instanceof Checkable) {
                        ((Checkable) curView).setChecked(false);
                    }
                    mLastFocusViewWR = new WeakReference<>(curView);
                }
            } else { // 失去焦点
                // Nothing is highlighted, or the view was already collected.
                if (getLastFocusView() == null) {
                    return;
                }
                if (getLastFocusView() instanceof Checkable) {
                    ((Checkable) getLastFocusView()).setChecked(true);
                }
                if (isAnim) {
                    getLastFocusView().animate().scaleX(1).scaleY(1).setDuration(SCALE_DURATION).start();
                }
                getLastFocusView().setOnFocusChangeListener(null);
                getLastFocusView().setSelected(false);
            }
        } catch (Throwable e) {
            // Failures are only logged, so focus handling never throws back into the framework.
            e.printStackTrace();
        }

    }

    public void setIsMemorySelected(boolean isMemorySelected) {
        this.mIsMemorySelected = isMemorySelected;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Tracks the new position before getItemY runs, so the offset is measured from that position's
     * row if it is on screen, and 0 otherwise.
     */
    public void setCommSelectedPosition(int position) {
        if (getLastFocusView() != null) {
            if (getLastFocusView() instanceof Checkable) {
                ((Checkable) getLastFocusView()).setChecked(false);
            }
        }
        mSelectedPosition = position;
        int y = getItemY();
        setSelectionFromTop(position, y);
    }

    public void setSelectedPosition(int position) {
        setCommSelectedPosition(position);
        ViewFocusableUtils.setViewFocusable(this);
    }

    public void requestItemFocus() {
        try {
            ViewFocusableUtils.setViewFocusable(this);
            int y = getItemY();
            setSelectionFromTop(mSelectedPosition, y);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the offset from the list top at which to place the tracked row. It is 0 when the row
     * is off screen or starts above the top; otherwise it is the row's top, clamped so the row's
     * bottom stays inside the list.
     */
    public int getItemY() {
        int y = 0;
        try {
            View view = this.getChildAt(mSelectedPosition - this.getFirstVisiblePosition());
            if (null == view) {
                return 0;
            }
            y = view.getTop();
            if (y < 0) {
                return 0;
            }
            // keep the item from extending past the bottom of the list
            int lastScrollPosition = getHeight() - view.getHeight();
            if (lastScrollPosition < y) {
                return lastScrollPosition;
            } else {
                return y;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return y;

    }

    /**
     * 清空选中状态
     */
    public void clearSelectedPosition() {
        try {
            if (getLastFocusView() != null) {
                getLastFocusView().setSelected(false);
                getLastFocusView().setOnFocusChangeListener(null);
                clearLastFocusView();
            }
            // The list moves to row 0 in a later layout pass and reports it only then (when the
            // selection changes): that report is skipped so it cannot select the row again.
            mIsClearing = !isInTouchMode() && getCount() > 0 && getSelectedItemPosition() != 0;
            setSelection(0);
            // Reset after setSelection so that no tracked position remains; child 0 is also
            // unselected directly.
            mSelectedPosition = -1;
            View childAt = this.getChildAt(0);
            if (childAt != null) {
                childAt.setSelected(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mSelectedListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the one report that clearSelectedPosition expects, leaving the tracked state
        // cleared.
        if (mIsClearing) {
            mIsClearing = false;
            return;
        }
        // Undoes the previous row's highlight, checked state and scale before adopting the new
        // row.
        if (getLastFocusView() != null) {
            if (getLastFocusView() instanceof Checkable) {
                ((Checkable) getLastFocusView()).setChecked(false);
            }
            getLastFocusView().setSelected(false);
            getLastFocusView().setOnFocusChangeListener(null);
            if (isAnim) {
                getLastFocusView().animate().scaleX(1).scaleY(1).setDuration(SCALE_DURATION).start();
            }
            clearLastFocusView();
        }
        // With a null view the old position is kept, but the old reference has already been
        // dropped above.
        if (view != null) {
            mLastFocusViewWR = new WeakReference<>(view);
            mSelectedPosition = position;
        }
        // The callback is posted so that it runs after the current selection pass, and it reads
        // the listener at that later time.
        if (hasFocus() || mIsMemorySelected) {
            if (view != null) {
                view.setSelected(true);
                if (isAnim) {
                    view.animate().scaleX(SIZE_SCALE).scaleY(SIZE_SCALE).setDuration(SCALE_DURATION).start();
                }
            }
            post(() -> {
                OnChildViewHolderSelectedListener listener = mSelectedListener;
                if (listener != null) {
                    listener.onChildViewHolderSelected(parent, view, position, id);
                }
            });
        }
        // The checked state mirrors focus: unchecked while the list is focused, checked otherwise.
        if (getLastFocusView() != null) {
            if (getLastFocusView() instanceof Checkable) {
                if (hasFocus()) {
                    ((Checkable) getLastFocusView()).setChecked(false);
                } else {
                    ((Checkable) getLastFocusView()).setChecked(true);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private View getLastFocusView() {
        if (mLastFocusViewWR == null || mLastFocusViewWR.get() == null) {
            return null;
        }
        return mLastFocusViewWR.get();
    }

    /**
     * Dereferences the field without a check; both callers first confirm that getLastFocusView is
     * non-null.
     */
    private void clearLastFocusView() {
        mLastFocusViewWR.clear();
        mLastFocusViewWR = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The listener's result is ignored, and the list's own key-up handling always runs
        // afterwards.
        OnChildViewHolderSelectedListener listener = mSelectedListener;
        if (listener != null) {
            listener.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
