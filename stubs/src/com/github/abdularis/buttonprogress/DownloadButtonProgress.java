// Stand-in for the progress button library's DownloadButtonProgress (com.github.abdularis.buttonprogress): a round button
// with its states, drawn as one plain solid circle whose colour tells the state (grey idle, amber in progress, green done)
// with the state's word on it and as its content description (the app's strings connect_button_*).
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.talvinor.android.R;

public class DownloadButtonProgress extends View {
    /**
     * There is no STATE_DETERMINATE (3) here, unlike the library, so the button never shows a
     * progress value.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_INDETERMINATE = 2;
    public static final int STATE_FINISHED = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currState = STATE_IDLE;

    public DownloadButtonProgress(Context context) {
        this(context, null);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setState(STATE_IDLE);
    }

    public int getCurrState() { return currState; }

    public void setIdle() { setState(STATE_IDLE); }

    public void setIndeterminate() { setState(STATE_INDETERMINATE); }

    public void setFinish() { setState(STATE_FINISHED); }

    private void setState(int state) {
        currState = state;
        setContentDescription(getContext().getString(state == STATE_IDLE ? R.string.connect_button_idle
                : state == STATE_FINISHED ? R.string.connect_button_finished : R.string.connect_button_in_progress));
        invalidate();
    }

    /**
     * Draws no icons, progress arc or spinning animation, as the library does; only a filled
     * circle with the state's word.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(currState == STATE_IDLE ? 0xFF616161 : currState == STATE_FINISHED ? 0xFF2E7D32 : 0xFFFFA000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        textPaint.setColor(currState == STATE_INDETERMINATE ? 0xFF000000 : 0xFFFFFFFF);
        textPaint.setTextSize(radius / 3f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContentDescription().toString(), getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
