// Stand-in for the EasyImage picker library (not served by any registry here): it starts the
// system gallery or camera and hands the picked image back as a file in the configured folder.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    public enum ImageSource {
        GALLERY, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final int REQ_GALLERY = 0x3a01;
    private static final int REQ_CAMERA = 0x3a02;
    private static final String KEY_FOLDER = "folder";
    private static final String KEY_EXTERNAL = "external";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";

    /**
     * Settings and the picker in flight are kept in preferences, so they outlive the activity
     * while the gallery or camera is open.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pl.aprilapps.easyphotopicker", Context.MODE_PRIVATE);
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static class Configuration {

        private final SharedPreferences prefs;

        private Configuration(Context context) {
            prefs = prefs(context);
        }

        public Configuration setImagesFolderName(String folderName) {
            prefs.edit().putString(KEY_FOLDER, folderName).apply();
            return this;
        }

        public Configuration saveInAppExternalFilesDir() {
            prefs.edit().putBoolean(KEY_EXTERNAL, true).apply();
            return this;
        }
    }

    /**
     * A new file in the images folder: in the app's external files dir when configured so, else
     * in its cache dir.
     */
    private static File newImageFile(Context context) {
        SharedPreferences prefs = prefs(context);
        File root = prefs.getBoolean(KEY_EXTERNAL, false) ? context.getExternalFilesDir(null) : context.getCacheDir();
        File folder = new File(root, prefs.getString(KEY_FOLDER, "EasyImage"));
        folder.mkdirs();
        return new File(folder, "img_" + System.currentTimeMillis() + ".jpg");
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQ_GALLERY);
    }

    public static void openCamera(Activity activity, int type) {
        File file = newImageFile(activity);
        prefs(activity).edit().putInt(KEY_TYPE, type).putString(KEY_CAMERA_FILE, file.getPath()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".easyphotopicker.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Answers only the gallery's and the camera's request codes; any other result is left alone.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,
                                            Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_GALLERY && requestCode != REQ_CAMERA) return;
        ImageSource source = requestCode == REQ_GALLERY ? ImageSource.GALLERY : ImageSource.CAMERA;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file;
        try {
            if (source == ImageSource.CAMERA) {
                file = new File(prefs.getString(KEY_CAMERA_FILE, ""));
                if (!file.isFile()) throw new FileNotFoundException(file.getPath());
            } else {
                // The picked content or file Uri is copied into a file of our own.
                file = newImageFile(activity);
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        callbacks.onImagePicked(file, source, type);
    }
}
