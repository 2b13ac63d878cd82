/*
 * Hit-tests touch events against nine dot areas and records each hit twice: in pattern, to keep
 * the order, and in drawn, to answer membership. A straight or diagonal jump over a dot fills in
 * the dot between. The listener hears started, progress, completed and cleared, and
 * patternInProgress tracks whether a started pattern is still open. setPattern and setDisplayMode
 * let the caller show a pattern in a given mode. onDraw draws the path and dots from the same
 * state, and stealth mode hides which dots were hit.
 */
package secret.applock.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; a finger joins them into a pattern, which is reported to
 * the {@link OnPatternListener}.
 */
public class LockPatternView extends View
{
    private static final int MATRIX_WIDTH = 3;

    /**
     * One dot of the grid. There is one instance per position, so that lists of
     * cells compare equal when they hold the same positions.
     */
    public static class Cell implements Parcelable
    {
        /**
         * Made once by the static block. of() hands out these shared instances, so cells compare
         * by identity and unparcelled cells are the same objects.
         */
        private static final Cell[][] CELLS = new Cell[MATRIX_WIDTH][MATRIX_WIDTH];

        static
        {
            for (int i = 0; i < MATRIX_WIDTH; i++)
            {
                for (int j = 0; j < MATRIX_WIDTH; j++)
                {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column)
        {
            this.row = row;
            this.column = column;
        }

        /**
         * @param index row * 3 + column
         */
        public static Cell of(int index)
        {
            // Index 7 gives row 2, column 1. Indexes outside 0 to 8 fall outside the array.
            return of(index / MATRIX_WIDTH, index % MATRIX_WIDTH);
        }

        public static Cell of(int row, int column)
        {
            return CELLS[row][column];
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Parcelable.Creator<Cell> CREATOR = new Parcelable.Creator<Cell>()
        {
            @Override
            public Cell createFromParcel(Parcel source)
            {
                // Reads row, then column, in the order writeToParcel wrote them.
                return of(source.readInt(), source.readInt());
            }

            @Override
            public Cell[] newArray(int size)
            {
                return new Cell[size];
            }
        };
    }

    /**
     * How the current pattern is shown.
     */
    public enum DisplayMode
    {
        /** The pattern drawn is correct (or being drawn). */
        Correct,
        /** The pattern is shown as one to copy. */
        Animate,
        /** The pattern is wrong. */
        Wrong
    }

    public interface OnPatternListener
    {
        void onPatternStarted();

        void onPatternCleared();

        void onPatternProgress(List<Cell> pattern);

        void onPatternCompleted(List<Cell> pattern);
    }

    /**
     * Holds the dots in the order they were hit. drawn mirrors the same membership by position,
     * and addCell and resetPattern always change both together.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(MATRIX_WIDTH * MATRIX_WIDTH);
    private final boolean[][] drawn = new boolean[MATRIX_WIDTH][MATRIX_WIDTH];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean patternInProgress;
    /**
     * Last touch position, -1 before any touch. onDraw uses it for the loose end of the path.
     */
    private float fingerX = -1;
    private float fingerY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener)
    {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode)
    {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled)
    {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Shows the given pattern in the given mode; a null pattern clears the grid,
     * a null mode shows it as Correct.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern)
    {
        // Cells are added as given, without the hit test or middle-dot fill of touch input, and
        // the listener is not told.
        resetPattern();
        if (pattern != null)
        {
            for (Cell cell : pattern)
            {
                addCell(cell);
            }
        }
        setDisplayMode(displayMode);
    }

    public List<Cell> getPattern()
    {
        // Returns a copy, so callers cannot change the view's own list.
        return new ArrayList<Cell>(pattern);
    }

    public void setDisplayMode(DisplayMode displayMode)
    {
        if (displayMode != null)
        {
            this.displayMode = displayMode;
        }
        invalidate();
    }

    public DisplayMode getDisplayMode()
    {
        return displayMode;
    }

    /**
     * Clears the grid without telling the listener.
     */
    public void clearPattern()
    {
        resetPattern();
    }

    private void resetPattern()
    {
        pattern.clear();
        for (int i = 0; i < MATRIX_WIDTH; i++)
        {
            for (int j = 0; j < MATRIX_WIDTH; j++)
            {
                drawn[i][j] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void addCell(Cell cell)
    {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view is square at the smaller default side, so 1000 by 1400 becomes 1000 by 1000.
        final int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth()
    {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MATRIX_WIDTH;
    }

    private float cellHeight()
    {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) MATRIX_WIDTH;
    }

    private float centerX(int column)
    {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row)
    {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /**
     * @return the cell whose dot area holds the point, or null
     */
    private Cell cellAt(float x, float y)
    {
        // A point hits when it lies within 35% of a cell's size of a dot's centre on both axes.
        // For a 300 px cell that is 105 px. The gaps between dots let a drag pass a dot without
        // taking it.
        final float hitWidth = cellWidth() * 0.35f;
        final float hitHeight = cellHeight() * 0.35f;
        for (int i = 0; i < MATRIX_WIDTH; i++)
        {
            for (int j = 0; j < MATRIX_WIDTH; j++)
            {
                if (Math.abs(x - centerX(j)) <= hitWidth && Math.abs(y - centerY(i)) <= hitHeight)
                {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    /**
     * Adds the cell under the point, and a skipped dot between it and the last
     * one, if it is not drawn yet.
     *
     * @return the cell added, or null
     */
    private Cell detectAndAddHit(float x, float y)
    {
        final Cell cell = cellAt(x, y);
        // A point already drawn is ignored, so each dot enters the pattern at most once.
        if (cell == null || drawn[cell.row][cell.column])
        {
            return null;
        }
        if (!pattern.isEmpty())
        {
            final Cell last = pattern.get(pattern.size() - 1);
            final int dRow = cell.row - last.row;
            final int dColumn = cell.column - last.column;
            // Fills a middle dot only when neither distance is 1, which means a jump of two
            // straight or diagonally. (0,0) to (0,2) adds (0,1), and (0,0) to (2,2) adds (1,1).
            // (0,0) to (1,2) has a row distance of 1, so nothing is added.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1)
            {
                final Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!drawn[middle.row][middle.column])
                {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        if (tactileFeedbackEnabled)
        {
            // These flags ignore the view and system settings, so tactileFeedbackEnabled alone
            // decides.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Every press starts a new pattern. A press that misses every dot while a pattern
                // was open tells the listener it was cleared.
                resetPattern();
                if (detectAndAddHit(event.getX(), event.getY()) != null)
                {
                    patternInProgress = true;
                    if (listener != null) listener.onPatternStarted();
                }
                else if (patternInProgress)
                {
                    patternInProgress = false;
                    if (listener != null) listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Remembering the size means progress is reported only when this move added a dot.
                final int size = pattern.size();
                // Historical points batched into this event are tested too, so a fast drag does
                // not skip a dot between samples.
                for (int i = 0; i < event.getHistorySize(); i++)
                {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                if (pattern.size() > size)
                {
                    if (!patternInProgress)
                    {
                        patternInProgress = true;
                        if (listener != null) listener.onPatternStarted();
                    }
                    if (listener != null) listener.onPatternProgress(getPattern());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Completion is reported only for a started pattern. The dots stay shown until the
                // next press or setPattern.
                if (patternInProgress)
                {
                    patternInProgress = false;
                    if (listener != null) listener.onPatternCompleted(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress)
                {
                    patternInProgress = false;
                    resetPattern();
                    if (listener != null) listener.onPatternCleared();
                }
                break;
            default:
                // Other actions are not consumed, and the finger position is not stored for them.
                return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Stroke width and dot radii scale with the smaller cell side, so they fit either axis.
        final float cellSize = Math.min(cellWidth(), cellHeight());
        final int color;
        // One opaque colour per display mode, used for both the path and the hit dots.
        switch (displayMode)
        {
            case Wrong:
                color = 0xFFF44336;
                break;
            case Animate:
                color = 0xFF2196F3;
                break;
            default:
                color = 0xFFFFFFFF;
                break;
        }
        // stealth mode hides the path, except to show it was wrong
        final boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        if (showPath && !pattern.isEmpty())
        {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++)
            {
                final Cell c = pattern.get(i);
                if (i == 0) path.moveTo(centerX(c.column), centerY(c.row));
                else path.lineTo(centerX(c.column), centerY(c.row));
            }
            // The path reaches the finger only while a pattern is open and a touch has been
            // recorded.
            if (patternInProgress && fingerX >= 0)
            {
                path.lineTo(fingerX, fingerY);
            }
            pathPaint.setColor(color);
            // An alpha of 160 out of 255 makes the path partly see-through. The dots drawn after
            // it sit on top.
            pathPaint.setAlpha(160);
            pathPaint.setStrokeWidth(cellSize * 0.08f);
            canvas.drawPath(path, pathPaint);
        }

        for (int i = 0; i < MATRIX_WIDTH; i++)
        {
            for (int j = 0; j < MATRIX_WIDTH; j++)
            {
                // When the path is hidden, hit dots are drawn like unhit ones. A hit dot has twice
                // the radius: 0.12 against 0.06 of the cell size, so 36 px against 18 px for a 300
                // px cell.
                final boolean lit = showPath && drawn[i][j];
                dotPaint.setColor(lit ? color : 0xB3FFFFFF);
                canvas.drawCircle(centerX(j), centerY(i), cellSize * (lit ? 0.12f : 0.06f), dotPaint);
            }
        }
    }
}
