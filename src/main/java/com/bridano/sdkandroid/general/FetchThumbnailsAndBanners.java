package com.bridano.sdkandroid.general;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

/**
 * Fetches the banner or the thumbnail of a campaign and saves it in the private app directory
 */

class FetchThumbnailsAndBanners {

    /**
     * Kind of image fetched, which gives the directory it is saved in
     */
    public enum ImageType {
        BANNER, THUMBNAIL
    }

    public FetchThumbnailsAndBanners(final Context context, String url, final ImageType type, final Campaign campaign) {

        // Width and height 0 keep the image at its own size.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (type == ImageType.BANNER) {
                    ManageFile.saveDrawableToInternalSorage(context, bitmap, ManageFile.DirectoryName.banners.toString(), campaign);
                    // A campaign whose video is already checked now has its banner too
                    if (campaign.getStatus() == Campaign.Status.SDOWNLOAD)
                        campaign.setStatus(Campaign.Status.BADOWNLOAD);
                } else {
                    ManageFile.saveDrawableToInternalSorage(context, bitmap, ManageFile.DirectoryName.thumbnails.toString(), campaign);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /* Log Analytics */
                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3503 : Image request failed", FetchThumbnailsAndBanners.class.getSimpleName() + " - " + type + " - " + campaign.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                if (type == ImageType.BANNER)
                    campaign.setStatus(Campaign.Status.EBANNER);
            }
        });
        NetworkQueue.getInstance(context).addToRequestQueue(request);
    }
}
