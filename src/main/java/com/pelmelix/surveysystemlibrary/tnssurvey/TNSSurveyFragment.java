/*
 * Shows the survey invitation pop-up. Tapping continue logs an analytics event. It opens
 * TNSSurveyActivity only when the shared survey controller's current survey has at least one
 * question. It then finishes the host activity either way.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.utilities.FlurryMessageBuilder;
import com.pelmelix.utilities.ScaleLayoutContent;
import com.pelmelix.utilities.ScreenDimensionsUtil;

public class TNSSurveyFragment extends Fragment {
    FlurryMessageBuilder flurryMessageBuilder;
    private TNSSurveyController surveyController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        flurryMessageBuilder.sendMessage("UnlockAppQuest");
        // Fetches the shared controller. The continue handler reads its tns_survey when tapped,
        // not when the view is created.
        surveyController = TNSSurveyController.getInstance(getActivity());

        final View rootView = inflater.inflate(R.layout.tns_survey_pop_up_layout, container, false);

        ScaleLayoutContent.scaleContents( rootView , ScreenDimensionsUtil.getScreenDimensions(getActivity()) , new Point(720, 1280));

        RelativeLayout cont = rootView.findViewById(R.id.survey_continue);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flurryMessageBuilder.sendMessage("UnlockContinue");
                // A null or empty question list skips the survey screen, so the user simply leaves
                // the pop-up.
                if(surveyController.tns_survey.questions != null && surveyController.tns_survey.questions.size() > 0) {
                    Intent intent = new Intent(getContext(), TNSSurveyActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
                }
                // Runs in both branches. It closes the host activity after starting the survey, or
                // on its own when there are no questions.
                getActivity().finish();
            }
        });

        return rootView;
    }
}
