/*
 * Saves bitmaps to files and rescales drawables; neither method keeps state, though BitmapSave
 * needs an instance.
 */
package Utill.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageTool {

    public boolean BitmapSave(Bitmap bmp , String bmpPath, String fileName) {

        File filepath = new File(bmpPath);
        File file = new File(bmpPath,fileName);
        try
        {
            if (!filepath.isDirectory())
                filepath.mkdirs();
            if (file.exists())
                file.delete();

            // Any existing file of that name was deleted just above, so the save always starts
            // from a new empty file.
            file.createNewFile();

            // The format comes from the name's extension: "a.png" gives PNG, "a.jpg" JPEG.
            String format = fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase(Locale.US).replace("JPG", "JPEG");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // valueOf accepts only CompressFormat names, so "a.jpeg" stays JPEG while an
                // extension naming no format throws IllegalArgumentException, which the catches
                // below do not handle. Quality 100 is the highest setting.
                bmp.compress(Bitmap.CompressFormat.valueOf(format), 100, out);
            }
            return true;
        }
        catch (FileNotFoundException fe)
        {
            Log.d("ImageTool", "FileNotFoundException : "+fe.getMessage() );
            return false;
        }
        catch (IOException e)
        {
            Log.d("ImageTool", "IOException : "+e.getMessage() );
            return false;
        }
    }

    public static Drawable resize(Drawable image, Context c, int width, int height) {
        // The cast requires a BitmapDrawable, otherwise ClassCastException is thrown; scaling with
        // filter false picks nearest pixels, and the result is wrapped in a new drawable.
        Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
        return new BitmapDrawable(c.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, false));
    }

}
