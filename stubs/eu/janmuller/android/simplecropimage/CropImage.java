// Stand-in for the simple-crop-image library's CropImage screen (not served by any registry
// here): it shows nothing and at once crops the image's centre to the asked aspect.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes image-path, aspectX and aspectY and returns RESULT_OK with image-path set to the cropped
 * copy; a missing or unreadable image returns RESULT_CANCELED. "scale" only matters with an output
 * size, which is never asked for, so the crop keeps the image's own resolution.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        setResult(RESULT_CANCELED);
        if (source != null) {
            int width = source.getWidth();
            int height = source.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                // The largest centred part with that aspect.
                if (width * aspectY > height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    height = width * aspectY / aspectX;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            File out = new File(new File(path).getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                setResult(RESULT_OK, new Intent().putExtra("image-path", out.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Finishes inside onCreate with no crop screen, unlike the library, where the user moves
        // the crop area.
        finish();
    }
}
