/*
 * Static helpers for the app's files and small settings: paths under a folder on external storage,
 * values kept in one private SharedPreferences file, mount and free-space checks, and whole-file
 * text writing, reading and bulk deletion. Each settings getter and setter opens the preferences
 * through AppContext.getContext(), so that context must be available before they run. The
 * directory helper creates its folder on demand and returns a path string instead of failing.
 */
package alrania.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.oschina.app.AppContext;

public class StorageUtil {
    /**
     * Resolved once when the class loads, so every path below is fixed from then on.
     */
    public static final String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().toString();

    private static final String TAG = "StorageUtil";
    
    public static final String KEY_ALBUM_UPDATE_COUNT = "ALBUM_UPDATE_COUNT";
    public static final String KEY_LAST_UPDATE_WEATHER_TIME = "LAST_UPDATE_WEATHER_TIME";
    public static final String KEY_LAST_UPDATE_ALBUM_TIME = "LAST_UPDATE_ALBUM_TIME";
    public static final String KEY_LAST_REFRESH_ALBUM_TIME = "LAST_REFRESH_ALBUM_TIME";
    public static final String KEY_PREFERENCES_NAME = "SINA_WALLPAPER";
    
    /**
     * Selectors for getDirByType; ALBUM and FILE both map to the file folder.
     */
    public static final int DIR_TYPE_IMAGE = 1;
    public static final int DIR_TYPE_LOG = 2;
    public static final int DIR_TYPE_ALBUM = 3;
    public static final int DIR_TYPE_FILE = 4;
    
    public static final String JIUBANG_TEMP_DIR = EXTERNAL_STORAGE + "/carBitMap";
    private static final String FILE_DIR = JIUBANG_TEMP_DIR + "/file";
    private static final String IMAGE_DIR = JIUBANG_TEMP_DIR + "/image";
    private static final String LOG_DIR = JIUBANG_TEMP_DIR + "/log";
    
    /**
     * A .nomedia file tells the Android media scanner to skip the folder, which keeps cached
     * images out of galleries.
     */
    public static final String NOMEDIA_FILE = JIUBANG_TEMP_DIR + "/.nomedia";
    
    
    private StorageUtil () {
        
    }
    
    public static void createNoMediaFile() {
        File file = new File(NOMEDIA_FILE);
        // createNewFile throws if the parent folder is missing. The error is printed and ignored,
        // so the caller gets no signal.
        try {
            if (!file.exists())
                file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void saveAlbumUpdateCount(int albumUpdateCount) {
        final Context context = AppContext.getContext();
        // commit() writes synchronously.
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_ALBUM_UPDATE_COUNT, albumUpdateCount);
        editor.commit();
    }
    
    public static int getAlbumUpdateCount() {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved.
        return settings.getInt(KEY_ALBUM_UPDATE_COUNT, 0);
    }
    
    public static void saveLastUpdateWeatherTime(long lastUpdateTime) {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(KEY_LAST_UPDATE_WEATHER_TIME, lastUpdateTime);
        editor.commit();
    }
    
    public static long getLastUpdateWeatherTime() {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // -1 means no time has been saved yet; the same default applies to the other time getters.
        return settings.getLong(KEY_LAST_UPDATE_WEATHER_TIME, -1);
    }
    
    public static void saveLastUpdateCommodityTime(long lastUpdateTime) {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored under the LAST_UPDATE_ALBUM_TIME key, which getLastUpdateCommodityTime reads
        // back.
        editor.putLong(KEY_LAST_UPDATE_ALBUM_TIME, lastUpdateTime);
        editor.commit();
    }
    
    public static long getLastUpdateCommodityTime() {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return settings.getLong(KEY_LAST_UPDATE_ALBUM_TIME, -1);
    }
    
    public static void saveLastRefreshAlbumTime(long lastUpdateTime) {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(KEY_LAST_REFRESH_ALBUM_TIME, lastUpdateTime);
        editor.commit();
    }
    
    public static long getLastRefreshAlbumTime() {
        final Context context = AppContext.getContext();
        SharedPreferences settings = context.getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return settings.getLong(KEY_LAST_REFRESH_ALBUM_TIME, -1);
    }
    
    /*
     * 启动引导界面从不显示
     */
    public static boolean isShowGuide() {
        return false;
    } 
    
    public static boolean hasExternalStorage() {
        // Same test as isSDCardExist: true only in the MEDIA_MOUNTED state.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getDirByType(int type) {
        // Fallback result when the path exists but is not a folder.
        String dirStr = "/";
        String requestedDir = "";
        
        // An unknown type leaves requestedDir empty.
        switch (type) {
        case DIR_TYPE_IMAGE:
            requestedDir = IMAGE_DIR;
            break;
            
        case DIR_TYPE_LOG:
            requestedDir = LOG_DIR;
            break;
            
        case DIR_TYPE_ALBUM:
        case DIR_TYPE_FILE:
            requestedDir = FILE_DIR;
            break;
        }
        File dirFile = new File(requestedDir);
        // The mkdirs result is not checked; the exists test below decides. If the folder is still
        // missing, the requested path is returned anyway, so callers may get a path that does not
        // exist.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
        if (!dirFile.exists()) {
            dirStr = requestedDir;
        } else {
            if (dirFile.isDirectory()) {
                dirStr = dirFile.getPath();
            }
        }

        return dirStr;
    }

    /*
     * SD卡是否已挂载
     */
    public static boolean isSDCardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /*
     * 内置SD卡空间查询
     */
    public static boolean checkExternalSpace(float needSpace) {
        boolean hasSpace = false;
        long blockSize;
        long availableBlocks;
        long availableSpace;

        String sdcard = Environment.MEDIA_MOUNTED;
        String sdcardState = Environment.getExternalStorageState();
        // Returns false when storage is not mounted. Space is in bytes, e.g. 1000 free blocks of
        // 4096 bytes give 4096000, and needSpace must be strictly below that.
        if (sdcardState.equals(sdcard)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            availableSpace = availableBlocks * blockSize;
            if (availableSpace > needSpace) {
                hasSpace = true;
            }
        }

        return hasSpace;
    }

    /*
     * 保存文件到SD卡
     */
    public static void saveAsFileOutputStream(String message, String path) {
        // A null or empty path is ignored silently. message must not be null, since getBytes on it
        // would throw a NullPointerException that the IOException handler does not catch.
        if (path == null || ("").equals(path)) {
            return;
        }
        
        FileOutputStream fOut = null;
        try {
            // Opening this way replaces any existing content.
            fOut = new FileOutputStream(path);
            
            try
            {
                // UTF-8 is tried first; the platform default encoding is the fallback.
                fOut.write(message.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                fOut.write(message.getBytes());
            }
        } catch (IOException e) {
            Log.d(TAG, "save error and path = " + path);
            return;
        } finally {
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
       }

        Log.d(TAG, "save ok and path = " + path);
    }

    /**
     * Returns the whole file as text, or null if it cannot be opened or a read fails; a missing
     * file gives null, not an empty string.
     */
    public static String readFileAsString(String filePath) {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader;

        try {
            reader = new BufferedReader(new FileReader(filePath));      
        } catch(IOException e) {
            return null;
        }
        
        try {
            // Reads 1024 chars at a time until read returns -1.
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            } 
            reader.close();
            return fileData.toString();
        } catch(IOException e) {
            try {
                reader.close();
            } catch (IOException closing) {
            }
        }
        
        return null;
    }

    /**
     * Deletes every file below path, recursing into subfolders, but leaves the folders themselves.
     * A missing path or a plain file is left alone.
     */
    public static void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);//下删除文件夹里面的文件
            }
        }
    }
}
