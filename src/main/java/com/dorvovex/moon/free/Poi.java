/*
 * Supplies points of interest per frame index, loaded lazily from the asset poi.json. The first
 * call made with no data starts the single static loader in the background and returns null;
 * callers keep getting null until onPostExecute stores the parsed table on the main thread. The
 * JSON is an array of frames, each an array of [title, x, y, level] entries. Each POI's label side
 * is taken from its title through fixed lists, and equality and hashing go by title alone.
 */
package com.dorvovex.moon.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Poi {
    /**
     * An AsyncTask instance can be executed only once, so the PENDING check below makes sure at
     * most one load is ever started.
     */
    private static PoiLoader poiLoader = new PoiLoader();
    private static Poi[][] data;

    // For a certain frame index return array of all POI's
    public static Poi[] getPoiForFrame(int index, Context context) {
        if (data == null) {
            if (poiLoader.getStatus() == AsyncTask.Status.PENDING) {
                // A weak reference keeps the background task from holding the context alive; if it
                // has been collected, get() yields null, the resulting NullPointerException is
                // caught in loadPoi and the load gives null.
                WeakReference<Context> wcontext = new WeakReference<>(context);
                MoonUtil.executeInParallel(poiLoader, new WeakReference[]{wcontext});
            }
            return null;
        }

        // An out-of-range index returns null, the same result as data not yet being loaded.
        if (index < 0 || index >= data.length) {
            return null;
        }
        return data[index];
    }

    @SuppressLint("StaticFieldLeak")
    private static class PoiLoader extends AsyncTask<WeakReference<Context>, Void, Poi[][]> {
        @Override
        protected Poi[][] doInBackground(WeakReference<Context>... context) {
            return loadPoi(context[0]);
        }

        @Override
        protected void onPostExecute(Poi[][] data) {
            // A failed load returns null and leaves data unset.
            if (data == null) {
                return;
            }
            Poi.data = data;
            return;
        }
    }

    private static Poi[][] loadPoi(WeakReference<Context> wcontext) {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream is = wcontext.get().getAssets().open("poi.json")) {
            StringBuffer buffer = new StringBuffer();
            byte[] receiver = new byte[4096];
            int read;
            // Reads in chunks of up to 4096 bytes; only the bytes actually read each time are
            // appended.
            while ((read = is.read(receiver)) != -1) {
                buffer.append(new String(receiver, 0, read));
            }
            String jsonString = buffer.toString();

            JSONArray data = new JSONArray(jsonString);
            Poi[][] poi = new Poi[data.length()][];
            for (int i = 0; i < data.length(); i++) {
                JSONArray framePois = data.getJSONArray(i);
                poi[i] = new Poi[framePois.length()];
                int n = framePois.length();
                for (int j = 0; j < n; j++) {
                    JSONArray onePoi = framePois.getJSONArray(j);
                    // Entry fields by index: 0 title, 1 x, 2 y, both narrowed from double to
                    // float, and 3 level. Example: ["Kepler", 0.3, 0.4, 2] becomes a POI titled
                    // Kepler at (0.3, 0.4) with level 2 and position Left.
                    Poi p = new Poi(onePoi.getString(0),
                            (float) onePoi.getDouble(1), (float) onePoi.getDouble(2),
                            onePoi.getInt(3));
                    poi[i][j] = p;
                }
            }
            return poi;
        } catch (NullPointerException | IOException | JSONException e) {
            return null;
        }
    }

    public enum Position {Top, Bottom, Left, Right;
        /**
         * Returns the opposite side; each of the four constants has a case, so the final null is
         * never reached.
         */
        public Position viceVersa() {
            switch (this) {
                case Top:
                    return Bottom;
                case Bottom:
                    return Top;
                case Left:
                    return Right;
                case Right:
                    return Left;
            }
            return null;
        }
    }

    private static List<String> positionTop = Arrays.asList("Mare Frigoris", "Mare Humorum", "Mare Serenitatis");
    private static List<String> positionBottom = Arrays.asList("Fra Mauro", "Apollo 16", "Grimaldi", "Byrgius", "Plato", "Oceanus Procellarum", "Mare Nectaris", "Langrenus");
    private static List<String> positionLeft = Arrays.asList("Apollo 12", "Apollo 15", "Aristarchus", "Mare Imbrium", "Kepler");

    /**
     * Titles are matched exactly and in list order, and anything unlisted goes Right: "Plato"
     * gives Bottom, while a title found in no list gives Right.
     */
    private static Position getPosition(String title) {
        if (positionTop.contains(title)) {
            return Position.Top;
        } else if (positionBottom.contains(title)) {
            return Position.Bottom;
        } else if (positionLeft.contains(title)) {
            return Position.Left;
        } else {
            return Position.Right;
        }
    }


    private String title;
    private float x;
    private float y;
    private int level;
    private Position position;

    Poi (String title, float x, float y, int level) {
        this.title = title;
        this.x = x;
        this.y = y;
        this.level = level;
        this.position = getPosition(title);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getLevel() {
        return level;
    }

    public Position getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        // Only titles are compared, so two POIs with the same title are equal whatever their
        // coordinates or level.
        Poi other = (Poi) obj;
        return this.getTitle().equals(other.getTitle());
    }

    @Override
    public int hashCode() {
        // The same title as equals, so equal POIs share a hash
        return this.getTitle().hashCode();
    }

    @Override
    public String toString() {
        return "POI (" + this.getTitle() + ")";
    }

}
