package com.bridano.sdkandroid.general;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allow to manage the file download on disk
 */
class ManageFile {

    /**
     * Directories where the file will be stored
     */
    public enum DirectoryName {
        /**
         * These constants double as directory names passed to getDir, and save compares the
         * directory with the literal "banners", so renaming the banners constant changes
         * behaviour.
         */
        thumbnails, banners, videos, tmp
    }

    /**
     * Builds lowercase hex two characters per byte, so a 16-byte MD5 digest yields 32 characters.
     */
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (byte md5Byte : md5Bytes) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 0x0A
            // gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
            returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }

    /**
     * Copy Video from raw folder to internal storage/memory
     * @param rawFileNameVideo
     * @param rawFileNameThumbnails
     * @param campaign
     * @param manager
     */
    public static void copyVideoFromRawToMemory(String rawFileNameVideo, String rawFileNameThumbnails, Campaign campaign, BridaNoManager manager){
        //get the video from raw folder
        // Copies the bundled raw resource in 512-byte chunks, writing only the bytes each read
        // returned. openFileOutput writes into getFilesDir under the movie name, which is where
        // createThumbnailFromVideo and the remove methods look for movies.
        try (InputStream inputStream = manager.getClass().getClassLoader().getResourceAsStream("res/raw/"+rawFileNameVideo);
             OutputStream out = new BufferedOutputStream(BridaNoManager.getInstance().getActivity().getApplicationContext().openFileOutput(campaign.getMovieName(), Context.MODE_PRIVATE))) {
            byte[] data = new byte[512];

            int nRead;
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                out.write(data, 0, nRead);
            }

            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

        //get thumbnails from raw folder
        Bitmap thumbnails = null;
        try (InputStream is = manager.getClass().getClassLoader().getResourceAsStream("res/raw/"+rawFileNameThumbnails)) {
            // This step runs even if the video copy threw an IOException, because that catch
            // covers only the copy.
            thumbnails = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveDrawableToInternalSorage(manager.getActivity(), thumbnails, DirectoryName.thumbnails.toString(), campaign);
    }

    /**
     * Create a thumbnails from a video with a screenshot.
     *
     * @param context
     * @return Bitmap Thumbnail.
     */
    private static Bitmap createThumbnailFromVideo(Context context, Campaign campaign) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getFilesDir(); // directory where the movie is located on disk
        // Movies live directly in getFilesDir, not in a getDir subdirectory like thumbnails and
        // banners.
        File path = new File(directory, campaign.getMovieName());
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path.getAbsolutePath());
        // getFrameAtTime takes microseconds, so the guaranteed duration is scaled by 1000, for
        // example 15 becomes 15000.
        Bitmap thumbnail = mediaMetadataRetriever.getFrameAtTime(campaign.getGuaranteedDuration() * 1000); //Unit in microsecond
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing frame is reported to analytics and the method still returns null, so callers
        // must accept a null bitmap.
        if (thumbnail == null) {
            /* Log Analytics */
            new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3505 : Local thumbnail request failed", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
        }
        return thumbnail;
    }

    /**
     * Return a MD5 checksum from a File.
     *
     * @param filePath
     * @return Hash Checksum in MD5.
     */
    public static String fileToMD5(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");

            int numRead = 0;
            // read returns -1 at end of stream; a zero-length read adds nothing to the digest.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            // Any failure, such as a missing file or no MD5 provider, yields null instead of a
            // hash.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return all movies in a JSONArray
     *
     * @param activity
     * @return JSONArray containing all movies.
     */
    public static JSONArray getAllMoviesInInternalStorageToJSON(Context activity) {
        JSONArray movies = new JSONArray();
        File dir = activity.getFilesDir();
        File[] files = dir.listFiles();
        // Every entry in getFilesDir becomes an object; names not matching the pattern pass
        // through the regexes unchanged.
        for (File file : files) {
            JSONObject movie = new JSONObject();
            try {
                // For "AB12-CD34-720p.mp4" advertCode is "AB12" and videoId is "CD34"; only
                // three-digit resolutions such as 720p are stripped.
                movie.put("advertCode", file.getName().replaceAll("-\\w*-[0-9]{3}p.mp4", "")); // Matching : return ADVERT_HD_6HU78
                movie.put("videoId", file.getName().replaceAll("^\\w*-", "").replaceAll("-[0-9]{3}p.mp4", "")); // Matching return 6HU78
            } catch (JSONException e) {
                e.printStackTrace();
            }
            movies.put(movie);
        }
        return movies;
    }

    /**
     * Get Thumbnails from the directory thumbnails, banners, tmp, videos
     *
     * @param context
     * @param campaign
     * @param type
     * @return
     */
    public static Bitmap getThumbnailFromStorage(Context context, Campaign campaign, String type) {
        Bitmap bitmap = null;
        try {
            ContextWrapper cw = new ContextWrapper(context);
            // getDir creates the private directory if absent; Android names it with an "app_"
            // prefix.
            File directory = cw.getDir(type, Context.MODE_PRIVATE);
            File path = new File(directory, campaign.getFileName());
            FileInputStream fileInputStream = new FileInputStream(path);
            bitmap  = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            /* In case no thumbnail image found, we are getting the thumbnail from the movie file  */
            if (type.equals(DirectoryName.thumbnails.toString())) {
                // Only the thumbnails type falls back to a frame from the movie; for other types a
                // missing file returns null.
                bitmap = createThumbnailFromVideo(context, campaign);
                Logger.log(false, "com.bridano.sdkandroid", "No thumbnails taking screenshot of the movie instead", Logger.LOG_STATE.LOG_DEV);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Remove the banner from the disk if they are not existed in the filenamesToKeep list
     *
     * @param context
     * @param filenamesToKeep
     */
    private static void removeBannersFile(Context context, final List<String> filenamesToKeep) {
        File dirBanner = context.getDir(ManageFile.DirectoryName.banners.toString(), Context.MODE_PRIVATE);
        // The filter accepts, and so deletes, every file whose stripped name is not in the list;
        // an empty list deletes all banners.
        File[] res = dirBanner.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean ret = true;
                for (String file : filenamesToKeep) {
                    // Strips a trailing "-NNNp.mp4" so "CD34-720p.mp4" compares as "CD34"; names
                    // without that suffix are compared whole.
                    if (file.compareTo(filename.replaceAll("-[0-9]{3}p.mp4$", "")) == 0) {
                        ret = false;
                    }
                }
                return ret;
            }
        });
        if (res != null && res.length > 0) {
            for (File file : res) {
                if (file.delete() == false) {
                    Logger.log(false, "com.bridano.sdkandroid", "Can not remove the banner associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                } else {
                    Logger.log(false, "com.bridano.sdkandroid", "Successly remove the banner associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                }
            }
        }
    }

    /**
     * Remove from the disk all movies, banners, thumbnails that have been associated to a campaign
     *
     * @param context
     * @param filenamesToKeep
     * @return
     */
    public static boolean removeMovie(Context context, List<String> filenamesToKeep) {
        // Each pass uses the same list as names to keep; the method always returns false whatever
        // was deleted.
        removeMovieFile(context, filenamesToKeep);
        removeBannersFile(context, filenamesToKeep);
        removeThumbnailsFile(context, filenamesToKeep);
        return false;
    }

    /**
     * Remove the movie from the disk if they are not existed in the filenamesToKeep list
     *
     * @param context
     * @param filenamesToKeep
     */
    private static void removeMovieFile(Context context, final List<String> filenamesToKeep) {
        File dir = context.getFilesDir();
        // Same keep rule as for banners, applied to every file directly in getFilesDir.
        File[] res = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean ret = true;
                for (String file : filenamesToKeep) {
                    if (file.compareTo(filename.replaceAll("-[0-9]{3}p.mp4$", "")) == 0) {
                        ret = false;
                    }
                }
                return ret;
            }
        });
        if (res != null && res.length > 0) {
            for (File file : res) {
                if (file.delete() == false) {
                    Logger.log(false, "com.bridano.sdkandroid", "Can not remove the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                } else {
                    Logger.log(false, "com.bridano.sdkandroid", "Successly remove the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                }
            }
        }

    }

    /**
     * Remove the thumbnails from the disk if they are not existed in the filenamesToKeep list
     *
     * @param context
     * @param filenamesToKeep
     */
    private static void removeThumbnailsFile(Context context, final List<String> filenamesToKeep) {
        File dirThumbnails = context.getDir(ManageFile.DirectoryName.thumbnails.toString(), Context.MODE_PRIVATE);
        // Same keep rule as for banners, applied to the thumbnails directory.
        File[] res = dirThumbnails.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean ret = true;
                for (String file : filenamesToKeep) {
                    if (file.compareTo(filename.replaceAll("-[0-9]{3}p.mp4$", "")) == 0) {
                        ret = false;
                    }
                }
                return ret;
            }
        });

        if (res != null && res.length > 0) {
            for (File file : res) {
                if (file.delete() == false) {
                    Logger.log(false, "com.bridano.sdkandroid", "Can not remove the thumbnail associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                } else {
                    Logger.log(false, "com.bridano.sdkandroid", "Successly remove the thumbnails associated to the movie from the disk", Logger.LOG_STATE.LOG_DEV);
                }
            }
        }
    }

    public static void removeTruncatedMovie(Context context, String filename) {
        // A file that does not exist is left alone and nothing is logged.
        File file = new File(context.getFilesDir()+ "/" +filename); // directory where the movie is located on disk

        if (file.exists()) {
            if (file.delete()) {
                Logger.log(false, "com.bridano.sdkandroid", "Successly remove the truncated video", Logger.LOG_STATE.LOG_DEV);
            } else {
                Logger.log(false, "com.bridano.sdkandroid", "Can not remove the truncated video", Logger.LOG_STATE.LOG_DEV);
            }
        }
    }

    /**
     * Save a bitmap as a PNG file in the given private app directory
     *
     * @param context
     * @param campaign
     * @param directory
     * @return
     */
    public static String saveDrawableToInternalSorage(Context context, Bitmap bitmapImage, String directory, Campaign campaign) {
        ContextWrapper cw = new ContextWrapper(context);
        // Returns the same private directory that getThumbnailFromStorage reads, keyed by the
        // directory name.
        File directoryPath = cw.getDir(directory, Context.MODE_PRIVATE);
        File path = new File(directoryPath, campaign.getFileName());

        /* save the bitmap into the path */
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Any failure, including a null bitmap, is reported by directory: banners get their
            // own code, every other directory counts as a thumbnail.
            switch (directory) {
                case "banners":
                    /* Log Analytics */
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3506 : Banner file save failed", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                    break;
                default:
                    /* Log Analytics */
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3504 : Thumbnail file save failed", ManageFile.class.getSimpleName() + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                    break;
            }
        }

        // The campaigns-update callback, when one is set, fires for banners even when the save
        // above failed.
        if (directory.equals("banners") && BridaNoManager.getInstance().getBridaNoCallBack() != null) {
            BridaNoManager.getInstance().getBridaNoCallBack().bridaNoCampaignsUpdate();
        }
        // Returns the directory path, not the path of the saved file.
        return directoryPath.getAbsolutePath();
    }

    /**
     * Save campaign file on local storage.
     *
     * @param context
     * @param campaign
     * @return
     */
    public static Campaign.Status saveMovieOnInternalStorage(Context context, Campaign campaign) {
            try {
               // Nothing is written here; the method only verifies the already downloaded file
               // against the campaign checksum.
               File file = new File(context.getFilesDir() + "/" + campaign.getMovieName());
               if (campaign.getCheckSum() != null) {
                   String checksum = ManageFile.fileToMD5(file.getAbsolutePath());
                   // A null hash, for example when the file cannot be read, fails this check too.
                   if (checksum == null || checksum.compareTo(campaign.getCheckSum()) != 0) { // Bad file
                       /* Log Analytics */
                       new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3502 : Checksum inconsistency", ManageFile.class.getSimpleName() + " - " + campaign.toString() + " - " + checksum, BridaNoManager.getInstance().getUserInfos().getAppName());
                       Logger.log(BridaNoManager.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "The campaign video could not be saved due to a bad checksum. Sending report to BridaNo...", Logger.LOG_STATE.LOG_ERROR);
                       return Campaign.Status.ECHECKSUM;
                   }
               } else { // No checksum
                   /* Log Analytics */
                   new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3501 : Missing checksum in campaign", ManageFile.class.getSimpleName() + " - " +  campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                   Logger.log(BridaNoManager.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "The campaign has no checksum. Sending report to BridaNo...", Logger.LOG_STATE.LOG_INFO);
               }
            } catch (Exception e) {
                e.printStackTrace();
                return Campaign.Status.ESAVE;
            }
        // Also reached when the campaign has no checksum; that case is only reported.
        return Campaign.Status.SDOWNLOAD;
    }
}
