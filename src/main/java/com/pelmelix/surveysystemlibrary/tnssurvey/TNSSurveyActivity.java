/*
 * Runs one survey screen by screen: it loads the survey selected in the shared survey controller,
 * shows one question at a time with radio or checkbox answers, and submits the answers on a final
 * screen. Navigation moves through loadQuestion, which shifts currentNumber by plus or minus one,
 * skips questions whose condition fails or that have fewer than two choices, and ends in the final
 * screen or finish at either end. Answer state lives on the survey's question and answer objects,
 * which the click listeners change and the controller reads back when asked for its answer set. A
 * full-screen overlay with an OK button shows loading, the opening message, completion and errors,
 * and the flags showInitialMessage and submitDataAgain decide what that button does. Loading is
 * tried at creation, once more after a delay, and again on a surveys-updated event until one
 * attempt succeeds.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveyCompletedEvent;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveysUpdatedEvent;
import com.pelmelix.utilities.FlurryMessageBuilder;
import com.pelmelix.utilities.ScaleLayoutContent;
import com.pelmelix.utilities.ScreenDimensionsUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TNSSurveyActivity extends AppCompatActivity implements TNSScrollView.OnBottomReachedListener {

    public static final String EXTRA_ID = "id";

    /**
     * Log tag for every message written by this activity.
     */
    private static String TAG = TNSSurveyActivity.class.getSimpleName();

    private TNSSurveyController surveyController;
    /**
     * Survey being shown, copied from the controller by loadSurveyItems; loadQuestion reads its
     * question list and loadFinalScreen reads its messages.
     */
    private TNSSurveyVO tns_survey;

    /**
     * Checkbox rows of the current question, rebuilt by each loadQuestion so the click listener
     * can clear the other rows of the same question.
     */
    private ArrayList<TNSCheckBox> tnsCheckBoxList = new ArrayList<>();

    private TNSQuestionVO currentQuestion;
    /**
     * One-based index of the shown question: 0 before the first load, 1 to maxNumber while
     * answering, and maxNumber + 1 on the final screen.
     */
    private int currentNumber = 0;
    private int maxNumber = 0;

    private TextView progressTV;
    private ImageView progressImage;
    private RadioGroup radioHolder;
    /**
     * Radio buttons of the current question; replaced with a new list per question and read by
     * setTextSize and clearAllRadioButtons.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private LinearLayout questionView;
    private LinearLayout checkBoxAnswerHolder;
    private LinearLayout radioAnswerHolder;
    private RelativeLayout headerView;
    private TNSScrollView scrollView;

    private RelativeLayout progressScreen;
    private ProgressBar progressBar;
    private TextView tvProgressTitle;
    private TextView tvProgressMessage;
    private Button progressOkButton;

    private Button continueButton;

    private TextView questionTV;

    /**
     * Posts the delayed automatic advance after a radio choice; nextButtonPressed clears all its
     * pending callbacks.
     */
    Handler mHandler = new Handler();

    /**
     * Set while a slide-out or slide-in runs so a second back or next press cannot start a second
     * transition over the first.
     */
    private boolean isAnimationRunning = false;

    /**
     * True while the overlay shows the survey's opening message; the OK button then only hides the
     * overlay.
     */
    private boolean showInitialMessage = false;
    /**
     * Set when submission failed, turning the OK button into a retry of loadFinalScreen.
     */
    private boolean submitDataAgain = false;

    /**
     * Set once loadSurvey has built the first question, so the delayed retry and later update
     * events do not reload it.
     */
    private boolean loadedSurvey = false;

    /**
     * Tint for the radio buttons: white when unchecked and the accent color when checked.
     */
    ColorStateList colorStateList;

    private View holder;

    public FlurryMessageBuilder flurryMessageBuilder;

    private View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setUpActionBar and setUpUI look up their views.
        setContentView(R.layout.tns_survey_activity);

        surveyController = TNSSurveyController.getInstance(this);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // With no id extra the controller keeps whatever survey it already has selected.
            String id = extras.getString(EXTRA_ID);
            if(id != null) {
                surveyController.selectSurvey(id);
            }
        }

        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.accent_color)
                }
        );

        setUpActionBar();
        setUpUI();

        // The overlay with a spinning bar stays up until loadSurvey succeeds and replaces or hides
        // it.
        showProgressScreen(true, null, "Loading...", true);

        Log.i(TAG, "Creating Survey...");

        if(!loadSurvey()) {
            // Survey data may not be ready yet, so retry once after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!loadedSurvey) {
                        loadSurvey();
                    }
                }
            }, 2000);
        }

    }

    /**
     * Guards both option menus so a second tap on the menu button does not open another while one
     * is showing.
     */
    boolean isShowingMenu = false;

    /**
     * Offers the four text sizes as a popup anchored to the menu button; each item stores the
     * chosen size in the controller and then resizes the visible text.
     */
    private void createOptions4x(View v) {

        if(isShowingMenu) {
            return;
        }

        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.text_size_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Cleared here as well as on dismiss so the flag is false however the popup
                // closes.
                isShowingMenu = false;

                if(item.getItemId() == R.id.small) {
                    surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_SMALL);
                    setTextSize();
                } else if(item.getItemId() == R.id.medium) {
                    surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_MEDIUM);
                    setTextSize();
                } else if(item.getItemId() == R.id.large) {
                    surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_LARGE);
                    setTextSize();
                } else if(item.getItemId() == R.id.xlarge) {
                    surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_XLARGE);
                    setTextSize();
                }

                return true;
            }

        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                isShowingMenu = false;
            }
        });

        isShowingMenu = true;

        popup.show();
    }

    /**
     * Dialog version of the text-size menu; the position in the text_sizes string array picks the
     * size, 0 for small up to 3 for extra large, and any other index changes nothing.
     */
    private void createOptions2x() {

        if(isShowingMenu) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] menuItems = getResources().getStringArray(R.array.text_sizes);
        builder.setTitle("Options")
                .setItems(menuItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0) {
                            surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_SMALL);
                            setTextSize();
                        } else if(which == 1) {
                            surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_MEDIUM);
                            setTextSize();
                        } else if(which == 2) {
                            surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_LARGE);
                            setTextSize();
                        } else if(which == 3) {
                            surveyController.setSurveyTextMultiplier(TNSSurveyActivity.this, TNSSurveyController.TEXT_SIZE_XLARGE);
                            setTextSize();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingMenu = false;
            }
        });

        isShowingMenu = true;

        alertDialog.show();

    }

    /**
     * Resizes the question and every answer label to the controller's size times the layout scale
     * ratio, in pixels; children without a textview are skipped.
     */
    public void setTextSize() {

        questionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (surveyController.getSurveyTextSize(this) * ScaleLayoutContent.getScaleRationWithDefault(this)));

        for(int i = 0; i < checkBoxAnswerHolder.getChildCount(); i++) {

            View child = checkBoxAnswerHolder.getChildAt(i);
            if(child == null) {
                continue;
            }

            TextView textView = child.findViewById(R.id.textview);
            if(textView == null) {
                continue;
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (surveyController.getSurveyTextSize(this) * ScaleLayoutContent.getScaleRationWithDefault(this)));
        }

        for(RadioButton rb : radioButtons) {
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (surveyController.getSurveyTextSize(this) * ScaleLayoutContent.getScaleRationWithDefault(this)));
        }

    }

    /**
     * Back steps to the previous question, and from question 1 it finishes the activity through
     * loadQuestion. Before a survey is loaded, and on the final screen past maxNumber, it closes
     * the activity.
     */
    @Override
    public void onBackPressed() {

        // Before loading currentNumber is 0 and on the final screen it is maxNumber + 1, so both
        // fall to the default back handling.
        if(currentNumber > 0 && currentNumber <= maxNumber) {
            animateLoadPrevQuestion();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Looks up the views, hides the progress image, overlay, OK button and continue button until a
     * question is loaded, and registers this activity for bottom-reached callbacks.
     */
    private void setUpUI() {

        mainView = findViewById(R.id.container);
        scrollView = findViewById(R.id.scroll_view);

        progressTV = findViewById(R.id.progress_text_view);
        // The question-count label stays hidden for the whole screen when the controller disables
        // it.
        if(!surveyController.showQuestionNumberText) {
            progressTV.setVisibility(View.GONE);
        }

        progressImage = findViewById(R.id.progress_image);
        progressImage.setVisibility(View.INVISIBLE);

        questionTV = findViewById(R.id.question);
        // Text sizes here are unscaled pixels; scaleView below scales the view tree afterward.
        questionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, surveyController.getSurveyTextSize(this));

        continueButton = findViewById(R.id.continue_button);

        headerView = findViewById(R.id.header_view);
        questionView = findViewById(R.id.question_view);

        checkBoxAnswerHolder = findViewById(R.id.check_box_answers);
        radioAnswerHolder = findViewById(R.id.radio_answers);
        radioHolder = findViewById(R.id.radio_holder);

        progressScreen = findViewById(R.id.progress_screen);
        progressScreen.setVisibility(View.GONE);

        // Returning true consumes every touch on the overlay, so the question views beneath it do
        // not react while it is shown.
        progressScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressBar = findViewById(R.id.progressBar);

        tvProgressTitle = findViewById(R.id.tvProgressTitle);
        tvProgressMessage = findViewById(R.id.tvProgressMessage);
        progressOkButton = findViewById(R.id.progressOkButton);

        progressOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressOkButtonPressed();
            }
        });

        progressOkButton.setVisibility(View.INVISIBLE);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonPressed();
            }
        });

        continueButton.setVisibility(View.INVISIBLE);

        scaleView(mainView);

        scrollView.setOnBottomReachedListener(this);
    }

    /**
     * Advances only when the current question is answered; otherwise a short snackbar asks for an
     * answer and its action just dismisses it.
     */
    private void nextButtonPressed() {
        // A pending automatic advance from a radio choice is dropped, so one answer advances once.
        mHandler.removeCallbacksAndMessages(null);
        if(currentQuestion.isAnswered) {
            // From the last question the final screen is loaded at once, without the slide
            // animation.
            if(currentNumber == maxNumber) {
                loadNextQuestion();
            } else {
                animateLoadNextQuestion();
            }
        } else {
            Snackbar.make(findViewById(R.id.container), getResources().getString(R.string.answer_the_question), Snackbar.LENGTH_SHORT)
                    .setAction(getResources().getString(R.string.dismiss_caps), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }
    }

    /**
     * Chooses the OK button's action from the overlay's state: hide the opening message, retry a
     * failed submission, or close the activity after a successful one.
     */
    private void progressOkButtonPressed() {

        if(showInitialMessage) {
            showProgressScreen(false, null, null, false);
            showInitialMessage = false;
        } else if(submitDataAgain) {
            loadFinalScreen();
        } else {
            finish();
        }
    }

    /**
     * Replaces the standard bar with the library's custom layout; getSupportActionBar must not
     * return null, as the theme has to provide an action bar.
     */
    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tns_action_bar);
        actionBar.setElevation(0);

        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();

        // Zero insets and padding let the custom bar fill the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        LinearLayout back = findViewById(R.id.back_button_layout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View v = findViewById(R.id.fragment_actionbar_holder);

        // A color of 0 means none was set, and the layout's own background is kept.
        if(surveyController.actionBarColorId != 0) {
            v.setBackgroundDrawable(new ColorDrawable(surveyController.actionBarColorId));
            back.setBackgroundDrawable(new ColorDrawable(surveyController.actionBarColorId));
        }

        TextView tvActionTitle = findViewById(R.id.actionBarText);
        if(surveyController.surveyTitle != null) {
            tvActionTitle.setText(surveyController.surveyTitle);
        } else {
            tvActionTitle.setText(getResources().getString(R.string.survey));
        }

        ImageButton imgMenuButton = findViewById(R.id.menuButton);
        imgMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds older than Honeycomb get the dialog version of the menu, newer ones the
                // popup.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    createOptions2x();
                } else {
                    createOptions4x(view);
                }
            }
        });

        scaleView(findViewById(R.id.fragment_actionbar_holder));

    }

    private void scaleView(View view) {

        if(view != null) {

            // Scale relative to a 720x1280 reference layout

            Point designSize = new Point(720, 1280);
            Point screenSize = ScreenDimensionsUtil.getScreenDimensions(this);

            ScaleLayoutContent.scaleContents(view, screenSize, designSize);
        }

    }

    int loadCount = 0;

    /**
     * Builds the first question and sets up the overlay for the survey's state; returns false when
     * no survey with at least one question is available yet, leaving the loading overlay up.
     */
    private boolean loadSurvey() {

        loadCount++;

        if(loadSurveyItems()) {

            // The first question is loaded even when the survey was already taken, so it sits
            // under the completed-survey overlay.
            loadNextQuestion();

            // Check if survey has been taken
            if(tns_survey.taken) {
                continueButton.setVisibility(View.INVISIBLE);
                // The OK button was made invisible in setUpUI and is not shown here, so only back
                // leaves this state; back from question 1 finishes the activity.
                showProgressScreen(true, getResources().getString(R.string.survey_completed_title), getResources().getString(R.string.survey_completed_message), false);
                return true;
            } else if(tns_survey.initialMesssage != null){
                showProgressScreen(true, tns_survey.survey_title, tns_survey.initialMesssage, false);
                progressOkButton.setVisibility(View.VISIBLE);
                showInitialMessage = true;
            } else {
                showProgressScreen(false, null, null, false);
            }

            if(flurryMessageBuilder != null) {
                flurryMessageBuilder.sendMessage("BeginSurvey");
            }

            loadedSurvey = true;

            return true;
        }

        return false;
    }

    /**
     * Takes the controller's current survey and resets the position to before the first question;
     * a null survey, a null question list or an empty one all count as not ready.
     */
    private boolean loadSurveyItems() {

        tns_survey = surveyController.tns_survey;

        if(tns_survey != null && tns_survey.questions != null) {
            maxNumber = tns_survey.questions.size();
            currentNumber = 0;

            Log.i(TAG, "Start Survey - " + tns_survey.toString() + ", " + maxNumber);
            return maxNumber != 0;

        } else {
            return false;
        }
    }

    /**
     * Slides the question and answers out to the right, swaps in the previous question when that
     * ends, then slides them in from the left; the running flag is cleared only when the slide-in
     * ends.
     */
    private void animateLoadPrevQuestion() {

        if(isAnimationRunning) {
            return;
        }

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Hidden before the swap so the button is not visible for the old question;
                // loadQuestion sets it again for the new one.
                continueButton.setVisibility(View.INVISIBLE);
                loadPrevQuestion();

                Animation slideIn = AnimationUtils.loadAnimation(TNSSurveyActivity.this, R.anim.slide_in_left);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimationRunning = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                questionView.startAnimation(slideIn);
                scrollView.startAnimation(slideIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        isAnimationRunning = true;
        questionView.startAnimation(slideOut);
        scrollView.startAnimation(slideOut);

    }

    private void loadPrevQuestion() {
        loadQuestion(-1);
    }

    /**
     * Mirror of animateLoadPrevQuestion: slide out left, load the next question, slide in from the
     * right, with the same running-flag guard.
     */
    private void animateLoadNextQuestion() {

        if(isAnimationRunning) {
            return;
        }

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                continueButton.setVisibility(View.INVISIBLE);
                loadNextQuestion();

                Animation slideIn = AnimationUtils.loadAnimation(TNSSurveyActivity.this, R.anim.slide_in_right);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimationRunning = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                questionView.startAnimation(slideIn);
                scrollView.startAnimation(slideIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        isAnimationRunning = true;
        questionView.startAnimation(slideOut);
        scrollView.startAnimation(slideOut);
    }

    private void loadNextQuestion() {
        loadQuestion(1);
    }

    /**
     * Event subscriptions are held only between start and stop, so surveys-updated events arriving
     * while stopped are not delivered here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Moves currentNumber by progress (1 or -1) and builds that question's view, or opens the
     * final screen or finishes at the ends. A question whose condition removes it, or that ends up
     * with fewer than two choices, is skipped by calling this method again with the same progress,
     * so skips chain in the direction of travel.
     */
    private void loadQuestion(int progress) {

        int oldNumber = currentNumber;
        currentNumber += progress;

        Log.i(TAG, "load Question: " + currentNumber + ", " + progress + ", from " + oldNumber);

        // Runs before any range check, so the controller is told the new index and current answers
        // also when moving to the final screen or back past the start.
        surveyController.updateSurvey(currentNumber, surveyController.buildAnswerSet());

        // For example with 5 questions, next from question 5 gives 6, which is past maxNumber and
        // opens the final screen.
        if(currentNumber > maxNumber) {

            loadFinalScreen();

            return;
        } else if(currentNumber - 1 < 0) {
            // Moved back past the first question
            finish();
            return;
        } else if(currentNumber == maxNumber) {
            continueButton.setText(R.string.done);
        } else {
            continueButton.setText(R.string.next);
        }

        // Old answer views and lists are cleared before the new question is built so no listener
        // of the previous question stays reachable.
        radioHolder.removeAllViews();
        checkBoxAnswerHolder.removeAllViews();
        tnsCheckBoxList.clear();

        radioButtons = new ArrayList<>();
        // Questions are stored from index 0, while currentNumber counts from 1.
        currentQuestion = tns_survey.questions.get(currentNumber - 1);

        // Check if question should be displayed
        try {
            // A condition is clauses joined by "-", each "q:a,b,..." naming a question number and
            // answer positions, where a position prefixed with "!" is negated. For "2:1,3" the
            // question stays only if question 2 has answer 1 or 3 selected; for "2:!4" it stays
            // unless answer 4 of question 2 is selected.
            String condition = currentQuestion.condition;

            if(condition != null && !condition.equalsIgnoreCase("")) {

                List<String> conditions = Arrays.asList(condition.split("-"));

                // Starts at removed, so without negations the question is kept only when some
                // clause finds a listed positive answer selected.
                boolean remove = true;

                for(int i = 0; i < conditions.size(); i++) {
                    String str = conditions.get(i);

                    int q_index = str.indexOf(":");

                    // A clause with no ":" makes substring(0, -1) throw, and a number outside the
                    // question list throws on get; both end in the catch below, which shows the
                    // question.
                    int num = Integer.parseInt(str.substring(0, q_index));

                    List<String> answers = Arrays.asList(str.substring(q_index + 1, str.length()).split(","));

                    List<String> neg_answers = new ArrayList<>();

                    for(String s : answers) {
                        if(s.indexOf('!') == 0) {
                            neg_answers.add(s.substring(1));
                        }
                    }

                    if(neg_answers.size() != 0) {
                        remove = false;
                    }

                    // The clause's question number is one-based, like currentNumber.
                    TNSQuestionVO question = tns_survey.questions.get(num - 1);

                    boolean anyAnswerSelected = false;

                    for(int j = 0; j < question.answerChoices.size(); j++) {

                        if(question.answerChoices.get(j).isSelected) {
                            anyAnswerSelected = true;
                        }

                        // Positions are compared as strings, so "3" matches position 3 but a
                        // negated entry such as "!3" never matches here.
                        if(question.answerChoices.get(j).isSelected && answers.contains(Integer.toString(question.answerChoices.get(j).position))) {
                            remove = false;
                        }

                        // A selected negated answer removes the question and stops scanning this
                        // clause's choices.
                        if(question.answerChoices.get(j).isSelected && neg_answers.contains(Integer.toString(question.answerChoices.get(j).position))) {
                            remove = true;
                            break;
                        }
                    }

                    // anyAnswerSelected only records that some answer of question q is selected.
                    // Because it is reset for each clause, an unanswered referenced question
                    // removes the current one whenever negations are given.
                    if(neg_answers.size() != 0 && !anyAnswerSelected) {
                        remove = true;
                    }
                }

                if(remove) {
                    loadQuestion(progress);
                    return;
                }
            }
        } catch(Exception e) {
            Log.i(TAG, "Error Parsing Condition: " + e.getMessage());
        }

        questionTV.setText(Html.fromHtml(currentQuestion.question));

        progressTV.setText(getResources().getString(R.string.question_number_progress, currentNumber, maxNumber));

        // Fraction of the survey reached, for example question 3 of 10 gives 0.3, which the
        // controller turns into the progress image.
        double progress_t = ((double)currentNumber) / ((double)maxNumber);

        loadProgressImage(progress_t);

        final ArrayList<TNSAnswerVO> list = new ArrayList<>();

        // A nonzero answer_condition is the one-based number of an earlier question; only choices
        // whose position matches a selected answer of that question are offered. If question 4 had
        // positions 1 and 3 selected, only choices at positions 1 and 3 of this question appear.
        if(currentQuestion.answer_condition != 0) {
            TNSQuestionVO question_condition = tns_survey.questions.get(currentQuestion.answer_condition - 1);

            for(int i = 0; i < question_condition.answerChoices.size(); i++) {
                // Load in answer choices
                TNSAnswerVO answerVO = question_condition.answerChoices.get(i);

                if(answerVO.isSelected) {
                    for(int j = 0; j < currentQuestion.answerChoices.size(); j++) {
                        TNSAnswerVO ansV = currentQuestion.answerChoices.get(j);
                        if(ansV.position == answerVO.position) {
                            list.add(ansV);
                        }
                    }
                }

            }
        } else {
            for(TNSAnswerVO answerVO : currentQuestion.answerChoices) {
                list.add(answerVO);
            }
        }

        // With one or zero choices left, for example when the referenced question had a single
        // selection, the question is skipped in the same direction.
        if(list.size() < 2) {
            loadQuestion(progress);
            return;
        }

        // The button shows only for a question answered earlier, such as when stepping back; an
        // unanswered one shows it after the first click.
        continueButton.setVisibility(currentQuestion.isAnswered ? View.VISIBLE : View.GONE);

        // Type 0 is a single-choice radio question; every other type is shown as checkboxes.
        if(currentQuestion.question_type == 0) {
            radioAnswerHolder.setVisibility(View.VISIBLE);
            checkBoxAnswerHolder.setVisibility(View.GONE);

            addRadioButtons(list, radioHolder);

            holder = radioAnswerHolder;

        } else {
            radioAnswerHolder.setVisibility(View.GONE);
            checkBoxAnswerHolder.setVisibility(View.VISIBLE);

            for(int i = 0; i < list.size(); i++) {
                TNSAnswerVO answerVO = list.get(i);

                final TNSCheckBox checkBox = new TNSCheckBox(this);
                checkBox.answerVO = answerVO;
                // Checked states come from the stored selections, so returning to a question shows
                // its earlier answers.
                checkBox.checkBox.setChecked(answerVO.isSelected);
                checkBox.textView.setText(Html.fromHtml(answerVO.answer));

                checkBox.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, surveyController.getSurveyTextSize(this));

                scaleView(checkBox.holder);

                checkBox.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Shown on every click, even one that unchecks the last answer;
                        // nextButtonPressed then finds the question unanswered and shows the
                        // snackbar.
                        continueButton.setVisibility(View.VISIBLE);

                        checkBox.answerVO.isSelected = checkBox.checkBox.isChecked();

                        // An answer with resetAnswers excludes all others: checking it clears
                        // every other row, and checking or unchecking any ordinary row clears the
                        // reset rows. With A, B and a reset row, checking A then the reset row
                        // clears A, and checking B afterward clears the reset row.
                        if(checkBox.answerVO.resetAnswers && checkBox.answerVO.isSelected) {
                            for (TNSCheckBox tnsCB : tnsCheckBoxList) {
                                if (checkBox.answerVO.position != tnsCB.answerVO.position) {
                                    tnsCB.answerVO.isSelected = false;
                                    tnsCB.checkBox.setChecked(false);
                                }

                            }
                        } else if (!checkBox.answerVO.resetAnswers) {
                            for (TNSCheckBox tnsCB : tnsCheckBoxList) {
                                if (tnsCB.answerVO.resetAnswers) {
                                    tnsCB.answerVO.isSelected = false;
                                    tnsCB.checkBox.setChecked(false);
                                }
                            }
                        }

                        // The answered state is recomputed from the shown choices only, true when
                        // at least one is selected.
                        currentQuestion.isAnswered = false;

                        for(TNSAnswerVO answerVO : list) {
                            if(answerVO.isSelected) {
                                currentQuestion.isAnswered = true;
                                break;
                            }
                        }
                    }
                });

                checkBoxAnswerHolder.addView(checkBox.holder);

                tnsCheckBoxList.add(checkBox);
            }
            holder = checkBoxAnswerHolder;
        }
    }


    /**
     * Shows the overlay with the given title and message, or hides it; the progress bar's
     * visibility is set in both cases, so hiding also hides the bar.
     */
    private void showProgressScreen(boolean enabled, final String title, final String message, boolean displayProgress) {

        if(enabled) {
            progressScreen.setVisibility(View.VISIBLE);
            tvProgressTitle.setText(title);
            tvProgressMessage.setText(message);
        } else {
            progressScreen.setVisibility(View.GONE);
        }
        progressBar.setVisibility(displayProgress ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Picks the completion or exit-early text, shows it with a progress bar only on success,
     * attaches the last known location when a location permission is granted, and submits through
     * the controller, whose callback shows the OK button.
     */
    private void loadFinalScreen() {

        boolean success = false;

        // Cleared at the start so a retry that succeeds leaves the OK button closing the activity.
        submitDataAgain = false;

        String title = getResources().getString(R.string.survey_completed_title);
        String msg = getResources().getString(R.string.survey_completed_message);

        progressOkButton.setText(R.string.ok);

        // Check if last question was answered == successful
        if(!tns_survey.questions.get(tns_survey.questions.size() - 1).isAnswered) {
            // Failed
            title = getResources().getString(R.string.survey_exit_early_title);
            msg = getResources().getString(R.string.survey_exit_early_message);

            if(tns_survey.lackOfCriteriaMessage != null) {
                msg = tns_survey.lackOfCriteriaMessage;
            }

        } else {

            success = true;

            if(tns_survey.completedMessage != null) {
                msg = tns_survey.completedMessage;
            }
        }

        continueButton.setVisibility(View.INVISIBLE);

        showProgressScreen(true, title, msg, success);

        progressOkButton.setVisibility(View.INVISIBLE);

        // Either fine or coarse permission is enough, and only the passive provider's cached
        // location is read, so no new fix is requested.
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED||ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            surveyController.setUserLocation(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
        }

        surveyController.surveyComplete(new SubmitSurveyCompleteCallback() {
            @Override
            public void done(ParseException e, ParseObject obj) {

                progressBar.setVisibility(View.INVISIBLE);

                if(e == null) {
                    progressOkButton.setVisibility(View.VISIBLE);

                    EventBus.getDefault().post(new SurveyCompletedEvent(tns_survey));
                } else {
                    // Marks the OK button, relabeled to try again, so pressing it runs
                    // loadFinalScreen and submits once more.
                    submitDataAgain = true;
                    progressOkButton.setVisibility(View.VISIBLE);

                    tvProgressTitle.setText(R.string.error);

                    tvProgressMessage.setText(getString(R.string.error_submitting_survey_message,
                            e.getLocalizedMessage()));

                    progressOkButton.setText(R.string.try_again);

                }

            }
        });
    }

    /**
     * The drawable for a fraction from 0 to 1 comes from the controller; the image stays invisible
     * until the first question is loaded.
     */
    private void loadProgressImage(double progress) {

        Drawable drawable = surveyController.getProgressImage(progress);
        progressImage.setImageDrawable(drawable);
        progressImage.setVisibility(View.VISIBLE);

    }


    /**
     * Adds one vertical RadioGroup holding a button per answer into the given holder, and records
     * each button in radioButtons. The outer loop runs once, so button ids are 1 to n; three
     * answers get ids 1, 2 and 3.
     */
    public void addRadioButtons(final ArrayList<TNSAnswerVO> answers, RadioGroup holder) {

        for (int row= 0; row < 1; row++) {

            RadioGroup ll = new RadioGroup(this);
            ll.setOrientation(RadioGroup.VERTICAL);

            for (int i = 0; i < answers.size(); i++) {

                final AppCompatRadioButton rdbtn = new AppCompatRadioButton(this);
                rdbtn.setId((row * answers.size()) + i + 1);

                // The tag holds the answer's position, which the click handler matches against the
                // answers list.
                rdbtn.setTag(answers.get(i).position);

                rdbtn.setTextColor(getResources().getColor(R.color.white));

                rdbtn.setSupportButtonTintList(colorStateList);

                rdbtn.setText(Html.fromHtml(answers.get(i).answer));
                rdbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, surveyController.getSurveyTextSize(this));
                rdbtn.setChecked(answers.get(i).isSelected);

                rdbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int itemPos = (Integer)rdbtn.getTag();

                        for(TNSAnswerVO vo : answers) {
                            // Exactly the clicked answer becomes selected among the shown answers;
                            // choices filtered out by answer_condition keep their earlier state.
                            vo.isSelected = (itemPos == vo.position);
                        }

                        currentQuestion.isAnswered = true;
                        clearAllRadioButtons(v.getId());

                        // Advances on its own half a second after the choice; a later press of
                        // next, or another click, goes through nextButtonPressed, which drops this
                        // pending advance first.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextButtonPressed();
                            }
                        }, 500);
                    }
                });

                radioButtons.add(rdbtn);


                ll.addView(rdbtn);

                rdbtn.setPadding(0, 10, 0, 10);


                scaleView(rdbtn);
            }

            holder.addView(ll);
        }
    }

    /**
     * Unchecks every radio button of the current question except the one with the given id.
     */
    private void clearAllRadioButtons(int id) {

        for(int i = 0; i < radioButtons.size(); i++) {
            if(radioButtons.get(i).getId() != id) {
                radioButtons.get(i).setChecked(false);
            }
        }
    }

    /**
     * Delivered on the main thread; loads the survey if the earlier attempts did not, which covers
     * survey data arriving after the delayed retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSurveysUpdatedEvent(SurveysUpdatedEvent event) {
        Log.i(TAG, "Surveys Updated");

        if(!loadedSurvey) {
            loadSurvey();
        }
    }

    @Override
    public void onBottomReached() {
    }
}
