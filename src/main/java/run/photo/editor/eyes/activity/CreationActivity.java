/*
 * Shows the images saved in the app's folder on external storage as a thumbnail grid, where a tap
 * opens one full screen and a long press starts multi-selection for deletion. Each resume runs
 * FileLoadTask, which clears GalleryAdapter and refills it one path at a time from a background
 * listing, while refreshFileList fills the parallel files, filePaths and fileNames arrays that
 * deletion and the viewer use. Selection is kept as adapter positions in a SparseBooleanArray and
 * mirrored by the selectionMode flag and which of the two toolbars is visible. Deleting removes
 * each selected file's MediaStore row and the file itself, then rebuilds the arrays and leaves
 * selection mode.
 */
package run.photo.editor.eyes.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import run.photo.editor.eyes.MitUtils.AppConstants;
import com.bumptech.glide.Glide;
import androidx.recyclerview.widget.DefaultItemAnimator;
import run.photo.editor.eyes.R;

/**
 * Grid screen that keeps the list, the selection state and the two toolbars in step; it also acts
 * as the click listener for the toolbar buttons bound in bindViews.
 */
public class CreationActivity extends RuntimePermissionsActivity implements View.OnClickListener {
    /**
     * Preference key read by confirmDelete; when it holds true the delete dialog is skipped.
     */
    public static final String DELETE_ALERT_KEY = "delete_image_alert";
    /**
     * Request code passed to askPermissions in onCreate.
     */
    public static final int PERMISSION_REQUEST_CODE = 777;
    public final String TAG = CreationActivity.class.getSimpleName();
    public Activity activity;
    public FileLoadTask loadTask;
    public GalleryAdapter adapter;
    public File galleryDir;
    public RecyclerView recyclerView;
    public TextView noImageText;
    public ImageView backDefaultButton, backSelectionButton, deleteButton;
    public TextView selectedCountText;
    public RelativeLayout defaultToolbar, selectionToolbar;
    /**
     * When true, a tap on a thumbnail toggles its selection instead of opening the viewer.
     */
    public boolean selectionMode = false;
    /**
     * Parallel to files: index i of each array describes the same file, in the order listFiles
     * returned it.
     */
    public String[] filePaths, fileNames;
    public File[] files;
    public AdView adView;

    /**
     * Rebuilds the three parallel arrays from a fresh listing of galleryDir. When listFiles
     * returns null, reading its length throws, the catch logs it and the earlier arrays stay as
     * they were.
     */
    private void refreshFileList() {
        try {
            if (galleryDir.isDirectory()) {
                files = galleryDir.listFiles();
                filePaths = new String[files.length];
                fileNames = new String[files.length];
                int i = 0;
                while (i < files.length) {
                    filePaths[i] = files[i].getAbsolutePath();
                    fileNames[i] = files[i].getName();
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is done on grant or denial; the gallery is read again on each resume through
     * startFileLoad.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }

    /**
     * Three columns in portrait and four otherwise; the orientation is read once, when onCreate
     * runs.
     */
    private void setupLayoutManager() {
        final int orientation = getResources().getConfiguration().orientation;

        GridLayoutManager layoutManager = (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                new GridLayoutManager(getApplicationContext(), 3) :
                new GridLayoutManager(getApplicationContext(), 4);

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Deletes every selected photo, then rebuilds the arrays, updates the empty view and leaves
     * selection mode.
     */
    private void deleteSelectedPhotos() {
        try {
            // Positions come back in ascending order, so walking them from the end removes the
            // highest position first. With positions 2 and 5 selected, row 5 goes before row 2, so
            // removing 5 leaves index 2 pointing at the same item in both the adapter list and the
            // files array.
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            int size = selectedPositions.size();

            for (int i = size - 1; i >= 0; i--) {
                int position = selectedPositions.get(i);
                // files is not changed until refreshFileList runs after the loop, so it still
                // holds the indices from before any removal.
                File fileToDelete = files[position].getAbsoluteFile();
                if (!fileToDelete.exists()) {
                    Toast.makeText(getApplicationContext(), R.string.error_img_not_found, Toast.LENGTH_SHORT).show();
                    // A missing file is skipped and the other selected files are still deleted.
                    continue;
                } else {
                    // The MediaStore row is deleted, and the file with it, or directly when the
                    // media store has no row for it or its delete failed.
                    deleteMediaEntry(getApplicationContext().getContentResolver(), fileToDelete);
                    fileToDelete.delete();
                    // notifyItemRemoved inside removeItem lets the item animator animate each row
                    // out.
                    adapter.removeItem(position);
                }
            }

            String message = "Delete photo" + (size > 1 ? "s" : "") + " successfully";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

            // Called after the loop so the arrays match the directory once all files are gone.
            refreshFileList();
            updateEmptyView();
            exitSelectionMode();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flips one position and shows the new count in the selection toolbar through a formatted
     * string resource.
     */
    private void toggleSelectionAt(int position) {
        adapter.toggleSelection(position);
        String formattedCount = getString(R.string.selected_count, adapter.getSelectedCount());
        selectedCountText.setText(formattedCount);
    }


    /**
     * Looks up the views from activity_creation and routes the three toolbar buttons to onClick;
     * it must run after setContentView.
     */
    private void bindViews() {

        recyclerView = findViewById(R.id.recycler_view);
        noImageText = findViewById(R.id.txtNoImageSaved);

        defaultToolbar = findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = findViewById(R.id.layout_selectiontoolbar);

        backDefaultButton = findViewById(R.id.img_backDT);
        backSelectionButton = findViewById(R.id.img_backST);

        selectedCountText = findViewById(R.id.txt_selectedST);
        deleteButton = findViewById(R.id.img_deleteST);

        backDefaultButton.setOnClickListener(this);
        backSelectionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    /**
     * Shows the "no image" text in place of the grid when the adapter has no rows.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noImageText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noImageText.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onResume, so every return to the screen reloads the grid from disk.
     */
    private void startFileLoad() {
        // The task fills the adapter asynchronously, while refreshFileList below runs at once on
        // this thread; the adapter list and the files array are built from separate listings of
        // the directory. A task still loading from an earlier resume is cancelled first.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new FileLoadTask(adapter);
        loadTask.execute();

        refreshFileList();
    }

    /**
     * Loads the gallery folder into the adapter, one path per progress update, so rows appear as
     * they are found.
     */
    public class FileLoadTask extends AsyncTask<Void, String, Void> {
        /**
         * The adapter passed in, which receives every path; startFileLoad passes the activity's
         * adapter.
         */
        public GalleryAdapter adapter;
        public File directory;

        public FileLoadTask(GalleryAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Runs on a worker thread after onPreExecute has set directory. A null listing, as when
         * the folder is missing or unreadable, publishes nothing and the grid ends up empty.
         */
        @Override
        public Void doInBackground(Void... params) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {
                    publishProgress(file.getAbsolutePath());
                    // Cancellation is checked after each publish, so a cancelled task stops at the
                    // next file.
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread before the background work, so the adapter is empty before any
         * path is appended.
         */
        @Override
        public void onPreExecute() {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.FOLDER_NAME + "/";
            directory = new File(path);
            adapter.clearItems();
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(String... item) {
            // Each path is appended as an inserted row; paths posted before a cancel are dropped.
            if (!isCancelled()) {
                adapter.addItem(item[0]);
            }
            super.onProgressUpdate(item);
        }

        /**
         * Not called for a cancelled task, since AsyncTask calls onCancelled instead; only a
         * completed load refreshes the grid and the empty view.
         */
        @Override
        public void onPostExecute(Void result) {
            adapter.notifyDataSetChanged();
            updateEmptyView();
            super.onPostExecute(result);
        }
    }

    /**
     * Returns to the default toolbar and drops every selection, which rebinds all rows without the
     * activated state.
     */
    private void exitSelectionMode() {
        try {
            selectionMode = false;

            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);

            adapter.clearSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Refuses to act with nothing selected; otherwise deletes right away or after a confirmation
     * dialog, depending on the preference.
     */
    private void confirmDelete() {
        try {
            if (adapter.getSelectedCount() == 0) {
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT).show();
                return;
            }

            // The default is false, so the dialog is shown unless the key has been stored as true.
            boolean skipAlert = getBooleanPreference(getApplicationContext(), DELETE_ALERT_KEY, false);
            if (skipAlert) {
                // No dialog needed, delete right away
                deleteSelectedPhotos();
                return;
            }

            // Show alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
            // The dialog body comes from a custom layout whose title and message are set from
            // string resources.
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.native_dialoglayout, null);

            TextView title = dialogView.findViewById(R.id.txt_titleAlert);
            TextView message = dialogView.findViewById(R.id.txt_titleMessage);

            title.setText(R.string.native_confirmationtitle);
            message.setText(R.string.native_deletemessage);

            builder.setView(dialogView);
            // Not cancelable, so only DELETE or CANCEL closes it; a tap outside or the back key
            // does nothing.
            builder.setCancelable(false);

            builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelectedPhotos();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /* ------------------------------ EVENT HANDLER ------------------------------- */

    @Override
    public void onBackPressed() {
        // While the selection toolbar is shown, back leaves selection mode and keeps the screen
        // open; otherwise it closes the activity.
        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three buttons bound in bindViews; the selection back button does the same
        // as back in selection mode.
        switch (view.getId()) {
            case R.id.img_backDT:
                finish();
                break;
            case R.id.img_backST:
                selectionToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                adapter.clearSelection();
                selectionMode = false;
                break;
            case R.id.img_deleteST:
                confirmDelete();
                break;
        }
    }

    /* ------------------------------ ACTIVITY CALLBACK ------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creation);

        adView = findViewById(R.id.adView);

        // An ad is requested only when a network is connected or connecting; otherwise the banner
        // stays empty.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Every callback is empty, so ad events change nothing on this screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        bindViews();

        activity = this;

        try {
            // When storage is not mounted, galleryDir stays null, no list is read and the screen
            // shows no photos.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(getApplicationContext(), "No SDCARD Found!", Toast.LENGTH_LONG).show();
            } else {
                // The photos folder under the external storage root, named by
                // AppConstants.FOLDER_NAME.
                galleryDir = new File(Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME);
            }
            // Creates the folder when it is absent and reads the list only when it exists or
            // mkdirs succeeded.
            if (galleryDir != null && (!galleryDir.exists() ? galleryDir.mkdirs() : true)) {
                refreshFileList();
            }

            // The adapter starts empty; FileLoadTask fills it on the first onResume, which follows
            // onCreate.
            adapter = new GalleryAdapter();
            setupLayoutManager();
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            String perm[] = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };

            askPermissions(perm, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startFileLoad();
    }

    /* ------------------------------ INNER CLASSES ------------------------------- */

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbViewHolder> {
        /**
         * Holds the displayed paths in order and the selected positions; positions are list
         * indices, so removing a row shifts the items after it.
         */
        public List<String> items = new ArrayList<>();
        /**
         * Holds only selected positions as keys; unselected ones are removed rather than set to
         * false, so size() equals the number selected.
         */
        public SparseBooleanArray selectedPositions;

        public GalleryAdapter() {
            selectedPositions = new SparseBooleanArray();
        }

        /**
         * Removes one row and notifies with its index so the grid animates that row out.
         */
        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.creation_row, viewGroup, false);
            ThumbViewHolder viewHolder = new ThumbViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ThumbViewHolder holder, final int position) {
            // The activated state marks a selected row, and is reset on every bind because views
            // are recycled.
            holder.itemView.setActivated(selectedPositions.get(position, false));

            File file = new File(items.get(position));
            String path = file.getAbsolutePath();

            Glide.with(getApplicationContext()).load("file://" + path).centerCrop()
                    .placeholder(R.drawable.preview_creation)
                    .into(holder.thumbnail);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Outside selection mode a tap opens the viewer; inside it the tapped
                        // row's selection flips.
                        if (!selectionMode) {
                            Intent i = new Intent(getApplicationContext(), CreationViewActivity.class);
                            // Sends the whole filePaths array from refreshFileList, with the
                            // adapter's row count and the tapped row's current position.
                            i.putExtra("filepath", filePaths);
                            i.putExtra("size", items.size());
                            i.putExtra("position", holder.getAdapterPosition());
                            startActivity(i);
                        } else {
                            // The position is read from the view at click time, not captured at
                            // bind time, so it stays right after rows shift.
                            int tempPosition = recyclerView.getChildAdapterPosition(v);
                            toggleSelectionAt(tempPosition);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press enters selection mode, swaps the toolbars and selects the
                    // pressed row; returning true consumes the event so no click follows.
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);

                    int tempPosition = recyclerView.getChildAdapterPosition(v);
                    toggleSelectionAt(tempPosition);

                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Appends a path and notifies one insertion at its index; the third path added is inserted
         * at 2.
         */
        public void addItem(String item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Empties the list and redraws the whole grid at once.
         */
        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Flips one position and rebinds only that row. With 2 and 5 selected the count is 2;
         * toggling 2 again deletes its key and the count drops to 1.
         */
        public void toggleSelection(int position) {
            if (selectedPositions.get(position, false)) {
                selectedPositions.delete(position);
            } else {
                selectedPositions.put(position, true);
            }
            notifyItemChanged(position);
        }

        public void clearSelection() {
            selectedPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Valid because unselected positions are deleted from the array, never stored as false.
         */
        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * SparseBooleanArray keeps its keys sorted, so keyAt walks them in ascending order and the
         * list is ascending.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> positions = new ArrayList<>(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                positions.add(selectedPositions.keyAt(i));
            }
            return positions;
        }

        /**
         * Caches the thumbnail ImageView so binding does not search the row layout each time.
         */
        public class ThumbViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img_rowgallery);
            }

        }

    }

    /**
     * True when the active network is connected or connecting, false when there is none.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads a boolean from the app's default shared preferences, returning defaultValue when the
     * key is absent.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue);
    }

    /**
     * Removes the file's row from the MediaStore files table by matching its path in the _data
     * column. Any failure is reported with a toast and does not stop the caller, which deletes the
     * file itself afterwards.
     */
    public void deleteMediaEntry(ContentResolver contentResolver, File file) {
        try {
            String path;
            try {
                // The canonical path is tried first; when it cannot be resolved, the absolute path
                // is used instead.
                path = file.getCanonicalPath();
            } catch (IOException ex) {
                path = file.getAbsolutePath();
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            // A result of 0 means no row matched this path form.
            if (contentResolver.delete(uri, "_data=?", new String[]
                    {
                            path
                    }) == 0) {
                String absolutePath = file.getAbsolutePath();
                // The second delete runs only when the absolute form differs from the canonical
                // one, as through a symbolic link, so the same query is never sent twice.
                if (!absolutePath.equals(path)) {
                    contentResolver.delete(uri, "_data=?", new String[]
                            {
                                    absolutePath
                            });
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
