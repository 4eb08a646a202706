/*
 * Drives the main screen under Robolectric with native graphics. It checks that the launch intent
 * resolves to Main2Activity and that setup builds the preview, frame view, dial and image list,
 * makes the thumbs and images folders and asks for permissions. Other tests click its buttons and
 * follow the activities they start, handing the picker's result back by hand. They also rely on
 * static list state in MyListAdapters2 and AppShared, which a test fills before building the
 * activity.
 */
package com.velleren.imagestovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main2ActivityTest extends AppTestSupport {
    @Test
    public void launcherOpensTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher, so the
        // next line would then throw instead of failing the assert.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Main2Activity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so the layout is inflated and the permission
        // request made before any assert.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, launch).setup().get();
        // The camera preview is found as the first child of its container rather than by an id of
        // its own.
        assertTrue(((FrameLayout) activity.findViewById(R.id.layoutCameraPreview)).getChildAt(0) instanceof CameraPreview);
        assertTrue(activity.findViewById(R.id.imageViewFrame) instanceof MyImageView);
        assertTrue(activity.findViewById(R.id.timerView) instanceof MyTimerView);
        RecyclerView images = activity.findViewById(R.id.recyclerViewImages);
        assertTrue(images.getAdapter() instanceof MyListAdapters2.ImagesListAdapter);
        assertEquals("Video", ((TextView) activity.findViewById(R.id.buttonVideo)).getText().toString());
        assertTrue(new File(root, "thumbs").isDirectory());
        assertTrue(new File(root, "images").isDirectory());
        // Only the last request is read, so both permissions must be asked for in one call for
        // containsAll to hold.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void imagesButtonPicksImagesIntoTheList() throws Exception {
        File pics = new File(root, "pics");
        Image(pics, "a.jpg", 40, 30, Color.RED);
        Image(pics, "b.jpg", 40, 30, Color.GREEN);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.buttonImages).performClick();
        // The shadow records startActivityForResult without running it, so the picker is built by
        // hand below from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppFilesActivity.class.getName(), started.intent.getComponent().getClassName());

        // Set before the picker is built so that it opens on pics, where the two images were
        // written.
        MyListAdapters2.FileInfoListRootFile = pics;
        AppFilesActivity picker = Robolectric.buildActivity(AppFilesActivity.class, started.intent).setup().get();
        picker.findViewById(R.id.buttonSelectAllFiles).performClick();
        picker.findViewById(R.id.buttonDone).performClick();
        picker.findViewById(R.id.buttonAllDone).performClick();
        // A finished activity's result is not routed back here, so the picker's result code and
        // intent are passed to the main screen by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Gives the looper 60 ms to run the posted work before the list is read.
        Idle(60);

        assertEquals(Arrays.asList("a.jpg", "b.jpg"), Names(MyListAdapters2.ImagesArrayList));
        RecyclerView images = main.findViewById(R.id.recyclerViewImages);
        // The second row on screen, not only the backing list, must read b.jpg, so the adapter has
        // laid out its rows.
        assertEquals("b.jpg", ((TextView) images.getChildAt(1).findViewById(R.id.textViewItemTitle)).getText().toString());
    }

    @Test
    public void rowOfAnImageDeletedSinceItWasChosenStillSelectsIt() throws Exception {
        AppShared.FileInfoListForVideo.add(Image(new File(root, "pics"), "a.jpg", 40, 30, Color.RED));
        // gone.jpg is only a path: unlike a.jpg, which comes from Image, nothing writes it.
        AppShared.FileInfoListForVideo.add(new File(root, "pics/gone.jpg"));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView images = main.findViewById(R.id.recyclerViewImages);
        // Row 1 is the missing file's row; its checkbox must still mark its entry selected.
        images.getChildAt(1).findViewById(R.id.checkBoxItemSelected).performClick();
        assertTrue(MyListAdapters2.ImagesArrayList.get(1).IsSelected());
    }

    @Test
    public void filesButtonOpensTheExplorer() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.buttonFiles).performClick();
        // getNextStartedActivity pops the intent that startActivity recorded; the explorer itself
        // is never built.
        assertEquals(AppFileExplorer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
