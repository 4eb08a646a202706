/*
 * Draws a circular countdown dial: a pie-shaped arc that shrinks clockwise from twelve o'clock as
 * time passes, a ring cut out by an inner disc, and the remaining time as hours.minutes.seconds in
 * the middle. The timer state lives in static fields, so every instance shows and drives the same
 * countdown, and a single static listener receives its updates. A Handler-posted Runnable advances
 * the elapsed time every 100 ms for durations up to 30 s and every 200 ms otherwise, catching up
 * to the wall clock when ticks run late. Drawing is decoupled from ticking: onDraw requests a
 * redraw every frame, and dispatchDraw paints the current static state into an offscreen bitmap.
 * Callers set a duration with SetTimerValue, then StartTimer begins ticking and ResetTimer stops
 * it.
 */
package com.velleren.imagestovideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class MyTimerView extends View {
    // Static, so the listener last set through any instance receives ticks, time-left strings and
    // touches for all instances.
    static private MyTimerEvents mMyTimerEvents = null;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Rect mBitmapRect, mTextRect;
    private Paint mCirclePaint, mArcBackPaint, mArcValuePaint, mTextPaint;
    private int mCircleColor = Color.WHITE, mArcBackColor = Color.WHITE, mArcValueColor = Color.RED, mTextColor = Color.WHITE;
    private RectF mDrawingRect;
    private int mWidth, mHeight;
    private float mDensity;
    // Duration and elapsed time are in seconds; mPercentage runs from 0 to 100 and is what the arc
    // reads.
    static private float mDuration = 60, mCurrentTime, mPercentage;
    static private boolean mTimerRunning = false;
    // These initial values assume the default 60 s duration, and SetTimerValue, StartTimer and
    // ResetTimer each recompute them.
    static private long mTimeStart = System.currentTimeMillis();
    static private long mTimeEnd = mTimeStart + (long) (mDuration * 1000);
    static private long mTimeRemaining = mTimeEnd - mTimeStart;
    static private long mTimeDiff = mTimeRemaining - (long) mCurrentTime;
    // The no-argument Handler binds to the looper of the thread that loads this class, so ticks
    // run on that thread.
    static private Handler mTimerHandler = new Handler();
    // Each tick advances elapsed time by its nominal step, adds any lag behind the wall clock,
    // clamps, recomputes the percentage, reschedules itself and then notifies the listener.
    static private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long timeNow = System.currentTimeMillis();
            mTimeRemaining = mTimeEnd - timeNow;

            if (mDuration <= 30) {   // <= 30 sec
                mCurrentTime += 0.1;
                // mTimeDiff is how far the wall clock is ahead of the elapsed time, in ms.
                // Example: at 350 ms after start with mCurrentTime 0.2, the step gives 0.3, the
                // diff is 50 and mCurrentTime becomes 0.35. A negative diff, when ticks run early,
                // is ignored rather than subtracted.
                mTimeDiff = (timeNow - (mTimeStart + (long) (mCurrentTime * 1000)));
                if ((mTimeDiff / 1000f) > 0)
                    mCurrentTime += ((mTimeDiff / 1000f));
                // The dial ends at its duration: RunTimer posts no tick from there.
                mCurrentTime = Math.min(mCurrentTime, mDuration);
                // The +0.5 biases the percentage upward. The result is capped at 100.
                mPercentage = ((100f * mCurrentTime) / mDuration) + 0.5f;
                // Example for a 10 s duration: 0.35 s elapsed gives 3.5 + 0.5 = 4.0.
                if (mPercentage > 100)
                    mPercentage = 100;
                // Rescheduling happens before the listener call, so a listener that calls
                // ResetTimer or SetTimerValue removes the tick just posted.
                RunTimer(100);
            } else { // > 30 sec
                mCurrentTime += 0.2;
                mTimeDiff = (timeNow - (mTimeStart + (long) (mCurrentTime * 1000)));
                if ((mTimeDiff / 1000f) > 0)
                    mCurrentTime += ((mTimeDiff / 1000f));
                mCurrentTime = Math.min(mCurrentTime, mDuration);
                mPercentage = ((100f * mCurrentTime) / mDuration) + 0.5f;
                if (mPercentage > 100)
                    mPercentage = 100;
                RunTimer(200);
            }

            if (mMyTimerEvents != null)
                mMyTimerEvents.CurrentTime(mCurrentTime, mPercentage);
        }
    };

    /*---------------------------------------------------------------------------------------*/
    public MyTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyTimerView(Context context) {
        this(context, null);
    }

    public MyTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /*---------------------------------------------------------------------------------------*/
    public interface MyTimerEvents {
        void CurrentTime(float time, float percentage);

        void TimerLeftString(String time);

        void OnTouch(MotionEvent event);
    }

    // Called from the constructor and again by StartTimer; it rebuilds every paint, so the colors
    // and the text size follow the current resources and measured width.
    public void init() {
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mCircleColor = getResources().getColor(R.color.bw00_20);
        mArcBackColor = getResources().getColor(R.color.bwff_60);
        mArcValueColor = getResources().getColor(R.color.redD_9e);
        mTextColor = getResources().getColor(R.color.bwff);
        mDensity = getContext().getResources().getDisplayMetrics().density; // 2.0=[xhdpi] 3.0=[xxhdpi]

        mCirclePaint = new Paint(Paint.DITHER_FLAG);
        mArcBackPaint = new Paint(Paint.DITHER_FLAG);
        mArcValuePaint = new Paint(Paint.DITHER_FLAG);

        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);
        // dispatchDraw sets this paint's transfer mode itself before each use.
        mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mArcBackPaint.setColor(mArcBackColor);
        mArcBackPaint.setStyle(Paint.Style.FILL);
        mArcBackPaint.setAntiAlias(true);
        mArcBackPaint.setXfermode(null);

        mArcValuePaint.setColor(mArcValueColor);
        mArcValuePaint.setStyle(Paint.Style.FILL);
        mArcValuePaint.setAntiAlias(true);
        mArcValuePaint.setXfermode(null);

        mTextRect = new Rect();
        mTextPaint = new Paint(Paint.DITHER_FLAG);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(30);
        // The target width is the inner disc radius, mWidth / 2 - mWidth / 6, e.g. 200 px for a
        // 600 px wide view, measured with a wide sample string. While mWidth is still 0, as in the
        // constructor, the loop stops at once and the size is 11.
        mTextPaint.setTextSize(getTextSize(mTextPaint, "9.9.59", mWidth / 2 - mWidth / 6));
    }

    // Replaces the static listener shared by all instances; passing null stops callbacks.
    public void SetTimerEvent(MyTimerEvents events) {
        mMyTimerEvents = events;
    }

    // Clearing the flag stops the next reschedule, and a tick that is already posted is dropped.
    public void SetTimerValue(long duration) {
        mTimerHandler.removeCallbacks(mTimerRunnable);
        // Only the duration is stored; the dial keeps showing "0.0.0" until StartTimer, because
        // the elapsed time is zero.
        mDuration = duration;
        mCurrentTime = 0;
        mPercentage = 0;
        mTimerRunning = false;
        mTimeStart = System.currentTimeMillis();
        mTimeEnd = System.currentTimeMillis() + (long) (mDuration * 1000);
        mTimeRemaining = mTimeEnd - mTimeStart;
        mTimeDiff = 0;
    }

    // Re-runs init first so the font is sized from the width measured since construction. Elapsed
    // time restarts from zero even if a countdown was in progress.
    public void StartTimer() {
        try {
            init();
            mCurrentTime = 0;
            mPercentage = 0;
            mTimerRunning = true;
            mTimeStart = System.currentTimeMillis();
            mTimeEnd = System.currentTimeMillis() + (long) (mDuration * 1000);
            mTimeRemaining = mTimeEnd - mTimeStart;
            mTimeDiff = 0;
            // The first tick delay matches the step the Runnable uses for this duration.
            if (mDuration <= 30) // <= 30 sec
                RunTimer(100);
            else                 // > 30 sec
                RunTimer(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops ticking like SetTimerValue but keeps the current duration, so a following StartTimer
    // repeats the same countdown.
    public void ResetTimer() {
        try {
            mTimerRunning = false;
            mTimerHandler.removeCallbacks(mTimerRunnable);
            mCurrentTime = 0;
            mPercentage = 0;
            mTimeStart = System.currentTimeMillis();
            mTimeEnd = System.currentTimeMillis() + (long) (mDuration * 1000);
            mTimeRemaining = mTimeEnd - mTimeStart;
            mTimeDiff = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removing pending callbacks first keeps at most one tick queued. Nothing is posted once the
    // timer is stopped or the elapsed time has reached the duration, which ends the countdown.
    private static void RunTimer(long MillisecondSpeed) {
        try {
            mTimerHandler.removeCallbacks(mTimerRunnable);
            if (mTimerRunning && mCurrentTime < mDuration)
                mTimerHandler.postDelayed(mTimerRunnable, MillisecondSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*---------------------------------------------------------------------------------------*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mWidth != 0 && mHeight != 0)
            setMeasuredDimension(width, height);
        else
            setMeasuredDimension(width, height);
        // These sizes feed init's text sizing when StartTimer runs; onSizeChanged stores the final
        // ones.
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // The pie arcs fill this full view rectangle, so a non-square view draws an oval.
        mDrawingRect = new RectF();
        mDrawingRect.left = 0;
        mDrawingRect.right = mWidth;
        mDrawingRect.top = 0;
        mDrawingRect.bottom = mHeight;
        try {
            // All dial drawing goes to this offscreen bitmap, so the CLEAR passes act on its own
            // pixels. If creation throws, for example for a zero size, the previous bitmap and
            // canvas stay in place.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mBitmapRect = new Rect(0, 0, w, h);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getRootView().isInEditMode()) return;
        try {
            super.onDraw(canvas);
            // Invalidating from every draw keeps the view repainting each frame, so the dial
            // follows the static state without the Runnable touching any view.
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (getRootView().isInEditMode()) {
                super.dispatchDraw(canvas);
                return;
            }
            canvas.save();
            canvas.drawColor(Color.TRANSPARENT);
            mCanvas.drawColor(Color.TRANSPARENT);

            // An elapsed time of exactly zero means not started or just reset. It shows a full
            // background ring with no red arc and "0.0.0".
            if (mCurrentTime == 0) {
                // Drawing the pie once in CLEAR mode erases the previous frame. The same pie in
                // normal mode then lays down the background color without blending with old
                // pixels.
                mArcBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mCanvas.drawArc(mDrawingRect, -90, 360, true, mArcBackPaint);
                mArcBackPaint.setXfermode(null);
                mCanvas.drawArc(mDrawingRect, -90, 360, true, mArcBackPaint);

                // Clearing the inner disc before filling it keeps the ring's colors from showing
                // through a translucent circle color. The radius is two thirds of half the width,
                // e.g. 200 px when the view is 600 px wide.
                mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mCanvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - mWidth / 6, mCirclePaint);
                mCirclePaint.setXfermode(null);
                mCanvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - mWidth / 6, mCirclePaint);

                mTextPaint.getTextBounds("0.0.0", 0, 5, mTextRect);
                // x is the horizontal start and y the baseline: vertical center plus text height.
                int x = (mWidth - mTextRect.width()) / 2;
                int y = (mHeight - mTextRect.height()) / 2 + mTextRect.height();
                mCanvas.drawText("0.0.0", x, y, mTextPaint);
            } else {
                mArcBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mCanvas.drawArc(mDrawingRect, -90, 360, true, mArcBackPaint);
                mArcBackPaint.setXfermode(null);
                mCanvas.drawArc(mDrawingRect, -90, 360, true, mArcBackPaint);

                // The red sweep is the time that remains: at 25 percent elapsed it covers 270
                // degrees clockwise from twelve o'clock, and at 100 percent it is 0.
                float angle = 360 - (mPercentage * 360 / 100);
                mCanvas.drawArc(mDrawingRect, -90, angle, true, mArcValuePaint);

                mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mCanvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - mWidth / 6, mCirclePaint);
                mCirclePaint.setXfermode(null);
                mCanvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - mWidth / 6, mCirclePaint);

                String timeLeft = getTimeLeft();
                mTextPaint.getTextBounds(timeLeft, 0, timeLeft.length(), mTextRect);
                // Example: a 600 px tall view and 40 px tall text give a baseline at 280 + 40 =
                // 320.
                int x = (mWidth - mTextRect.width()) / 2;
                int y = (mHeight - mTextRect.height()) / 2 + mTextRect.height();
                mCanvas.drawText(timeLeft, x, y, mTextPaint);
            }

            // Copies the composed dial onto the view's canvas at the same rectangle before the
            // base class dispatch.
            canvas.drawBitmap(mBitmap, mBitmapRect, mBitmapRect, mBitmapPaint);
            super.dispatchDraw(canvas);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Formats the remaining seconds as hours.minutes.seconds without zero padding. Because
    // dispatchDraw calls it, this runs once per frame.
    private String getTimeLeft() {
        String strTimeLeft = "0";
        try {
            if (mCurrentTime == 0) {
                strTimeLeft = "0.0.0";
            } else {
                float fTimeLeft = mDuration - mCurrentTime;
                // Example: with 125.4 s left, sec is 5 and min is 2, and the +1 below makes
                // "0.2.6". With 3725 s left, 62 min becomes 1 hour and 2 min.
                int sec = (int) (fTimeLeft % 60);
                int min = (int) (fTimeLeft / 60);
                int hour = 0;
                if (min >= 60) {
                    hour = min / 60;
                    min = min % 60;
                }
                // Adding one second rounds a partial second up, carrying into minutes and hours:
                // with 59.3 s left, sec becomes 60 and the string becomes "0.1.0".
                sec += 1;
                if (sec == 60) {
                    sec = 0;
                    min += 1;
                }
                if (min == 60) {
                    min = 0;
                    hour += 1;
                }
                strTimeLeft = String.valueOf(hour) + "." + String.valueOf(min) + "." + String.valueOf(sec);
            }
            invalidate();
            // The listener hears the string on every drawn frame, not once per tick.
            if (mMyTimerEvents != null)
                mMyTimerEvents.TimerLeftString(strTimeLeft);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTimeLeft;
    }

    // Grows the font size until the text is at least the given width
    private int getTextSize(Paint textPaint, String strText, float width) {
        // The first size tried is 11, and the paint passed in is left at the returned size.
        int iFontSize = 10;
        try {
            if (textPaint == null)
                textPaint = new Paint();
            // The do-while measures at least once, so a zero or negative width returns 11.
            do {
                iFontSize++;
                textPaint.setTextSize(iFontSize);
            } while (textPaint.measureText(strText) < width);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iFontSize;
    }
/*---------------------------------------------------------------------------------------*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (mMyTimerEvents != null)
                mMyTimerEvents.OnTouch(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture after ACTION_DOWN.
        return true;
    }
}
