/*
 * Binds a list of Video items to rows that show a thumbnail, title, shortened duration and average
 * rating, and wires each row to favorite, share, rate and play actions. Favorite, share and rate
 * are gated in turn on premium status, Utility.isActiveUser and sign-in; a failed check leads to
 * the premium dialog, a recharge alert or the sign-in screen. Favorite changes and row taps go
 * through addUserActivity, whose onPostExecute updates the static FavoritesActivityNew.Videos list
 * and the "ALLFAV" list in TinyDB, or opens PlayVideoActivity. Ratings go through openRateDialog
 * and ExecuteRating, which append "id:rating" entries to the "ALLRAT" list. Adapter-wide fields
 * such as lc_position, isfav, isFavUserActivity and myrating carry the latest click's state into
 * these tasks.
 */
package com.norrivio.amazingvideoshub.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.interfaces.FavAdaptersListner;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.uifiles.FVideoDataActivity;
import com.norrivio.amazingvideoshub.uifiles.FavoritesActivityNew;
import com.norrivio.amazingvideoshub.uifiles.PlayVideoActivity;
import com.norrivio.amazingvideoshub.uifiles.PremiumActivity;
import com.norrivio.amazingvideoshub.uifiles.SignInUpActivity;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.LocalImageLoader;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class SeeMoreAdapter extends BaseAdapter {

    private final int BILLING_CODE = 11;
    private String tag = "SeeMoreAdapter";
    /**
     * Backing list read by getCount, getItem and getView; rows index into it by position, and the
     * async tasks index into it through lc_position.
     */
    ArrayList<Video> mVideos;
    LayoutInflater mInflater;
    Context mContext;
    AlertDialog alertDialog;
    /**
     * Direction of the pending favorite request: true when adding, false when removing. Set just
     * before addUserActivity starts and read in its onPostExecute.
     */
    private Boolean isfav = false;
    /**
     * Saved favorite ids, reread from TinyDB "ALLFAV" on every getView call; the click handlers
     * and addUserActivity.onPostExecute use and edit this same list before writing it back.
     */
    private ArrayList<String> favIds;
    /**
     * Rating the user already gave the current video, as a string. The star and rate-text handlers
     * set it before openRateDialog, which parses it with Float.parseFloat, and ExecuteRating
     * overwrites it after a successful submit.
     */
    private String myrating;
    /**
     * Position of the row whose action is in flight; addUserActivity.onPostExecute uses it to pick
     * the video to add to favorites or to play.
     */
    private int lc_position = 0;
    private Activity activity;
    /**
     * Rating chosen in the dialog, as produced by String.valueOf(float), for example "3.5";
     * ExecuteRating stores it into myrating on success.
     */
    private String rating;
    public Button buttonCancel,buttonOk;
    public Dialog dialog;
    public RatingBar ratingBar;
    private TinyDB lc_tiny;
    /**
     * "ALLRAT" entries of the form "id:rating", loaded by a rating click; ExecuteRating appends to
     * this same list, so a rating click must run before a submit.
     */
    private ArrayList<String> videosratarray;
    LocalImageLoader imageLoader;
    /**
     * Optional callback told to refresh another favorites adapter after a successful favorite or
     * rating change; every use checks it for null.
     */
    FavAdaptersListner listner;
    /**
     * Chooses how addUserActivity.onPostExecute treats its result: true for a favorite change,
     * false for a row tap that ends in playback.
     */
    private Boolean isFavUserActivity;

    /**
     * The context is used for inflation, dialogs, toasts and starting activities, so it must be
     * able to show dialogs; the TinyDB instance built here is the store for the "ALLFAV" and
     * "ALLRAT" lists.
     */
    public SeeMoreAdapter(ArrayList<Video> videos, Context context, Activity activity, FavAdaptersListner listner){
        mContext=context;
        mInflater= LayoutInflater.from(mContext);
        mVideos=videos;
        this.activity  = activity;
        imageLoader=new LocalImageLoader(mContext, R.drawable.default_video, true);
        lc_tiny = new TinyDB(mContext);
        this.listner = listner;
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public Object getItem(int i) {
        return mVideos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view-holder recycling: a fresh row is inflated and its child views cached in a
        // ViewHolder on its tag; a recycled row reuses that holder, so every field set below must
        // be set on each bind to clear the previous row's state.
        ViewHolder holder=null;

        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.list_video_item_main, null);
                holder = new ViewHolder();
                holder.imageVideo = convertView
                        .findViewById(R.id.image_video);

                holder.textTitle = convertView
                        .findViewById(R.id.text_video_title);

                holder.textDuration = convertView
                        .findViewById(R.id.text_duration);

                holder.textRate = convertView
                        .findViewById(R.id.text_rate);

                holder.buttonFavorite = convertView
                        .findViewById(R.id.buttonFavoritenew);
                holder.buttonShare = convertView
                        .findViewById(R.id.buttonsharenew);
                holder.imageRate=convertView.findViewById(R.id.image_small_rate);


                convertView.setTag(holder);
            }


            // Reloaded on every bind, so the favorite icon follows the latest saved list,
            // including the redraw that notifyDataSetChanged triggers after a request.
            favIds =lc_tiny.getListString("ALLFAV");



            // set info on item
            holder.textTitle.setText("" + mVideos.get(position).getTitle());
            // The first three characters of the duration are dropped; for example "00:03:25" shows
            // as "03:25". A duration shorter than three characters throws, the outer catch prints
            // it, and the row is returned without its listeners.
            holder.textDuration.setText(
                    mVideos.get(position).getDuration().substring(3,mVideos.get(position).getDuration().length()));
            // The average rating string is shown with "/5" appended, for example "4.2" becomes
            // "4.2/5".
            holder.textRate.setText(mVideos.get(position).getavRate() + "/5");


            // load thumb
            if (mVideos.get(position).getThumb() != null
                    && mVideos.get(position).getThumb().length() > 0) {

                // Glide shows default_video while loading and if the load fails; a null or empty
                // thumb skips Glide and sets the same drawable directly.
                Glide.with(mContext)
                        .load(mVideos.get(position).getThumb())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_video)
                                .error(R.drawable.default_video))

                        .into(holder.imageVideo);

            } else {
                holder.imageVideo.setImageResource(R.drawable.default_video);
            }


            // Final copies so the anonymous listeners below capture this row's values rather than
            // reading the list at click time.
            final String url=mVideos.get(position).getContent();
            final String VId= mVideos.get(position).getId();
            final String Vrating=mVideos.get(position).getavRate();
            // Reset first because a recycled row may still carry the active icon from another
            // video; the check below then sets the right one.
            holder.buttonFavorite.setBackgroundResource(R.drawable.ic_video_favorite);
            if (favIds.contains(mVideos.get(position).getId())) {
                // set button image
                holder.buttonFavorite.setBackgroundResource(R.drawable.ic_video_favorite_active);
            } else {
                // set button image
                holder.buttonFavorite.setBackgroundResource(R.drawable.ic_video_favorite);
            }
            // Final alias of the holder so the favorite listener can change this row's button
            // icon.
            final ViewHolder holder1=holder;

            // handle favorite button
            holder.buttonFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(mContext)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(mContext)) {
                                    Video v = mVideos.get(position);
                                    // These two fields tell onPostExecute that this is a favorite
                                    // change and which row it concerns; they stay as set until the
                                    // next click overwrites them.
                                    isFavUserActivity = true;
                                    lc_position = position;
                                    if (favIds.contains(mVideos.get(position).getId())) {
                                        // remove from favorites
                                        if (Utility.isOnline(mContext)) {
                                            isfav = false;
                                            // The icon is changed before the request completes.
                                            // onPostExecute does not touch this button; its redraw
                                            // from the stored list sets the icon, also after a
                                            // failed request.
                                            holder1.buttonFavorite.setBackgroundResource(R.drawable.ic_video_favorite);
                                            // Request type 4 is sent when the id is already saved;
                                            // onPostExecute then removes it because isfav is
                                            // false.
                                            new addUserActivity().execute(VId, String.valueOf(4));
                                        } else {
                                            Toast.makeText(mContext, R.string.api_didnot_respond_due_to_nointernet, Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        // add to favorites
                                        if (Utility.isOnline(mContext)) {
                                            isfav = true;
                                            holder1.buttonFavorite.setBackgroundResource(R.drawable.ic_video_favorite_active);
                                            // Request type 3 is sent when the id is not yet saved;
                                            // onPostExecute then adds the video because isfav is
                                            // true.
                                            new addUserActivity().execute(VId, String.valueOf(3));
                                        } else {
                                            Toast.makeText(mContext, R.string.api_didnot_respond_due_to_nointernet, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } else if (Utility.isUserSignedOut(mContext)){
                                    // Signed-out users get the sign-in screen opened on tab 0 with
                                    // sign-up disabled and flagged as an existing user.
                                    Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                    signIn.putExtra("tab_type", 0);
                                    signIn.putExtra("disableSignup", true);
                                    signIn.putExtra("isAlreadyUser", true);
                                    mContext.startActivity(signIn);
                                } else {
                                    // Reached only when the second isUserSignedOut call answers
                                    // differently from the first; this intent only sets the
                                    // existing-user flag.
                                    Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                    signIn.putExtra("isAlreadyUser", true);
                                    mContext.startActivity(signIn);
                                }
                            } else {
                                // Premium but not active: Utility shows its recharge alert instead
                                // of the action.
                                Utility.alertRecharge(mContext);
                            }
                        } else {
                            // Non-premium users see the upgrade dialog built by
                            // showAlertDialogForPremium.
                            showAlertDialogForPremium();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // handle share button
            holder.buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(mContext)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(mContext)) {
                                // Shares the video's content URL as plain text, with a subject
                                // made of the share_title string followed by the quoted app name,
                                // through a chooser titled "Share using".
                                Intent sharingIntent = new Intent(
                                        Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent
                                        .putExtra(
                                                Intent.EXTRA_SUBJECT,
                                                mContext
                                                        .getString(R.string.share_title)
                                                        + "\""
                                                        + mContext
                                                        .getString(R.string.app_name)
                                                        + "\"");
                                sharingIntent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        url);
                                mContext
                                        .startActivity(Intent
                                                .createChooser(
                                                        sharingIntent,
                                                        "Share using"));

                                } else if (Utility.isUserSignedOut(mContext)){
                                    Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                    signIn.putExtra("tab_type", 0);
                                    signIn.putExtra("disableSignup", true);
                                    signIn.putExtra("isAlreadyUser", true);
                                    mContext.startActivity(signIn);
                                } else {
                                    Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                    signIn.putExtra("isAlreadyUser", true);
                                    mContext.startActivity(signIn);
                                }
                            } else {
                                Utility.alertRecharge(mContext);
                            }
                        } else {
                            showAlertDialogForPremium();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            //star icon
            holder.imageRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(mContext)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(mContext)) {
                                lc_position=position;
                                // The saved ratings are read fresh here and kept in
                                // videosratarray, which ExecuteRating later appends to.
                                videosratarray = lc_tiny.getListString("ALLRAT");

                                // look up the user's saved rating for this video

                                myrating="0";
                                // Each entry is split on a colon with optional spaces, so "57 :
                                // 4.0" gives ["57", "4.0"]. The loop does not stop at the first
                                // match, so the last matching entry wins, which is the newest
                                // because ExecuteRating appends.
                                for (int i = 0; i < videosratarray.size(); i++) {
                                    String ratingEntry = videosratarray.get(i);
                                    ArrayList<String> ratearr = new ArrayList<String>(Arrays.asList(ratingEntry.split("\\s*:\\s*")));

                                    if (ratearr.get(0).equals(mVideos.get(position).getId())) {
                                        myrating = ratearr.get(1);

                                    }
                                }
                                // "0" means no saved entry matched, so the video's own rating from
                                // the data source is used instead.
                                if(myrating.equals("0")){
                                    Video v=mVideos.get(position);
                                    myrating= v.getOwnrate();
                                }
                                // open rating dialog
                                openRateDialog(mVideos.get(position).getId(),Vrating);


                            } else if (Utility.isUserSignedOut(mContext)){
                                Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                signIn.putExtra("tab_type", 0);
                                signIn.putExtra("disableSignup", true);
                                signIn.putExtra("isAlreadyUser", true);
                                mContext.startActivity(signIn);
                            } else {
                                Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                signIn.putExtra("isAlreadyUser", true);
                                mContext.startActivity(signIn);
                            }
                        } else {
                            Utility.alertRecharge(mContext);
                        }
                        }else {
                            showAlertDialogForPremium();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // rate text
            holder.textRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(mContext)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(mContext)) {
                                lc_position = position;
                                // Same lookup and dialog as the star icon, so a tap on the rating
                                // text also opens the rating dialog.
                                videosratarray = lc_tiny.getListString("ALLRAT");

                                // look up the user's saved rating for this video

                                myrating = "0";
                                // Last match wins, as in the star handler.
                                for (int i = 0; i < videosratarray.size(); i++) {
                                    String ratingEntry = videosratarray.get(i);
                                    ArrayList<String> ratearr = new ArrayList<String>(Arrays.asList(ratingEntry.split("\\s*:\\s*")));

                                    if (ratearr.get(0).equals(mVideos.get(position).getId())) {
                                        myrating = ratearr.get(1);

                                    }
                                }
                                if (myrating.equals("0")) {
                                    Video v = mVideos.get(position);
                                    myrating = v.getOwnrate();
                                }
                                // open rating dialog
                                openRateDialog(mVideos.get(position).getId(), Vrating);
                            } else if (Utility.isUserSignedOut(mContext)){
                                Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                signIn.putExtra("tab_type", 0);
                                signIn.putExtra("disableSignup", true);
                                signIn.putExtra("isAlreadyUser", true);
                                mContext.startActivity(signIn);
                            } else {
                                Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                signIn.putExtra("isAlreadyUser", true);
                                mContext.startActivity(signIn);
                            }
                        } else {
                            Utility.alertRecharge(mContext);
                            }
                        }else {
                            showAlertDialogForPremium();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });



            // A row tap reports the view to the server as type 2 and then opens the player from
            // onPostExecute. Premium users must be signed in; non-premium users skip the sign-in
            // check.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utility.isUserPremium(mContext)) {
                            if (!Utility.isUserSignedOut(mContext)) {
                                if (Utility.isOnline(mContext)) {
                                    isFavUserActivity = false;
                                    lc_position = position;
                                    // isFavUserActivity is false here so onPostExecute opens
                                    // PlayVideoActivity whatever the server answers.
                                    new addUserActivity().execute(VId, String.valueOf(2));
                                } else {
                                    Toast.makeText(mContext, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                                }
                            } else if (Utility.isUserSignedOut(mContext)) {
                                Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                signIn.putExtra("tab_type", 0);
                                signIn.putExtra("disableSignup", true);
                                signIn.putExtra("isAlreadyUser", true);
                                mContext.startActivity(signIn);
                            } else {
                                Intent signIn = new Intent(mContext, SignInUpActivity.class);
                                signIn.putExtra("isAlreadyUser", true);
                                mContext.startActivity(signIn);
                            }
                        } else {
                            // For non-premium users the row tap runs the same request without the
                            // sign-in and active-user checks; only an offline device stops it.
                            if (Utility.isOnline(mContext)) {
                                isFavUserActivity = false;
                                lc_position = position;
                                new addUserActivity().execute(VId, String.valueOf(2));
                            } else {
                                Toast.makeText(mContext, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // ViewHolder
    public class ViewHolder {
        ImageView imageVideo;
        TextView textTitle;
        TextView textDuration;
        TextView textRate;
        Button buttonFavorite;
        Button buttonShare;
        ImageView imageRate;
    }

    /**
     * Sends one user-activity request in the background and acts on the reply on the main thread.
     * Its two parameters are the video id and the request type; isfav, isFavUserActivity and
     * lc_position must be set before execute.
     */
    class addUserActivity extends AsyncTask<String, Void, JSONObject> {
        String id;
        /**
         * Blocking progress dialog shown from onPreExecute to onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mContext);
            pd.setMessage(mContext.getString(R.string.please_wait));
            // Not cancellable, so the user cannot start another action that would overwrite the
            // shared fields while this request runs.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser(mContext);
            String urlService;
            try {
                // The id is kept in a field so onPostExecute can match it against the favorites
                // lists.
                id = params[0];
                String language = PreferenceData.getStringPref("language", mContext);
                if(language == null){
                    language = PreferenceData.getStringPref("language", mContext);
                }
                // The request URL carries the item id and type plus device, subscription and
                // language values; each free-text value is passed through Utility.encode before it
                // is joined in.
                urlService = "https://content-api.example/amazingvideos/Apis/AddUserActivity?apisource=0"
                        + "&packageid=com.norrivio.amazingvideoshub&platformId=1&itemid=" + params[0] + "&type=" + params[1]
                        + "&phonenumber=" + Utility.encode(Utility.getPhoneNumber(mContext)) + "&isPremium=" + Utility.isUserPremium(mContext)
                        + "&isOrganic=" + Utility.isOrganic(mContext) + "&language=" + Utility.encode(language)
                        + "&isUnlocked=" + Utility.getPremiumSDK(mContext)
                        + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(mContext))
                        + "&model=" + Utility.encode(Utility.getModel())
                        + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(mContext))
                        + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(mContext))
                        + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(mContext));

                // Only the part before '?' is logged, so the query values stay out of the log.
                Logcat.e(tag, "ADD_USER_ACTIVITY_URL Url : " + urlService.substring(0, urlService.indexOf('?')));
                return jsonParser.getJSONFromUrl(urlService, 1, null);
            } catch (Exception ex) {
                // Any failure while building or sending the request returns null, which
                // onPostExecute treats as a failed request.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The dialog is dismissed first, so it closes on every path, including the
                // exception path below.
                pd.dismiss();
                if (result != null) {
                    Logcat.e(tag,"addUserActivity result : "+result.toString());
                    // Favorite replies are checked for an "error" key equal to 0; row taps ignore
                    // the reply body and always open the player.
                    if (isFavUserActivity){
                        if (result.has("error")) {
                            if (result.getInt("error") == 0) {
                                // set favorites
                                // The static list is taken out and a fresh empty list is put in
                                // its place until the edited list is assigned back. If the static
                                // list is null, the size() or add() call throws and the catch
                                // shows the error toast.
                                ArrayList<Video> videos = FavoritesActivityNew.Videos;
                                FavoritesActivityNew.Videos = new ArrayList<Video>();
                                // false means the click asked to remove the id from favorites.
                                if (!isfav) {
                                    // Remove data from list
                                    for (int i = 0; i < videos.size(); i++) {
                                        Video f = videos.get(i);
                                        if (f.getId().equals(id)) {
                                            videos.remove(i);
                                            // Setting i to the size ends the loop, so only the
                                            // first occurrence of the id is removed.
                                            i = videos.size();

                                        }
                                    }
                                    // The id leaves the saved list even when the static list does
                                    // not hold the video. favIds.remove(id) removes by value
                                    // because id is a String.
                                    favIds.remove(id);
                                    Toast.makeText(mContext, "Successfully removed from favourite" , Toast.LENGTH_LONG).show();
                                    // The edited list is put back into the static field and the id
                                    // list is saved, so the favorites screen and later binds see
                                    // the removal.
                                    FavoritesActivityNew.Videos = videos;
                                    lc_tiny.putListString("ALLFAV", favIds);
                                } else {
                                    // Add data to videos
                                    videos.add(mVideos.get(lc_position));
                                    // The video is appended to the static list before the id
                                    // check; the saved id list and the toast change only when the
                                    // id is not already there.
                                    FavoritesActivityNew.Videos = videos;
                                    if (!favIds.contains(id)) {
                                        favIds.add(id);
                                        lc_tiny.putListString("ALLFAV", favIds);
                                        Toast.makeText(mContext, "Successfully added to favourite" , Toast.LENGTH_LONG).show();
                                    }

                                }
                                // Redraws the rows, so each favorite icon is reset from favIds;
                                // the listener then refreshes the other favorites view.
                                notifyDataSetChanged();
                                if(listner != null){
                                    listner.notifyFavAdapter();
                                }
                            } else {
                                // Server error: the redraw restores the icon from the unchanged
                                // favIds, and the server's "Result" text is shown.
                                notifyDataSetChanged();
                                Toast.makeText(mContext, result.getString("Result"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A reply without an "error" key is treated as a failure: icons are
                            // redrawn from the saved list and a generic message is shown.
                            notifyDataSetChanged();
                            Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Row tap with a reply: plays the content URL of the row stored in
                        // lc_position.
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        intent.putExtra("CONTENT_URL", mVideos.get(lc_position).getContent());
                        mContext.startActivity(intent);
                    }
                } else {
                    // A null result still opens the player for a row tap, so playback does not
                    // depend on the request succeeding.
                    if (!isFavUserActivity) {
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        intent.putExtra("CONTENT_URL", mVideos.get(lc_position).getContent());
                        mContext.startActivity(intent);
                    } else {
                        notifyDataSetChanged();
                        Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                Logcat.e(tag,"playvideo Error : "+e.toString());
                // Any exception above, such as a missing "Result" key or a null static list, falls
                // back to the same handling as a null result.
                if (!isFavUserActivity) {
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    intent.putExtra("CONTENT_URL", mVideos.get(lc_position).getContent());
                    mContext.startActivity(intent);
                } else {
                    notifyDataSetChanged();
                    Toast.makeText(mContext, mContext.getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(result);
        }

    }

    // function to openRate screen
    public  void  openRateDialog(final String videoId,String avgRating) {
        // Builds a new rating dialog on each call; precondition: myrating must already hold a
        // number, set by the caller.
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.setTitle("Current rating: "+avgRating+"/5");

        //Now you need to do initialization of button, ratingBar
        buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonOk = dialog.findViewById(R.id.buttonOk);
        ratingBar = dialog.findViewById(R.id.ratingBar1);
        // Float.parseFloat throws on a null or non-numeric myrating before the dialog is shown;
        // the calling click handler's catch prints it.
        ratingBar.setRating(Float.parseFloat(myrating));
        dialog.show();


        // Keeps the rating field in step with the bar while the user drags; the OK handler reads
        // the bar again anyway.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                SeeMoreAdapter.this.rating = String.valueOf(ratingBar.getRating());

            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf on the float gives the form used in the comparison below, for
                // example "4.0".
                rating = String.valueOf(ratingBar.getRating());

                // A zero rating is rejected with a toast and the dialog stays open.
                if (ratingBar.getRating() == 0) {
                    //show alerts here or display error

                    Toast.makeText(mContext,
                            "Please enter a rating", Toast.LENGTH_SHORT).show();

                } else {
                    // execute request here

                    if (Utility.isOnline(mContext)) {
                        // Both sides are normalised through float to string, so a saved "4" and a
                        // chosen 4.0 compare as "4.0" and no request is sent for an unchanged
                        // rating; the dialog still closes.
                        if (!rating.equals(String.valueOf(Float
                                .parseFloat(myrating)))) {

                            // The three parameters are the video id, the chosen rating and the
                            // user's phone number from Utility.
                            new ExecuteRating().execute(videoId,
                                    rating, Utility.getPhoneNumber(mContext));
                        }
                        // Closes only when online; offline the toast below is shown and the dialog
                        // stays open for a retry.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(
                                mContext,
                                mContext.getString(R.string.No_Internet_Connection),
                                Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Submits one rating in the background with no progress dialog; on success it records the
     * rating locally and refreshes the rows.
     */
    class ExecuteRating extends AsyncTask<String, Void, JSONObject> {
        String id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser(mContext);
            String urlService;
            try {
                // Kept so onPostExecute can build the "id:rating" entry.
                id = params[0];
                String language = PreferenceData.getStringPref("language", mContext);
                if(language == null){
                    language = PreferenceData.getStringPref("language", mContext);
                }
                // Same URL scheme as addUserActivity, with the content id, rate and the passed
                // phone number as query values.
                urlService = "https://content-api.example/amazingvideos/Apis/RateContent?apisource=0"
                        + "&packageid=com.norrivio.amazingvideoshub&platformId=1&idcontent=" + params[0] + "&rate=" + params[1]
                        + "&phonenumber=" + Utility.encode(params[2]) + "&language=" + Utility.encode(language)
                        + "&isPremium=" + Utility.isUserPremium(mContext) + "&isOrganic=" + Utility.isOrganic(mContext)
                        + "&isUnlocked=" + Utility.getPremiumSDK(mContext)
                        + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(mContext))
                        + "&model=" + Utility.encode(Utility.getModel())
                        + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(mContext))
                        + "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(mContext))
                        + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(mContext));

                // Logs only the path before '?', as in addUserActivity.
                Logcat.e(tag, "Rating Url : " + urlService.substring(0, urlService.indexOf('?')));
                return jsonParser.getJSONFromUrl(urlService, 1, null);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {
                    if (result.has("error")) {
                        if (result.getInt("error") == 0) {
                            // The submitted value becomes the user's current rating, so reopening
                            // the dialog within this adapter starts from it.
                            myrating = rating;
                            // add rate
                            String addRate = id + ":" + myrating;
                            // The entry is appended rather than replacing an older one; the lookup
                            // loops take the last match, so the newest rating is the one read
                            // back.
                            videosratarray.add(addRate);
                            // Saving the whole list makes the new rating survive restarts.
                            lc_tiny.putListString("ALLRAT", videosratarray);
                            Toast.makeText(mContext,R.string.rating_submitted,Toast.LENGTH_SHORT).show();
                            Logcat.e(tag,  "result 0: " + result.toString());
                            notifyDataSetChanged();
                            if(listner != null){
                                listner.notifyFavAdapter();
                            }

                        } else {
                            // A non-zero error is only logged, with no message to the user; a
                            // reply with no "error" key does nothing at all.
                            Logcat.e(tag,  "result : " + result.toString());
                        }// end if 0
                    }// end has error
                } else {
                    // A null result means the request failed or threw, so a generic retry message
                    // is shown.
                    Toast.makeText(mContext,R.string.something_went_wrong_please_try_later,Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logcat.e(tag,  "Rating Error : " + e.toString());
            }
            super.onPostExecute(result);
        }

    }
    /**
     * Upgrade prompt shown to non-premium users; the built dialog is kept in alertDialog so the
     * cancel button can dismiss it.
     */
    public void showAlertDialogForPremium(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        builder.setMessage(mContext.getResources().getString(R.string.premium_msg));
        builder.setPositiveButton(mContext.getResources().getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Deeplink users are sent to FVideoDataActivity, and a failure to start it shows a
                // toast; everyone else goes to PremiumActivity.
                if(Utility.isDeeplinkUser(mContext)){
                    try {
                        Intent intent = new Intent(mContext, FVideoDataActivity.class);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Intent intent = new Intent(mContext, PremiumActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses the dialog stored in the field, which is the one most recently built
                // by this method.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
