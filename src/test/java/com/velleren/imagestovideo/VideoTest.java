/*
 * Exercises the video path. The Video button makes Main2Activity fill its static bitmap from each
 * listed image in turn, Util's encoder copies that bitmap to a MediaRecorder surface, and the
 * recorder is released at the end. A MediaRecorder shadow keeps the centre pixel of every posted
 * frame, so the recorded colours can be compared with those shown on screen. Util's private run
 * flag is read by reflection to confirm the encoder has stopped. Further tests cover an empty
 * list, a recorder stopped at once, MyImageView's icon and thumbnail loading, and the countdown
 * dial.
 */
package com.velleren.imagestovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.velleren.imagestovideo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest extends AppTestSupport {
    // Util's encoder runs while this flag is set
    private static boolean encoding() throws Exception {
        // The field is private, so reflection reads it; getBoolean(null) works only because it is
        // static.
        Field run = Util.class.getDeclaredField("run");
        run.setAccessible(true);
        return run.getBoolean(null);
    }

    // The recorder's input surface keeps the centre pixel of each frame that Util's encoder posts.
    @Implements(MediaRecorder.class)
    public static class FrameRecorder extends ShadowMediaRecorder {
        /**
         * Copy-on-write because frames are added from the encoder's thread while the test thread
         * reads the list.
         */
        static final List<Integer> frames = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that the polling loops on the test thread see a write made on another
         * thread.
         */
        static volatile FrameRecorder recorder;

        // As on a device, stopping a recorder that received no frame fails.
        @Implementation
        protected void stop() {
            // recorderStoppedBeforeItsFirstFrameIsReleased relies on this throw, since the
            // recorder must still end up released afterwards.
            if (frames.isEmpty()) throw new RuntimeException("stop failed: no frames");
            super.stop();
        }

        @Implementation
        protected Surface getSurface() {
            recorder = this;
            return new Surface() {
                // Holds the bitmap from lockCanvas until unlockCanvasAndPost; each lock replaces
                // it.
                Bitmap frame;

                @Override
                public Canvas lockCanvas(Rect dirty) {
                    // Each frame is drawn at the recorder's configured video size, so the pixel
                    // sampled on posting is the centre of the video frame.
                    frame = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
                    return new Canvas(frame);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                    // The test images are solid colours, so one pixel tells which image was
                    // posted.
                    frames.add(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
                }
            };
        }
    }

    @Test
    @Config(shadows = FrameRecorder.class)
    public void videoRecordsEachImageInTurnAtTheVideoSizeThenStops() throws Exception {
        File pics = new File(root, "pics");
        AppShared.FileInfoListForVideo.addAll(Arrays.asList(Image(pics, "1.png", 400, 300, Color.RED),
                Image(pics, "2.png", 200, 100, Color.GREEN), Image(pics, "3.png", 80, 60, Color.BLUE)));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        MyImageView frame = main.findViewById(R.id.imageViewFrame);
        // Static state left by earlier tests is cleared before the click, so only this run's
        // frames count.
        FrameRecorder.frames.clear();
        FrameRecorder.recorder = null;

        main.findViewById(R.id.buttonVideo).performClick();
        List<Integer> colors = new ArrayList<>();
        // The encoder sleeps in real time and the dial runs on the looper's clock: move both.
        Instant start = Instant.now();
        long idled = 0;
        // A null recorder means getSurface has not been called yet, so the loop keeps going until
        // a recorder exists and is released.
        while (FrameRecorder.recorder == null || FrameRecorder.recorder.getState() != ShadowMediaRecorder.STATE_RELEASED) {
            Bitmap bitmap = Main2Activity.bitmap;
            // The video size comes from the first image: 640 wide, its aspect kept.
            assertEquals(640, bitmap.getWidth());
            assertEquals(480, bitmap.getHeight());
            // The frame view must show the very bitmap object the encoder reads, not a copy.
            assertSame(bitmap, ((BitmapDrawable) frame.getDrawable()).getBitmap());
            int color = bitmap.getPixel(320, 240);
            // Equal consecutive colours collapse, so each image is recorded once as the display
            // changes.
            if (colors.isEmpty() || colors.get(colors.size() - 1) != color) colors.add(color);
            // Ends the test once more than 10 s of looper time has passed without a release.
            assertTrue(idled < 10000);
            Thread.sleep(20);
            long elapsed = Duration.between(start, Instant.now()).toMillis();
            // For example, a step that took 23 ms of real time idles the looper by 23 ms, which
            // keeps the dial level with the encoder.
            Idle(elapsed - idled);
            idled = elapsed;
        }
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), colors);
        // Equality shows exactly one recorded frame per image, in order; a repeated or skipped
        // frame would change the list.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), FrameRecorder.frames);
        assertEquals(640, FrameRecorder.recorder.getVideoWidth());
        assertEquals(480, FrameRecorder.recorder.getVideoHeight());
        File video = new File(FrameRecorder.recorder.getOutputPath());
        // The video goes straight into root, named with digits only and an .mp4 suffix.
        assertEquals(root, video.getParentFile());
        assertTrue(video.getName().matches("\\d+\\.mp4"));
        // The encoder has stopped by itself after the last image.
        assertFalse(encoding());
    }

    @Test
    @Config(shadows = FrameRecorder.class)
    public void recorderStoppedBeforeItsFirstFrameIsReleased() throws Exception {
        // The encoder reads this bitmap, so one must exist before it starts; no activity is built
        // in this test.
        Main2Activity.bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FrameRecorder.frames.clear();
        FrameRecorder.recorder = null;
        Util.StartMediaEncoding();
        // Stopped at once, possibly before any frame is posted, in which case FrameRecorder.stop
        // throws; the recorder must be released all the same.
        Util.StopMediaEncoding();
        // Polls up to 250 times at 20 ms, about 5 s of real time, and never idles the looper.
        for (int i = 0; i < 250 && (FrameRecorder.recorder == null || FrameRecorder.recorder.getState() != ShadowMediaRecorder.STATE_RELEASED); i++) {
            Thread.sleep(20);
        }
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, FrameRecorder.recorder.getState());
    }

    @Test
    public void videoWithNoImagesSaysSoAndStartsNothing() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.buttonVideo).performClick();
        // A full second of looper time lets any delayed start run, so the asserts below also rule
        // out a late start.
        Idle(1000);
        assertEquals("No images for the video, please add images first.", ShadowToast.getTextOfLatestToast());
        assertNull(Main2Activity.bitmap);
        assertFalse(encoding());
    }

    // The colour of the picture that the view shows; each icon is a solid colour of its own
    private static int shown(MyImageView view) {
        // Throws ClassCastException if the view shows anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static int icon(int id) {
        // Decodes the icon resource to get the colour that shown is compared with.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(0, 0);
    }

    @Test
    public void frameViewShowsTheIconAskedForOrAThumbnailAtItsSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String image = Image(new File(root, "pics"), "a.jpg", 400, 300, Color.RED).getPath();
        // An icon asked for is kept, with no path and with an image's path.
        MyImageView view = new MyImageView(context, 0, R.mipmap.ic_action_video, null, 50, 40);
        assertEquals(icon(R.mipmap.ic_action_video), shown(view));
        // Given both an image path and an icon, the view still shows the icon after 100 ms of
        // looper time.
        view = new MyImageView(context, image, R.mipmap.ic_action_place, 50, 40);
        Idle(100);
        assertEquals(icon(R.mipmap.ic_action_place), shown(view));
        // Loading no path shows the icon given.
        view.Load(1, false, R.mipmap.ic_action_video, null, 50, 40);
        assertEquals(icon(R.mipmap.ic_action_video), shown(view));
        // A thumbnail comes at the size given.
        view = new MyImageView(context, 2, -1, image, 50, 40);
        Idle(100);
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() < 50);
    }

    @Test
    public void dialCountsDownRoundingUpAndCapsAtHundredPercent() {
        MyTimerView dial = new MyTimerView(RuntimeEnvironment.getApplication());
        // Measured and laid out at 300 x 300 so that the dial has a size when drawn.
        dial.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 300, 300);
        // One-element arrays let the anonymous listener store values that the test reads after
        // each case.
        final String[] left = new String[1];
        final float[] percentage = new float[1];
        final float[] elapsed = new float[1];
        dial.SetTimerEvent(new MyTimerView.MyTimerEvents() {
            @Override
            public void CurrentTime(float time, float percent) {
                percentage[0] = percent;
                elapsed[0] = time;
            }

            @Override
            public void TimerLeftString(String time) {
                left[0] = time;
            }

            @Override
            public void OnTouch(MotionEvent event) {
            }
        });

        // {duration s, run ms, time left shown, percentage}: 100 ms ticks up to 30 s, 200 ms above;
        // the dial stops at its duration
        Object[][] cases = {{20, 100, "0.0.20", 1.0f}, {60, 200, "0.1.0", 100f * 0.2f / 60 + 0.5f},
                {3700, 200, "1.1.40", 100f * 0.2f / 3700 + 0.5f}, {1, 3000, "0.0.1", 100f}};
        // Traced: a 60 s dial run for 200 ms gets one tick and shows 0.1.0; 3700 s is 1 h 1 min 40
        // s, shown as 1.1.40; 20 s after 100 ms rounds 19.9 up to 0.0.20; a 1 s dial run for 3 s
        // stops at 100.
        for (Object[] c : cases) {
            dial.SetTimerValue((Integer) c[0]);
            dial.StartTimer();
            Idle((Integer) c[1]);
            dial.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
            assertEquals(c[2], left[0]);
            assertEquals((Float) c[3], percentage[0], 0.01f);
            // Elapsed time never passes the duration, which the 1 s case run for 3 s checks.
            assertTrue(elapsed[0] <= (Integer) c[0]);
        }
        dial.ResetTimer();
    }
}
