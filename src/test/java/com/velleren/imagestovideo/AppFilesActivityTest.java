/*
 * Robolectric tests of AppFilesActivity, the picker that fills AppShared.FileInfoListForVideo. It
 * lists folders and images only, with each folder row counting its subfolders and images. Rows are
 * selected with real touch events, and each Done appends the selected files as one batch. The
 * tests also cover undoing the last batch, the sort button's labels and orders, going up a folder,
 * and MyImageView2a's thumbnail cache in the thumbs folder. State between tests is cleared by
 * AppTestSupport.
 */
package com.velleren.imagestovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.imagestovideo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * The tall screen keeps every row of these short lists laid out, so getChildAt and
 * findViewByPosition find them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AppFilesActivityTest extends AppTestSupport {
    /**
     * No intent: the list opens at root unless a test presets
     * MyListAdapters2.FileInfoListRootFile.
     */
    private AppFilesActivity start() {
        AppFilesActivity activity = Robolectric.buildActivity(AppFilesActivity.class).setup().get();
        Idle(60);
        return activity;
    }

    // A tap as RecyclerItemTouchListener sees it: down and up on the row.
    private static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so the row must be on
        // screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 20 ms after the down at the same point, which makes it a short tap rather
        // than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        Idle(60);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Idle(60);
    }

    @Test
    public void picksImagesOfAFolderForTheVideo() throws Exception {
        File pics = new File(root, "pics");
        File a = Image(pics, "a.jpg", 40, 30, Color.RED);
        Image(pics, "b.png", 40, 30, Color.GREEN);
        File c = Image(pics, "c.jpg", 80, 60, Color.BLUE);
        TextFile(pics, "notes.txt");
        AppFilesActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerViewFileList);
        // Only folders are listed at root: images, pics and thumbs.
        assertEquals(Arrays.asList("images", "pics", "thumbs"), Names(MyListAdapters2.FileInfoArrayList));
        TextView folderRow = list.getChildAt(1).findViewById(R.id.textViewItemDateTime);
        // The pics row counts its three images and leaves out notes.txt.
        assertEquals("0 folders, 3 images", folderRow.getText().toString());

        tap(list, 1);
        // Inside pics notes.txt is not listed at all.
        assertEquals(Arrays.asList("a.jpg", "b.png", "c.jpg"), Names(MyListAdapters2.FileInfoArrayList));
        View row = list.getChildAt(2);
        assertEquals("c.jpg", ((TextView) row.findViewById(R.id.textViewItemTitle)).getText().toString());
        // An image row shows its pixel size where a folder row shows its counts.
        assertEquals("80 x 60", ((TextView) row.findViewById(R.id.textViewItemDateTime)).getText().toString());
        assertEquals(Util.GetFileSizeString(c.length()), ((TextView) row.findViewById(R.id.textViewFileSize)).getText().toString());
        assertTrue(((LinearLayout) row.findViewById(R.id.layoutImageContainer)).getChildAt(0) instanceof MyImageView2a);

        // Rows 0 and 2 are a.jpg and c.jpg. Done appends the selected files in list order, so
        // b.png stays out.
        tap(list, 0);
        tap(list, 2);
        click(activity, R.id.buttonDone);
        assertEquals(Arrays.asList(a, c), AppShared.FileInfoListForVideo);
        assertEquals("2", ((TextView) activity.findViewById(R.id.textViewTotalCount)).getText().toString());

        // All Done returns RESULT_OK and finishes.
        click(activity, R.id.buttonAllDone);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortButtonCyclesNameAndTimeOrdersWithFoldersFirst() throws Exception {
        File pics = new File(root, "pics");
        Image(pics, "10.jpg", 4, 4, Color.RED).setLastModified(1000000000000L);
        Image(pics, "b.png", 4, 4, Color.RED).setLastModified(1100000000000L);
        Image(pics, "2.jpg", 4, 4, Color.RED).setLastModified(1200000000000L);
        new File(pics, "zdir").mkdirs();
        MyListAdapters2.FileInfoListRootFile = pics;
        AppFilesActivity activity = start();
        Button sort = activity.findViewById(R.id.buttonSortModeFiles);

        // Each row gives the button label, then the order; the folder zdir leads in every mode,
        // and the fifth click wraps back to A > Z.
        String[][] orders = {
                {"A > Z", "zdir", "2.jpg", "10.jpg", "b.png"},
                {"Z > A", "zdir", "b.png", "10.jpg", "2.jpg"},
                {"T ASC", "zdir", "10.jpg", "b.png", "2.jpg"},
                {"T DESC", "zdir", "2.jpg", "b.png", "10.jpg"},
                {"A > Z", "zdir", "2.jpg", "10.jpg", "b.png"}};
        for (int i = 0; i < orders.length; i++) {
            if (i > 0) click(activity, R.id.buttonSortModeFiles);
            assertEquals(orders[i][0], sort.getText().toString());
            assertEquals(Arrays.asList(orders[i]).subList(1, 5), Names(MyListAdapters2.FileInfoArrayList));
        }
    }

    @Test
    public void selectAllTogglesFilesOnlyAndUndoRemovesTheLastBatch() throws Exception {
        File pics = new File(root, "pics");
        File a = Image(pics, "a.jpg", 4, 4, Color.RED);
        File b = Image(pics, "b.jpg", 4, 4, Color.RED);
        new File(pics, "sub").mkdirs();
        MyListAdapters2.FileInfoListRootFile = pics;
        AppFilesActivity activity = start();

        // Select all marks only files: the folder sub stays unselected. The second click clears
        // every row.
        click(activity, R.id.buttonSelectAllFiles);
        for (MyListAdapters2.FileInfo fi : MyListAdapters2.FileInfoArrayList) {
            assertEquals(fi.GetFile().isFile(), fi.IsSelected());
        }
        click(activity, R.id.buttonSelectAllFiles);
        for (MyListAdapters2.FileInfo fi : MyListAdapters2.FileInfoArrayList) {
            assertFalse(fi.IsSelected());
        }

        // First batch: a and b; second batch: a again. Undo takes back only the second.
        click(activity, R.id.buttonSelectAllFiles);
        click(activity, R.id.buttonDone);
        // Index 2 is b.jpg, since the folder sub is listed first; a.jpg is still selected from the
        // first batch, so Done has not cleared the selection.
        MyListAdapters2.FileInfoArrayList.get(2).Selected(false);
        click(activity, R.id.buttonDone);
        assertEquals(Arrays.asList(a, b, a), AppShared.FileInfoListForVideo);
        click(activity, R.id.buttonUndoLast);
        // The expected [b, a] shows that undo matches by file: the first a goes, not the last
        // entry.
        assertEquals(Arrays.asList(b, a), AppShared.FileInfoListForVideo);
        // The total follows the list after an undo.
        assertEquals("2", ((TextView) activity.findViewById(R.id.textViewTotalCount)).getText().toString());
        // The batch is spent: a second undo changes nothing.
        click(activity, R.id.buttonUndoLast);
        assertEquals(Arrays.asList(b, a), AppShared.FileInfoListForVideo);
    }

    @Test
    public void aFolderGoneSinceItWasListedCountsNothing() throws Exception {
        File pics = new File(root, "pics");
        File a = Image(pics, "a.jpg", 4, 4, Color.RED);
        AppFilesActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerViewFileList);
        TextView folderRow = list.getChildAt(1).findViewById(R.id.textViewItemDateTime);
        assertEquals("0 folders, 1 images", folderRow.getText().toString());

        a.delete();
        pics.delete();
        // Forces row 1 to bind again against the changed disk.
        list.getAdapter().notifyItemChanged(1);
        Idle(60);
        // Looked up again, since the rebind may use a different view.
        folderRow = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.textViewItemDateTime);
        assertEquals("0 folders, 0 images", folderRow.getText().toString());
    }

    @Test
    public void folderUpListsTheParentFolder() throws Exception {
        File pics = new File(root, "pics");
        Image(pics, "a.jpg", 4, 4, Color.RED);
        MyListAdapters2.FileInfoListRootFile = pics;
        AppFilesActivity activity = start();
        assertEquals(Arrays.asList("a.jpg"), Names(MyListAdapters2.FileInfoArrayList));

        // Going up from pics lists its parent and stores that parent's absolute path as the
        // selected path.
        click(activity, R.id.imageButtonFolderUp);
        assertEquals(root.getAbsolutePath(), AppShared.SelectedFilePath);
        assertEquals(root.getAbsolutePath(), ((TextView) activity.findViewById(R.id.textViewFolderName)).getText().toString());
        assertEquals(Arrays.asList("images", "pics", "thumbs"), Names(MyListAdapters2.FileInfoArrayList));
    }

    @Test
    public void thumbnailIsWrittenOnceAndReadBackOnTheNextLoad() throws Exception {
        // Started only so the app's folders and shared context exist; the list itself is not used.
        start();
        File image = Image(new File(root, "pics"), "photo.jpg", 400, 300, Color.RED);
        File thumb = new File(Util.GetThumbPath(image.getAbsolutePath()));
        assertEquals(new File(root, "thumbs"), thumb.getParentFile());

        // The first load finds no thumb, so it writes one in the thumbs folder.
        MyImageView2a first = new MyImageView2a(AppShared.gContext, image, false, -1, 96, 72);
        Idle(60);
        assertTrue(thumb.exists());
        // The thumb is closed once written: no descriptor of this process points at it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(thumb.getCanonicalPath(), fd.getCanonicalPath());
        }
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // The shown bitmap is narrower than the 400 pixel source, so it is scaled down.
        assertTrue(shown.getWidth() < 400);

        // A thumb made otherwise proves that the next load reads the thumb, not the image.
        Image(thumb.getParentFile(), thumb.getName(), 7, 5, Color.GREEN);
        long written = thumb.lastModified();
        MyImageView2a second = new MyImageView2a(AppShared.gContext, image, false, -1, 96, 72);
        Idle(60);
        assertEquals(7, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
        // An unchanged modification time shows the second load did not write the thumb again.
        assertEquals(written, thumb.lastModified());
    }
}
