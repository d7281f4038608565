/*
 * Lazily builds a view from the signal_point_data_view layout: the first getView call inflates it,
 * scales it with the default target and looks up the data-points TextView; later calls return the
 * same view.
 */
package com.dorvovex.moon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmelix.utility.ScaleLayoutContent;
import com.dorvovex.moon.free.R;

public class SignalPointDataView {

    Context context;

    View view;

    TextView dataPointNumberTv;

    public SignalPointDataView(Context context){
        this.context = context;
    }

    private View createView(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // No parent is passed, so the view starts detached.
        view = inflater.inflate(R.layout.signal_point_data_view, null);
        ScaleLayoutContent.scaleContentWithDefault(context,view);
        dataPointNumberTv = view.findViewById(R.id.data_points_num_tv);

        return view;
    }

    public View getView(){
        if(view == null){
            createView();
        }
        return view;
    }

    private void setContent(){

    }

}
