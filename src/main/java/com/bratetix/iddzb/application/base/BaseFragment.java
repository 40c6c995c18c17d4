/*
 * Fragment counterpart of BaseActivity. Navigation and progress calls go to the host activity,
 * cast to BaseActivity, so a fragment shares its activity's single progress dialog. The permission
 * helpers repeat the activity's checks, using the host activity as context and as the request
 * target. onRequestPermissionsResult sorts any result it receives into the same five empty hooks
 * for subclasses.
 */
package com.bratetix.iddzb.application.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.bratetix.iddzb.application.abs.AbsBaseFragment;
import com.bratetix.iddzb.pojo.login.UserDetailResponse;
import com.bratetix.iddzb.widget.dialog.simple.BbProgressDialog;

public abstract class BaseFragment extends AbsBaseFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    /**
     * Not wrapped in try, unlike the progress calls, so a host that is not a BaseActivity, or a
     * detached fragment, makes this throw.
     */
    public void startActivity(Class<?> cls) {
        ((BaseActivity) getActivity()).startActivity(cls);
    }

    public void showBbProgress() {
        showBbProgress("");
    }

    public BbProgressDialog getBbProgressDialog(String msg) {
        // Returns the activity's shared instance with its message already replaced, so showing or
        // changing it affects the same dialog the activity uses.
        return ((BaseActivity) getActivity()).getBbProgressDialog(msg);
    }

    public void showBbProgress(String msg) {
        // A failed cast or a missing host is swallowed here, so the call is safe to make while the
        // fragment is detaching but then shows nothing.
        try {
            ((BaseActivity) getActivity()).showBbProgress(msg);
        } catch (Exception e) {

        }

    }

    public void dismissBbProgress() {
        // Swallows failures like showBbProgress; dismissing is a no-op when the activity never
        // built the dialog.
        try {
            ((BaseActivity) getActivity()).dismissBbProgress();
        } catch (Exception e) {

        }
    }

    protected boolean saveUserInfo(UserDetailResponse userInfoResponse) {
        // Works only while attached to a BaseActivity; the return value is the activity's, so
        // false means something in the conversion threw.
        return ((BaseActivity) getActivity()).saveUserInfo(userInfoResponse);
    }

    /**
     * Needs the fragment to be attached, since getActivity() is the context. It returns true when
     * both storage permissions are held; otherwise it requests both and returns false.
     */
    public boolean checkStoragePermission(int request_code) {
        boolean result = true;
        int permissionr = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionr != PackageManager.PERMISSION_GRANTED || permissionw != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    /**
     * Check-only variant: it reports whether both storage permissions are held and never prompts.
     */
    public boolean checkStoragePermission() {
        int permissionr = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionw = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionr == PackageManager.PERMISSION_GRANTED && permissionw == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Camera version of the request-if-missing pattern; false means a prompt was just started.
     */
    public boolean checkCameraPermission(int request_code) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.CAMERA
            };
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkCameraPermission() {
        int permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Audio recording version of the same pattern, with request_code passed through unchanged.
     */
    public boolean checkRecordAudioPermission(int request_code) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.RECORD_AUDIO
            };
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkRecordAudioPermission() {
        int permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Coarse is listed first, so a result for this request starts with coarse; the switch below
     * accepts either location name.
     */
    public boolean checkLocationPermission(int request_code) {
        boolean result = true;
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionf != PackageManager.PERMISSION_GRANTED || permissionc != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkLocationPermission() {
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionf == PackageManager.PERMISSION_GRANTED && permissionc == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Phone-state version; like the others, it needs an attached fragment to obtain a context.
     */
    public boolean checkReadPhoneStatePermission(int request_code) {
        boolean result = true;
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        if (permissionf != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_PHONE_STATE
            };
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, request_code);
            result = false;
        }
        return result;
    }

    public boolean checkReadPhoneStatePermission() {
        int permissionf = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        return permissionf == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores empty result arrays without calling super or any hook.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Chooses the hook from the first permission name; for the paired storage and location
        // requests, both entries must be granted for true.
        switch (permissions[0]) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermission(requestCode, true);
                } else {
                    onStoragePermission(requestCode, false);
                }
                break;
            case Manifest.permission.CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraPermission(requestCode, true);
                } else {
                    onCameraPermission(requestCode, false);
                }
                break;
            case Manifest.permission.RECORD_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRecordAudioPermission(requestCode, true);
                } else {
                    onRecordAudioPermission(requestCode, false);
                }
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermission(requestCode, true);
                } else {
                    onLocationPermission(requestCode, false);
                }
                break;
            case Manifest.permission.READ_PHONE_STATE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onReadPhoneStatePermission(requestCode, true);
                } else {
                    onReadPhoneStatePermission(requestCode, false);
                }
                break;

        }
    }

    /**
     * Overridable hooks with empty bodies; result_code carries the request code that was given to
     * the check method.
     */
    public void onStoragePermission(int result_code, boolean result) {

    }

    public void onCameraPermission(int result_code, boolean result) {

    }

    public void onRecordAudioPermission(int result_code, boolean result) {

    }

    public void onLocationPermission(int result_code, boolean result) {

    }

    public void onReadPhoneStatePermission(int result_code, boolean result) {

    }
}
