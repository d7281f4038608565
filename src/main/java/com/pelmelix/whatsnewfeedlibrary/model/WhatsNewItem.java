/*
 * Models one feed entry, either built empty or filled from a JSON object. Entries compare by id
 * when either has one, and otherwise by all content fields; equals and hashCode follow the same
 * rule, so entries behave consistently in hash sets. The static getDifference sorts a known list
 * and a fetched list newest first. It then keeps fetched entries dated strictly after the newest
 * known one that the known list does not already contain. The survey and reward subclasses fill
 * the same public fields and set their own type codes.
 */
package com.pelmelix.whatsnewfeedlibrary.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewItem {

    /**
     * Type code for plain feed entries; the survey and reward subclasses use 2 and 3.
     */
    public static final int TYPE_WEB = 1;
    // Sorts newest first
    public static Comparator<WhatsNewItem> dateComparator = new Comparator<WhatsNewItem>() {
        @Override
        public int compare(WhatsNewItem lhs, WhatsNewItem rhs) {
            // Swapping the arguments reverses natural Date order; a null date on either item
            // throws NullPointerException.
            return rhs.date.compareTo(lhs.date);
        }
    };


    public String id;
    public String title;
    public String description;
    public Date date;
    public String thumbnail;
    public String url;
    public int type;
    public boolean completed;

    public WhatsNewItem() {
        this.type = TYPE_WEB;
    }

    public WhatsNewItem(JSONObject itemJson) throws JSONException {
        parseJson(itemJson);
    }

    /**
     * Every key is required: getString and getLong throw JSONException when one is missing,
     * leaving any earlier fields already assigned. "date" is read as milliseconds since the epoch.
     */
    public void parseJson(JSONObject itemJson) throws JSONException {
        id = itemJson.getString("id");
        title = itemJson.getString("title");
        description = itemJson.getString("description");
        date = new Date(itemJson.getLong("date"));
        thumbnail = itemJson.getString("thumbnail");
        url = itemJson.getString("url");

        this.type = TYPE_WEB;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        WhatsNewItem other = (WhatsNewItem) obj;

        // When either id is set, only the ids decide equality, as they decide the hash; otherwise
        // every field is compared.
        if (id != null || other.id != null) {
            return id != null && id.equals(other.id);
        }

        if (type != other.type) return false;
        if (title != null ? !title.equals(other.title) : other.title != null) return false;
        if (description != null ? !description.equals(other.description) : other.description != null)
            return false;
        if (date != null ? !date.equals(other.date) : other.date != null) return false;
        if (thumbnail != null ? !thumbnail.equals(other.thumbnail) : other.thumbnail != null)
            return false;
        return !(url != null ? !url.equals(other.url) : other.url != null);

    }

    @Override
    public int hashCode() {
        int result;
        if (id != null) {
            result = id.hashCode();
        } else {
            result = title != null ? title.hashCode() : 0;
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (date != null ? date.hashCode() : 0);
            result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + type;
        }
        // Each hash computation writes a log line, and that includes every lookup in a HashSet
        // holding these items.
        Log.i("Hash", result + " - " + title);
        return result;
    }

    /**
     * Sorts two lists of items and gets the items of newItems that are newer than
     * the newest of currentItems and not in the currentItems list
     *
     * @param currentItems the known items
     * @param newItems the fetched items
     * @return the items not yet known
     */
    public static List<WhatsNewItem> getDifference(List<WhatsNewItem> currentItems, List<WhatsNewItem> newItems) {
        List<WhatsNewItem> newList = new ArrayList<>();

        // The result is always a new list, returned empty when either argument is null.
        if (currentItems == null || newItems == null) return newList;

        // Both input lists are sorted in place, so callers see them reordered newest first.
        Collections.sort(currentItems, dateComparator);
        Collections.sort(newItems, dateComparator);

        // With no known items the cutoff is the epoch, so any fetched item dated later qualifies.
        Date after = new Date(0);
        if (currentItems.size() > 0) after = currentItems.get(0).date;

        for (WhatsNewItem newItem : newItems) {
            // Strict after() drops items that share the newest known date, and contains() uses
            // equals, so a known id is excluded even if its content changed. For example, with the
            // known newest at 1000 ms and fetched items at 1500 and 1000 ms, only the 1500 item is
            // kept, unless its id is already known.
            if ((newItem.date.after(after)) && !currentItems.contains(newItem)) {
                newList.add(newItem);
            }
        }

        return newList;
    }
}
