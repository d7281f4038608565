/*
 * Hosts the What's New screen and places a WhatsNewFragment in R.id.content_fragment. It logs
 * which notification opened it and styles the action bar from the shared WhatsNewModel. When the
 * model holds no items yet, it starts the whats-new and survey checks through WhatsNewUtility. It
 * then clears the new-items-available preference, because the feed is now being viewed, and shows
 * the first-time pop-up. The analytics session is tied to onStart and onStop.
 */
package com.pelmelix.whatsnewfeedlibrary.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelmelix.utilities.FlurryMessageBuilder;
import com.pelmelix.whatsnewfeedlibrary.R;
import com.pelmelix.whatsnewfeedlibrary.fragment.WhatsNewFragment;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewModel;
import com.pelmelix.whatsnewfeedlibrary.utility.WhatsNewContentBuilderUtility;
import com.pelmelix.whatsnewfeedlibrary.utility.WhatsNewUtility;

public class WhatsNewActivity extends AppCompatActivity {


  /**
   * Each activity instance has its own builder, which both tags notification launches and opens
   * and ends the session.
   */
  private FlurryMessageBuilder flurryMessageBuilder               = new FlurryMessageBuilder();
  public static final String BUNDLE_FLAG_FROM_NOTIF_FIRST_TIME    = "first_time";
  public static final String BUNDLE_FLAG_FROM_NOTIF_NEW_ITEMS     = "new_items";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WhatsNewModel model     = WhatsNewModel.getInstance();

    setContentView(R.layout.activity_whats_new);

    if(getIntent().getExtras() != null) {
      // The first-time flag is checked first, so an intent carrying both flags is logged only as
      // "notifWhatsNewFirstTime".
      if(getIntent().getExtras().getBoolean(BUNDLE_FLAG_FROM_NOTIF_FIRST_TIME, false)) {
        flurryMessageBuilder.sendMessage("notifWhatsNewFirstTime");
      } else if(getIntent().getExtras().getBoolean(BUNDLE_FLAG_FROM_NOTIF_NEW_ITEMS, false)) {
        flurryMessageBuilder.sendMessage("notifWhatsNewNewItems");
      }
    }

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);

      // Zero means no colour was set on the model, so the theme's action bar stays. Any other
      // value is passed straight to ColorDrawable as an ARGB colour.
      if (model.actionBarColorId != 0) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(model.actionBarColorId));
      }

      getSupportActionBar().setTitle(getResources().getString(R.string.whats_new));
    }

    // Create the fragment.
    if (savedInstanceState == null) {
      FragmentTransaction transaction   = getSupportFragmentManager().beginTransaction();
      WhatsNewFragment fragment         = new WhatsNewFragment();
      transaction.replace(R.id.content_fragment, fragment);
      transaction.commit();
    }

    // Only an empty model triggers fetching; items already loaded are shown without a new check.
    if(WhatsNewModel.getInstance().getWhatsNewItems().size() == 0) {
      WhatsNewUtility.startActionCheckWhatsNew(this);
      WhatsNewUtility.startActionCheckForSurveys(this);
    }
    // Set key to false since WhatsNew is being viewed.
    PreferenceManager.getDefaultSharedPreferences(this).edit()
        .putBoolean(WhatsNewModel.KEY_WHATS_NEW_NEW_ITEMS_AVAILABLE, false).apply();

    WhatsNewContentBuilderUtility.showWhatsNewFirstTimePopUp(this);
  }

  @Override
  protected void onStart() {
    super.onStart();

    flurryMessageBuilder.startFlurrySession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    flurryMessageBuilder.endFlurrySession(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true without inflating anything leaves the options menu empty, so only the home/up
    // item reaches onOptionsItemSelected.
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow enabled in onCreate just finishes, which returns to whatever activity
      // launched this one.
      case android.R.id.home:
        finish();
        return true;
      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }



}
