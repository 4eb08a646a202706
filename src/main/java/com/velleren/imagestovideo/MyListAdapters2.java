/*
 * Keeps app-wide lists of files and the RecyclerView adapters that show files and folders as card
 * rows. Each row has a picture, a name, a size line, a details line and a selection checkbox.
 * FileInfo pairs a File with a selected flag and the MyImageView2a built for it. On every bind an
 * adapter calls SetImageProperties, which builds a new view, and then puts that view into the
 * row's image container. The adapters read rows from the list passed to their constructor, and a
 * checkbox tap writes the choice back into that row's FileInfo, so the caller sees selections in
 * its own list. FileExplorerListAdapter binds rows the same way as FileInfoListAdapter, then sends
 * row and button taps to an AdapterItemEvents.
 */
package com.velleren.imagestovideo;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.imagestovideo.util.Util;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The inner classes are not static, so creating one needs an enclosing instance, for example the
 * one getInstance returns.
 */
public class MyListAdapters2 {
    /**
     * Static, so every caller in the process shares the same list through the class rather than
     * through an instance.
     */
    public static ArrayList<FileInfo> FileInfoArrayList = new ArrayList<>();
    public static ArrayList<FileInfo> ImagesArrayList = new ArrayList<>();
    public static File FileInfoListRootFile = null;
    /**
     * Both sizes are computed once, when the instance is created, from AppShared.gContext, so that
     * context has to be set before the first getInstance call.
     */
    public int ThumbSize = Util.GetDisplayPixel(AppShared.gContext, 64);
    public int IconSize = Util.GetDisplayPixel(AppShared.gContext, 64);
    private static MyListAdapters2 mMyListAdapters;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MyListAdapters2 getInstance() {
        if (mMyListAdapters == null) {
            mMyListAdapters = new MyListAdapters2();
        }
        return mMyListAdapters;
    }


    public static void AddNewFileInfo(File fileDirectory, boolean useIcon) {

    }

    /**
     * Holds one file row's state: the file, whether the user ticked it, and the image view and
     * size last used to show it.
     */
    public class FileInfo implements Serializable {
        private File mFile = null;
        private boolean mSelected = false;
        /**
         * Replaced by each successful SetImageProperties call, and null until the first one.
         */
        private MyImageView2a mMyImageView = null;
        /**
         * Width and height last passed to SetImageProperties; both stay 0 until it is called.
         */
        private int mImageWidth = 0;
        private int mImageHeight = 0;
        /**
         * Passed to MyImageView2a when the view is built; SetImageProperties forces it to true for
         * directories.
         */
        private boolean mUseIcon = false;

        public FileInfo(File filePath, boolean useIcon) {
            mFile = filePath;
            mSelected = false;
            mUseIcon = useIcon;
        }

        /**
         * Wraps the path string in a new File; the file does not have to exist.
         */
        public FileInfo(String filePath, boolean useIcon) {
            mFile = new File(filePath);
            mSelected = false;
            mUseIcon = useIcon;
        }

        /**
         * Copies only the file and the selected flag, so the copy starts with mUseIcon false, no
         * image view and sizes of 0.
         */
        public FileInfo(FileInfo fileInfo) {
            mFile = fileInfo.GetFile();
            mSelected = fileInfo.IsSelected();
        }

        public File GetFile() {
            return mFile;
        }

        /**
         * Returns an empty string instead of throwing when no file is held.
         */
        public String Path() {
            return (mFile == null) ? "" : mFile.getAbsolutePath();
        }

        public boolean IsSelected() {
            return mSelected;
        }

        public void Selected(boolean selected) {
            mSelected = selected;
        }

        /**
         * Each call builds a fresh MyImageView2a and replaces the one held before, so callers must
         * fetch GetMyImageView() again afterwards. Width and height are stored even if building
         * fails; the view then stays as it was, which may be null. Once the file is a directory,
         * mUseIcon stays true for later calls.
         */
        public void SetImageProperties(int width, int height) {
            mImageWidth = width;
            mImageHeight = height;
            try {
                // Directories are always shown with an icon
                if (mFile.isDirectory()) mUseIcon = true;
                mMyImageView = new MyImageView2a(AppShared.gContext, mFile, mUseIcon, -1, width, height);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * A null argument throws at getParent. If the view already has a parent, the parent's
         * current width and height go to SetImageProperties, which replaces the view just stored
         * with a newly built one. Before layout that size can be 0 x 0.
         */
        public void SetMyImageView(MyImageView2a myImageView) {
            mMyImageView = myImageView;
            View v = (View) mMyImageView.getParent();
            if (v != null) {
                SetImageProperties(v.getWidth(), v.getHeight());
            }
        }

        public MyImageView2a GetMyImageView() {
            return mMyImageView;
        }

        public int ImageWidth() {
            return mImageWidth;
        }

        public int ImageHeight() {
            return mImageHeight;
        }

    }

    public class FileInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The caller's list is kept as is, not copied, so getItemCount and binding always see its
         * current contents.
         */
        private ArrayList<FileInfo> mList;
        private Context mContext;

        /**
         * Looks each child view up once per holder. An id the inflated layout lacks leaves its
         * field null, and onBindViewHolder skips each null part.
         */
        public class ViewHolderItem extends RecyclerView.ViewHolder {
            public LinearLayout ImageContainer;
            public TextView Title;
            public TextView DateTime;
            public CheckBox Selected;
            public LinearLayout SelectedContainer;
            public TextView FileSize;

            public ViewHolderItem(View view)
            {
                super(view);
                ImageContainer = (LinearLayout) view.findViewById(R.id.layoutImageContainer);
                Title =  (TextView) view.findViewById(R.id.textViewItemTitle);
                DateTime =  (TextView) view.findViewById(R.id.textViewItemDateTime);
                Selected =  (CheckBox) view.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer =  (LinearLayout) view.findViewById(R.id.layoutSelected);
                FileSize =  (TextView) view.findViewById(R.id.textViewFileSize);
            }

        }

        /**
         * The list is a raw ArrayList. Every element must be a FileInfo, or the cast in
         * onBindViewHolder fails, is caught and leaves that row unbound.
         */
        public FileInfoListAdapter(Context context, ArrayList arrayList){
            mList = arrayList;
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolderItem VHI = null;
            try {
                View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_fileinfo_list_item, parent, false);
                VHI =  new ViewHolderItem(v);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null when inflation threw, because the exception is only printed.
            return VHI;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is printed and swallowed, so a failing row may show only
            // the parts set before the failure.
            try {
                ViewHolderItem holderItem = (ViewHolderItem) holder;

                final FileInfo fileInfo = mList.get(position);

                // A recycled holder still holds the previous row's image view, so it is removed
                // before this row's view is added.
                if (holderItem.ImageContainer != null) {
                    if (holderItem.ImageContainer.getChildCount() > 0) {
                        holderItem.ImageContainer.removeAllViews();
                    }
                    int width = Util.GetDisplayPixel(AppShared.gContext, 96);
                    int height = Util.GetDisplayPixel(AppShared.gContext, 72);
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width, height);
                    holderItem.ImageContainer.setLayoutParams(lps);
                    // Must run before any GetMyImageView call below, because it builds the view
                    // those calls use. If building throws, the old view or null is returned, and a
                    // null ends the bind through the catch.
                    fileInfo.SetImageProperties(width, height);
                    // Directories get a view at half the container size with integer division, for
                    // example 96 x 72 gives 48 x 36. Files fill the whole container.
                    if (fileInfo.GetFile().isDirectory()) {
                        RelativeLayout.LayoutParams lps1 = new RelativeLayout.LayoutParams(width/2, height/2);
                        fileInfo.GetMyImageView().setLayoutParams(lps1);
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        RelativeLayout.LayoutParams lps1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        fileInfo.GetMyImageView().setLayoutParams(lps1);
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    // The view SetImageProperties just built has no parent yet, which addView
                    // requires.
                    holderItem.ImageContainer.addView(fileInfo.GetMyImageView());
                }

                if (holderItem.Title != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holderItem.Title.setText(fileInfo.GetFile().getName());
                    } else {
                        holderItem.Title.setText(fileInfo.GetFile().getName());
                    }
                }

                // Size text is shown only for regular files. GONE removes it from the layout for
                // folders, so it takes up no space.
                if (holderItem.FileSize != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holderItem.FileSize.setVisibility(View.VISIBLE);
                        long filesize = fileInfo.GetFile().length();
                        holderItem.FileSize.setText(Util.GetFileSizeString(filesize));
                    } else {
                        holderItem.FileSize.setVisibility((View.GONE));
                    }
                }

                if (holderItem.DateTime != null) {
                    if (fileInfo.GetFile().isFile()) {
                        // The name test is case-sensitive and checks the ending without a dot. A
                        // name such as photo.PNG therefore falls through to the last-modified date
                        // branch.
                        if (fileInfo.GetFile().getName().endsWith("png") || fileInfo.GetFile().getName().endsWith("jpg")) {
                            // The pixel size read from the file is kept on the view and shown as
                            // width then height, for example 1920 x 1080 becomes "1920 x 1080".
                            Point imageSize = Util.GetImageSize(fileInfo.GetFile().getAbsolutePath());
                            fileInfo.GetMyImageView().ImageSize = imageSize;
                            String s = String.valueOf(fileInfo.GetMyImageView().ImageSize.x) + " x " + String.valueOf(fileInfo.GetMyImageView().ImageSize.y);
                            holderItem.DateTime.setText(s);
                        } else if (fileInfo.GetFile().getName().endsWith("mp4")) {
                            String s = Util.GetVideoSizeLength(fileInfo.GetFile().getAbsolutePath());
                            holderItem.DateTime.setText(s);
                        } else {
                            Date lastModDate = new Date(fileInfo.GetFile().lastModified());
                            holderItem.DateTime.setText(AppShared.FormatDate.format(lastModDate));
                        }
                    } else {
                        // Only entries accepted by AppShared.ImageListFilter are counted.
                        // Subfolders are counted as folders and every other accepted entry as an
                        // image. A folder that cannot be listed counts none.
                        File[] contents = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
                        int folders = 0;
                        int images = 0;
                        for (File f : contents != null ? contents : new File[0]) {
                            if (f.isDirectory()) {
                                folders++;
                            } else {
                                images++;
                            }
                        }
                        // A folder holding 2 subfolders and 5 other accepted entries shows "2
                        // folders, 5 images".
                        holderItem.DateTime.setText(String.valueOf(folders) + " folders, " + String.valueOf(images) + " images");
                    }
                }

                // Folders hide the checkbox with INVISIBLE, which keeps its space so rows stay
                // aligned. The box is also disabled, so a folder's selected flag never changes
                // here.
                if (holderItem.Selected != null) {
                    if (fileInfo.GetFile().isDirectory()) {
                        holderItem.SelectedContainer.setVisibility(View.INVISIBLE);
                        holderItem.Selected.setEnabled(false);
                    } else {
                        holderItem.SelectedContainer.setVisibility(View.VISIBLE);
                        holderItem.Selected.setEnabled(true);
                        // setChecked does not fire an OnClickListener, so restoring the state here
                        // leaves the FileInfo unchanged. Only a user tap calls Selected.
                        holderItem.Selected.setChecked(fileInfo.IsSelected());
                        // The listener reads the row from the tag. Tag and listener are set again
                        // on every bind, so a recycled checkbox always updates the row it
                        // currently shows.
                        holderItem.Selected.setTag(fileInfo);
                        holderItem.Selected.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                CheckBox cb = ((CheckBox) v);
                                FileInfo f = (FileInfo) cb.getTag();
                                f.Selected(cb.isChecked());
                            }
                        });
                    }
                }

                // The listener is set on every bind, which replaces the one left from the row's
                // previous use.
                holderItem.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When both reported dimensions are above 0, the message adds them, for
                        // example "Image Size:  (640 x 480)"; otherwise it is just "Image Size: ".
                        // The VIEW action has no listener, so tapping it only dismisses the bar.
                        int[] imageSize = Util.GetBitmapSize(fileInfo.GetFile().getAbsolutePath());
                        Snackbar.make(view, "Image Size: " + (imageSize[0] > 0 && imageSize[1] > 0 ? String.format(" (%s x %s)", imageSize[0], imageSize[1]) : ""), Snackbar.LENGTH_LONG)
                                .setAction("VIEW", null).show();
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

    }

    /**
     * What the file explorer does with a row: a tap on it, its delete button, its share button.
     */
    public interface AdapterItemEvents {
        void ItemViewClicked(FileInfo fileInfo);

        void ItemDeleteClicked(FileInfo fileInfo);

        void ItemShareClicked(FileInfo fileInfo);
    }

    /**
     * Binds rows as FileInfoListAdapter does, in a row with a delete and a share button, and
     * hands the row's taps and buttons to the AdapterItemEvents set with SetItemEvents.
     */
    public class FileExplorerListAdapter extends FileInfoListAdapter {
        /**
         * Stays null until SetItemEvents is called, and taps are ignored until then.
         */
        private AdapterItemEvents mItemEvents = null;

        public FileExplorerListAdapter(Context context, ArrayList arrayList) {
            super(context, arrayList);
        }

        public void SetItemEvents(AdapterItemEvents itemEvents) {
            mItemEvents = itemEvents;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unlike the base class, this uses the parent's context and has no try/catch, so an
            // inflation error reaches the caller. The layout must contain buttonItemDelete and
            // buttonItemShare, because onBindViewHolder sets listeners on both without a null
            // check.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_file_explorer_list_item, parent, false);
            return new ViewHolderItem(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base bind fills every field and sets its Snackbar row click, which the listener
            // below then overrides.
            super.onBindViewHolder(holder, position);
            final FileInfo fileInfo = super.mList.get(position);
            // Replaces the row click that FileInfoListAdapter sets.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemEvents == null) return;
                    // One listener serves three views and picks the event by the tapped view's id.
                    // The row itself has neither button id, so it falls through to
                    // ItemViewClicked.
                    if (v.getId() == R.id.buttonItemDelete) {
                        mItemEvents.ItemDeleteClicked(fileInfo);
                    } else if (v.getId() == R.id.buttonItemShare) {
                        mItemEvents.ItemShareClicked(fileInfo);
                    } else {
                        mItemEvents.ItemViewClicked(fileInfo);
                    }
                }
            };
            holder.itemView.setOnClickListener(listener);
            holder.itemView.findViewById(R.id.buttonItemDelete).setOnClickListener(listener);
            holder.itemView.findViewById(R.id.buttonItemShare).setOnClickListener(listener);
        }
    }

    /**
     * Shows the same kind of rows as FileInfoListAdapter with a different layout. The picture size
     * comes from the layout, files always show their modified date, folders hide the checkbox with
     * GONE, and no row click is set.
     */
    public class ImagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<FileInfo> mList;
        private Context mContext;

        /**
         * Same lookups as ViewHolderItem; ids missing from the images layout leave null fields,
         * which binding skips.
         */
        public class ViewHolderImage extends RecyclerView.ViewHolder {
            public LinearLayout ImageContainer;
            public TextView Title;
            public TextView DateTime;
            public CheckBox Selected;
            public TextView FileSize;
            public LinearLayout SelectedContainer;

            public ViewHolderImage(View view)
            {
                super(view);
                ImageContainer = (LinearLayout) view.findViewById(R.id.layoutImageContainer);
                Title =  (TextView) view.findViewById(R.id.textViewItemTitle);
                DateTime =  (TextView) view.findViewById(R.id.textViewItemDateTime);
                Selected =  (CheckBox) view.findViewById(R.id.checkBoxItemSelected);
                SelectedContainer =  (LinearLayout) view.findViewById(R.id.layoutSelected);
                FileSize =  (TextView) view.findViewById(R.id.textViewFileSize);
            }

        }

        public ImagesListAdapter(Context context, ArrayList arrayList){
            mList = arrayList;
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolderImage VHI = null;
            try {
                View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_images_list_item, parent, false);
                VHI =  new ViewHolderImage(v);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null when inflation threw, because the exception is only printed.
            return VHI;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Exceptions are printed and swallowed, so a failing row keeps only the parts bound
            // before the failure.
            try {

                ViewHolderImage holderItem = (ViewHolderImage) holder;
                holderItem.itemView.isShown();

                final FileInfo fileInfo = mList.get(position);

                if (holderItem.ImageContainer != null) {
                    // Clears the image view left by the row this holder showed before.
                    if (holderItem.ImageContainer.getChildCount() > 0) {
                        holderItem.ImageContainer.removeAllViews();
                    }
                    // The minimum size set on the container in the layout fixes the picture size.
                    // A container with no minimum gives 0 x 0, and the built view gets that size
                    // too.
                    int width = holderItem.ImageContainer.getMinimumWidth();
                    int height = holderItem.ImageContainer.getMinimumHeight();
                    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width, height);
                    holderItem.ImageContainer.setLayoutParams(lps);
                    fileInfo.SetImageProperties(width, height);
                    // Every view fills its container. Folders use CENTER, which does not scale the
                    // icon, while files are scaled to fit.
                    fileInfo.GetMyImageView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    if (fileInfo.GetFile().isDirectory()) {
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        fileInfo.GetMyImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    holderItem.ImageContainer.addView(fileInfo.GetMyImageView());
                }

                if (holderItem.Title != null) {
                    holderItem.Title.setText(fileInfo.GetFile().getName());
                }

                if (holderItem.FileSize != null) {
                    if (fileInfo.GetFile().isFile()) {
                        holderItem.FileSize.setVisibility(View.VISIBLE);
                        long filesize = fileInfo.GetFile().length();
                        holderItem.FileSize.setText(Util.GetFileSizeString(filesize));
                    } else {
                        holderItem.FileSize.setVisibility((View.GONE));
                    }
                }

                if (holderItem.DateTime != null) {
                    if (fileInfo.GetFile().isFile()) {
                        // Every file, whatever its type, shows its last-modified date formatted by
                        // AppShared.FormatDate.
                        Date lastModDate = new Date(fileInfo.GetFile().lastModified());
                        holderItem.DateTime.setText(AppShared.FormatDate.format(lastModDate));
                    } else {
                        // Counts only entries the filter accepts: subfolders as folders and the
                        // rest as images. A folder that cannot be listed shows "0 folders, 0
                        // images".
                        File[] contents = fileInfo.GetFile().listFiles(AppShared.ImageListFilter);
                        int folders = 0;
                        int images = 0;
                        for (File f : contents != null ? contents : new File[0]) {
                            if (f.isDirectory()) {
                                folders++;
                            } else {
                                images++;
                            }
                        }
                        holderItem.DateTime.setText(String.valueOf(folders) + " folders, " + String.valueOf(images) + " images");
                    }
                }

                if (holderItem.Selected != null) {
                    if (fileInfo.GetFile().isDirectory()) {
                        // Unlike FileInfoListAdapter, GONE removes the checkbox area from the row
                        // entirely for folders.
                        holderItem.SelectedContainer.setVisibility(View.GONE);
                        holderItem.Selected.setEnabled(false);
                    } else {
                        holderItem.SelectedContainer.setVisibility(View.VISIBLE);
                        holderItem.Selected.setEnabled(true);
                        holderItem.Selected.setChecked(fileInfo.IsSelected());
                        holderItem.Selected.setTag(fileInfo);
                        // Reads the row back from the tag set just above, so a recycled checkbox
                        // always updates the FileInfo it currently shows.
                        holderItem.Selected.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                CheckBox cb = ((CheckBox) v);
                                FileInfo f = (FileInfo) cb.getTag();
                                f.Selected(cb.isChecked());
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the caller's list directly, so the count follows any change the caller makes
            // to it.
            return mList.size();
        }
    }

}
