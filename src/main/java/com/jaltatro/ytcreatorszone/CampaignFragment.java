/*
 * Lists the signed-in user's campaigns and shows each one's progress. getCampaign keeps a listener
 * on UserCamp/<uid> that rebuilds campaignList as {key, value} pairs. The adapter inflates one
 * card per pair, then reads CampData/All/<key> once to fill in the card's status, dates and
 * progress bar, plus either a YouTube thumbnail or a subscribe-button WebView. The listener is
 * attached in onCreateView and removed in onDestroyView; thumbnail loaders and WebViews gathered
 * while rows are built are released in onDestroy.
 */
package com.jaltatro.ytcreatorszone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CampaignFragment extends Fragment {

    Context context;
    /**
     * Filled by ThumbnailListener when a thumbnail view finishes initializing; the loader is
     * looked up again to release it once its image arrives, and onDestroy releases every loader
     * still held here.
     */
    Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap = new HashMap<>();
    CampaignListAdapter mListAdapter;
    /**
     * Holds String[] {campaign key, stored value} items; the adapter is given this same instance,
     * so clearing and refilling it changes what the list shows.
     */
    ArrayList campaignList = new ArrayList<>();
    ListView mListView;
    /**
     * Every WebView set up by setWebView is collected here so onDestroy can destroy it, unless its
     * row left the screen and destroyed it first.
     */
    ArrayList<WebView> webViews = new ArrayList<>();
    /**
     * Loading placeholder; it is hidden once a row's details arrive, when the user has no
     * campaigns, or when a read fails.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Both kept so onDestroyView can detach exactly the listener getCampaign attached.
     */
    private DatabaseReference campaignReference;
    private ValueEventListener campaignListener;

    /**
     * Set by this constructor and again when the view is created, so a fragment that the system
     * recreates through the empty constructor has it too. The adapter uses it for drawables,
     * popups and toasts.
     */
    public CampaignFragment(Context context, DrawerLayout drawer) {
        this.context = context;
    }

    public CampaignFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_campaign, container, false);
        context = requireContext();
        mListView = view.findViewById(R.id.campaign_list);
        // A row that leaves the screen is never reused, so its WebView is destroyed here.
        mListView.setRecyclerListener(row -> {
            WebView web = row.findViewById(R.id.web);
            if (web != null && webViews.remove(web)) {
                web.destroy();
            }
        });
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        TextView viewApp = view.findViewById(R.id.viewApp);
        viewApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing with whatever app handles ACTION_VIEW for this URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.creatorstools.drawtool")));
            }
        });
        CardView floatingActionButton = view.findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionButton.setClickable(false);
                startActivity(new Intent(requireActivity(), CreateCampActivity.class));
                floatingActionButton.setClickable(true);
            }
        });
        // Runs on every view creation; onDestroyView removes the listener, so at most one stays
        // attached per view.
        getCampaign();
        return view;

    }

    @Override
    public void onPause() {
        // Only the animation is stopped here and restarted in onResume; visibility is not changed,
        // so a placeholder already set to GONE stays hidden.
        YoYo.with(Techniques.FadeOutUp).playOn(mShimmerViewContainer);
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        YoYo.with(Techniques.FadeIn).playOn(mShimmerViewContainer);
        mShimmerViewContainer.startShimmerAnimation();
        super.onResume();
    }

    /**
     * Loads only the campaign keys; each row's details are fetched later, per row, in getView.
     */
    private void getCampaign() {

        // A persistent listener, so this runs on every change under the user's UserCamp node, not
        // only once, until the view is destroyed.
        campaignReference = FirebaseDatabase.getInstance().getReference().child("UserCamp").child(
                FirebaseAuth.getInstance().getUid());
        campaignListener = campaignReference.
                addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each snapshot is the full current set, so the list is emptied first to
                        // avoid keeping duplicates from the previous callback.
                        campaignList.clear();
                        if (dataSnapshot.hasChildren()) {
                            // Every non-empty snapshot gets a new adapter over the same list, so
                            // the ListView drops its rows and each row is inflated and fetched
                            // again.
                            mListAdapter = new CampaignListAdapter(campaignList);
                            mListView.setAdapter(mListAdapter);
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                // The value becomes text through concatenation: a stored 2 gives
                                // {key, "2"}, which getView later shows with the sub card layout.
                                String[] entry = {data.getKey(), data.getValue() + ""};
                                campaignList.add(entry);
                            }
                            Log.w("TAG", "campaignList: " + campaignList);
                            // Needed because the adapter was attached while the list was still
                            // empty.
                            mListAdapter.notifyDataSetChanged();

                        } else {
                            // Rows already shown go with the last campaign.
                            if (mListAdapter != null) {
                                mListAdapter.notifyDataSetChanged();
                            }
                            // No row will load its details to hide the placeholder, so it is
                            // hidden here.
                            YoYo.with(Techniques.FadeOutUp).playOn(mShimmerViewContainer);
                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Without this the placeholder would keep shimmering after a read failure.
                        YoYo.with(Techniques.FadeOutUp).playOn(mShimmerViewContainer);
                        Log.w("TAG", "Database Error :" + databaseError);
                        mShimmerViewContainer.stopShimmerAnimation();
                        mShimmerViewContainer.setVisibility(View.GONE);

                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Detached together with the view so later changes don't reach the adapter or views of a
        // destroyed layout.
        campaignReference.removeEventListener(campaignListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // free up memory from unreleased YouTubeThumbnailLoaders
        if (thumbnailViewToLoaderMap != null) {
            for (Map.Entry<YouTubeThumbnailView, YouTubeThumbnailLoader> entry :
                    thumbnailViewToLoaderMap.entrySet()) {
                YouTubeThumbnailLoader loader = entry.getValue();
                if (loader != null) {
                    loader.release();
                }
            }
        }
        // destroy all WebViews
        if (webViews != null && webViews.size() > 0) {
            for (int i = 0; i < webViews.size(); i++) {
                WebView webView = webViews.get(i);
                if (webView != null) {
                    webView.destroy();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Builds every row from scratch and fills it asynchronously; a single ThumbnailListener serves
     * all rows.
     */
    private class CampaignListAdapter extends BaseAdapter {
        private final ThumbnailListener thumbnailListener;
        private ArrayList videosList;

        CampaignListAdapter(ArrayList videosList) {
            this.videosList = videosList;
            thumbnailListener = new ThumbnailListener();
        }

        public int getCount() {
            return videosList.size();
        }

        public Object getItem(int position) {
            return videosList.get(position);
        }

        @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
        public View getView(int position, View convertView, ViewGroup parent) {

            // Item is {campaign key, value} as built in getCampaign.
            String[] details = (String[]) videosList.get(position);
            Log.w("getView", String.valueOf(details));
            try {

                View rowView;
                // A value of "2" picks the subscriber card; any other value, such as "1", picks
                // the general campaign card.
                if (!details[1].equals("2")) {
                    rowView = LayoutInflater.from(requireContext()).inflate(R.layout.campaign_card, null);
                } else {
                    rowView = LayoutInflater.from(requireContext()).inflate(R.layout.campaign_sub_card, null);
                }

                Log.w("YoYo", "            -------------------");
                // Plays every time a row is built, including when a row scrolls back into view.
                YoYo.with(Techniques.FadeIn).playOn(rowView);
                final LinearLayout layout = rowView.findViewById(R.id.layout);
                final RelativeLayout webViewParent = rowView.findViewById(R.id.webViewParent);
                final YouTubeThumbnailView thumbnail = rowView.findViewById(R.id.thumbnail);
                final WebView webView = rowView.findViewById(R.id.web);
                final TextView viewCount = rowView.findViewById(R.id.view_count);
                final View tik = rowView.findViewById(R.id.tik);
                final ProgressBar progressBar = rowView.findViewById(R.id.progress_horizontal);
                final ImageView optionIcon = rowView.findViewById(R.id.option_icon);
                final TextView dateCreated = rowView.findViewById(R.id.date_created);
                final TextView dateCompleted = rowView.findViewById(R.id.date_completed);

                final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

                // Reads the campaign once. The callback runs after getView has already returned
                // the row, so the final views captured above are filled in later.
                databaseReference.child("CampData/All").
                        child(details[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // If the campaign has no data, the row keeps its inflated defaults and the
                        // placeholder is left as it is.
                        if (snapshot.hasChildren()) {

                            VideoData videoData = new VideoData(snapshot);

                            // Finished states show their end date from endTime, parsed as a long
                            // in milliseconds, the same unit Cancel writes below.
                            if (videoData.getStatus().equals("Suspended")) {
                                dateCompleted.setText("Suspended : " + GetTimeAgo.getDateOnly(Long.parseLong(videoData.getEndTime())));
                                tik.setBackground(context.getDrawable(R.drawable.ic_baseline_close_24));

                            } else if (videoData.getStatus().equals("Completed")) {
                                dateCompleted.setText("Completed : " + GetTimeAgo.getDateOnly(Long.parseLong(videoData.getEndTime())));
                                tik.setBackground(context.getDrawable(R.drawable.ic_done_black_24dp));

                            } else if (videoData.getStatus().equals("Cancelled")) {
                                dateCompleted.setText("Cancelled : " + GetTimeAgo.getDateOnly(Long.parseLong(videoData.getEndTime())));
                                tik.setBackground(context.getDrawable(R.drawable.ic_error_outline_white_24dp));

                            } else {
                                // Any other status is shown as stored, and the icon follows the
                                // campaign type, where "1", "2" and "4" have their own icon and
                                // everything else, "3" included, gets the thumb-up.
                                dateCompleted.setText("Status : " + videoData.getStatus());
                                if (videoData.getCampType().equals("1")) {
                                    tik.setBackground(context.getDrawable(R.drawable.ic_play_arrow_black_24dp));

                                } else if (videoData.getCampType().equals("2")) {
                                    tik.setBackground(context.getDrawable(R.drawable.ic_subscriptions_black_24dp));

                                } else if (videoData.getCampType().equals("4")) {
                                    tik.setBackground(context.getDrawable(R.drawable.ic_baseline_access_time_24));

                                } else {
                                    tik.setBackground(context.getDrawable(R.drawable.ic_baseline_thumb_up_24));

                                }
                            }
                            optionIcon.setVisibility(View.VISIBLE);
                            optionIcon.setOnClickListener((view) -> {
                                PopupMenu popup = new PopupMenu(context, optionIcon);
                                // An endTime of "0" marks a campaign that hasn't ended, which gets
                                // the cancel menu; any other value gets the campaign menu. Cancel
                                // sets endTime on this same object, so the next popup on this row
                                // switches menus before any refresh.
                                if (!videoData.getEndTime().equals("0")){
                                    popup.getMenuInflater().inflate(R.menu.campaign_menu, popup.getMenu());
                                } else {
                                    popup.getMenuInflater().inflate(R.menu.cancel_campaign_menu, popup.getMenu());
                                }

                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Items are matched by their displayed title.
                                        if (item.getTitle().equals("Delete")) {
                                            // Removes only the user's UserCamp entry. The
                                            // persistent listener in getCampaign then fires and
                                            // rebuilds the list without it; CampData/All keeps the
                                            // campaign.
                                            databaseReference.child("UserCamp").
                                                    child(FirebaseAuth.getInstance().getUid()).
                                                    child(videoData.getVideoKey()).setValue(null)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                notifyDataSetChanged();
                                                                Toasty.success(context, "Campaign Removed", Toasty.LENGTH_SHORT, true).show();
                                                            } else {
                                                                Toasty.error(context, "Error", Toasty.LENGTH_SHORT, true).show();
                                                            }
                                                        }
                                                    });
                                        } else if (item.getTitle().equals("Cancel")) {
                                            // All writes go out in one multi-path updateChildren
                                            // call, so they succeed or fail together; writing null
                                            // deletes a path.
                                            Map<String, Object> map = new HashMap<>();
                                            DatabaseReference updateData = FirebaseDatabase.getInstance().getReference();
                                            // Paths depend on type. For type 1, 3 and 4 the active
                                            // key is the type plus "_" plus the video id (for
                                            // example "1_<videoId>"), while type 2 uses the bare
                                            // channel id. Every type other than 1, 2 and 4 is
                                            // treated as type 3.
                                            if (videoData.getCampType().equals("1")) {
                                                map.put("/CampData/Run/view/" + videoData.videoKey, null);
                                                map.put("CampData/ActiveCamp/1_" + videoData.videoId, null);
                                            } else if (videoData.getCampType().equals("2")) {
                                                map.put("/CampData/Run/sub/" + videoData.videoKey, null);
                                                map.put("CampData/ActiveCamp/" + videoData.channelId, null);
                                            } else if (videoData.getCampType().equals("4")) {
                                                map.put("/CampData/Run/time/" + videoData.videoKey, null);
                                                map.put("CampData/ActiveCamp/4_" + videoData.videoId, null);
                                            } else {
                                                map.put("/CampData/Run/like/" + videoData.videoKey, null);
                                                map.put("CampData/ActiveCamp/3_" + videoData.videoId, null);
                                            }
                                            // The local copy is updated too, so the popup and any
                                            // code still holding this object see the cancelled
                                            // state without re-reading.
                                            videoData.setStatus("Cancelled");
                                            videoData.setEndTime(""+System.currentTimeMillis());
                                            map.put("/CampData/All/" + videoData.videoKey + "/status", "Cancelled");
                                            map.put("/CampData/All/" + videoData.videoKey + "/endTime", ""+System.currentTimeMillis());
                                            updateData.updateChildren(map).addOnCompleteListener(
                                                    task -> {
                                                        if (task.isSuccessful()) {
                                                            Toasty.success(context, "Campaign Cancelled", Toasty.LENGTH_SHORT, true).show();
                                                            notifyDataSetChanged();
                                                        } else {
                                                            Toasty.error(context, "Error", Toasty.LENGTH_SHORT, true).show();
                                                        }
                                                    });
                                        }
                                        return false;
                                    }
                                });

                                popup.show();
                            });
                            // The key starts with a seconds timestamp before the first "_", so it
                            // is scaled to milliseconds: key "1700000000_x" gives 1700000000000.
                            dateCreated.setText("Created : " + GetTimeAgo.getDateOnly(Long.parseLong(videoData.getVideoKey().split("_")[0]) * 1000L));

                            // Integer arithmetic: 37 clicks of 500 gives 3700 / 500 = 7. A result
                            // of 0 is drawn as 2 so the bar still shows a sliver.
                            int percent = (Integer.parseInt(videoData.getClicks()) * 100) / Integer.parseInt(videoData.getCount());
                            if (percent == 0) {
                                progressBar.setProgress(2);
                            } else {
                                progressBar.setProgress(percent);
                            }

                            // Type 1 counts views, 2 subscribers, 3 likes and 4 minutes. Only type
                            // 2 shows the subscribe WebView; the others show a thumbnail that
                            // opens the video.
                            switch (videoData.getCampType()) {
                                case "1":
                                    thumbnail.setVisibility(View.VISIBLE);
                                    thumbnail.setOnClickListener(view -> playVideoOnYouTube(videoData.getVideoId()));
                                    webViewParent.setVisibility(View.GONE);
                                    // The tag marks the thumbnail as already started and also
                                    // carries the video id that onInitializationSuccess reads to
                                    // choose the video.
                                    if (thumbnail.getTag() == null) {
                                        thumbnail.setTag(videoData.getVideoId());
                                        //start loading video thumbnail
                                        thumbnail.initialize(context.getString(R.string.google_api_key), thumbnailListener);
                                    }
                                    viewCount.setText(videoData.getClicks() + "/" + videoData.getCount() + " Views");
                                    break;
                                case "2":
                                    webViewParent.setVisibility(View.VISIBLE);
                                    thumbnail.setVisibility(View.GONE);
                                    setWebView(videoData.getChannelId(), webView, webViewParent);
                                    viewCount.setText(videoData.getClicks() + "/" + videoData.getCount() + " Subscribers");
                                    break;
                                case "3":
                                    webViewParent.setVisibility(View.GONE);
                                    thumbnail.setVisibility(View.VISIBLE);
                                    thumbnail.setOnClickListener(view -> playVideoOnYouTube(videoData.getVideoId()));
                                    if (thumbnail.getTag() == null) {
                                        thumbnail.setTag(videoData.getVideoId());
                                        //start loading video thumbnail
                                        thumbnail.initialize(context.getString(R.string.google_api_key), thumbnailListener);
                                    }
                                    viewCount.setText(videoData.getClicks() + "/" + videoData.getCount() + " Likes");
                                    break;
                                case "4":
                                    thumbnail.setVisibility(View.VISIBLE);
                                    thumbnail.setOnClickListener(view -> playVideoOnYouTube(videoData.getVideoId()));
                                    webViewParent.setVisibility(View.GONE);
                                    if (thumbnail.getTag() == null) {
                                        thumbnail.setTag(videoData.getVideoId());
                                        //start loading video thumbnail
                                        thumbnail.initialize(context.getString(R.string.google_api_key), thumbnailListener);
                                    }
                                    viewCount.setText(videoData.getClicks() + "/" + videoData.getCount() + " Minutes");
                                    break;
                                default:
                                    break;
                            }
                            // The first row to load its details hides the placeholder; later rows
                            // repeat this without visible effect.
                            YoYo.with(Techniques.FadeOutUp).playOn(mShimmerViewContainer);
                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        YoYo.with(Techniques.FadeOutUp).playOn(mShimmerViewContainer);
                        Log.w("TAG", "Database Error :" + error);
                        mShimmerViewContainer.stopShimmerAnimation();
                        mShimmerViewContainer.setVisibility(View.GONE);
                    }
                });


                return rowView;

            } catch (Exception e) {
                e.printStackTrace();
                Log.w("Exception", String.valueOf(e));
                // If building the row throws, a blank subscriber card is returned so the list
                // still gets a view for this position.
                return LayoutInflater.from(requireContext()).inflate(R.layout.campaign_sub_card, null);

            }

        }

        private void playVideoOnYouTube(String id) {
            // A null version name means the YouTube app is not installed.
            String versionName = YouTubeIntents.getInstalledYouTubeVersionName(requireContext());
            if (versionName == null) {
                Toasty.error(requireContext(), "Install YouTube App to visit channel", Toasty.LENGTH_SHORT, true).show();
            } else {
                // Opens the video in the YouTube app without forcing fullscreen and without
                // finishing when playback ends.
                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(requireContext(),
                        id, false, false);
                startActivity(intent);
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void setWebView(String channelId, WebView web, RelativeLayout webViewParent) {
            web.getSettings().setJavaScriptEnabled(true);

            // Youtube embedded subscriber code
            String html = "<!DOCTYPE html><head> " +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> </head>" +
                    "<body>" +
                    "<div style=\"background-color: rgba(10,10,10,0); padding: 0px;  \">  " +
                    "<iframe  " +
                    "frameborder=\"0\"  " +
                    "src=\"https://www.youtube.com/subscribe_embed?usegapi=1&amp;channelid=" +
                    Uri.encode(channelId) + "&amp;layout=full&amp;count=default&amp;\"  " +
                    "></iframe> " +
                    "</div> " +
                    "</body></html>";

            // Transparent, so the card shows through around the button.
            web.setBackgroundColor(0x00000000);

            // forward touches to the parent so the card handles clicks
            web.setOnTouchListener((view, motionEvent) -> {
                // Returning true keeps every touch from the iframe; the parent's onTouchEvent
                // turns it into a click on the card instead.
                webViewParent.onTouchEvent(motionEvent);
                return true;
            });

            webViewParent.setOnClickListener((view) -> {
                String versionName = YouTubeIntents.getInstalledYouTubeVersionName(requireContext());
                if (versionName == null) {
                    Toasty.error(requireContext(), "Install YouTube App to visit channel", Toasty.LENGTH_SHORT, true).show();
                } else {
                    Intent intent = YouTubeIntents.createChannelIntent(requireContext(), channelId);
                    startActivity(intent);
                }
            });
            web.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    web.setVisibility(View.GONE);
                    // Replaces whatever partly loaded with an empty page.
                    web.loadData("", "text/html", "UTF-8");

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    web.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                }
            });
            web.loadData(html, "text/html", "UTF-8");
            // Registered so either the ListView recycler listener or onDestroy destroys it.
            webViews.add(web);
        }//end set WebView method

        @SuppressLint("NewApi")
        public long getItemId(int position) {
            return position;
        }

        /**
         * Works in two steps: initialization hands over a loader, which is stored in the map and
         * told which video to fetch; the loaded callback then releases that loader. Both failure
         * paths show the no_thumbnail drawable.
         */
        private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener,
                YouTubeThumbnailLoader.OnThumbnailLoadedListener {

            public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
                loader.setOnThumbnailLoadedListener(this);
                thumbnailViewToLoaderMap.put(view, loader);
                // The id was put in the tag by getView before initialize was called.
                String videoId = (String) view.getTag();
                loader.setVideo(videoId);
            }

            public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult loader) {
                view.setImageResource(R.drawable.no_thumbnail);

            }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, final String s) {
                // The loader is released once its one image is shown; its map entry stays behind.
                thumbnailViewToLoaderMap.get(youTubeThumbnailView).release();
            }

            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView,
                                         YouTubeThumbnailLoader.ErrorReason errorReason) {
                youTubeThumbnailView.setImageResource(R.drawable.no_thumbnail);

            }
        }


    }

}
