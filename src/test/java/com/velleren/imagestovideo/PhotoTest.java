package com.velleren.imagestovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Arrays;

/**
 * LEGACY graphics: the stand-in camera hands over an empty JPEG, which only LEGACY decodes, as a
 * 100 x 100 picture. The dial is laid out but never started, so its text sizing does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends AppTestSupport {
    @Before
    public void setUp() throws Exception {
        AppShared.CameraFacing = "back";
        AppShared.EnableContinuousFocus = false;
        AppShared.EnableContinuousFocus2 = false;
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    // Main2Activity's preview, its surface created and sized
    private static CameraPreview preview(int width, int height) {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        CameraPreview preview = (CameraPreview) ((FrameLayout) main.findViewById(R.id.layoutCameraPreview)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, width, height);
        return preview;
    }

    @Test
    public void photoIsSavedUnderImagesAndAddedToTheVideo() throws Exception {
        CameraPreview preview = preview(640, 480);
        ((FrameLayout) preview.getParent()).getRootView().findViewById(R.id.buttonPhoto).performClick();
        Idle(60);

        File[] photos = new File(root, "images").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(photos[0].getPath()));
        assertEquals(Arrays.asList(photos[0]), AppShared.FileInfoListForVideo);
        assertEquals(Arrays.asList(photos[0].getName()), Names(MyListAdapters2.ImagesArrayList));
    }

    @Test
    public void cameraIsChosenByFacing() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(2, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        // {facing, cameras looked at, camera chosen}; with no match camera 0 is taken
        Object[][] cases = {{"back", 3, 1}, {"FRONT", 3, 0}, {"back", 1, 0}, {"side", 3, 0}, {null, 3, 0}};
        for (Object[] c : cases) {
            AppShared.CameraFacing = (String) c[0];
            assertEquals(c[2], CameraPreview.GetCameraIdByFacing(new Camera.CameraInfo(), (Integer) c[1]));
        }
    }

    @Test
    public void previewAndPictureSizesAreTheSupportedOnesClosestToTheSurface() {
        // The stand-in camera offers previews of 320 x 240 and 640 x 480, pictures of those and
        // 800 x 600, listed small to large. Of the sizes of the surface's shape the closest in
        // height is taken; with none of its shape, the closest in height of all.
        int[][] cases = {{640, 480, 640, 480, 640, 480}, {1280, 720, 640, 480, 800, 600}, {240, 320, 320, 240, 320, 240}};
        for (int[] c : cases) {
            preview(c[0], c[1]);
            Camera.Size size = CameraPreview.GetCameraParameters().getPreviewSize();
            assertEquals(c[2] + "x" + c[3], size.width + "x" + size.height);
            assertEquals(c[2], AppShared.gPreviewWidth);
            assertEquals(c[2] * c[3], AppShared.gPreviewDataInt.length);
            size = CameraPreview.GetCameraParameters().getPictureSize();
            assertEquals(c[4] + "x" + c[5], size.width + "x" + size.height);
        }
    }

    @Test
    public void aCameraMissingOrGoneBeforeFocusEndsTheShotWithoutACrash() {
        // Leaving the screen while the camera focuses releases it before the focus timeout.
        AppShared.EnableContinuousFocus = true;
        CameraPreview preview = preview(640, 480);
        CameraPreview.TakePhoto();
        Idle(60);
        preview.surfaceDestroyed(preview.getHolder());
        Idle(3000);
        assertEquals(0, new File(root, "images").list().length);

        // One camera, and the device reports neither a back nor a front camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        preview(640, 480);
        assertNull(CameraPreview.GetCamera());
    }

    @Test
    public void focusModeFollowsTheSettingsAndWhatTheCameraOffers() {
        CameraPreview.mCamera = Camera.open();
        // {continuous, continuous2, offered modes, mode set, auto focus}; infinity is reset with neither
        Object[][] cases = {
                {false, true, "auto,continuous-video,continuous-picture", "continuous-picture", true},
                {false, true, "auto,continuous-video", "continuous-video", true},
                {true, false, "auto,continuous-picture", "auto", true},
                {false, false, "auto,fixed,infinity", "infinity", false},
                {false, false, "auto,fixed", "fixed", false},
                {false, false, "macro", "macro", false}};
        for (Object[] c : cases) {
            AppShared.EnableContinuousFocus = (Boolean) c[0];
            AppShared.EnableContinuousFocus2 = (Boolean) c[1];
            Camera.Parameters parameters = CameraPreview.mCamera.getParameters();
            shadowOf(parameters).setSupportedFocusModes(((String) c[2]).split(","));
            parameters.setFocusMode(((String) c[2]).split(",")[0]);
            if (AppShared.EnableContinuousFocus || AppShared.EnableContinuousFocus2) {
                CameraPreview.resetContinuousFocus(parameters);
            } else {
                CameraPreview.resetInfinityFocus(parameters);
            }
            assertEquals(c[3], CameraPreview.mCamera.getParameters().getFocusMode());
            assertEquals(c[4], CameraPreview.AutoFocusMode);
        }
    }
}
