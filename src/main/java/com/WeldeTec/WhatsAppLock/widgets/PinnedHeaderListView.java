package com.WeldeTec.WhatsAppLock.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SectionedBaseAdapter. The header of the section at the top stays pinned there,
 * and the next header pushes it up as it scrolls in. Clicks are reported as (section, position)
 * for rows and as a section for header rows.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Receives the clicks of a PinnedHeaderListView.
     */
    public interface OnItemClickListener {

        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    private SectionedBaseAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private View mPinnedHeader;
    private int mPinnedSection = -1;

    /**
     * Data changes can change the header text of the pinned section, so it is bound again.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedSection = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedSection = -1;
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mPinnedHeader = null;
        mPinnedSection = -1;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the ListView's own header views; the adapter's do not.
                int adapterPosition = position - getHeaderViewsCount();
                if (mOnItemClickListener == null || mAdapter == null || adapterPosition < 0
                        || adapterPosition >= mAdapter.getCount()) {
                    return;
                }
                int section = mAdapter.getSectionForPosition(adapterPosition);
                if (mAdapter.isSectionHeader(adapterPosition)) {
                    mOnItemClickListener.onSectionClick(parent, view, section, id);
                } else {
                    mOnItemClickListener.onItemClick(parent, view, section,
                            mAdapter.getPositionInSectionForPosition(adapterPosition), id);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mAdapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
        // While the ListView's own header views are on top nothing is pinned.
        if (firstPosition < 0 || firstPosition >= mAdapter.getCount()) {
            return;
        }
        int section = mAdapter.getSectionForPosition(firstPosition);
        View header = getPinnedHeader(section);
        if (header == null) {
            return;
        }
        int headerHeight = header.getMeasuredHeight();
        int top = getPaddingTop();
        // The next section's header row, when on screen, pushes the pinned one up.
        if (section + 1 < mAdapter.getSectionCount()) {
            int nextHeader = mAdapter.getPositionForSection(section + 1) + getHeaderViewsCount()
                    - getFirstVisiblePosition();
            if (nextHeader >= 0 && nextHeader < getChildCount()) {
                int nextTop = getChildAt(nextHeader).getTop();
                if (nextTop < top + headerHeight) {
                    top = nextTop - headerHeight;
                }
            }
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The header view of section, bound again only when the section or the data changed, measured
     * to the list's width.
     */
    private View getPinnedHeader(int section) {
        if (section != mPinnedSection || mPinnedHeader == null) {
            mPinnedHeader = mAdapter.getSectionHeaderView(section, mPinnedHeader, this);
            mPinnedSection = section;
            if (mPinnedHeader == null) {
                return null;
            }
            mPinnedHeader.forceLayout();
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mPinnedHeader.isLayoutRequested() || mPinnedHeader.getWidth() != width) {
            measureHeader(mPinnedHeader, width);
            mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());
        }
        return mPinnedHeader;
    }

    private void measureHeader(View header, int width) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }
}
