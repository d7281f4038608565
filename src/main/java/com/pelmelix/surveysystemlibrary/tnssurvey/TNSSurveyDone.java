/*
 * Shows the survey-finished screen. It inflates the layout and scales both it and the custom
 * action bar from a 720x1280 design size to the screen. It then logs an analytics event. The
 * activity closes itself when the continue area or the back control is tapped.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.utilities.FlurryMessageBuilder;
import com.pelmelix.utilities.ScaleLayoutContent;
import com.pelmelix.utilities.ScreenDimensionsUtil;

public class TNSSurveyDone extends AppCompatActivity {
    FlurryMessageBuilder flurryMessageBuilder;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // setContentView must run before findViewById and scaleView, because both look up views in
        // this layout.
        setContentView(R.layout.tns_survey_done_activity);

        View contentView = findViewById(R.id.container);
        // scaleView skips null, so a layout without R.id.container is left unscaled.
        scaleView(contentView);

        setUpActionBar();

        RelativeLayout cont = findViewById(R.id.continue_app_quest);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is set before finish so the slide-in and flip-out animations
                // replace the default one.
                overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
                finish();
            }
        });

        flurryMessageBuilder = new FlurryMessageBuilder();
        flurryMessageBuilder.sendMessage("AppQuestUnlocked");
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the fade animation applies to the finishing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * This will handle the scaling for the action bar.
     */
    private void setUpActionBar() {
        // Requires a theme with an action bar, because the result is used without a null check.
        ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions replaces every option, so only DISPLAY_SHOW_CUSTOM stays set and the
        // custom view takes the place of the title and the home-as-up display.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.tns_action_bar);

        actionbar.setBackgroundDrawable(null);
        actionbar.setElevation(0);

        // The custom view's parent is cast to Toolbar. Zeroing its content insets and padding lets
        // the custom bar span the full width.
        Toolbar parent =(Toolbar) actionbar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0,0,0,0);

        // These views come from the custom action bar layout. They can be found through the
        // activity only after setCustomView has run.
        LinearLayout backTouch = findViewById(R.id.back_button_layout);
        backTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = findViewById(R.id.actionBarText);
        title.setText(getResources().getString(R.string.survey));

        ImageButton menu = findViewById(R.id.menuButton);
        menu.setVisibility(View.GONE);

        // Scales the action bar content as a separate tree, using the same design size as the main
        // content.
        View contentView = findViewById(R.id.fragment_actionbar_holder);
        scaleView(contentView);
    }

    /**
     * Scales the design based on the current screen size.
     * @param view
     */
    private void scaleView(View view) {
        if(view != null) {
            // The Point is the reference design size, in pixels, that the layouts are scaled from.
            ScaleLayoutContent.scaleContents(view, ScreenDimensionsUtil.getScreenDimensions(this), new Point(720, 1280));
        }
    }
}
