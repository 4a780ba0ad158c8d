/*
 * Android UI helpers that hide the soft keyboard, create a uniquely named JPEG file in the SOS
 * folder under Pictures, load a downsampled bitmap and turn it upright from its EXIF orientation,
 * and save a bitmap there as PNG. createImageFile and SaveBitmapToLocal first call
 * creaDirettorioLocale so the folder exists. getDirettorioLocale gives the same path without
 * creating it. rotateImage decodes through loadBitmapFromFile, so it always works on the reduced
 * bitmap.
 */
package it.belnovia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.belnovia.common.IGenericActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe di aiuto per la manipolazione dell'interfaccia utente
 */

public class UIHelper {

    /**
     * Does nothing when the input service is missing or no view has focus, because the window
     * token comes from the focused view.
     */
    public static void hideSoftKeyboard(IGenericActivity p_caller){
        Activity caller = p_caller.getActivity();
        InputMethodManager inputMethodManager =
                (InputMethodManager) caller.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager!=null) {
            View v = caller.getCurrentFocus();
            if(v!=null){
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /*
    * CREAZIONE FILE IMMAGINE
    * */
    public static File createImageFile() throws IOException {
        // Create an image file name
        creaDirettorioLocale();
        // The timestamp only goes down to the second, but createTempFile adds its own unique part,
        // so two calls in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PZAM_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/SOS/");
        // Creates an empty file named prefix + unique part + ".jpg", and throws IOException if the
        // folder cannot be written.
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
        return image;
    }

    /*
    * ORIENTA L'IMMAGINE
    * */

    public static Bitmap rotateImage(String p_path) {
        // Decoding first keeps the rotation copy small, at most under 1024 px per side.
        Bitmap bmp = loadBitmapFromFile(p_path);

        try {
            ExifInterface exif = new ExifInterface(p_path);

            // A missing tag reads as NORMAL, which leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


            // Orientation values other than the three rotations, such as the mirrored ones, leave
            // this identity, so the bitmap is copied unrotated.
            Matrix matrix = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }

            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }

            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // If decoding returned null, getWidth throws and the empty catch makes the method
            // return null. If only the EXIF read fails, the unrotated bitmap is returned.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); // rotating bitmap

        }
        catch (Exception e) {

        }
        return bmp;
    }

    /*
    * CARCA UN'IMMAGINE
     * */
    public static Bitmap loadBitmapFromFile(String filePath) {

        //Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header to fill outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        // Halves both sides until each is under 1024, keeping scale a power of two. Example:
        // 4000x3000 gives 2000x1500 and scale 2, then 1000x750 and scale 4. An unreadable file
        // gives -1 sizes, so scale stays 1 and the final decode returns null.
        while (true) {
            if (width_tmp < 1024 && height_tmp < 1024) //<-(MAX_SIZE --> max width or max height)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        //Decodi con dimensioni ridotte
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        //Pubblica risultato
        return BitmapFactory.decodeFile(filePath, o2);
    }

    /*
   * SALVA SU SDCARD
    * */
    public static boolean SaveBitmapToLocal(Bitmap p_bmp,String p_name_only){

        // Creates the folder if needed; the name is appended directly to the path.
        String direttorio = creaDirettorioLocale();
        Log.d("filesave", p_name_only);
        FileOutputStream out = null;
        boolean salvato = false;

        try {
            // The folder path ends in "/", so p_name_only must carry its own extension.
            out = new FileOutputStream(direttorio + p_name_only);
            // Write errors are printed; the result tells the caller whether the file was saved.
            salvato = p_bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close reports false even if compress succeeded.
                salvato = false;
            }
        }
        // True only when compress succeeded and the stream closed without error.
        return salvato;
    }

    /*
    * CREA LA DIRECTORY
     * */
    @NonNull
    private static String creaDirettorioLocale() {
        // The result of mkdirs is ignored. The returned path keeps a trailing slash so callers can
        // append a file name.
        String direttorio = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SOS/";
        File pzam = new File(direttorio);
        pzam.mkdirs();
        return direttorio;
    }

    /**
     * Same path as creaDirettorioLocale, but the folder is not created.
     */
    public static String getDirettorioLocale(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/SOS/";
    }

}
