/*
 * Fetches a JSON video catalogue from a URL on a background thread while a non-cancelable progress
 * dialog is shown. It parses the catalogue into per-category video lists and collects favourites,
 * then hands the results to the UI through static fields on other classes. getVideos stores the
 * caller and an origin code, creates a new VideosDB and runs its inner VideosApi task. The task
 * saves favourite IDs under "ALLFAV", publishes MainActivityNew.lc_AllVideos, and then acts on the
 * origin code: code 4 calls the listener's ReopenTheApp or CloseTheApp, and Global.Seeall finishes
 * the calling activity and sets a preference flag.
 */
package com.norrivio.amazingvideoshub.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.interfaces.RefreshTheAppListner;
import com.norrivio.amazingvideoshub.objects.Category;
import com.norrivio.amazingvideoshub.objects.Global;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.objects.VideoCategoryNew;
import com.norrivio.amazingvideoshub.uifiles.FavoritesActivityNew;
import com.norrivio.amazingvideoshub.uifiles.MainActivityNew;
import com.norrivio.amazingvideoshub.util.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of a single fetch in static fields. A new getVideos call overwrites the context,
 * origin code and listener of any fetch still running; the last fetch clears them when it is done.
 */
public class VideosDB {

    public String tag = "VideosDB";

    /**
     * Instance that owns the most recent task; onPostExecute compares itself with this field to
     * decide whether it may clear the shared caller fields.
     */
    public static VideosDB videosDB;

    public static ArrayList<Video> Videos;
    /**
     * Reassigned for each category that has content, from the background thread; each list is also
     * kept inside its VideoCategoryNew.
     */
    public static ArrayList<Video> videosArray;
    public static ArrayList<Category> categories;
    public static Context mContext = null;
    public static Activity activity = null;
    /**
     * Origin code that picks what happens after the fetch: 4 and Global.Seeall have their own
     * handling, and any other value only publishes the data.
     */
    public static int mFrom;

    /**
     * Assigned only when the origin is 4, and read only in that case.
     */
    private static RefreshTheAppListner amazingVideomainListener;

    public static void getVideos(String url, Context context, int from) {

        try {
            mContext = context;
            mFrom = from;
            // Throws ClassCastException if the context is not an Activity; the catch below
            // swallows it, so no fetch starts, yet mContext and mFrom have already been
            // overwritten.
            activity = (Activity) mContext;

            // 4: app refresh, the calling activity listens for the result
            if (mFrom == 4)
            {
                // The calling activity must implement RefreshTheAppListner, or this cast fails and
                // no fetch is started.
                amazingVideomainListener = ((RefreshTheAppListner)activity);
            }

            // A new instance is needed on each call, because VideosApi is an inner class bound to
            // it and the identity check in onPostExecute depends on it.
            videosDB = new VideosDB();

            Videos = new ArrayList<Video>();

            // An AsyncTask runs only once, so each call builds a new task; only url[0] is read.
            videosDB.new VideosApi().execute(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class VideosApi extends AsyncTask<String, Void, ArrayList<VideoCategoryNew>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(mContext.getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideoCategoryNew> doInBackground(String... url) {

            JSONParser parser = new JSONParser(activity);

            TinyDB tinyDB;

            try {
                tinyDB = new TinyDB(activity);
                String videoId;
                ArrayList<String> favIds = new ArrayList<>();
                ArrayList<VideoCategoryNew> LcAllVideos = new ArrayList<>();
                ArrayList<Video> favVideos = new ArrayList<>();
                // If this returns null, the has() call below throws, and the catch turns it into a
                // null result.
                JSONObject jsonObject = parser.getJSONFromUrl(url[0], 1, null);

                if (jsonObject.has("Content")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Content");
                    // Only the first element of the top-level Content array is read; an empty
                    // array throws and ends in the failure path.
                    JSONObject contentObject = jsonArray.getJSONObject(0);
                    if (contentObject.has("Videos")) {
                        JSONArray jsonarray = contentObject.getJSONArray("Videos");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            // Entries whose Content is missing or JSON null are skipped completely
                            // and add no VideoCategoryNew.
                            Category category = Category.getCategory(jsonobject);

                            if (jsonobject.has("Content") && !jsonobject.isNull("Content")) {
                                JSONArray contentArray = jsonobject.getJSONArray("Content");
                                videosArray = Video.getGVideosNew(contentArray,
                                        category.getName(), "" + category.getId());

                                for (int x = 0; x < videosArray.size(); x++) {
                                    Video gvideo = videosArray.get(x);

                                    // A video counts as a favourite only when IsFavorite is
                                    // exactly "True". IDs are deduplicated across categories, so a
                                    // video with ID "7" in both category A and category B is added
                                    // once, as the copy from A.
                                    if(gvideo.getIsFavorite() !=null){
                                        if (gvideo.getIsFavorite().equals("True")) {
                                            videoId = gvideo.getId();
                                            if (!favIds.contains(videoId)) {
                                                favIds.add(videoId);
                                                favVideos.add(gvideo);
                                            }
                                        }
                                    }
                                }

                                // Read again from the raw JSON and default to empty strings,
                                // separate from the Category object used for the video fields.
                                String categoryID = "", categoryName = "", CategoryIcon = "";
                                if (jsonobject.has("ID")) {
                                    categoryID = jsonobject.getString("ID");
                                }
                                if (jsonobject.has("Name")) {
                                    categoryName = jsonobject.getString("Name");
                                }
                                if (jsonobject.has("Icon")) {
                                    CategoryIcon = jsonobject.getString("Icon");
                                }
                                LcAllVideos.add(new VideoCategoryNew(categoryID, categoryName, CategoryIcon, videosArray));

                                // Runs for each category with content, so after the loop both hold
                                // the full favourites; if no category has content, neither is
                                // updated.
                                FavoritesActivityNew.Videos = favVideos;

                                tinyDB.putListString("ALLFAV", favIds);

                            }
                        }
                        Logcat.e(tag, "VideosArray loaded ");
                    }
                    // Returns the list even when "Videos" is absent, which gives an empty list
                    // that is still treated as success.
                    return LcAllVideos;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Network, parsing and null errors all become null, the same as a missing
                // top-level Content, and lead to the failure branch.
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<VideoCategoryNew> LcAllVideos) {
            try {
                if (LcAllVideos != null) {
                    MainActivityNew.lc_AllVideos = LcAllVideos;
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (mFrom == 4)
                    {
                        amazingVideomainListener.ReopenTheApp(mContext);
                    }


                    if (mFrom == Global.Seeall) {
                        // finish() only schedules destruction, so the activity can still be used
                        // to write the flag; "upgradefromcategory" marks success, and
                        // "isresultnull" below marks an empty result.
                        activity.finish();
                        PreferenceData.setBooleanPref("upgradefromcategory", activity, true);
                    }

                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (mFrom == 4)
                    {
                        amazingVideomainListener.CloseTheApp(mContext);
                    }

                    if (mFrom == Global.Seeall) {
                        activity.finish();
                        PreferenceData.setBooleanPref("isresultnull", activity, true);
                    }

                }

            } catch (Exception e) {
                // Any exception raised while publishing the result shows this toast, whatever
                // caused it.
                Toast.makeText(mContext, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                if (mFrom == 4)
                {
                    amazingVideomainListener.CloseTheApp(mContext);
                }
                Logcat.e(tag, "GridVideos Error : " + e.toString());
            }
            // The finished fetch lets go of its caller, unless a newer getVideos call has taken
            // the fields over.
            if (videosDB == VideosDB.this) {
                mContext = null;
                activity = null;
                amazingVideomainListener = null;
            }
            super.onPostExecute(LcAllVideos);
        }

    }

}
