/*
 * Wraps one file the user picked for sending. The constructor copies the source into a temporary
 * file, then sorts it into one of three types: an image if it decodes as a bitmap, a video if a
 * thumbnail can be made from it, or indeterminate otherwise. Each type keeps its own 1-based
 * numbering, taken as one past the highest position among attachments of that type already in
 * MainApplication.selectedFiles. The default name is a type-specific resource text followed by
 * that number. The constructor only reads that list and does not add itself to it.
 */
package app.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import ru.mitabex.domashka.MainApplication;
import ru.mitabex.domashka.R;

public class Attachment {
    public File file;
    public String name;
    /**
     * Number within this attachment's type, starting at 1; ContactDatabase.renumberAttachments
     * rewrites it after the list is reordered.
     */
    public int position;
    /**
     * Set once the file content has been rewritten, as the rotate button does.
     */
    public boolean modified;
    public static final int INDETERMINATE = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public int type;

    public Attachment(Uri source) {
        file = null;
        // Starts as an indeterminate attachment so that a null source or a failed copy still gets
        // a file number and name.
        position = maxFileNumber() + 1;
        name = MainApplication.appContext.getResources().getText(R.string.text_file) + String.valueOf(position);
        modified = false;
        type = INDETERMINATE;

        if(source == null) {
            return; // ничего не указано
        }
        try {
            // Скопируем прикреплённый файл:
            file = FileUtils.copyToTemp(MainApplication.appContext, source, name);
            // Определим расширение существующего файла:
            String[] fileNameParts = FileUtils.splitFileName(file.getName());
            // A non-null decode means the file is a readable image; the full bitmap is decoded
            // only for this test.
            if(BitmapFactory.decodeFile(file.getAbsolutePath()) != null) {
                // это файл-картинка!
                type = IMAGE;
                // Найдём у какой по номеру она будет:
                int maxImageCount = 0;
                // Example: images at positions 1 and 3 already selected give this one position 4,
                // so gaps are not refilled.
                for (Attachment attachment : MainApplication.selectedFiles) {
                    if (attachment.type != IMAGE) {
                        continue;
                    }
                    maxImageCount = Math.max(maxImageCount, attachment.position);
                }
                position = maxImageCount + 1;
                name = MainApplication.appContext.getResources().getText(R.string.text_page) + String.valueOf(position);
                // Присоединим файлу его расширение:
                file = FileUtils.rename(file, name + fileNameParts[1]); // add extension
            } else {
                // Reached for non-images. A null thumbnail means no video frame could be read, and
                // the attachment then stays indeterminate but keeps its copied file and file name.
                Bitmap vbm = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                if(vbm == null) {
                    // бракованный файл или вообще что-то не видео
                    return; // возьмём только то, что чётко попадает под категорию
                }
                // это видео-файл!
                type = VIDEO;
                // Найдём у какой по номеру она будет:
                int maxVideoCount = 0;
                // Same numbering as for images, counted over videos only.
                for (Attachment attachment : MainApplication.selectedFiles) {
                    if (attachment.type != VIDEO) {
                        continue;
                    }
                    maxVideoCount = Math.max(maxVideoCount, attachment.position);
                }
                position = maxVideoCount + 1;
                name = MainApplication.appContext.getResources().getText(R.string.text_video) + String.valueOf(position);
                // Присоединим файлу его расширение:
                file = FileUtils.rename(file, name + fileNameParts[1]); // add extension
            }
        } catch (IOException e) {
            // ошибка копирования: оставим вложение без файла
            file = null;
            // Recomputed because the image or video branch may already have changed position and
            // name before the exception.
            position = maxFileNumber() + 1;
            name = MainApplication.appContext.getResources().getText(R.string.text_file) + String.valueOf(position);
            type = INDETERMINATE;
        }
    }

    /**
     * Returns the highest position among indeterminate attachments in selectedFiles, or 0 when
     * there are none, so the next one gets 1.
     */
    public static int maxFileNumber() {
        int maxFileNumber = 0;
        for (Attachment attachment : MainApplication.selectedFiles) {
            if(attachment.type != INDETERMINATE) {
                continue;
            }
            maxFileNumber = Math.max(maxFileNumber, attachment.position);
        }
        return maxFileNumber;
    }
}
