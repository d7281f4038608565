/*
 * A dialog that walks the user through up to two runtime permission pages, location first and then
 * phone state, with a "current/total" pager. askForPermissions flags each permission that is still
 * missing and counts them into total, and setUpNextState then shows the next flagged page and
 * clears its flag, so each page appears once. Each Allow button checks the permissions again and
 * either asks the hosting activity to request them or advances straight away; a permission result
 * advances the page. A separate location-only mode, entered through onlyShowAccessLocation, shows
 * a single page built from caller-supplied strings and dismisses after Allow. Deny always
 * dismisses.
 */
package com.dorvovex.moon.free;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelix.utility.ScaleLayoutContent;

import java.util.ArrayList;
import java.util.List;

public class PermissionsFragment extends DialogFragment {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to
     * decide which page has finished.
     */
    public static final int PERMISSION_PHONE_STATE = 100;
    public static final int PERMISSION_LOCATION = 101;

    private Activity mActivity;
    private Context mContext;

    private TextView pager;
    private TextView title;
    private TextView permissionUsageStatement;
    private TextView permissionDetails;
    private ImageView sampleImage;
    private TextView permissionAllow;
    private TextView permissionDeny;

    /**
     * Pending-page flags: set when the permission is missing, cleared once setUpNextState has
     * shown that page.
     */
    private boolean phoneState = false;
    private boolean accessLocation = false;

    /**
     * Record which page is currently set up; switched together so that at most one is true.
     */
    private boolean phoneStateVisible = false;
    private boolean locationVisible = false;

    /**
     * current is the 1-based page being shown; total is the count of missing permission groups,
     * from 0 to 2.
     */
    private int current;
    private int total;

    /**
     * Remembered so that a location-only request made before the views exist can be applied again
     * in onActivityCreated.
     */
    private boolean onlyShowAccessLocation = false;
    int locationOnlyTitle;
    int locationOnlyMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is installed, which is
        // why this happens in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mActivity = getActivity();
        mContext = mActivity;
        View content = inflater.inflate(R.layout.activity_permissions, container, false);
        ScaleLayoutContent.scaleContentWithDefault(mActivity, content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.permission_page);
        title = view.findViewById(R.id.title_tv);
        permissionUsageStatement = view.findViewById(R.id.permission_details);
        permissionDetails = view.findViewById(R.id.permission_details_2);
        permissionDeny = view.findViewById(R.id.permission_deny);
        permissionAllow = view.findViewById(R.id.permission_accept);
        sampleImage = view.findViewById(R.id.sample_image);


        // Must run before setUpNextState, because it sets the flags and total from which the first
        // page is chosen.
        askForPermissions();

        setUpNextState();

        permissionDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionsFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so a location-only request that arrived
        // while pager was still null now replaces the page set up there.
        if (onlyShowAccessLocation) {
            onlyShowAccessLocation(locationOnlyTitle, locationOnlyMessage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Full width, height wraps the content
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(width, height);

    }

    public void askForPermissions() {
        int permissionCheckForLocation1 = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckForLocation2 = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheckForPhoneState = mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
        // Fine and coarse location share one page: a missing fine permission, a missing coarse
        // one, or both, all set the same flag.
        if (permissionCheckForLocation1 != PackageManager.PERMISSION_GRANTED) {
            accessLocation = true;
        }

        if (permissionCheckForLocation2 != PackageManager.PERMISSION_GRANTED) {
            accessLocation = true;
        }


        if (permissionCheckForPhoneState != PackageManager.PERMISSION_GRANTED) {
            phoneState = true;
        }

        // Example: location missing and phone state granted gives total 1 and a pager of "1/1";
        // with both missing, total is 2 and the pager starts at "1/2".
        current = 1;
        total = 0;

        if (phoneState) {
            total = 1;
        }

        if (accessLocation) {
            total = total + 1;
        }

    }


    /**
     * The pager is written before the bounds check. Location wins over phone state, so with total
     * 2 the first call shows location at "1/2", the next shows phone state at "2/2", and the
     * third, with current at 3, dismisses. Once both flags are cleared, no further page is set up.
     */
    public void setUpNextState() {
        pager.setText(current + "/" + total);
        if (current > total) {
            PermissionsFragment.this.dismiss();
        }
        if (accessLocation) {
           setUpAccessLocation();
           accessLocation = false;
        } else if (phoneState) {
            setUpPhoneState();
            phoneState = false;
        }
    }


    public void setUpPhoneState() {
        phoneStateVisible = true;
        locationVisible = false;
        // The check is repeated at click time because the permission may have been granted since
        // the dialog opened; in that case no request is made and the dialog moves straight on.
        permissionAllow.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      List<String> permissionsNeeded = new ArrayList<>();
                      int permissionCheckForPhoneState = mContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
                      if (permissionCheckForPhoneState != PackageManager.PERMISSION_GRANTED) {
                          permissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
                      }

                      if (permissionsNeeded.size() > 0) {
                          String[] permission = new String[permissionsNeeded.size()];
                          permission = permissionsNeeded.toArray(permission);
                          // Only a request is made here; current is advanced when the result
                          // arrives with PERMISSION_PHONE_STATE.
                          mActivity.requestPermissions(permission, PERMISSION_PHONE_STATE);
                      } else {
                          PermissionsFragment.this.current++;
                          PermissionsFragment.this.setUpNextState();
                      }
                  }
              }
        );
        title.setText(R.string.phone_state_permission_title);
        permissionUsageStatement.setText(R.string.phone_state_permission_access_request_usage_statement);
        sampleImage.setImageResource(R.drawable.moon_locator_sample_image);
        permissionDetails.setText(R.string.phone_state_permission_access_request);
    }



    /**
     * title and message are string resource ids. They are stored first so the call can be repeated
     * later. If the views do not exist yet, pager is null and the method stops after storing them;
     * onActivityCreated calls it again once they do.
     */
    public void onlyShowAccessLocation(int title, int message) {
      onlyShowAccessLocation = true;
      locationOnlyTitle = title;
      locationOnlyMessage  = message;

      if (pager == null) {
          return;
      }

      // The single location page replaces the paged flow, so total is forced to 1 and the pager is
      // hidden.
      total = 1;
      phoneStateVisible = false;
      locationVisible = true;
      pager.setVisibility(View.GONE);
      this.title.setText(this.getResources().getString(title));
      permissionUsageStatement.setText(this.getResources().getString(message));
      permissionDetails.setText("");
      sampleImage.setImageResource(R.drawable.moon_riseset_sample_image);
      permissionAllow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              List<String> permissionsNeeded = new ArrayList<>();
              int permissionCheckForLocation1 = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
              int permissionCheckForLocation2 = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

              if (permissionCheckForLocation1 != PackageManager.PERMISSION_GRANTED) {
                  permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
              }

              if (permissionCheckForLocation2 != PackageManager.PERMISSION_GRANTED) {
                  permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
              }

              // Unlike the paged handlers, this branch does not advance current.
              if (permissionsNeeded.size() > 0) {
                  String[] permission = new String[permissionsNeeded.size()];
                  permission = permissionsNeeded.toArray(permission);
                  mActivity.requestPermissions(permission, PERMISSION_LOCATION);
              } else {
                  PermissionsFragment.this.setUpNextState();
              }
              // Reached on both branches, so the dialog closes right after the request is sent or
              // setUpNextState has run.
              PermissionsFragment.this.dismiss();
          }
      });

    }

    /**
     * Sets up the paged location page. Its Allow handler requests whichever of fine and coarse
     * location is still missing, or advances to the next page itself when both are already
     * granted.
     */
    public void setUpAccessLocation() {
        phoneStateVisible = false;
        locationVisible = true;
        permissionAllow.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           List<String> permissionsNeeded = new ArrayList<>();
                           int permissionCheckForLocation1 = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                           int permissionCheckForLocation2 = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                           if (permissionCheckForLocation1 != PackageManager.PERMISSION_GRANTED) {
                               permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                           }

                           if (permissionCheckForLocation2 != PackageManager.PERMISSION_GRANTED) {
                               permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                           }

                           if (permissionsNeeded.size() > 0) {
                               String[] permission = new String[permissionsNeeded.size()];
                               permission = permissionsNeeded.toArray(permission);
                               // Advancing is left to onRequestPermissionsResult, which matches
                               // PERMISSION_LOCATION.
                               mActivity.requestPermissions(permission, PERMISSION_LOCATION);
                           } else {
                               PermissionsFragment.this.current++;
                               PermissionsFragment.this.setUpNextState();
                           }
                       }
                   }
        );
        title.setText(R.string.location_permission_title);
        permissionUsageStatement.setText(R.string.location_permission_access_request);
        permissionDetails.setText("");
        sampleImage.setImageResource(R.drawable.moon_riseset_sample_image);
    }



    /**
     * Both request codes advance exactly one page. The phone-state branches are empty and the
     * location result is not inspected, so grant and denial lead to the same next page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_PHONE_STATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                this.current++;
                PermissionsFragment.this.setUpNextState();
                break;

            case PERMISSION_LOCATION:
                this.current++;
                PermissionsFragment.this.setUpNextState();
                break;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
