package file;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// Uris for the app's files, through the manifest's FileProvider (authority
 * "&lt;package&gt;.install").
 */
public class FileUriUtils {

    public static Uri fromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".install", file);
    }
}
