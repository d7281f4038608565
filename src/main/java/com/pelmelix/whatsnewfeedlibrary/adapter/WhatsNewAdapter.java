/*
 * Feeds WhatsNewItem cards into a RecyclerView. Added items are merged into a HashSet, so
 * duplicates by equals and hashCode are dropped. The set is then copied into a list sorted with
 * WhatsNewItem.dateComparator, which onBindViewHolder reads by position to fill the title,
 * description, date, thumbnail and completed-survey overlay. Each ViewHolder keeps its bound item
 * and branches on its type when clicked. Web items open a browser, untaken surveys open through
 * TNSSurveyController, and rewards are recorded in preferences and opened in RewardActivity.
 */
package com.pelmelix.whatsnewfeedlibrary.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyController;
import com.pelmelix.utilities.FlurryMessageBuilder;
import com.pelmelix.whatsnewfeedlibrary.R;
import com.pelmelix.whatsnewfeedlibrary.activity.RewardActivity;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewModel;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewRewardItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewSurveyItem;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for the WhatsNew cards (populates the view.)
 */

public class WhatsNewAdapter extends BaseWhatsNewAdapter<WhatsNewAdapter.ViewHolder> {

    private final static String TAG = "WhatsNewAdapter";

    private Context context;
    private DateFormat dateFormatter;
    private List<WhatsNewItem> mDataList;
    /**
     * Holds every item added since the last clearData; mDataList is rebuilt from it on each add.
     */
    private Set<WhatsNewItem> mDataSet = new HashSet<>();

    public WhatsNewAdapter(Context context, ArrayList<WhatsNewItem> data) {
        this.context = context;
        // Uses the device's short date format for its locale and user settings.
        this.dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        this.addData(data);
    }

    @Override
    public void addData(List<WhatsNewItem> data) {
        // addData does not notify observers, so callers who add after construction must call a
        // notify method before the list refreshes.
        mDataSet.addAll(data);
        // A HashSet has no order, so the sort after the copy is what sets the display order.
        mDataList = new ArrayList<>(mDataSet);
        Collections.sort(mDataList,WhatsNewItem.dateComparator);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_new_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "Element "+position+" set.");

        WhatsNewItem wnItem                     = mDataList.get(position);

        // Html.fromHtml renders markup in the title and description, so "<b>New</b>" shows as bold
        // text.
        holder.getTitle().setText(Html.fromHtml(mDataList.get(position).title));
        holder.getDescription().setText(Html.fromHtml(mDataList.get(position).description));
        holder.getDate().setText(dateFormatter.format(mDataList.get(position).date));
        // Picasso loads asynchronously, and a recycled holder's earlier request for the same
        // ImageView is replaced by this load.
        Picasso.get().load(mDataList.get(position).thumbnail).into(holder.getThumbnail());
        // Stored so the click listener set up in the constructor acts on the item currently bound,
        // not the one present when the holder was created.
        holder.item = mDataList.get(position);
        // Check for item of type survey, since completed items are handled differently.
        if(wnItem instanceof WhatsNewSurveyItem) {
            // If user took the survey, set the corresponding overlay to visible.
            holder.vCompletedOverlay.setVisibility(((WhatsNewSurveyItem) wnItem).survey.taken ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Hidden explicitly because holders are recycled and may still show the overlay from
            // an earlier survey item.
            holder.vCompletedOverlay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void clearData() {
        // Both the list and the set are emptied, so a later addData starts from nothing; the
        // notify redraws the list with zero items.
        mDataList.clear();
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;
        private final TextView tvDescription;
        private final TextView tvDate;
        private final ImageView ivThumbnail;
        /**
         * Set by onBindViewHolder and read by the click listener.
         */
        public WhatsNewItem item;
        private final View vCompletedOverlay;

        /**
         * Static, so one builder is shared by every holder of every adapter.
         */
        private static FlurryMessageBuilder flurryMessageBuilder = new FlurryMessageBuilder();

        ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Element "+getAdapterPosition()+" clicked.");

                    // The type value picks the branch, and the casts below rely on it matching the
                    // subclass, e.g. TYPE_SURVEY only on a WhatsNewSurveyItem. Types with no case
                    // do nothing on click.
                    switch (item.type) {
                        case WhatsNewItem.TYPE_WEB:
                            flurryMessageBuilder.sendMessage("webClick", "url", item.url);

                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse(item.url));

                            // With no app to handle ACTION_VIEW, startActivity throws
                            // ActivityNotFoundException, and that is shown as a dialog instead of
                            // a crash.
                            try {
                                v.getContext().startActivity(webIntent);
                            } catch (ActivityNotFoundException e) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                builder.setTitle(R.string.no_web_browser_title);
                                builder.setMessage(R.string.no_web_browser_message);
                                builder.create().show();
                            }

                            break;
                        case WhatsNewSurveyItem.TYPE_SURVEY:
                            // A survey already taken shows the completed overlay and ignores
                            // clicks.
                            if(!((WhatsNewSurveyItem)item).survey.taken) {
                                flurryMessageBuilder.sendMessage("surveyClick", "survey_id", Integer.toString(((WhatsNewSurveyItem)item).survey.survey_id));
                                TNSSurveyController surveyController = TNSSurveyController.getInstance(v.getContext());
                                // Passes the model's action bar colour so the survey screen
                                // matches the What's New styling.
                                surveyController.actionBarColorId = WhatsNewModel.getInstance().actionBarColorId;
                                surveyController.showSurvey(v.getContext(), ((WhatsNewSurveyItem) item).survey);
                            }
                            break;
                        case WhatsNewRewardItem.TYPE_REWARD:
                            WhatsNewRewardItem rewardItem   = (WhatsNewRewardItem) item;
                            // A reward item without reward data ignores clicks.
                            if(rewardItem.reward != null) {
                                flurryMessageBuilder.sendMessage("rewardClick", "survey_id", rewardItem.reward.id);

                                // For example, reward id 7 gives the key "rewardItemClicked_7",
                                // and storing true there keeps the click across launches.
                                String key                      = "rewardItemClicked_" + rewardItem.reward.id;
                                SharedPreferences sharedPrefs   = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                                sharedPrefs.edit().putBoolean(key, true).apply();

                                Intent rewardIntent = new Intent(v.getContext(), RewardActivity.class);
                                rewardIntent.putExtra(RewardActivity.EXTRA_URL, rewardItem.url);
                                // These are the two extras RewardActivity reads; it POSTs this
                                // completed survey id to the reward URL.
                                rewardIntent.putExtra(RewardActivity.EXTRA_COMPLETED_SURVEY_ID, rewardItem.survey.completedSurvey.id);

                               v.getContext().startActivity(rewardIntent);
                            }
                            break;
                    }
                }
            });

            tvTitle = v.findViewById(R.id.title);
            tvDescription = v.findViewById(R.id.description);
            tvDate = v.findViewById(R.id.date);
            ivThumbnail = v.findViewById(R.id.thumbnail);
            vCompletedOverlay = v.findViewById(R.id.completed_overlay);

            // Starts hidden; onBindViewHolder sets the real visibility on every bind.
            vCompletedOverlay.setVisibility(View.INVISIBLE);
            // If the item is a Survey and it has already been taken - change the overlay to visible.
            if(item instanceof WhatsNewSurveyItem && ((WhatsNewSurveyItem) item).survey.taken) {
                vCompletedOverlay.setVisibility(View.VISIBLE);
            }
        }

        public TextView getTitle() {
            return tvTitle;
        }

        public TextView getDescription() {
            return tvDescription;
        }

        public TextView getDate() {
            return tvDate;
        }

        public ImageView getThumbnail() {
            return ivThumbnail;
        }
    }
}
