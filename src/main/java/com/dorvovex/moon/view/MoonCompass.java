package com.dorvovex.moon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.dorvovex.moon.free.MoonUtil;
import com.dorvovex.moon.free.MoonView;
import com.dorvovex.moon.free.Mooninfo;

import java.util.GregorianCalendar;

/**
 * Compass ring drawn over the map. The map turns with the device heading (bearing), so a
 * direction d shows at d - bearing clockwise from the top of the screen. The moon sits in its
 * azimuth's direction, at a distance from the centre that stands for its altitude: the ring is
 * the horizon and the centre the zenith. Below the horizon it stays on the ring, faded.
 */
public class MoonCompass extends View {

    /** Heading of the map in degrees, as last set by setDirection. */
    public int bearing = 0;

    private GregorianCalendar date;
    private LatLng location;
    private int azimuth = Integer.MIN_VALUE;
    private int altitude = Integer.MIN_VALUE;

    private int moonFrame = -1;
    private Bitmap moonImage;

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF moonRect = new RectF();

    /**
     * date is the caller's calendar, read again at each update: the moon picture shows the phase
     * at that time.
     */
    public MoonCompass(Context context, GregorianCalendar date) {
        super(context);
        this.date = date;
        float density = context.getResources().getDisplayMetrics().density;

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.argb(160, 255, 255, 255));

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.rgb(255, 224, 130));

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * Degrees; Integer.MIN_VALUE in either means unknown, and then only the ring is drawn.
     */
    public void setAzimuthAndAltitude(int azimuth, int altitude) {
        this.azimuth = azimuth;
        this.altitude = altitude;
        updateMoonImage();
        invalidate();
    }

    /**
     * Keeps the compass clear of the panels above and below it (pixels).
     */
    public void setPadding(int top, int bottom) {
        setPadding(0, top, 0, bottom);
        invalidate();
    }

    public void setDirection(int bearing) {
        this.bearing = bearing;
        invalidate();
    }

    private void updateMoonImage() {
        double latitude = location != null ? location.latitude : 0;
        double longitude = location != null ? location.longitude : 0;
        int frame = MoonView.getProgressFrame(Mooninfo.getPhaseInfo(date, latitude, longitude).rawPhase);
        if (frame != moonFrame) {
            moonFrame = frame;
            moonImage = MoonUtil.loadImage(frame, getContext(), null);
            // Seen from the southern hemisphere the moon is upside down.
            if (latitude < 0) {
                moonImage = MoonUtil.rotateBitmap(moonImage, 180);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float cx = getWidth() / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.min(getWidth(), bottom - top) / 2f * 0.8f;
        if (radius <= 0) {
            return;
        }

        canvas.drawCircle(cx, cy, radius, ringPaint);

        // North marker, outside the ring
        double north = Math.toRadians(-bearing);
        float textRadius = radius + textPaint.getTextSize();
        canvas.drawText("N", cx + (float) (textRadius * Math.sin(north)),
                cy - (float) (textRadius * Math.cos(north)) + textPaint.getTextSize() / 3, textPaint);

        if (azimuth == Integer.MIN_VALUE || altitude == Integer.MIN_VALUE) {
            return;
        }

        double direction = Math.toRadians(azimuth - bearing);
        float sin = (float) Math.sin(direction);
        float cos = (float) Math.cos(direction);
        canvas.drawLine(cx, cy, cx + radius * sin, cy - radius * cos, linePaint);

        float distance = radius * (90 - Math.max(0, Math.min(90, altitude))) / 90f;
        float moonX = cx + distance * sin;
        float moonY = cy - distance * cos;
        float moonRadius = radius * 0.15f;
        moonPaint.setAlpha(altitude < 0 ? 90 : 255);
        if (moonImage != null) {
            moonRect.set(moonX - moonRadius, moonY - moonRadius, moonX + moonRadius, moonY + moonRadius);
            canvas.drawBitmap(moonImage, null, moonRect, moonPaint);
        } else {
            moonPaint.setColor(Color.rgb(255, 248, 225));
            moonPaint.setAlpha(altitude < 0 ? 90 : 255);
            canvas.drawCircle(moonX, moonY, moonRadius, moonPaint);
        }
    }
}
