/*
 * Shows the app's bundled asset photos as a grid of square thumbnails and lets the user open one,
 * share it, or set it as wallpaper. onCreate sizes the cells from the display and builds a
 * PhotoAdapter that reads file names from a string array and loads thumbnails through
 * ThumbnailCache. The activity itself is passed in as the ContentOpener, so a tap reaches
 * openContent with the adapter position. A long press builds a context menu whose group id picks
 * the action and whose item id carries the position, which onContextItemSelected reads back. The
 * wallpaper action first secures the storage write permission, keeping the position in
 * pendingPosition across the request, then either copies the asset to public Pictures storage and
 * offers it through a "set as" chooser, or writes it straight to WallpaperManager, raising
 * wallpaperPending so the registered WallpaperReceiver can confirm success.
 */
package com.WeltaRel.HappyMonday;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery97110 extends AndromoActivity implements ContentOpener {

    // Fields
    PhotoAdapter adapter;
    /**
     * Static, unlike the other state, so the static nested PhotoViewHolder can read it when
     * deciding whether to attach a context menu and which entries to add; it is read from
     * FeatureFlags once, when the class loads.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentNavigationHelper helper = new AndromoActivity.ParentNavigationHelper();

    /**
     * -1 marks the config id as not yet loaded; onCreate fills it from AppConfig only in that
     * case.
     */
    int configId = -1;

    // Fields for permissions requests
    int permissionRequestCode;
    /**
     * Adapter position chosen in the context menu. It is kept here because a permission request
     * finishes later, in onRequestPermissionsResult, which must still know which image to use.
     */
    private int pendingPosition;

    private int selectedIndex = -1;

    // Fields for wallpaper changer
    private boolean wallpaperPending = false;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced in between.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    // Fields for recycler view
    private int cellSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid, which also gets the spacing decoration in onCreate; 0 or any other value
     * gives a single-column list.
     */
    private int layoutStyle = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    // Receiver for wallpaper changes
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast fires for any wallpaper change, including ones made by other apps. The
            // toast shows only while wallpaperPending is set by this activity's direct setStream
            // paths, and clearing the flag keeps a later unrelated change from repeating the
            // message.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Static class for recycler adapter
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ThumbnailCache thumbnailCache = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        private ContentOpener clickListener;
        Resources resources;
        String[] files;
        /**
         * Thumbnails come from this array, while getAssetPath reads a separate photo_files array
         * for share and wallpaper. The same position indexes both, so the two arrays must list the
         * images in the same order for an action to use the image that was shown.
         */
        int fileArrayRes = R.array.Gallery97110_photo_index_files;

        // Constructor
        public PhotoAdapter(Context context, int size, ContentOpener listener) {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            files = resources.getStringArray(fileArrayRes);
            thumbSize = size;
            clickListener = listener;
        }


        // Override methods
        @Override
        public final int getItemCount() {
            // One cell per entry of the index array, empty entries included.
            return files.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    // The path uses the same Gallery97110/gallery_1/ prefix that getAssetPath
                    // builds, and also serves as the cache key.
                    String fileName = "Gallery97110/gallery_1/" + files[i];
                    ThumbnailLoadTask callback = new ThumbnailLoadTask(photoViewHolder.thumbnail,
                            fileName);

                    // The view is tagged with the path before the cache is asked. When the cache
                    // returns a drawable at once, it is shown and the tag cleared; otherwise the
                    // tag stays and the callback built for this view and path is left with the
                    // cache.
                    photoViewHolder.thumbnail.setTag(fileName);
                    BitmapDrawable cachedDrawable = thumbnailCache.loadThumbnail(fileName, callback);
                    if (cachedDrawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(cachedDrawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the cell size computed in onCreate, so each thumbnail is a square
            // that fills one column.
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        // Static class for recycler view holder
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ContentOpener listener;

            // Override methods

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // The position goes into each item's id. Group 1 is wallpaper and group 3 is
                // share, which are the groups onContextItemSelected switches on.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The adapter position is used as the image index; openContent forwards it to
                    // the detail screen.
                    int position = getAdapterPosition();
                    listener.openContent(position);
                }
            }

            public PhotoViewHolder(View view, int thumbSize, ContentOpener clickListener) {
                super(view);

                listener = clickListener;

                view.setOnClickListener(this);
                // With both actions off, no context menu listener is attached, so a long press
                // shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes the thumbnail to a thumbSize by thumbSize square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }
        }
    }

    // Content methods

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97110_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Control methods

    @Override
    public final void openContent(int index) {
        Class c = null;
        try {
            // The detail activity is looked up by name at run time; if the class cannot be loaded,
            // the catch below starts nothing.
            c = Class.forName("com.WeltaRel.HappyMonday.Gallery97110_Content");
            Intent intent = new Intent(this, c);
            // CLEAR_TOP clears the activities above an existing detail instance in the task
            // instead of stacking another copy; the position travels as the index_position extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * Copies the asset at index into the "Happy Monday" folder under Pictures and asks the media
     * scanner to index it. It returns null when the index has no asset name or the copy fails.
     */
    private Uri exportImage(int index, boolean forWallpaper) {
        String fileName = getAssetPath(index);
        // An empty array entry yields an empty path, and the method then returns null without
        // touching storage.
        if (!"".equals(fileName)) {
            final Uri assetUri = Uri.parse(fileName);
            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                String extension = name.substring(name.lastIndexOf("."));
                // For wallpaper the file is always named wallpaper with the asset's extension: an
                // asset ending in sunrise.png becomes wallpaper.png, or wallpaper1.png if that
                // file already exists. Other exports keep the asset's own name.
                if (forWallpaper) {
                    if ((name == null) || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if ((name == null) || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }
                File directory;
                // API 8 and later use the public Pictures directory; earlier builds assemble the
                // same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory =
                            new File(Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "Happy Monday");
                } else {
                    directory =
                            new File(Environment.getExternalStorageDirectory() + File.separator +
                                    "Pictures" + File.separator + "Happy Monday");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String output = directory.getAbsolutePath();
                if (output != null) {
                    output = uniqueFilePath(output, name, extension);
                }
                Uri outputUri = output != null ? Uri.parse(output) : null;
                // Parsing that string and taking getPath turns it back into a filesystem path for
                // the copy.
                File output_file = outputUri != null ? new File(outputUri.getPath()) : null;
                if (output_file != null) {
                    try {
                        final AssetFileDescriptor asset_fd =
                                getResources().getAssets().openFd(fileName);
                        copyAsset(asset_fd, output_file);
                        // The scan broadcast lets the copy appear in the media store and in
                        // gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // The Uri is built before copying, so after a successful copy it points at the new
                // file.
                return outputUri;
            }
        }
        return null;
    }

    /**
     * Maps an image file to its MediaStore content Uri by matching its absolute path in the DATA
     * column and appending the first match's _ID to the external images Uri. When no row matches
     * yet (for example, because the scan requested by exportImage has not finished), it inserts a
     * row for the path if the file exists, and otherwise returns null.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File imageFile) {
        // Query the ContentProvider.
        final String filePathString = imageFile.getAbsolutePath();
        final Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String identifierColumn = MediaStore.Images.Media._ID;
        final String[] queryColumns = new String[] { identifierColumn };
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(queryUri, queryColumns,
                MediaStore.Images.Media.DATA + "=? ", new String[] {
                        filePathString
                },
                null);
        if (cursor != null && cursor.moveToFirst()) {
            final int indexColumn = cursor.getColumnIndex(identifierColumn);
            final int id = cursor.getInt(indexColumn);
            cursor.close();
            // Return the existing image's Uri.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        }
        // This also closes the cursor when it has no rows, so it is released on every path.
        if (cursor != null) {
            cursor.close();
        }

        // Insert a new image.
        if (imageFile.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePathString);
            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String uniqueFilePath(String path, String name, String extension) {
        int suffix = 0;
        String fileName = name + extension;
        File f = new File(path, fileName);
        while (f.exists()) {
            suffix += 1;
            fileName = name + suffix + extension;
            f = new File(path, fileName);
        }
        return ("file://" + path + File.separator + fileName);
    }

    /**
     * Streams the asset into outFile through an 8 KB buffer until read returns -1. Errors are
     * printed and rethrown so exportImage can return null; the streams are closed in finally, and
     * an error while closing is also rethrown.
     */
    private static void copyAsset(AssetFileDescriptor asset_fd, File outFile) throws IOException {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            byte[] buf = new byte[8 * 1024];
            int len;
            fis = new BufferedInputStream(asset_fd.createInputStream());
            fos = new BufferedOutputStream(new FileOutputStream(outFile));
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (fis != null) fis.close();
                if (null != fos) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the prefixed asset path, or an empty string when the entry is empty; callers test
     * for the empty string before using it. index must lie within the photo_files array, or the
     * array access throws.
     */
    private String getAssetPath(int index) {
        String fileName;
        // Retrieve full path for asset
        String[] files = getResources().getStringArray(R.array.Gallery97110_photo_files);
        if (!"".equals(files[index])) {
            fileName = "Gallery97110/gallery_1/" + files[index];
        } else {
            fileName = "";
        }
        return fileName;
    }

    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // From API 9, or on devices DeviceQuirks marks, the chooser path is used; only older
            // devices write the stream directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceQuirks.prefersSetAsIntent()) {
                // Start intent to configure wallpaper
                setAsImage(index);
            } else {
                String fileName = getAssetPath(index);
                if (fileName != "") {
                    try {
                        // The flag is set before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast this causes shows the success toast. It is reset on failure so
                        // a later change shows nothing.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream whether or not setStream
                        // succeeds.
                        try (InputStream imageStream = getResources().getAssets().open(fileName)) {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the asset to shared storage, resolves it to a MediaStore Uri and offers it, through
     * a chooser, to apps that handle ACTION_ATTACH_DATA. exportImage is passed wallpaperEnabled,
     * which is true inside this branch, so the copy is named as a wallpaper. A null Uri from
     * either step ends at the failure toast.
     */
    private void setAsImage(int index) {
        if (wallpaperEnabled) {
            String fileName = getAssetPath(index);
            if (fileName != "") {
                Uri imageUri = exportImage(index, wallpaperEnabled);
                // The file: Uri from exportImage is turned into a MediaStore content Uri, because
                // the ACTION_ATTACH_DATA receivers are handed that. A failed copy stays null.
                imageUri = imageUri != null ? findOrInsertMediaUri(this, new File(imageUri.getPath())) : null;
                if (imageUri != null) {
                    final Intent intent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent choose = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent before it is started.
                    choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(choose);
                    } catch (android.content.ActivityNotFoundException ex) {
                        // Devices that DeviceQuirks flags get its own handling instead of the
                        // direct fallback below.
                        if (DeviceQuirks.hasMissingActivityHandler()) {
                            DeviceQuirks.handleMissingActivity(this);
                        } else {
                            // No activity can take the image, so set the wallpaper directly
                            try {
                                if (fileName != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream imageStream = getResources().getAssets().open(fileName)) {
                                            WallpaperManager.getInstance(this).setStream(imageStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {

                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Activity lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered for the activity's whole lifetime and is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (configId == -1) {
            configId = AppConfig.getConfigId(this);
        }

        setToolbarTitle(R.string.Gallery97110_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Size the cells so that whole columns fill the screen width
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The shorter side bounds the cell. For a 1000 by 1920 display, min(333, 640) is 333;
            // 1000/333 is 3, but 1000/333.0 is about 3.003, so columnCount rounds up to 4 and
            // cellSize becomes 1000/4 = 250. A 1080-wide display gives exactly 3 columns of 360,
            // and 1920 by 1080 gives 6 columns of 320.
            cellSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / cellSize;
            if (columnCount < (double) display.getWidth() / cellSize) {
                columnCount++;
            }
            cellSize = display.getWidth() / columnCount;
            // Fixed size lets RecyclerView skip relayout of itself when items change, since the
            // cell size no longer depends on content.
            recyclerView.setHasFixedSize(true);

            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Passing the activity as ContentOpener routes taps back to openContent.
            adapter = new PhotoAdapter(this, cellSize, this);
            if (layoutStyle == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The ad fills the contentAdLayout container; onDelayedAdLoad loads into the same
        // container again.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * This and the following lifecycle and menu overrides only delegate to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call must stay paired with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // UI element methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu. NO_POSITION means the
        // holder had no position, so it falls through to the superclass.
        int index = item.getItemId();
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        // Code 2 is the one onRequestPermissionsResult handles; the position is
                        // saved for that callback.
                        permissionRequestCode = 2;
                        pendingPosition = index;
                        // With the permission already granted, the wallpaper is set at once.
                        // Otherwise a rationale dialog or the system prompt comes first, and
                        // setWallpaper runs later from onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int action) {
                                        // Both buttons share this listener; only OK sends the
                                        // request, so Cancel leaves the wallpaper unset.
                                        if (action == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery97110.this,
                                                    new String[] {
                                                            "android.permission.WRITE_EXTERNAL_STORAGE"
                                                    },
                                                    permissionRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[] {
                                                "android.permission.WRITE_EXTERNAL_STORAGE"
                                        },
                                        permissionRequestCode);
                            }
                        } else {
                            setWallpaper(pendingPosition);
                        }
                    }
                    // Returns true even when the feature is off, so the event is consumed here.
                    return true;
                // onCreateContextMenu never adds group 2; it is consumed without action.
                case 2:
                    return true;
                case 3: // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            // The stream Uri is the FileAssetProvider authority with the asset
                            // path appended, so the receiving app reads the image through that
                            // provider rather than from a copied file. An empty path leaves intent
                            // null, and nothing starts.
                            String shareSuffix = getAssetPath(index);
                            if (shareSuffix != "") {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://com.WeltaRel.HappyMonday.provider.FileAssetProvider/"
                                                .concat(shareSuffix)));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    setWallpaper(pendingPosition);
                }
                // A denial returns without setting the wallpaper or telling the user.
                return;
            }
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
