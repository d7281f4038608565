/*
 * Inflates a layout with a checkbox and a text label, and exposes the holder, the checkbox and the
 * label so callers can place and read them. answerVO ties the row to its answer data.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.surveysystemlibrary.R;

// checkbox and text wrapper class for display and click
public class TNSCheckBox extends View {
    public TNSAnswerVO answerVO;

    private Context mContext;
    private LayoutInflater vi;

    public RelativeLayout holder;
    public TextView textView;
    public CheckBox checkBox;

    public TNSCheckBox(Context context) {
        super(context);
        this.mContext = context;
        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and not attached. holder is not added to this view here, so it
        // shows only once a caller adds it to a layout.
        holder = (RelativeLayout)vi.inflate(R.layout.checkbox_with_text, null, false);
        checkBox = holder.findViewById(R.id.checkbox);
        textView = holder.findViewById(R.id.textview);
    }
}
