/*
 * Abstract RecyclerView adapter base that gives What's New adapters addData and clearData hooks.
 * Both do nothing here until a subclass such as WhatsNewAdapter overrides them.
 */
package com.pelmelix.whatsnewfeedlibrary.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;

import java.util.List;

public abstract class BaseWhatsNewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public void addData(List<WhatsNewItem> data) {

    }

    public void clearData() { }

    public static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }
}
