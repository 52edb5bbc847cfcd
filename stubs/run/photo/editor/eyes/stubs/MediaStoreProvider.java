// Stand-in for the device's media store, which Robolectric lacks: rows kept in memory over real files.
package run.photo.editor.eyes.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers content://media/external/... Uris. Every query first scans external storage for
 * .jpg, .jpeg and .png files and gives each new one a row. Inserted rows get a new file path
 * under Pictures, which openFile creates when the camera writes into it. A collection Uri lists
 * the rows whose file exists, or with "_data=?" the row of that path; a Uri ending in an id
 * stands for that row alone. Deleting a row deletes its file.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.TITLE};

    private static class Row {
        long id;
        String path;
        String title;
        long dateAdded;
    }

    private final List<Row> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private Row addRow(String path, String title, long dateAdded) {
        Row row = new Row();
        row.id = nextId++;
        row.path = path;
        row.title = title;
        row.dateAdded = dateAdded;
        rows.add(row);
        return row;
    }

    private void scan(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                scan(file);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) && findByPath(file.getPath()) == null) {
                addRow(file.getPath(), file.getName(), file.lastModified() / 1000);
            }
        }
    }

    private Row findByPath(String path) {
        for (Row row : rows) {
            if (row.path.equals(path)) {
                return row;
            }
        }
        return null;
    }

    private List<Row> select(Uri uri, String selection, String[] selectionArgs) {
        scan(Environment.getExternalStorageDirectory());
        String last = uri.getLastPathSegment();
        // Only the "_data=?" selection is honoured; any other selection lists every row whose file
        // exists, whereas the real media store applies the selection as an SQL condition.
        boolean single = last != null && last.matches("\\d+");
        List<Row> found = new ArrayList<>();
        for (Row row : rows) {
            if (single ? row.id == Long.parseLong(last)
                    : "_data=?".equals(selection) ? row.path.equals(selectionArgs[0]) : new File(row.path).exists()) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File directory = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        long now = System.currentTimeMillis();
        File file = new File(directory, "IMG_" + now + "_" + nextId + ".jpg");
        String title = values != null && values.containsKey(MediaStore.MediaColumns.TITLE)
                ? values.getAsString(MediaStore.MediaColumns.TITLE) : file.getName();
        Row row = addRow(file.getPath(), title, now / 1000);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Row> found = select(uri, selection, selectionArgs);
        // Any order ending in DESC sorts newest date_added first, whatever column it names, and
        // any other order keeps insertion order; the real media store sorts by the order clause
        // given.
        if (sortOrder != null && sortOrder.toUpperCase(Locale.ROOT).endsWith("DESC")) {
            found.sort((a, b) -> Long.compare(b.dateAdded, a.dateAdded));
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Row row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = value(row, columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Object value(Row row, String column) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return row.id;
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return new File(row.path).getName();
            case MediaStore.MediaColumns.DATA:
                return row.path;
            case MediaStore.MediaColumns.DATE_ADDED:
                return row.dateAdded;
            case MediaStore.MediaColumns.TITLE:
                return row.title;
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Row> found = select(uri, selection, selectionArgs);
        for (Row row : found) {
            new File(row.path).delete();
            rows.remove(row);
        }
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is returned, unlike the real media store, which updates the
        // matching rows.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Row> found = select(uri, null, null);
        if (found.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(found.get(0).path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri gets image/jpeg here, unlike the real media store, whose type depends on the
        // Uri.
        return "image/jpeg";
    }
}
