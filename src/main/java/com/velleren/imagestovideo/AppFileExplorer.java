/*
 * Browses the device's storage one folder at a time, listing subfolders and then files, and either
 * hands a picked file back to the caller or opens, shares and deletes files. Most state is static
 * and shared with AppShared and MyListAdapters2. AppShared.SelectedFilePath holds the folder on
 * screen and, after a pick, the chosen file, which the caller reads once the result is set.
 * onCreate publishes the context, then prepareApp reads the intent extras and calls
 * LoadFileInfoList. That method rebuilds the sorted list and a new adapter whose item callbacks
 * navigate, return, view, share or delete, then reload.
 */
package com.velleren.imagestovideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.imagestovideo.util.AdService;
import com.velleren.imagestovideo.util.Util;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AppFileExplorer extends AppCompatActivity {
    /**
     * Static so the item callbacks can set the result on this activity and finish it; assigned in
     * onCreate.
     */
    private static AppCompatActivity mActivity = null;
    private static Context mContext = null;
    /**
     * Public and static so other code can hand over a progress dialog; LoadFileInfoList and a
     * successful pick close it whenever it is showing.
     */
    public static ProgressDialog mProgress = null;

	/**
	 * Request code taken from the REQUESTFILEPATH extra, or -1 when the activity starts without
	 * extras.
	 */
	private static int FilePathRequest = -1;
	private static RecyclerView recyclerViewFileList = null;
	private LinearLayoutManager layoutManagerFileInfoList = null;
	private MyListAdapters2 myListAdaptersFile = null;
	private MyListAdapters2.FileExplorerListAdapter mFileInfoListAdapter = null;
	private static RelativeLayout layoutFileList = null;
	private TextView textViewFolderName = null;
	/**
	 * Sort mode 0 to 3, static so it survives new instances within the process; the menu cycles it
	 * and the comparator in LoadFileInfoList reads it.
	 */
	private static int SortModeFiles = 0;
	private CollapsingToolbarLayout toolbarLayout = null;
    private GridLayoutManager layoutManagerGrid = null;

    /**
     * Null means plain browsing; prepareApp sets "RequestFilePath" when extras exist, which turns
     * file clicks into picks. Every comparison lowercases it first.
     */
    private String mRequestFileMode = null;

    private InterstitialAd fullscreenAd = null;
    private AdView adView = null;
    private AdService.BannerFragment adFragment = null;
    /**
     * Interstitial loaded by showFullAd; the shared callback clears it once it is on screen.
     */
    private InterstitialAd fullAdView = null;
    /**
     * Attached to each interstitial in showFullAd: thanks the user on dismissal and releases the
     * ad reference once it has been shown.
     */
    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            try {
                Toast toast = Toast.makeText(AppShared.gContext,
                        "Thank you for viewing ad!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
        }

        @Override
        public void onAdShowedFullScreenContent() {
            fullAdView = null;
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_xfile_explorer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("File Explorer");

        //# Loading base context/info and preferences
		mContext = this;
		mActivity = this;
		// Shared context and resources are published before the preference and folder setup and
		// before the list is built, since the callbacks below use AppShared.gContext.
		AppShared.gContext = this;
		AppShared.gResources = getResources();
		Util.LoadPreferenceSetting(this);
		//# Checking paths
		Util.CheckAndCreateAppFolders();

		//# Some initializations
        prepareApp();
        // Runs after prepareApp, and both catch their own exceptions, so a failing ad setup never
        // stops the list from appearing.
        loadAd();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_file_explorer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each press moves 0 to 1 to 2 to 3 and back to 0, then rebuilds the whole list with a new
        // adapter.
        if (id == R.id.action_sort) {
        	// Cycle through the four sort modes
        	SortModeFiles++;
        	if(SortModeFiles > 3) SortModeFiles = 0;
        	LoadFileInfoList();
        } else if (id == R.id.action_info) {
			// Briefly shows the full path of the folder on screen.
			Snackbar.make(textViewFolderName, AppShared.SelectedFilePath, Snackbar.LENGTH_LONG)
			.setActionTextColor(getResources().getColor(R.color.bwee))
			.setAction(null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		} else if (id == R.id.action_delete_thumbs) {
			ActionDeleteThumbs();
		}

        // Falls through to the superclass so items not handled here get default handling.
        return super.onOptionsItemSelected(item);
    }

    //# Private methods
    private void prepareApp() {
    	try {
    		Bundle extras = getIntent().getExtras();
			// Browsing mode keeps the last SelectedFilePath across launches and falls back to
			// AppShared.RootFolder only when it is null or empty.
			if (extras == null) {
				FilePathRequest = -1;
				mRequestFileMode = null;
				if(AppShared.SelectedFilePath == null || AppShared.SelectedFilePath.length() < 1) {
					AppShared.SelectedFilePath = AppShared.RootFolder;
				}
			}
			else {
				// Picker mode: STARTFOLDER replaces the path only when non-empty, otherwise the
				// previous folder is reopened; FileViewPrevious is copied into AppShared as
				// passed.
				FilePathRequest = extras.getInt("REQUESTFILEPATH");
				String startFolder = extras.getString("STARTFOLDER");
				if(startFolder != null && startFolder.length() > 0)
					AppShared.SelectedFilePath = startFolder;

				AppShared.FileViewPrevious = extras.getInt("FileViewPrevious");
				mRequestFileMode = "RequestFilePath";
			}

			// Both views must be found before LoadFileInfoList, which writes to them.
			textViewFolderName = (TextView) findViewById(R.id.textViewFolderName);

			recyclerViewFileList = (RecyclerView) findViewById(R.id.recyclerViewFileList);
			LoadFileInfoList();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}

	/**
	 * Tries every entry in the shown folder that passes AppShared.FileListFilter and keeps going
	 * after a failure. It reports one toast for the whole run and reloads in finally, even when an
	 * exception ends the loop.
	 */
	private void DeleteAllFiles() {
		boolean allDeleted = true;
		try {
			File[] root = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
			if(root != null && root.length > 0) {
				for(int i = 0; i < root.length; i++) {
					File file = root[i];
					// File.delete returns false for a non-empty folder, so such a folder makes the
					// toast report failure.
					if(!file.delete()) {
						allDeleted = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(allDeleted) {
				Toast.makeText(mContext, "All files are deleted successfully.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Some file(s) are not deleted, please try again.", Toast.LENGTH_SHORT).show();
			}
			LoadFileInfoList();
		}
	}

	/**
	 * Rebuilds everything on each call: layout manager, root File, item list, adapter and
	 * callbacks. Sorting, navigation and deletion all come back through here.
	 */
	private void LoadFileInfoList() {
		try {
			if(myListAdaptersFile == null) {
				// Fetched once per activity instance; FileInfo and FileExplorerListAdapter are
				// inner classes and need this outer instance to be created.
				myListAdaptersFile = MyListAdapters2.getInstance();
			}

			recyclerViewFileList.setHasFixedSize(true);

            // A span count of 1 gives a single column.
            layoutManagerGrid = new GridLayoutManager(mContext, 1);
            layoutManagerGrid.setSmoothScrollbarEnabled(true);
            recyclerViewFileList.setLayoutManager(layoutManagerGrid);


            recyclerViewFileList.setItemAnimator(new DefaultItemAnimator());

			// Static root shared with MyListAdapters2 and DeleteAllFiles, so it must match the
			// path shown in the header.
			MyListAdapters2.FileInfoListRootFile = new File(AppShared.SelectedFilePath);

			textViewFolderName.setText(AppShared.SelectedFilePath);

			MyListAdapters2.FileInfoArrayList = new ArrayList<>();
			File[] filelist;

			// The filter is chosen by mode; prepareApp sets only null or "RequestFilePath", and
			// both of those use AppShared.FileListFilter.
			if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
				filelist = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
			} else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc")) {
				filelist = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.GpsFileListFilter);
			} else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathol")) {
				filelist = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.ImageListFilter);
			} else {
				filelist = MyListAdapters2.FileInfoListRootFile.listFiles(AppShared.FileListFilter);
			}

			// listFiles returns null when the path is not a readable folder; the list then stays
			// empty and the adapter shows nothing.
			if (filelist != null && filelist.length > 0) {
				// 0: name ascending, 1: name descending, 2: date ascending, 3: date descending
				Arrays.sort(filelist, new Comparator<File>() {
					@Override
					public int compare(File item1, File item2) {
						int res = 0;
						if (SortModeFiles == 0) {
							if (item1.isFile() && item2.isFile()) {
								// Compares the lowercased name up to its first dot. For "12.jpg"
								// against "9.png" the numbers 12 and 9 are compared, so 9 comes
								// first, while a plain text compare would put "12.jpg" first.
								String fileName1 = item1.getName().toLowerCase().split("\\.")[0];
								String fileName2 = item2.getName().toLowerCase().split("\\.")[0];
								if (Util.IsNumeric(fileName1) && Util.IsNumeric(fileName2)) {
									Long i1 = Long.parseLong(fileName1);
									Long i2 = Long.parseLong(fileName2);
									res = i1.compareTo(i2);
								} else if (Util.IsNumeric(fileName1) || Util.IsNumeric(fileName2)) {
									// A numeric name comes first, so the order stays consistent.
									res = Util.IsNumeric(fileName1) ? -1 : 1;
								} else {
									res = item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase());
								}
							} else if (item1.isFile() || item2.isFile()) {
								// Folders come before files, as they are listed.
								res = item1.isFile() ? 1 : -1;
							} else {
								res = item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase());
							}
						} else if (SortModeFiles == 1) {
							if (item1.isFile() && item2.isFile()) {
								String fileName1 = item1.getName().toLowerCase().split("\\.")[0];
								String fileName2 = item2.getName().toLowerCase().split("\\.")[0];
								if (Util.IsNumeric(fileName1) && Util.IsNumeric(fileName2)) {
									Long i1 = Long.parseLong(fileName1);
									Long i2 = Long.parseLong(fileName2);
									res = i2.compareTo(i1);
								} else if (Util.IsNumeric(fileName1) || Util.IsNumeric(fileName2)) {
									res = Util.IsNumeric(fileName1) ? 1 : -1;
								} else {
									res = item2.getName().toLowerCase().compareTo(item1.getName().toLowerCase());
								}
							} else if (item1.isFile() || item2.isFile()) {
								res = item1.isFile() ? 1 : -1;
							} else {
								res = item2.getName().toLowerCase().compareTo(item1.getName().toLowerCase());
							}
						} else if (SortModeFiles == 2) {
							// Modes 2 and 3 look only at modification time, so folders and files
							// mix here; the two passes below still put folders first, so date
							// order holds within each group.
							Long i1 = item1.lastModified();
							Long i2 = item2.lastModified();
							res = i1.compareTo(i2);
						} else if (SortModeFiles == 3) {
							Long i1 = item1.lastModified();
							Long i2 = item2.lastModified();
							res = i2.compareTo(i1);
						}
						return res;
					}
				});

				// Two passes over the sorted array: all folders first, then all files, each
				// keeping the sorted order.
				for(File file : filelist) {
					if(file.isDirectory()) {
						MyListAdapters2.FileInfo nFile = myListAdaptersFile.new FileInfo(file,false);
						MyListAdapters2.FileInfoArrayList.add(nFile);
					}
				}

				for(File file : filelist) {
					if(file.isFile()) {
						MyListAdapters2.FileInfo nFile = myListAdaptersFile.new FileInfo(file,false);
						MyListAdapters2.FileInfoArrayList.add(nFile);
					}
				}
			}

			// A new adapter is built on every reload; its callbacks are attached right after it is
			// set on the view.
			mFileInfoListAdapter = myListAdaptersFile.new FileExplorerListAdapter(mContext, MyListAdapters2.FileInfoArrayList);
			recyclerViewFileList.setAdapter(mFileInfoListAdapter);

			mFileInfoListAdapter.SetItemEvents(new MyListAdapters2.AdapterItemEvents() {
				@Override
				public void ItemViewClicked(MyListAdapters2.FileInfo mfileInfo) {
                    try {
                        final File file = mfileInfo.GetFile();
                        // A folder click navigates by storing its path and rebuilding the list
                        // through this same method.
                        if(file.isDirectory()) {
                            AppShared.SelectedFilePath = file.getPath();
                            LoadFileInfoList();
                        } else {
                            if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
                                String fpath = file.getPath();
                                // In picker mode only .jpg or .png is taken and ends the activity.
                                // Any other file leaves SelectedFilePath on the folder shown, and
                                // the explorer stays open.
                                if(fpath.toLowerCase().endsWith(".jpg") || fpath.toLowerCase().endsWith(".png")) {
                                    AppShared.SelectedFilePath = fpath;
                                    Intent resultIntent = new Intent();
                                    mActivity.setResult(mActivity.RESULT_OK, resultIntent);
                                    if(mProgress != null && mProgress.isShowing()) {
                                        mProgress.cancel();
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                    mActivity.finish();
                                }
                            } else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepathdc")) {
                                String fpath = file.getPath();
                                AppShared.SelectedFilePath = fpath;
                                // A .gps pick is turned into its paired video: "/a/trip.gps" gives
                                // SelectedFilePath "/a/trip.mp4" and SelectedGpsPath
                                // "/a/trip.gps". For any other extension the path is still stored,
                                // but the activity stays open.
                                if(AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4") || AppShared.SelectedFilePath.toLowerCase().endsWith(".gps")) {
                                    AppShared.SelectedFilePath = AppShared.SelectedFilePath.replace(".gps", ".mp4");
                                    AppShared.SelectedGpsPath = AppShared.SelectedFilePath.replace(".mp4", ".gps");
                                    Intent resultIntent = new Intent();
                                    mActivity.setResult(mActivity.RESULT_OK, resultIntent);
                                    if(mProgress != null && mProgress.isShowing()) {
                                        mProgress.cancel();
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                    mActivity.finish();
                                }
                            } else if(mRequestFileMode != null && mRequestFileMode.toLowerCase().equals("requestfilepath")) {
                                String fpath = file.getPath();
                                AppShared.SelectedFilePath = fpath;
                                if(AppShared.SelectedFilePath.toLowerCase().endsWith(".mp4")) {
                                    Intent resultIntent = new Intent();
                                    mActivity.setResult(mActivity.RESULT_OK, resultIntent);
                                    if(mProgress != null && mProgress.isShowing()) {
                                        mProgress.cancel();
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                    mActivity.finish();
                                }
                            } else {
                                // Browsing mode opens the file through a chooser; gps and gpx are
                                // shown as text, and pdf and dng get fixed types.
                                Uri nuri = Uri.fromFile(file);
                                // For "/x/Route.GPX" the lowercased path yields "gpx", which is
                                // mapped to "txt" and so to "text/plain".
                                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath().toLowerCase());
                                if(extension.toLowerCase().endsWith("gps") || extension.toLowerCase().endsWith("gpx")) {
                                    extension = "txt";
                                }
                                // getMimeTypeFromExtension returns null for an unknown extension,
                                // and that null is passed to setDataAndType unless the pdf or dng
                                // rule applies.
                                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                if(extension == "pdf" || file.getAbsolutePath().toLowerCase().endsWith("pdf")) {
                                    type = "application/pdf";
                                }
                                if(extension == "dng" || file.getAbsolutePath().toLowerCase().endsWith(".dng")) {
                                    type = "image/*";
                                }
                                Intent viewintent = new Intent(Intent.ACTION_VIEW);
                                viewintent.setDataAndType(nuri, type);
                                mContext.startActivity(Intent.createChooser(viewintent, "Select Viewer"));
                            }
                        }
                    } catch(Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void ItemDeleteClicked(MyListAdapters2.FileInfo mfileInfo) {
					try {
						final File file = mfileInfo.GetFile();
						// The file may have vanished since the list was built.
						if(!file.exists()) {
							return;
						}
						// Only folders without subfolders can be deleted; their files are removed
						// first once the user confirms.
						if(file.isDirectory()) {
							boolean hasFolder = false;
							File[] dlist = file.listFiles();
							for(File x:dlist) {
								if(x.isDirectory()) {
									hasFolder = true;
									break;
								}
							}
							if(hasFolder) {
								Toast.makeText(mContext, "Folder has sub folder (directory), please delete sub folder(s) and try again.", Toast.LENGTH_LONG).show();
								return;
							}
						}

						// Nothing is deleted unless DELETE is tapped before the snackbar times
						// out, so existence is checked again inside the click.
						Snackbar.make(recyclerViewFileList, "Delete file (folder): " + file.getName(), Snackbar.LENGTH_LONG)
						.setActionTextColor(Color.WHITE)
						.setAction("DELETE", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									if(!file.exists()) {
										return;
									}
									if(file.isDirectory()) {
										File[] filelist = file.listFiles();
										for(File x:filelist) {
											// Individual results are not checked; if any file
											// remains, deleting the folder fails and the list is
											// not reloaded.
											x.delete();
										}
									}
									// The list is reloaded only when the file or folder itself was
									// removed.
									boolean del = file.delete();
					    			if(del) {
					    				LoadFileInfoList();
					    			}
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						}).show();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void ItemShareClicked(MyListAdapters2.FileInfo mfileInfo) {
					try {
						File file = mfileInfo.GetFile();
						// Folders cannot be shared.
						if(file.isDirectory()) {
							return;
						}
						Uri nuri = Uri.fromFile(file);
						String type = Util.GetFileMimeType2(nuri.toString());
						String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath().toLowerCase());
						if(extension.toLowerCase().endsWith("gps") || extension.toLowerCase().endsWith("gpx")) {
							extension = "txt";
						}
						// The shared type comes from the extension lookup, with gps and gpx sent
						// as text and pdf and dng given fixed types, as for viewing.
						type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						if(extension == "pdf" || file.getAbsolutePath().toLowerCase().endsWith("pdf")) {
							type = "application/pdf";
						}
						if(extension == "dng" || file.getAbsolutePath().toLowerCase().endsWith(".dng")) {
							type = "image/*";
						}
						Intent viewintent = new Intent(Intent.ACTION_SEND);
						viewintent.putExtra(Intent.EXTRA_SUBJECT, "SHARE");
						viewintent.putExtra(Intent.EXTRA_STREAM, nuri);
						if((type != null && type.length() > 0) || (file.getName().endsWith(".dng"))) {
							viewintent.setType(type);
							mContext.startActivity(Intent.createChooser(viewintent, "Send To"));
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the dialog closes whether or not listing succeeded; unlike the pick
			// path, the field is left non-null.
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.cancel();
				mProgress.dismiss();
			}
		}
	}

	/**
	 * Clears the thumbnail images through Util, then reloads so the list matches what is left on
	 * disk.
	 */
	private void ActionDeleteThumbs() {
		try {
			Util.ClearThumbImages();
			LoadFileInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAd() {
		try {
			// Ad
			AppShared.ShowAdView = true;
			adView = (AdView) findViewById(R.id.adView);
			if(!AppShared.ShowAdView) {
				if(adView != null) {
					adView.setVisibility(View.GONE);
				}
				return;
			} else {
				if(adView != null) {
					adView.setVisibility(View.VISIBLE);
				}
			}
			if(adView == null) {
				return;
			}
			// Create an ad request.
			AdRequest.Builder adBuilder = new AdRequest.Builder();
			// Devices listed here receive test ads.
			List<String> testDeviceIds = Arrays.asList("9AE008B27B27256EBA904A6023C5CCA3"
					,"8AAD4BAFD86C8C5582FB0B58317D3CBB"
					,"A88D49A93C33837E9DFBA71AFBD771A1"
					,"C69CC83620FF1A2820A2457F74F0EC52"
					,"9986B85AAD5AE0FA3DE84B361C5810EA"
					,"A2B9FAE3C7E649226AA1961D4C093257"
					,"76E72DA8C2E660B5B8CAD2DD7FA6EBEB"
					,"DA54A66A00646FEF8DBCB3D9D7EDF4BB"
					,"1EC8F452AD1838A8F2DD2DF92A40C20B"
			);
			// The test device list is applied globally before initialization and before the banner
			// request is built and loaded.
			RequestConfiguration configuration =
					new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
			MobileAds.setRequestConfiguration(configuration);
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			AdRequest adRequest = adBuilder.build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a notice, initializes the SDK and requests an interstitial. The ad is shown as soon as
	 * it loads, on AppShared.gActivity, with the shared callback; a failed load only calls the
	 * superclass.
	 */
	private void showFullAd() {
		try {
			Toast toast = Toast.makeText(AppShared.gContext,
					"Showing Ad for supporting", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(this, getString(R.string.fullscreen_ad_unit_id), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							fullAdView = interstitialAd;
							fullAdView.setFullScreenContentCallback(fullScreenContentCallback);
							// Shown right away from the load callback, so the ad appears whenever
							// loading finishes.
							fullAdView.show(AppShared.gActivity);
							super.onAdLoaded(interstitialAd);
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							super.onAdFailedToLoad(loadAdError);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
