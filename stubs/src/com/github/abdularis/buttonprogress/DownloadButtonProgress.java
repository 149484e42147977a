// Stand-in for the progress button library's DownloadButtonProgress (com.github.abdularis.buttonprogress): a round button
// with four states, drawn as one plain solid circle whose colour tells the state (grey idle, amber in progress, green done).
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DownloadButtonProgress extends View {
    public static final int STATE_IDLE = 1;
    public static final int STATE_INDETERMINATE = 2;
    public static final int STATE_FINISHED = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currState = STATE_IDLE;

    public DownloadButtonProgress(Context context) {
        this(context, null);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public int getCurrState() { return currState; }

    public void setIdle() { setState(STATE_IDLE); }

    public void setIndeterminate() { setState(STATE_INDETERMINATE); }

    public void setFinish() { setState(STATE_FINISHED); }

    private void setState(int state) {
        currState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(currState == STATE_IDLE ? 0xFF9E9E9E : currState == STATE_FINISHED ? 0xFF43A047 : 0xFFFFA000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
