/*
 * Working replacement for the lock-pattern library's pattern view (that library is not served
 * here). A 3x3 grid of dots: touches join dots into a pattern, the listener hears each step.
 *
 * Touch handling (onTouchEvent):
 *   DOWN  starts a new pattern: the previous one is cleared (onPatternCleared if it had cells),
 *         the display mode goes back to Correct, and the cell under the finger, if any, is added.
 *   MOVE  adds every cell the finger passes over (the straight line from the previous point,
 *         historical points included), each cell once. Passing over a cell adds it even when it
 *         lies between two others (0 -> 2 gives 0, 1, 2).
 *   UP    ends the pattern and calls onPatternDetected if it has cells. UP adds no cell itself:
 *         the app's OnTouchListener judges the pattern on UP before this view sees the event,
 *         so the pattern must already be whole by then.
 * A cell is hit when the touch lies within its circle (radius 0.35 of a cell's smaller side).
 * The first cell added in a gesture calls onPatternStart, each added cell onPatternCellAdded.
 * The list given to the listener is a live, read-only view of the current pattern: after
 * clearPattern() or a new DOWN it is empty.
 * clearPattern() also ends a gesture in progress: the rest of that gesture is ignored.
 *
 * Tests: drawPatternByTouch(...) dispatches DOWN/MOVE/UP MotionEvents through
 * dispatchTouchEvent (so an OnTouchListener sees them too); cellCenterX/cellCenterY give the
 * coordinates for hand-made events. Both need the view laid out (non-zero size).
 */
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LockPatternView extends View {

    /** One dot of the 3x3 grid; equal when row and column are equal. */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        /** The cell at row, column (each 0..2). */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell other = (Cell) o;
            return mRow == other.mRow && mColumn == other.mColumn;
        }

        @Override
        public int hashCode() {
            return mRow * 3 + mColumn;
        }

        @Override
        public String toString() {
            return "(row=" + mRow + ",column=" + mColumn + ")";
        }
    }

    /** How the pattern is shown: Correct and Animate in the regular colour, Wrong in red. */
    public enum DisplayMode {
        Correct, Wrong, Animate
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_IDLE = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF33B5E5;
    private static final int COLOR_WRONG = 0xFFE53935;
    private static final float HIT_RADIUS_RATIO = 0.35f;
    private static final float DOT_RADIUS_RATIO = 0.08f;
    private static final float PATH_WIDTH_RATIO = 0.06f;
    private static final int DEFAULT_SIZE_DP = 280;

    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    private final List<Cell> mPatternView = Collections.unmodifiableList(mPattern);
    private final boolean[][] mUsed = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode;
    private boolean mTactileFeedbackEnabled = true;
    private boolean mPatternInProgress;
    private float mLastX;
    private float mLastY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode == null ? DisplayMode.Correct : displayMode;
        invalidate();
    }

    /** Stealth mode draws neither the path nor the chosen dots. */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    /** A short haptic tick for each added cell when enabled (default on). */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /** Empties the pattern, shows Correct again and ignores the rest of a gesture in progress. */
    public void clearPattern() {
        mPattern.clear();
        clearUsed();
        mDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
        invalidate();
    }

    /** X of the centre of cells in the given column (0..2), in view coordinates. */
    public float cellCenterX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    /** Y of the centre of cells in the given row (0..2), in view coordinates. */
    public float cellCenterY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * For tests: draws a pattern as a finger would, by dispatching DOWN at the first cell's
     * centre, a MOVE to each following cell's centre, and UP at the last one. Cells are given as
     * indices row * 3 + column. The finger travels in straight lines, so cells it passes over on
     * the way are added too. The view must be laid out.
     */
    public void drawPatternByTouch(int... cellIndices) {
        if (cellIndices == null || cellIndices.length == 0) {
            throw new IllegalArgumentException("no cells given");
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            throw new IllegalStateException("view is not laid out");
        }
        long downTime = SystemClock.uptimeMillis();
        long time = downTime;
        float x = 0;
        float y = 0;
        for (int i = 0; i < cellIndices.length; i++) {
            int index = cellIndices[i];
            if (index < 0 || index > 8) {
                throw new IllegalArgumentException("cell index must be 0..8: " + index);
            }
            x = cellCenterX(index % 3);
            y = cellCenterY(index / 3);
            dispatch(downTime, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            time += 20;
        }
        dispatch(downTime, time, MotionEvent.ACTION_UP, x, y);
    }

    private void dispatch(long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        try {
            dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                boolean hadCells = !mPattern.isEmpty();
                mPattern.clear();
                clearUsed();
                mDisplayMode = DisplayMode.Correct;
                if (hadCells && mListener != null) {
                    mListener.onPatternCleared();
                }
                mPatternInProgress = true;
                if (getParent() != null) {
                    // Keep scrolling parents from taking the gesture over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastX = x;
                mLastY = y;
                Cell cell = cellAt(x, y);
                if (cell != null) {
                    addCell(cell);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mPatternInProgress) {
                    return true;
                }
                for (int h = 0; h < event.getHistorySize(); h++) {
                    moveTo(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                moveTo(x, y);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!mPatternInProgress) {
                    return true;
                }
                mPatternInProgress = false;
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onPatternDetected(mPatternView);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (!mPatternInProgress) {
                    return true;
                }
                boolean hadCells = !mPattern.isEmpty();
                clearPattern();
                if (hadCells && mListener != null) {
                    mListener.onPatternCleared();
                }
                return true;
            }
            default:
                return true;
        }
    }

    /** Adds every cell on the straight line from the last point to (x, y). */
    private void moveTo(float x, float y) {
        float dx = x - mLastX;
        float dy = y - mLastY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float step = Math.max(1f, hitRadius() / 2f);
        int steps = Math.max(1, (int) Math.ceil(length / step));
        for (int i = 1; i <= steps && mPatternInProgress; i++) {
            float t = (float) i / steps;
            Cell cell = cellAt(mLastX + dx * t, mLastY + dy * t);
            if (cell != null && !mUsed[cell.getRow()][cell.getColumn()]) {
                addCell(cell);
            }
        }
        mLastX = x;
        mLastY = y;
    }

    private void addCell(Cell cell) {
        boolean first = mPattern.isEmpty();
        mUsed[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (mListener != null) {
            if (first) {
                mListener.onPatternStart();
            }
            mListener.onPatternCellAdded(mPatternView);
        }
    }

    /** The cell whose circle holds (x, y), or null. */
    private Cell cellAt(float x, float y) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth);
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - cellCenterX(column);
        float dy = y - cellCenterY(row);
        float radius = hitRadius();
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private void clearUsed() {
        for (boolean[] row : mUsed) {
            Arrays.fill(row, false);
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float cellSide() {
        return Math.min(cellWidth(), cellHeight());
    }

    private float hitRadius() {
        return cellSide() * HIT_RADIUS_RATIO;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = resolve(widthMode, MeasureSpec.getSize(widthMeasureSpec), defaultSize);
        int height = resolve(heightMode, MeasureSpec.getSize(heightMeasureSpec), defaultSize);
        // Where the parent leaves a side free, keep the grid square.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            width = height = Math.min(width, height);
        } else if (widthMode != MeasureSpec.EXACTLY) {
            width = widthMode == MeasureSpec.AT_MOST
                    ? Math.min(MeasureSpec.getSize(widthMeasureSpec), height) : height;
        } else if (heightMode != MeasureSpec.EXACTLY) {
            height = heightMode == MeasureSpec.AT_MOST
                    ? Math.min(MeasureSpec.getSize(heightMeasureSpec), width) : width;
        }
        setMeasuredDimension(width, height);
    }

    private static int resolve(int mode, int size, int defaultSize) {
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, defaultSize);
        }
        return defaultSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = cellSide();
        if (side <= 0) {
            return;
        }
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        boolean showPattern = !mInStealthMode;

        if (showPattern && !mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float cx = cellCenterX(cell.getColumn());
                float cy = cellCenterY(cell.getRow());
                if (i == 0) {
                    mPath.moveTo(cx, cy);
                } else {
                    mPath.lineTo(cx, cy);
                }
            }
            if (mPatternInProgress) {
                mPath.lineTo(mLastX, mLastY);
            }
            mPathPaint.setColor(color);
            mPathPaint.setAlpha(0xB0);
            mPathPaint.setStrokeWidth(side * PATH_WIDTH_RATIO);
            canvas.drawPath(mPath, mPathPaint);
        }

        float dotRadius = side * DOT_RADIUS_RATIO;
        mRingPaint.setStrokeWidth(side * PATH_WIDTH_RATIO / 2f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = cellCenterX(column);
                float cy = cellCenterY(row);
                if (showPattern && mUsed[row][column]) {
                    mRingPaint.setColor(color);
                    canvas.drawCircle(cx, cy, hitRadius(), mRingPaint);
                    mDotPaint.setColor(color);
                } else {
                    mDotPaint.setColor(COLOR_IDLE);
                }
                canvas.drawCircle(cx, cy, dotRadius, mDotPaint);
            }
        }
    }
}
