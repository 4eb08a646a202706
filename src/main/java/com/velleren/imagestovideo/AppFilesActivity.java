/*
 * Lets the user browse folders, tick image files and append the ticked files to a shared list,
 * AppShared.FileInfoListForVideo, which the calling screen reads once this one closes. A single
 * RecyclerView shows the current folder. LoadFileInfoList rebuilds
 * MyListAdapters2.FileInfoArrayList from MyListAdapters2.FileInfoListRootFile, sorts it by the
 * static SortModeFiles and installs a fresh adapter. Folder taps, the up button and the sort
 * button change the root or the mode, show a progress dialog and post a reload to the UI thread,
 * and the reload's finally block closes that dialog. The done buttons append the selected files
 * and remember them as one batch in FilesLastAdded so the batch can be undone; the all-done button
 * returns RESULT_OK and finishes.
 */
package com.velleren.imagestovideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.imagestovideo.MyListAdapters2.FileInfo;
import com.velleren.imagestovideo.MyListAdapters2.FileInfoListAdapter;
import com.velleren.imagestovideo.MyListAdapters2.ImagesListAdapter;
import com.velleren.imagestovideo.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AppFilesActivity extends AppCompatActivity {

    private Context mContext;
    private AppCompatActivity mActivity;

    /**
     * Shared by the click handlers and LoadFileInfoList. Each handler assigns it just before
     * posting a reload, and the reload dismisses it when it ends, whether or not the load
     * succeeded.
     */
    private static ProgressDialog mProgress = null;
    private LinearLayoutManager layoutManagerFileInfoList = null;
    private static RecyclerView recyclerViewFileList;

    private ImageButton buttonFolderUp;
    private TextView textViewFolderName;
    private Button buttonSortFiles;
    private Button buttonSelectAll;

    /**
     * Sort mode from 0 to 3: name A to Z, name Z to A, oldest modification first, newest first.
     * Because it is static, the chosen mode carries over to later instances of this activity in
     * the same process.
     */
    private static int SortModeFiles = 0;

    private MyListAdapters2 myListAdapters = null;
    private FileInfoListAdapter mFileInfoListAdapter = null;
    private ImagesListAdapter mImagesListAdapter = null;

    private GridLayoutManager layoutManagerGrid = null;
    private GridLayoutManager layoutManagerGridImages = null;

    private Button buttonDone;
    private static Button buttonAllDone;
    private static Button buttonUndoLast;
    private static FloatingActionButton fabDone;
    private static FloatingActionButton fabAddAllImages;
    /**
     * Files added by the most recent done click that had at least one selection. It is static, so
     * the batch outlives the activity instance, and undoLastAdd removes exactly these files from
     * the shared video list.
     */
    private static ArrayList<File> FilesLastAdded = new ArrayList<>();

    private static TextView textViewImagesCount;

    private String mRequestFileMode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before any content is added, so this
        // call comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_files);
        mContext = this;
        mActivity = this;

        // Exposes this activity, its context and its resources through AppShared statics before
        // the preference and folder setup below runs.
        AppShared.gActivity = this;
        AppShared.gContext = this;
        AppShared.gResources = getResources();

        Util.LoadPreferenceSetting(this);
        Util.CheckAndCreateAppFolders();

        getIntent().getExtras();

        // This linear layout manager is only temporary; LoadFileInfoList replaces it with a
        // one-column grid on every load.
        recyclerViewFileList =  (RecyclerView) findViewById(R.id.recyclerViewFileList);
        layoutManagerFileInfoList = new LinearLayoutManager(mContext);
        layoutManagerFileInfoList.setSmoothScrollbarEnabled(true);
        recyclerViewFileList.setHasFixedSize(true);
        recyclerViewFileList.setLayoutManager(layoutManagerFileInfoList);
        recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());

        buttonFolderUp = (ImageButton) findViewById(R.id.imageButtonFolderUp);
        buttonFolderUp.setOnClickListener(buttonFolderUpClickListener);

        textViewFolderName = (TextView) findViewById(R.id.textViewFolderName);

        buttonSortFiles = (Button) findViewById(R.id.buttonSortModeFiles);
        buttonSortFiles.setOnClickListener(buttonSortFilesClickListener);
        buttonSortFiles.setText(getSortModeString());

        buttonSelectAll = (Button) findViewById(R.id.buttonSelectAllFiles);
        buttonSelectAll.setOnClickListener(buttonAllFilesClickListener);

        fabDone = findViewById(R.id.fabDone);
        fabDone.setOnClickListener(doneClickListener);

        buttonDone = (Button) findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(doneClickListener);

        buttonAllDone = (Button) findViewById(R.id.buttonAllDone);
        buttonAllDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    allDone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonUndoLast = (Button) findViewById(R.id.buttonUndoLast);
        buttonUndoLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    undoLastAdd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        textViewImagesCount = (TextView) findViewById(R.id.textViewTotalCount);

        // Shows the running count of files already queued for the video. If the shared list is
        // null, the exception is caught inside updateDisplay and the label keeps its layout text.
        updateDisplay();
        // The first load runs directly, with no progress dialog; the finally block in
        // LoadFileInfoList only closes a dialog that is actually showing.
        LoadFileInfoList();

    }

    View.OnClickListener buttonFolderUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // getParentFile returns null at the filesystem root, such as "/", so at the top of
                // the tree the up button does nothing.
                File f = MyListAdapters2.FileInfoListRootFile.getParentFile();
                if (f == null || f.getAbsolutePath().trim().length() < 1) return;

                MyListAdapters2.FileInfoListRootFile = f;
                // Within this file, SelectedFilePath is updated only when moving up, not when a
                // folder row is tapped.
                AppShared.SelectedFilePath = MyListAdapters2.FileInfoListRootFile.getAbsolutePath();

                // The last argument makes the dialog indeterminate. It stays on screen until
                // LoadFileInfoList dismisses it in its finally block.
                mProgress = ProgressDialog.show(mContext,
                        getResources().getString(R.string.str_loading),
                        getResources().getString(R.string.str_please_wait),
                        true);

                // The Handler is created on the UI thread, so the reload runs later on that same
                // thread. Posting it gives the dialog a chance to appear before the listing work
                // blocks the thread.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadFileInfoList();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener buttonSortFilesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Cycles the mode 0 → 1 → 2 → 3 → 0. A value outside 0 to 3 would be left
                // unchanged here, and getSortModeString would label it "A>Z".
                if (SortModeFiles == 0)
                    SortModeFiles = 1;
                else if (SortModeFiles == 1)
                    SortModeFiles = 2;
                else if (SortModeFiles == 2)
                    SortModeFiles = 3;
                else if (SortModeFiles == 3)
                    SortModeFiles = 0;

                buttonSortFiles.setText(getSortModeString());

                // The label changes even when the list is empty. In that case the new mode simply
                // applies at the next load.
                if (MyListAdapters2.FileInfoArrayList == null || MyListAdapters2.FileInfoArrayList.size() < 1) return;

                mProgress = ProgressDialog.show(mContext,
                        getResources().getString(R.string.str_loading),
                        getResources().getString(R.string.str_please_wait),
                        true);

                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadFileInfoList();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener buttonAllFilesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (MyListAdapters2.FileInfoArrayList == null || MyListAdapters2.FileInfoArrayList.size() < 1) return;

                boolean bSelection = false;

                // The select-all state is kept as a view tag under key -1. With no tag, the first
                // click selects every file; after that, clicks alternate between deselecting and
                // selecting. Folder rows are never touched.
                if (v.getTag(-1) == null) {
                    bSelection = false;
                } else {
                    bSelection = (boolean) v.getTag(-1);
                }

                v.setTag(-1, !bSelection);

                for (FileInfo fi : MyListAdapters2.FileInfoArrayList) {
                    if (fi.GetFile().isDirectory()) {
                        continue;
                    } else if (bSelection) {
                        fi.Selected(false);
                    } else {
                        fi.Selected(true);
                    }
                }

                // Rebinds every row so the checkboxes reflect the FileInfo flags just set.
                mFileInfoListAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                try {

                    // Selected files are counted first so the undo batch is cleared only when this
                    // click will add something. For example, after adding 3 files, a done click
                    // with nothing selected keeps those 3 as the batch that undo removes.
                    if (FilesLastAdded == null)
                        FilesLastAdded = new ArrayList<File>();

                    if (AppShared.FileInfoListForVideo == null)
                        AppShared.FileInfoListForVideo = new ArrayList<File>();

                    int iCount = 0;

                    for (FileInfo fi : MyListAdapters2.FileInfoArrayList) {

                        if (fi.GetFile().isDirectory() || !fi.IsSelected()) {
                            continue;
                        }

                        iCount++;

                    }

                    if (iCount > 0) {
                        FilesLastAdded.clear();
                    }

                    for (FileInfo fi : MyListAdapters2.FileInfoArrayList) {

                        if (fi.GetFile().isDirectory() || !fi.IsSelected()) {
                            continue;
                        }

                        // Selections are not cleared afterwards, and nothing is checked for
                        // duplicates. Pressing done twice with the same ticks therefore queues
                        // each selected file twice, while the undo batch holds only the second
                        // round.
                        AppShared.FileInfoListForVideo.add(fi.GetFile());
                        FilesLastAdded.add(fi.GetFile());

                    }

                    updateDisplay();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds and shows the listing for the current root folder in three steps: folders in sorted
     * order, then files in sorted order, then a new adapter. Every failure is caught and logged,
     * and the progress dialog is closed either way.
     */
    private void LoadFileInfoList() {

        try {

            if (myListAdapters == null) {
                myListAdapters = MyListAdapters2.getInstance();
            }

            recyclerViewFileList.setHasFixedSize(true);
            layoutManagerGrid = new GridLayoutManager(mContext, 1);
            layoutManagerGrid.setSmoothScrollbarEnabled(true);
            recyclerViewFileList.setLayoutManager(layoutManagerGrid);
            recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());
            recyclerViewFileList.setNestedScrollingEnabled(true);
            // Row taps arrive here with the row's position, which indexes FileInfoArrayList
            // because the adapter is built from that same list.
            recyclerViewFileList.addOnItemTouchListener(new RecyclerItemTouchListener(mContext, new RecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {

                        if (MyListAdapters2.FileInfoArrayList == null || MyListAdapters2.FileInfoArrayList.size() < 1) return;

                        FileInfo fi = MyListAdapters2.FileInfoArrayList.get(position);
                        final File f = fi.GetFile();

                        // Tapping a folder makes it the new root and schedules a reload behind a
                        // progress dialog, in the same way as the up button.
                        if (f.isDirectory()) {

                            MyListAdapters2.FileInfoListRootFile = f;

                            if (MyListAdapters2.FileInfoListRootFile == null || MyListAdapters2.FileInfoListRootFile.getAbsolutePath().trim().length() < 1) return;

                            mProgress = ProgressDialog.show(mContext,
                                    getResources().getString(R.string.str_loading),
                                    getResources().getString(R.string.str_please_wait),
                                    true);

                            final Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadFileInfoList();
                                }
                            });
                        } else {
                            // The row's checkbox is flipped directly, and its new state is copied
                            // into the FileInfo. That keeps the row correct when it is rebound
                            // later without redrawing the whole list.
                            CheckBox cb = (CheckBox) view.findViewById(R.id.checkBoxItemSelected);
                            if (fi.IsSelected()) {
                                cb.setChecked(false);
                            } else {
                                cb.setChecked(true);
                            }
                            fi.Selected(cb.isChecked());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));

            // A missing or empty root path falls back to the configured app root folder.
            if (MyListAdapters2.FileInfoListRootFile == null || MyListAdapters2.FileInfoListRootFile.getPath().length() < 1) {
                MyListAdapters2.FileInfoListRootFile = new File(AppShared.RootFolder);
            }

            textViewFolderName.setText(MyListAdapters2.FileInfoListRootFile.getAbsolutePath());

            // A new list is created on every load, so any ticks in the folder being left are lost.
            MyListAdapters2.FileInfoArrayList = new ArrayList<FileInfo>();
            File[] files = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.ImageListFilter);

            // Fall back to the external storage root when the folder cannot be listed
            if (files == null) {
                MyListAdapters2.FileInfoListRootFile = new File(Environment.getExternalStorageDirectory().toString() + "/");
                files = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.ImageListFilter);
            }

            // If the fallback listing is also null, this sort throws. The catch below logs the
            // error, and the adapter set by the previous load stays in place.
            Arrays.sort(files, new Comparator<File>(){
                @Override
                public int compare(File f1, File f2) {

                    int res = 0;

                    if (SortModeFiles == 0) {
                        // SortA2Z
                        if (f1.isFile() && f2.isFile()) {
                            // Only the text before the first dot is compared, so "2.jpg" and
                            // "10.jpg" give "2" and "10" and sort numerically as 2 < 10. Plain
                            // name comparison would put "10.jpg" first. When neither part is
                            // numeric, whole lowercase names are compared instead.
                            String n1 = f1.getName().toLowerCase().split("\\.")[0];
                            String n2 = f2.getName().toLowerCase().split("\\.")[0];
                            if (Util.IsNumeric(n1) && Util.IsNumeric(n2)) {
                                long l1 = Long.parseLong(n1);
                                long l2 = Long.parseLong(n2);
                                res = Long.valueOf(l1).compareTo(Long.valueOf(l2));
                            } else if (Util.IsNumeric(n1) || Util.IsNumeric(n2)) {
                                // A numeric name comes first, so the order stays consistent.
                                res = Util.IsNumeric(n1) ? -1 : 1;
                            } else {
                                res = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                            }
                        } else if (f1.isFile() || f2.isFile()) {
                            // Folders come before files, as they are listed.
                            res = f1.isFile() ? 1 : -1;
                        } else {
                            // Between folders, plain lowercase names are compared.
                            // The time modes compare directories and files alike by lastModified.
                            res = f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        }
                    } else if (SortModeFiles == 1) {
                        // SortZ2A
                        if (f1.isFile() && f2.isFile()) {
                            String n1 = f1.getName().toLowerCase().split("\\.")[0];
                            String n2 = f2.getName().toLowerCase().split("\\.")[0];
                            if (Util.IsNumeric(n1) && Util.IsNumeric(n2)) {
                                long l1 = Long.parseLong(n1);
                                long l2 = Long.parseLong(n2);
                                res = Long.valueOf(l2).compareTo(Long.valueOf(l1));
                            } else if (Util.IsNumeric(n1) || Util.IsNumeric(n2)) {
                                // In descending mode, numeric names come after non-numeric ones,
                                // the mirror of the ascending rule.
                                res = Util.IsNumeric(n1) ? 1 : -1;
                            } else {
                                res = f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
                            }
                        } else if (f1.isFile() || f2.isFile()) {
                            // Folders still come before files in descending mode; only the order
                            // within each group is reversed.
                            res = f1.isFile() ? 1 : -1;
                        } else {
                            res = f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
                        }
                    } else if (SortModeFiles == 2) {
                        // sortTime_Asc;
                        res = Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
                    } else if (SortModeFiles == 3) {
                        // sortTime_Desc;
                        res = Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
                    }

                    return res;
                }
            });

            // The result has folders first, then files. For example, with mode 0 and entries "b",
            // "2.jpg", "a" and "10.jpg", where "a" and "b" are folders, the list becomes a, b,
            // 2.jpg, 10.jpg.
            for (File f1 : files) {
                if (f1.isDirectory()) {
                    FileInfo fi2 = myListAdapters.new FileInfo(f1, false);
                    MyListAdapters2.FileInfoArrayList.add(fi2);
                }
            }

            for (File f2 : files) {
                if (f2.isFile()) {
                    FileInfo fi2 = myListAdapters.new FileInfo(f2, false);
                    MyListAdapters2.FileInfoArrayList.add(fi2);
                }
            }

            // A new adapter is built for each load over the freshly built list, and select-all and
            // the item click handler read from that same list.
            mFileInfoListAdapter = myListAdapters.new FileInfoListAdapter(mContext, MyListAdapters2.FileInfoArrayList);
            recyclerViewFileList.setAdapter(mFileInfoListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The isShowing check lets this block run harmlessly on the first load from onCreate,
            // when no dialog was shown.
            if (mProgress != null && mProgress.isShowing())  {
                mProgress.cancel();
                mProgress.dismiss();
            }
        }

    }

    // Sort Mode ASC;DESC Modified Date; ASC;DESC Filename
    private String getSortModeString() {
        // Produces the sort button's label for the current mode. Any value outside 0 to 3 gets
        // "A>Z".
        String sret = "";

        if (SortModeFiles == 0) {
            sret = "A > Z";
        } else if (SortModeFiles == 1) {
            sret = "Z > A";
        } else if (SortModeFiles == 2) {
            sret = "T ASC";
        } else if (SortModeFiles == 3) {
            sret = "T DESC";
        } else {
            sret = "A>Z";
        }
        return sret;
    }

    /**
     * The result intent carries no extras; the chosen files travel through the static
     * AppShared.FileInfoListForVideo.
     */
    public void allDone() {
        try {

            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each file of the last batch is removed once. List.remove drops only the first equal entry,
     * so a file queued twice, once earlier and once in this batch, still appears once after undo.
     * The batch is then cleared, so a second undo removes nothing.
     */
    public void undoLastAdd() {
        try {

            if (AppShared.FileInfoListForVideo == null || AppShared.FileInfoListForVideo.size() < 1) return;

            if (FilesLastAdded == null || FilesLastAdded.size() > 0) {
                for (File f : FilesLastAdded) {
                    removeFromFileInfoListForVideo(f);
                }
            }

            FilesLastAdded.clear();

            updateDisplay();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFromFileInfoListForVideo(File f) {
        try {
            if (AppShared.FileInfoListForVideo == null || AppShared.FileInfoListForVideo.size() < 1) return;
            // ArrayList.remove(Object) matches entries with File.equals, which compares path
            // names, so the entry removed can be a different File object with the same path.
            AppShared.FileInfoListForVideo.remove(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the number of queued files, duplicates included. Any exception, such as a null list,
     * is logged and the label is left as it was.
     */
    private void updateDisplay() {
        try {
            textViewImagesCount.setText(String.valueOf(AppShared.FileInfoListForVideo.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback used by RecyclerItemTouchListener to report a tapped row view and its position.
     */
    public interface RecyclerItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Turns touches on the RecyclerView into row clicks. The gesture detector returns true only on
     * a single tap-up, so scrolls and flings pass through to the list untouched.
     */
    public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private RecyclerItemClickListener mListener;
        GestureDetector mGestureDetector;

        public RecyclerItemTouchListener(Context context, RecyclerItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Fires only when the touch lies over a row, a listener exists and the detector
            // reports a completed tap.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildPosition(childView));
                // Returning true claims this gesture, so the RecyclerView does not process the tap
                // itself.
                return true;
            }

            return false;
        }

        /**
         * Left empty because a tap is fully handled when it is intercepted above.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }

}
