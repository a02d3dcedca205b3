/*
 * Binds a list of Video records into grid rows and connects each row's buttons to favorite, share,
 * rate and play actions. A flag picks one of two row layouts. getView reads the stored favorite
 * ids from TinyDB to draw icons, and every action except playback for non-premium users first
 * passes checks on premium status, active status and sign-in. Favorite and play taps run
 * addUserActivity, which reports the action to the server; depending on isFavUserActivity,
 * onPostExecute then either updates the stored favorites and the static favorites list or opens
 * PlayVideoActivity. Rating taps load the user's last rating and open openRateDialog, and
 * ExecuteRating saves a changed rating. The fields lc_position, isfav, isFavUserActivity, myrating
 * and rating carry state from a tap to the code that finishes it.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrivio.amazingvideoshub.R;
import com.norrivio.amazingvideoshub.interfaces.AdaptersListner;
import com.norrivio.amazingvideoshub.objects.PreferenceData;
import com.norrivio.amazingvideoshub.objects.TinyDB;
import com.norrivio.amazingvideoshub.objects.Video;
import com.norrivio.amazingvideoshub.uifiles.FVideoDataActivity;
import com.norrivio.amazingvideoshub.uifiles.FavoritesActivityNew;
import com.norrivio.amazingvideoshub.uifiles.PlayVideoActivity;
import com.norrivio.amazingvideoshub.uifiles.PremiumActivity;
import com.norrivio.amazingvideoshub.uifiles.SignInUpActivity;
import com.norrivio.amazingvideoshub.util.JSONParser;
import com.norrivio.amazingvideoshub.utils.Logcat;
import com.norrivio.amazingvideoshub.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class SeeAllAdapter extends BaseAdapter {

    private static final String tag = "SeeAllAdapter";
    /**
     * Held by reference rather than copied. getCount and getItem read it live, so changes the
     * caller makes to this list appear after notifyDataSetChanged.
     */
    private  ArrayList<Video> videos;
    private  Context context;
    private LayoutInflater mInflater;
    /**
     * These are replaced each time openRateDialog runs, so they always refer to the most recently
     * opened rating dialog, whose OK listener reads ratingBar through this field.
     */
    public Dialog dialog;
    public RatingBar ratingBar;
    public Button buttonCancel, buttonOk;
    /**
     * Built in showAlertDialogForPremium. The negative button dismisses through this field, which
     * create() assigns before show(), so it is set before any click can happen.
     */
    AlertDialog alertDialog;
    /**
     * 0 inflates grid_video_item_main and 1 inflates grid_video_item_main_see_all. Only these two
     * values inflate a row, so callers must pass one of them.
     */
    private int flag;
    /**
     * May be null. When set, it is told after a favorite change succeeds, before this adapter
     * refreshes itself.
     */
    public AdaptersListner interfacelistner;
    private Activity activity;
    /**
     * Boxed and null until the first tap. Every path that starts addUserActivity sets it first, so
     * the unboxing in onPostExecute sees a value; true selects favorite handling and false selects
     * playback.
     */
    private Boolean isFavUserActivity;
    /**
     * True when the pending request adds a favorite and false when it removes one. onPostExecute
     * uses it to choose which list update to make.
     */
    private Boolean isfav = false;
    /**
     * Backs two persisted string lists: ALLFAV holds favorite video ids, and ALLRAT holds
     * "id:rating" entries.
     */
    private TinyDB lc_tiny;
    /**
     * Reloaded from ALLFAV on every getView call and again before each change is saved, so it
     * mirrors storage rather than holding anything per row.
     */
    private ArrayList<String> favIds;
    /**
     * Filled from ALLRAT by a rate tap. ExecuteRating appends to this same list and writes it
     * back, so a rate tap must have loaded it before any rating is submitted.
     */
    private ArrayList<String> videosratarray;
    /**
     * The user's previous rating as a numeric string. "0" means no ALLRAT entry matched, and the
     * video's own rate is used instead.
     */
    private String myrating;
    /**
     * The rating picked in the dialog, in Float's string form such as "3.5". ExecuteRating reads
     * it when storing a successful submission.
     */
    private String rating;
    /**
     * Row index of the last tapped action. onPostExecute uses it to pick the video to play or to
     * append to favorites.
     */
    private int lc_position = 0;

    public SeeAllAdapter(ArrayList<Video> videos, Context context, int flag, AdaptersListner interfacelistner, Activity activity) {
        this.videos = videos;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.flag = flag;
        this.interfacelistner = interfacelistner;
        this.activity = activity;
        lc_tiny = new TinyDB(context);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int pos) {
        return videos.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Returns one less than the position, so row 0 reports -1 and row 5 reports 4.
        return pos - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates the row and looks up its child views only for a new row. A recycled convertView
        // already carries its ViewHolder as its tag, which the else branch reads back.
        if (convertView == null) {
            if (flag==0)
                convertView = mInflater.inflate(R.layout.grid_video_item_main, null);
            if (flag==1)
                convertView = mInflater.inflate(R.layout.grid_video_item_main_see_all, null);
            holder = new ViewHolder();
            holder.textGame = convertView.findViewById(R.id.text_game);
            holder.duration = convertView.findViewById(R.id.duration_text);
            holder.imageLogo = convertView.findViewById(R.id.image_logo);
            holder.textRate = convertView.findViewById(R.id.text_rate);
            holder.relativeInfo = convertView.findViewById(R.id.relative_info);
            holder.buttonfavoritenew = convertView.findViewById(R.id.buttonfavoritenew);
            holder.buttonsharenew = convertView.findViewById(R.id.buttonsharenew);
            holder.textCategory = convertView
                    .findViewById(R.id.text_category);
            holder.imageRate = convertView
                    .findViewById(R.id.image_small_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }


        // All binding runs inside this try. If any step throws, the error is logged and the row is
        // returned with only the parts bound before the failure, which can leave it without click
        // listeners.
        try {

            // Reread on every bind so that icons reflect favorites the task saved before calling
            // notifyDataSetChanged.
            favIds = lc_tiny.getListString("ALLFAV");

            String title = videos.get(position).getTitle();
            String duration = videos.get(position).getDuration();
            String thumb = videos.get(position).getThumb();
            String Vrating = videos.get(position).getavRate();
            final String url = videos.get(position).getContent();
            String category_id = videos.get(position).getCategory_id();

            if (category_id.contains(" ")) {

                String[] arrOfStr = category_id.split(" ");

            }

            holder.textGame.setText(title);
            // Shows the average rate out of five, for example "4.2/5".
            holder.textRate.setText(videos.get(position).getavRate() + "/5");

            // Drops the first three characters of the duration, so "00:04:35" shows as "04:35". A
            // duration shorter than three characters throws here, and the catch below ends
            // binding.
            holder.duration.setText(duration.substring(3, duration.length()));

            // holder is assigned on both branches above, so it is not effectively final and cannot
            // be captured by the click listener below. This copy is effectively final.
            ViewHolder updated_holder = holder;

            holder.buttonsharenew.setBackgroundResource(R.drawable.ic_video_share);

            // Rows whose id is in ALLFAV get the active icon. Both branches set a background
            // because a recycled view otherwise keeps the previous row's icon.
            if (favIds.contains(videos.get(position).getId()))
                updated_holder.buttonfavoritenew.setBackgroundResource(R.drawable.ic_video_favorite_active);
            else updated_holder.buttonfavoritenew.setBackgroundResource(R.drawable.ic_video_favorite);

            // An empty thumbnail skips Glide. The transparent placeholder and error images keep
            // the slot blank while loading or after a failed load.
            if (!thumb.isEmpty()) {
                Glide.with(context).load(thumb).
                        apply(new RequestOptions()
                                .placeholder(R.color.transparent)
                                .error(R.color.transparent))
                        .into(holder.imageLogo);
            }


            // Favorite toggle. For a premium, active, signed-in user who is online, it sends type
            // 4 when the id is already a favorite and type 3 otherwise. Failing a check leads, in
            // order, to the premium dialog, the recharge alert or the sign-in screen.
            holder.buttonfavoritenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (Utility.isUserPremium(context)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(context)) {
                                    // Routes the task result to favorite handling instead of
                                    // playback.
                                    isFavUserActivity = true;
                                    String id = videos.get(position).getId();
                                    if (favIds.contains(videos.get(position).getId())) {
                                        lc_position = position;
                                        if (Utility.isOnline(context)) {
                                            isfav = false;
                                            new addUserActivity().execute(new String[]{id, String.valueOf(4)});
                                        } else {
                                            Toast.makeText(context, R.string.api_didnot_respond_due_to_nointernet, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (Utility.isOnline(context)) {
                                            isfav = true;
                                            lc_position = position;
                                            // The active icon appears before the server replies.
                                            // After a successful add, notifyDataSetChanged redraws
                                            // it from ALLFAV.
                                            updated_holder.buttonfavoritenew.setBackgroundResource(R.drawable.ic_video_favorite_active);
                                            new addUserActivity().execute(new String[]{id, String.valueOf(3)});
                                        } else {
                                            Toast.makeText(context, R.string.api_didnot_respond_due_to_nointernet, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    // A signed-out user gets the sign-in screen on tab 0 with
                                    // sign-up disabled. The other branch starts it with only
                                    // isAlreadyUser set.
                                    if (Utility.isUserSignedOut(context)) {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("tab_type", 0);
                                        intent.putExtra("disableSignup", true);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                Utility.alertRecharge(context);
                            }
                        } else {
                            showAlertDialogForPremium();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Share passes the same three checks, then sends the video's content URL as plain text
            // through a chooser. The subject is the share title string followed by the app name in
            // double quotes.
            holder.buttonsharenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(context)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(context)) {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("text/plain");
                                    share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title)+"\""+ context.getString(R.string.app_name)+"\"");
                                    share.putExtra(Intent.EXTRA_TEXT, url);
                                    context.startActivity(Intent.createChooser(share, "Share using"));
                                } else {
                                    if (Utility.isUserSignedOut(context)) {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("tab_type", 0);
                                        intent.putExtra("disableSignup", true);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                Utility.alertRecharge(context);
                            }
                        } else {
                            showAlertDialogForPremium();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Rate icon. It loads ALLRAT, takes this video's stored rating or falls back to the
            // video's own rate, and opens the dialog only when online.
            holder.imageRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(context)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(context)) {
                                    lc_position = position;
                                    videosratarray = lc_tiny.getListString("ALLRAT");
                                    myrating = "0";
                                    // Each entry is split on a colon with optional surrounding
                                    // spaces, so "42 : 4.0" gives ["42", "4.0"]. The loop does not
                                    // stop at a match, so the last matching entry wins; because
                                    // ExecuteRating appends, that is the newest one.
                                    for (int i = 0; i < videosratarray.size(); i++) {
                                        String main_rate_id = videosratarray.get(i);
                                        ArrayList<String> id_rate = new ArrayList<>(Arrays.asList(main_rate_id.split("\\s*:\\s*")));
                                        if (id_rate.get(0).equals(videos.get(position).getId())) {
                                            myrating = id_rate.get(1);
                                        }
                                    }

                                    // "0" means no stored entry matched. getOwnrate then supplies
                                    // the starting value, which openRateDialog must be able to
                                    // parse as a float.
                                    if (myrating.equals("0")) {
                                        Video video = videos.get(position);
                                        myrating = video.getOwnrate();
                                    }

                                    // The dialog title shows Vrating, the average read when this
                                    // row was bound.
                                    if (Utility.isOnline(context))
                                        openRateDialog(videos.get(position).getId(), Vrating);

                                    else Toast.makeText(context, R.string.api_didnot_respond_due_to_nointernet, Toast.LENGTH_LONG).show();
                                } else {
                                    if (Utility.isUserSignedOut(context)) {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("tab_type", 0);
                                        intent.putExtra("disableSignup", true);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                Utility.alertRecharge(context);
                            }
                        } else {
                            showAlertDialogForPremium();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the rate text repeats the rate icon's lookup but opens the dialog without an
            // online check at this point. The dialog's OK button checks connectivity before
            // submitting.
            holder.textRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (Utility.isUserPremium(context)) {
                            if (Utility.isActiveUser) {
                                if (!Utility.isUserSignedOut(context)) {
                                    lc_position = position;
                                    videosratarray = lc_tiny.getListString("ALLRAT");
                                    myrating = "0";
                                    for (int i = 0; i < videosratarray.size(); i++) {
                                        String main_rate_id = videosratarray.get(i);
                                        ArrayList<String> id_rate = new ArrayList<>(Arrays.asList(main_rate_id.split("\\s*:\\s*")));
                                        if (id_rate.get(0).equals(videos.get(position).getId())) {
                                            myrating = id_rate.get(1);
                                        }
                                    }

                                    if (myrating.equals("0")) {
                                        Video video = videos.get(position);
                                        myrating = video.getOwnrate();
                                    }
                                    openRateDialog(videos.get(position).getId(), Vrating);
                                } else {
                                    if (Utility.isUserSignedOut(context)) {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("tab_type", 0);
                                        intent.putExtra("disableSignup", true);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, SignInUpActivity.class);
                                        intent.putExtra("isAlreadyUser", true);
                                        context.startActivity(intent);
                                    }
                                }
                            } else {
                                Utility.alertRecharge(context);
                            }

                        } else {
                            showAlertDialogForPremium();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Row tap. It sends type 2 for the video, and onPostExecute opens playback whatever
            // the reply. Premium users must be signed in, non-premium users skip the sign-in
            // check, and both must be online.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Set before execute so that onPostExecute takes the playback branch.
                        isFavUserActivity = false;
                        if (Utility.isUserPremium(context)) {

                            if (!Utility.isUserSignedOut(context)) {
                                if (!Utility.isOnline(context)) {
                                    Toast.makeText(context, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                isFavUserActivity = false;
                                lc_position = position;
                                String id = videos.get(position).getId();
                                new addUserActivity().execute(new String[]{id, String.valueOf(2)});
                            } else {
                                if (Utility.isUserSignedOut(context)) {
                                    Intent intent = new Intent(context, SignInUpActivity.class);
                                    intent.putExtra("tab_type", 0);
                                    intent.putExtra("disableSignup", true);
                                    intent.putExtra("isAlreadyUser", true);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, SignInUpActivity.class);
                                    intent.putExtra("isAlreadyUser", true);
                                    context.startActivity(intent);
                                }
                            }

                        } else {
                            if (!Utility.isOnline(context)) {
                                Toast.makeText(context, R.string.No_Internet_Connection, Toast.LENGTH_LONG).show();
                                return;
                            }
                            isFavUserActivity = false;
                            lc_position = position;
                            String id = videos.get(position).getId();
                            new addUserActivity().execute(new String[]{id, String.valueOf(2)});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            Logcat.e(tag,"getView Error : " + e.toString());
        }
        // Returned even after a binding failure, so the grid still gets a view for this position.
        return convertView;
    }

    /**
     * Reports one user action to the AddUserActivity API. args[0] is the video id and args[1] the
     * type code; getView passes 2 for play, 3 for adding a favorite and 4 for removing one. The
     * result is interpreted using adapter fields set by the tap, not the args.
     */
    class addUserActivity extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pd;
        String id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown with setCancelable(false) and stays up until onPostExecute
            // dismisses it as its first step.
            pd = new ProgressDialog(context);
            pd.setMessage(context.getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser(context);
            try{
                // Kept for onPostExecute, which matches favorites against this id.
                id = args[0];
                String lc_language = PreferenceData.getStringPref("language", context);
                if (lc_language==null)
                    lc_language = PreferenceData.getStringPref("language", context);

                // The query carries the item id, type code, phone numbers, premium, organic and
                // unlock flags, language, advertising id, model and device id. Values taken from
                // Utility pass through Utility.encode; the id and type are appended as given.
                String ADD_USER_ACTIVITY_URL = "https://api.videos.example/amazingvideos/Apis/" +"AddUserActivity?"+"apisource=0" + "&packageid="
                        + "com.norrivio.amazingvideoshub" + "&platformId=1" + "&itemid="+args[0]+"&type="+args[1]+"&phonenumber=" +
                        Utility.encode(Utility.getPhoneNumber(context))+ "&isPremium=" +Utility.isUserPremium(context)+ "&isOrganic=" +Utility.isOrganic(context) +
                        "&language=" + Utility.encode(lc_language) + "&isUnlocked=" +Utility.getPremiumSDK(context) + "&gpsAdid=" + Utility.encode(Utility.getAdvertisingID(context)) +
                        "&model=" + Utility.encode(Utility.getModel()) + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(context)) + "&subPhoneNumber=" +Utility.encode(Utility.getSubscribePhoneNumber(context))+
                        "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(context));

                Logcat.e(tag, "ADD_USER_ACTIVITY_URL Url : " + ADD_USER_ACTIVITY_URL);

                JSONObject json = jParser.getJSONFromUrl(ADD_USER_ACTIVITY_URL, 1, null);
                return json;
            }catch(Exception e){
                // Any failure yields null. onPostExecute treats null as a failed favorite change
                // but still opens playback for a row tap.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Dismissed first so the progress dialog closes on every path below, including the
                // catch.
                pd.dismiss();
                if (result != null) {
                    Logcat.e(tag, "playvideo result : " + result);
                    if (isFavUserActivity) {
                        if (result.has("error")) {
                            // An error value of 0 means success. Any other value shows the
                            // server's Result text, and a reply without an error key shows the
                            // generic message.
                            if (result.getInt("error") == 0) {
                                // FavoritesActivityNew.Videos is a static list shared with the
                                // favorites screen. It is updated here so that screen sees the
                                // change.
                                ArrayList<Video> favVideos = FavoritesActivityNew.Videos;
                                FavoritesActivityNew.Videos = new ArrayList<>();
                                if (!isfav) {
                                    favIds = lc_tiny.getListString("ALLFAV");
                                    // Removes only the first video whose id matches; setting i to
                                    // the size ends the loop. favIds.remove(id) removes one
                                    // occurrence of the id string before the list is saved back to
                                    // ALLFAV.
                                    for (int i = 0; i < favVideos.size(); i++) {
                                        if (favVideos.get(i).getId().equals(id)) {
                                            favVideos.remove(i);
                                            favIds.remove(id);
                                            i = favVideos.size();
                                        }
                                    }
                                    Toast.makeText(context, "Successfully removed from favourite", Toast.LENGTH_LONG).show();
                                    FavoritesActivityNew.Videos = favVideos;
                                    lc_tiny.putListString("ALLFAV", favIds);

                                } else {
                                    // The tapped video is appended to the static list
                                    // unconditionally. The id is added to ALLFAV, and the toast
                                    // shown, only when the stored list lacked it.
                                    favVideos.add(videos.get(lc_position));
                                    FavoritesActivityNew.Videos = favVideos;
                                    favIds = lc_tiny.getListString("ALLFAV");
                                    if (!favIds.contains(id)) {
                                        favIds.add(id);
                                        lc_tiny.putListString("ALLFAV", favIds);
                                        Toast.makeText(context, "Successfully added to favourite", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // The listener runs first, then this adapter refreshes, so every
                                // row redraws its favorite icon from ALLFAV.
                                if (interfacelistner != null) {
                                    interfacelistner.notifythefouradapter(context);

                                }
                                notifyDataSetChanged();

                            } else {
                                String lc_result = result.getString("Result");
                                Toast.makeText(context, lc_result, Toast.LENGTH_LONG).show();
                            }
                        } else
                            Toast.makeText(context, context.getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_LONG).show();
                    } else {
                        // Playback path. It starts PlayVideoActivity with the content URL of the
                        // tapped row once the server call has finished.
                        Intent in = new Intent(context, PlayVideoActivity.class);
                        // Set intent values and start activity here
                        in.putExtra("CONTENT_URL", videos.get(lc_position).getContent());
                        context.startActivity(in);
                    }

                }else{
                    // A null result still plays the video after a row tap. Only a favorite change
                    // reports the failure.
                    if(!isFavUserActivity) {
                        Intent in = new Intent(context, PlayVideoActivity.class);
                        in.putExtra("CONTENT_URL", videos.get(lc_position).getContent());
                        context.startActivity(in);
                    }
                    else Toast.makeText(context, context.getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Logcat.e(tag,"playvideo Error : " + e.toString());
                // The same split applies to exceptions, such as a missing Result key or a failure
                // while updating the lists.
                if(!isFavUserActivity) {
                    Intent in = new Intent(context, PlayVideoActivity.class);
                    in.putExtra("CONTENT_URL", videos.get(lc_position).getContent());
                    context.startActivity(in);
                }
                else Toast.makeText(context, context.getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Submits a rating. The args are the video id, the rating string and the phone number. On
     * success it stores "id:rating" in ALLRAT, so the next rate tap opens at that value.
     */
    class ExecuteRating extends AsyncTask<String, Void, JSONObject> {
        String id;

        public ExecuteRating() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser(context);
            try{
                // Saved for building the stored "id:rating" entry in onPostExecute.
                id = args[0];

                String lc_language = PreferenceData.getStringPref("language", context);
                if (lc_language==null)
                    lc_language = PreferenceData.getStringPref("language", context);

                // Carries the same device and user parameters as addUserActivity, plus idcontent
                // and rate. The phone number here comes from args[2].
                String RATING_CONTENT_API = "https://api.videos.example/amazingvideos/Apis/" + "RateContent?" + "apisource=0" + "&packageid="
                        + "com.norrivio.amazingvideoshub" + "&platformId=1" + "&idcontent=" + args[0] + "&rate=" + args[1] +
                        "&phonenumber=" + Utility.encode(args[2]) + "&language=" + Utility.encode(lc_language) +"&isPremium=" +Utility.isUserPremium(context)+
                        "&isOrganic=" + Utility.isOrganic(context) +"&isUnlocked=" +Utility.getPremiumSDK(context)+"&gpsAdid="
                        + Utility.encode(Utility.getAdvertisingID(context)) + "&model=" + Utility.encode(Utility.getModel()) + "&deviceId=" + Utility.encode(Utility.getDeviceIdFromDevice(context)) +
                        "&subPhoneNumber=" + Utility.encode(Utility.getSubscribePhoneNumber(context)) + "&loginPhoneNumber=" + Utility.encode(Utility.getPhoneNumber(context));

                Logcat.e(tag,"Rating Url : " + RATING_CONTENT_API);
                JSONObject json =  jParser.getJSONFromUrl(RATING_CONTENT_API, 1, null);
                return json;
            }catch(Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if (result != null) {
                    if (result.has("error")) {

                        if (result.getInt("error") == 0) {
                            // rating still holds the value chosen in the dialog, because the OK
                            // click set it before starting this task.
                            myrating = rating;
                            String ratingEntry = id + ":" + myrating;
                            // The entry is appended rather than replaced, and the lookup in
                            // getView takes the last match. For example, ["42:3.0", "42:4.5"]
                            // opens the dialog at 4.5.
                            videosratarray.add(ratingEntry);
                            lc_tiny.putListString("ALLRAT", videosratarray);
                            Toast.makeText(context, R.string.rating_submitted, Toast.LENGTH_SHORT).show();
                            // Rebinds the rows. The average text comes from the Video objects,
                            // which this task does not change.
                            notifyDataSetChanged();
                            Logcat.e(tag, "result 0: " + result.toString());
                        }else{
                            Logcat.e(tag, "result : " + result.toString());
                        }
                    }
                }else{
                    // Only a null result shows a toast. A reply with no error key passes silently.
                    Toast.makeText(context, R.string.something_went_wrong_please_try_later, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Logcat.e(tag,"Rating Error : " + e.toString());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows the rating dialog for VId. avgRating is the average shown in the title. myrating must hold a
     * numeric string before this is called, or parseFloat fails and no dialog is shown.
     */
    public void openRateDialog(String VId, String avgRating) {

        try {

            // A new Dialog is created on each call, and the public dialog fields are pointed at
            // its views.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.rating_dialog);
            dialog.setTitle("Current rating: " + avgRating + "/5");
            buttonCancel = dialog.findViewById(R.id.buttonCancel);
            buttonOk = dialog.findViewById(R.id.buttonOk);
            ratingBar = dialog.findViewById(R.id.ratingBar1);

            // Starts the bar at the previous rating; for example, "4" shows four stars.
            ratingBar.setRating(Float.parseFloat(myrating));
            // Keeps rating in step with the bar. The OK handler reads the bar again anyway, so a
            // submit without any change still sees the current value.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    rating = String.valueOf(ratingBar.getRating());
                }
            });

            dialog.show();

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        rating = String.valueOf(ratingBar.getRating());
                        // Zero stars are rejected with a toast, and the dialog stays open.
                        if (ratingBar.getRating() == 0) {
                            Toast.makeText(context, "Please enter a rating", Toast.LENGTH_SHORT).show();
                        } else {
                            if (Utility.isOnline(context)) {
                                // Compares in Float's string form, so a stored "4" matches the
                                // bar's "4.0". An unchanged rating closes the dialog without
                                // sending a request.
                                if (!rating.equals(String.valueOf(Float.parseFloat(myrating)))) {

                                    new ExecuteRating().execute(new String[]{VId, rating, Utility.getPhoneNumber(context)});

                                }
                                // Closes the dialog once online, whether or not a request was
                                // sent. When offline the dialog stays open after the toast.
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, context.getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the child views found once per inflated row, so a recycled row is rebound without
     * repeating findViewById.
     */
    public class ViewHolder {
        TextView textGame;
        TextView duration;
        ImageView imageLogo, imageRate;
        TextView textRate;
        LinearLayout relativeInfo;
        Button buttonfavoritenew;
        Button buttonsharenew;
        TextView textCategory;
    }

    /**
     * Asks a non-premium user to upgrade. Deeplink users are sent to FVideoDataActivity, with a
     * toast if starting it throws; all others go to PremiumActivity.
     */
    public void showAlertDialogForPremium() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        //Setting message manually and performing action on button click

        alertDialogBuilder.setMessage(context.getResources().getString(R.string.premium_msg));

        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (Utility.isDeeplinkUser(context)) {
                    try {
                        Intent i2 = new Intent(context, FVideoDataActivity.class);
                        context.startActivity(i2);
                    } catch (Exception ef) {
                        Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent i2 = new Intent(context, PremiumActivity.class);

                    context.startActivity(i2);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses through the field assigned below. It is set before the dialog is
                // shown, so it is non-null by the time this button can be pressed.
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

}
