/*
 * Drives the caller-photo flow of MainActivity. Tapping the photo opens a chooser dialog, and the
 * picked or captured image goes to CropImage. The cropped file's path is then saved in Prefs and
 * shown on the next launch. Each started activity is answered by hand with receiveResult, so the
 * clicks, results and getNextStartedActivityForResult calls must come in the order of the app's
 * request chain. Native graphics mode lets BitmapFactory decode the real PNG files written by
 * TestData.image.
 */
package com.melbera.fakecallfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.melbera.fakecallfree.R;
import com.melbera.fakecallfree.TestData;
import com.melbera.fakecallfree.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import eu.janmuller.android.simplecropimage.CropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallerPhotoTest {

    /**
     * Taps the photo, then a chooser button, checks that the chooser closed, and returns the
     * intent the app started for a result (gallery or camera).
     */
    private static Intent choose(MainActivity activity, int button) {
        activity.findViewById(R.id.imgPhoto).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(button).performClick();
        assertFalse(chooser.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static ShadowActivity crop(Intent request) {
        // setup runs CropImage through its lifecycle with the request intent. The caller then
        // reads the result code and result intent from the shadow.
        return shadowOf(Robolectric.buildActivity(CropImage.class, request).setup().get());
    }

    @Test
    public void galleryPickIsCroppedSquareSavedAndShownAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent gallery = choose(activity, R.id.btnGallery);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The picture is 40x20. A square crop fits the shorter side, so the saved crop is expected
        // to be 20x20.
        File picked = TestData.image("picked.png", 40, 20);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
        ShadowActivity cropper = crop(request);
        assertEquals(Activity.RESULT_OK, cropper.getResultCode());
        String path = cropper.getResultIntent().getStringExtra("image-path");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());

        // Hands the crop result back to MainActivity. It should store the path and show the photo
        // when a new instance is created.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, cropper.getResultIntent());
        assertEquals(path, new Prefs(activity).getCallerPhoto());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((ImageView) again.findViewById(R.id.imgPhoto)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cameraPictureIsCroppedAndFailuresAreNot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent camera = choose(activity, R.id.btnCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A cancelled capture should pass silently. An OK result with no picture file yet should
        // give a toast mentioning FakeCaller and no crop request.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FakeCaller"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The camera writes into the file the stand-in's FileProvider handed it.
        String output = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The output URI path starts with /external, and dropping that prefix maps it under
        // getExternalFilesDir(null); for example, /external/x.jpg becomes <files dir>/x.jpg.
        File shot = new File(activity.getExternalFilesDir(null), output.substring("/external".length()));
        // Moves a real 8x8 PNG to the path the camera was told to write. The next OK result then
        // finds it and asks for a crop of that exact file.
        assertTrue(TestData.image("shot.png", 8, 8).renameTo(shot));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("image-path"));

        // A crop request naming a file that does not exist must end with RESULT_CANCELED.
        Intent missing = new Intent(activity, CropImage.class).putExtra("image-path", new File(activity.getCacheDir(), "none.jpg").getPath());
        assertEquals(Activity.RESULT_CANCELED, crop(missing).getResultCode());
    }
}
