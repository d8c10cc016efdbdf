/*
 * Creates and deletes empty thumbnail files in the app's private files directory. Each category
 * gets its own folder under "thumbnails", and each file is named after the last path segment of a
 * play URL with its extension removed.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.IOException;

import kr.ixtevio.lib.zoneplayer.data.BaseInterface;

public class ThumbnailFileManager implements BaseInterface{
    /**
     * Builds the folder from the category, making missing parent folders too. It then creates the
     * file there, or keeps it if it already exists. An IOException is only printed, and the File
     * object is still returned.
     */
    public static File createThumbnailFile(Context context, String category, String playURL) {
        String fileName = parseFileName(playURL, true);
        File fileObj = context.getFilesDir();
        String baseFilePath = fileObj +"/thumbnails/" + category;
        File dirFilePath = new File(baseFilePath);

        if(!dirFilePath.exists()){
            dirFilePath.mkdirs();
        }

        File file = new File(dirFilePath, fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private static String parseFileName(String playURL, boolean isDivision) {
        if (StringUtil.isBlank(playURL))
            return null;
        int findIndex = playURL.lastIndexOf("/");
        int lastIndex;
        if (isDivision)
            lastIndex = playURL.lastIndexOf('.');
        else
            lastIndex = playURL.length();

        // no extension in the last path segment
        if (lastIndex < 0 || lastIndex < findIndex)
            lastIndex = playURL.length();

        // For "media/clip.mp4", findIndex is 5 and lastIndex is 10, giving "clip". With no slash,
        // findIndex is -1, so the name starts at index 0.
        return playURL.substring(findIndex + 1, lastIndex);
    }

    /**
     * Decodes the whole image only to read its size. If decoding fails, both coordinates stay 0.
     */
    private Point getThumbnailSize(String sourcePath){
        Point thumbnailSize = new Point();
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if(bitmap != null){
            thumbnailSize.x = bitmap.getWidth();
            thumbnailSize.y = bitmap.getHeight();
        }

        return thumbnailSize;
    }

    /**
     * A null or missing file is ignored, and the result of delete is not checked.
     */
    public static void deleteThumbnailFile(File thumbnailFile) {
        if (thumbnailFile != null && thumbnailFile.exists())
            thumbnailFile.delete();
    }
}
