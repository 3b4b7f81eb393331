/*
 * Turns a drag across the grid into a pattern. onTouchEvent clears on each touch-down and adds
 * each dot the finger comes near, at most once. On lift or cancel it reports the cells and their
 * digit string to the listener. onDraw paints the joined dots, and a line to the finger, from the
 * same pattern, used and drawing state. Hit radius, dot size and stroke all scale with the view's
 * size.
 */
package galrito.videolocker.videoplayer.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. Dots are numbered 1 to 9, row by row, and a pattern is reported as the
 * string of the numbers of its dots in the order they were joined.
 */
public class MaterialLockView extends View {

    /**
     * Wrong paints the path and used dots red, Correct blue; a new drawing resets to Correct once
     * its first dot is hit.
     */
    public enum DisplayMode {Correct, Wrong}

    public static class Cell {
        public final int row, column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Callers override these and call through to super.
     */
    public static class OnPatternListener {
        public void onPatternStart() {
        }

        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * Indexed by row*3+column; keeps each dot in a pattern at most once.
     */
    private final boolean[] used = new boolean[9];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first dot hit until lift or cancel; only then is a pattern reported.
     */
    private boolean drawing;
    private float touchX, touchY;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Also ends a drawing in progress without reporting it, but leaves displayMode as it was.
     */
    public void clearPattern() {
        pattern.clear();
        java.util.Arrays.fill(used, false);
        drawing = false;
        invalidate();
    }

    private float centreX(int column) {
        // For a 300 px wide view, column 1 gives 1.5*300/3 = 150.
        return (column + 0.5f) * getWidth() / 3f;
    }

    private float centreY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    // index (row*3+column) of the dot within a third of a cell of (x, y), or -1
    private int hit(float x, float y) {
        // On a 300x300 view the radius is 33.3 and dot centres are 100 apart, so hit circles never
        // overlap. A touch at (150, 180) is 30 from the centre dot and returns 4.
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centreX(i % 3), y - centreY(i / 3)) <= radius)
                return i;
        }
        return -1;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getActionMasked();
        // A Wrong colour from the last attempt stays until the first dot of the new drawing is
        // hit.
        if (action == MotionEvent.ACTION_DOWN)
            clearPattern();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = hit(touchX, touchY);
            // Only dots the finger lands on are added, so a dot passed over between two move
            // events is left out.
            if (index >= 0 && !used[index]) {
                if (!drawing) {
                    drawing = true;
                    displayMode = DisplayMode.Correct;
                    // Stops parents such as the pager from taking the rest of the gesture as a
                    // swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null)
                        listener.onPatternStart();
                }
                used[index] = true;
                pattern.add(new Cell(index / 3, index % 3));
            }
        } else if (drawing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            drawing = false;
            StringBuilder simple = new StringBuilder();
            for (Cell cell : pattern)
                simple.append(cell.row * 3 + cell.column + 1);
            if (listener != null)
                listener.onPatternDetected(new ArrayList<>(pattern), simple.toString());
        }
        invalidate();
        // Returning true for the down event keeps the move and up events of the gesture coming
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One colour serves both the path and the used dots.
        int colour = displayMode == DisplayMode.Wrong ? Color.RED : 0xFF2196F3;
        float size = Math.min(getWidth(), getHeight()) / 3f;
        pathPaint.setColor(colour);
        // For a 300 px view the cell is 100, the stroke 6.7 and the dot radius 10.
        pathPaint.setStrokeWidth(size / 15);
        path.reset();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            if (i == 0)
                path.moveTo(centreX(cell.column), centreY(cell.row));
            else
                path.lineTo(centreX(cell.column), centreY(cell.row));
        }
        // While drawing, the path ends in a line to the finger.
        if (drawing)
            path.lineTo(touchX, touchY);
        canvas.drawPath(path, pathPaint);
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(used[i] ? colour : Color.GRAY);
            canvas.drawCircle(centreX(i % 3), centreY(i / 3), size / 10, dotPaint);
        }
    }
}
