/*
 * Shows the live sport-tracking screen: a map with the track, a timer, distance, speed, weather
 * and a record button, with the tracking itself run by an AGpsPresenterNew that calls back into
 * this fragment through the AGpsView methods. Tracking starts either from a tap on the record
 * button, which goes through location permissions and a sport-type choice dialog, or from a
 * request passed in by action id, which is handled by handleGpsRequest once the view has appeared.
 * Stopping takes a long press that must last through a three-step countdown. The static flag is 1
 * while a sport is active; it blocks Back and hides the settings button. The map view's lifecycle
 * is forwarded by hand from each fragment lifecycle callback.
 */
package com.cylatec.ctfitpro.app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.MainActivity;
import com.cylatec.ctfitpro.app.UserDefaults;
import com.cylatec.ctfitpro.app.agps.accotations.SportTypeExtension;
import com.cylatec.ctfitpro.app.agps.contracts.AGpsContract;
import com.cylatec.ctfitpro.app.agps.data.AgpsResultData;
import com.cylatec.ctfitpro.app.agps.data.AgpsTrackPoint;
import com.cylatec.ctfitpro.app.agps.fragments.AGpsRecordsFragment;
import com.cylatec.ctfitpro.app.agps.fragments.AGpsResultFragment;
import com.cylatec.ctfitpro.app.agps.fragments.AGpsSettingsFragment;
import com.cylatec.ctfitpro.app.agps.presenters.AGpsPresenterNew;
import com.cylatec.ctfitpro.app.agps.views.AGpsCountdownView;
import com.cylatec.ctfitpro.app.agps.views.AGpsMapView;
import com.cylatec.ctfitpro.app.agps.views.MapViewCompat;
import com.cylatec.ctfitpro.app.fragments.mores.views.SearchFragment;
import com.cylatec.ctfitpro.app.managers.ConnectionDelegate;
import com.cylatec.ctfitpro.app.util.AGpsPermissionHelper;
import com.cylatec.ctfitpro.app.util.Units;
import com.cylatec.ctfitpro.product.ProductConfig;

import java.util.List;

public class SportFragment extends BaseFragment implements AGpsContract.AGpsView,
        View.OnClickListener, ConnectionDelegate.OnConnectionChangedListener {

    /**
     * Bundle key for the request action id read in onCreate: 0 none, 1 start, 2 stop, 3 cancel the
     * start prompt.
     */
    private static final String ARGUMENT_ACTION_ID = "ARGUMENT_ACTION_ID";

    /**
     * Bundle key for the sport type; it is only written and read when the action id is 1.
     */
    private static final String ARGUMENT_SPORT_TYPE = "ARGUMENT_SPORT_TYPE";

    /**
     * 控件
     */
    private Chronometer mChronometer;

    private TextView mDistanceValueTv;

    private TextView mDistanceUnitTv;

    private TextView mSpeedTv;

    private TextView mUnitHourTv;

    private TextView mSportTypeTv;

    private ImageButton mRecordingButton;

    private TextView mMessageTv;

    private AGpsMapView mGpsMapView;

    private MapViewCompat mMapViewCompat;

    private ImageView mWeatherIconIv;

    private TextView mWeatherTempTv;

    private View mBottomView;

    private AGpsCountdownView mCountdownView;

    private ImageButton settingImgBt;

    /**
     * 相关变量
     */
    public static int flag = 0;

    /**
     * Localized sport labels for the choice dialog, built in onCreate in the order running,
     * walking, biking, hiking, climbing.
     */
    private String[] areas;

    private ListView areaRadioListView;

    /**
     * Candidate sport type codes. RadioOnClick matches them to the chosen label by display name,
     * not by array position, so this order need not match the areas order.
     */
    private static final int[] sSportTypes = new int[]{2, 1, 5, 3, 4};

    // 请求处理类型
    private static final int RECORDING_FLAG_START = 1;  //开始
    /**
     * The record button's tag holds one of these two flags. onClick reads the tag to decide
     * whether a tap starts tracking or only explains that stopping needs a long press.
     */
    private static final int RECORDING_FLAG_STOP = 2;   //结束

    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);

    private AGpsPresenterNew mAGpsPresenterNew;

    /**
     * Remembers the last chosen dialog row, so the next choice dialog opens with that row
     * preselected. The first time, row 0 is preselected.
     */
    private RadioOnClick radioOnClick = new RadioOnClick(0);

    private int mSportType = sSportTypes[0];

    /**
     * One-shot request consumed by handleGpsRequest, which resets it to 0 after acting on it.
     */
    private int mRequestActionId = 0;

    /**
     * Holds only the start-confirmation sheet from alertToStartGpx, so that request 3 can cancel
     * it. The save sheet uses a local variable instead.
     */
    private ActionSheet actionSheet;

    /**
     * Factory that stores the request in arguments, so it survives re-creation. The sport type is
     * kept only for action 1; for other actions onCreate falls back to the first entry of
     * sSportTypes.
     */
    public static SportFragment create(int actionId, int sportType) {
        SportFragment fragment = new SportFragment();
        Bundle bundle = fragment.Arguments();
        bundle.putInt(ARGUMENT_ACTION_ID, actionId);
        if (actionId == 1) bundle.putInt(ARGUMENT_SPORT_TYPE, sportType);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = Arguments();
        mRequestActionId = bundle.getInt(ARGUMENT_ACTION_ID);
        mSportType = sSportTypes[0];
        if(mRequestActionId == 1){
            mSportType = bundle.getInt(ARGUMENT_SPORT_TYPE);
        }
        // getContext() is non-null here because onCreate runs after the fragment is attached.
        areas = new String[]{String.valueOf(getContext().getText(R.string.exercise_running))
                , String.valueOf(getContext().getText(R.string.exercise_walking))
                , String.valueOf(getContext().getText(R.string.exercise_biking))
                , String.valueOf(getContext().getText(R.string.exercise_hiking))
                , String.valueOf(getContext().getText(R.string.exercise_climbing)),};

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sports;
    }


    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mBottomView = findViewById(R.id.agps_relayout_recording);

        TextView timeUnitTv = (TextView) findViewById(R.id.agps_tv_time_unit);
        timeUnitTv.setText(Units.Time.h_m_s(getContext()));
        mChronometer = (Chronometer) findViewById(R.id.agps_tv_time_value);
        // The tick listener switches the display format as the elapsed time crosses one hour and
        // ten hours.
        mChronometer.setOnChronometerTickListener(new MyChronometerTickListener());


        mDistanceValueTv = (TextView) findViewById(R.id.agps_tv_distance_value);
        mDistanceUnitTv = (TextView) findViewById(R.id.agps_tv_distance_unit);

        mSpeedTv = (TextView) findViewById(R.id.agps_tv_speed_value);
        mUnitHourTv = (TextView) findViewById(R.id.agps_tv_speed_unit);
        mSportTypeTv = (TextView) findViewById(R.id.sport_type);


        ImageButton historyImgBt = (ImageButton) findViewById(R.id.agps_btn_history);
        historyImgBt.setOnClickListener(this);
        historyImgBt.setVisibility(View.VISIBLE);

        settingImgBt = (ImageButton) findViewById(R.id.agps_btn_settings);
        settingImgBt.setOnClickListener(this);


        mRecordingButton = (ImageButton) findViewById(R.id.agps_btn_recording);
        mRecordingButton.setOnClickListener(this);
        // The touch listener handles the long press that stops tracking, while the click listener
        // set just above handles taps. Both work because onTouch returns false on down and up.
        mRecordingButton.setOnTouchListener(new RecordingTouchListener(getContext()));
        // The button starts in the start state. setStarted and setFinish flip this tag as tracking
        // begins and ends.
        mRecordingButton.setTag(RECORDING_FLAG_START);

        //圆形语音播报按钮
        ImageButton voiceButton = (ImageButton) findViewById(R.id.agps_btn_voice);
        voiceButton.setOnClickListener(this);
        // Voice prompts start enabled. Each tap toggles the selected state and passes it to the
        // presenter.
        voiceButton.setSelected(true);

        mMessageTv = (TextView) findViewById(R.id.agps_tv_message);

        mWeatherIconIv = (ImageView) findViewById(R.id.agps_iv_weatherIcon);
        mWeatherTempTv = (TextView) findViewById(R.id.agps_tv_weatherTemp);

        mGpsMapView = (AGpsMapView) findViewById(R.id.agps_mapView);
        mGpsMapView.getScaleButton().setOnClickListener(this);
        mMapViewCompat = mGpsMapView.getMapViewCompat();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is created only once, so a re-created view keeps the same tracking
        // session. It needs the activity context, which is why it is built here rather than in
        // onCreate.
        if (mAGpsPresenterNew == null) mAGpsPresenterNew = new AGpsPresenterNew(requireContext(), this);

        // The map view must get onCreate before the onStart and onResume calls forwarded below.
        if (mMapViewCompat != null) mMapViewCompat.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapViewCompat.onStart();
        mConnectionDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapViewCompat.onResume();
    }

    /**
     * Posts to the UI thread because it may be called from elsewhere. It also sets the global
     * Units.Distance.isImperial flag from the user setting, which changes how other code formats
     * distances, and then swaps the unit labels to match.
     */
    public void refreshView() {
        runOnUiThread(() -> {
            Units.Distance.isImperial = getDataManager().userInfoExtension.isImperial();
            if (Units.Distance.isImperial) {
                mDistanceUnitTv.setText(R.string.unit_mile);
                mUnitHourTv.setText(R.string.unit_mile_h);
            } else {
                mDistanceUnitTv.setText(R.string.unit_km);
                mUnitHourTv.setText(R.string.unit_km_h);
            }
        });
    }

    @Override
    protected void onRightTitleClicked() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onShareAction();

        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // The left title opens device search only while the band is not connected; when connected,
        // the tap does nothing.
        if (!BHUartBinder.getInstance().isConnected()) {
            gotoSearch();
        }
    }

    /**
     * Checks in two steps. If system location is off, it shows a non-cancelable dialog whose
     * button opens location settings, and returns without searching. Otherwise the search screen
     * is pushed only when the permission helper reports success.
     */
    private void gotoSearch() {
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            builder.setMessage(R.string.agps_message_location_off);
            builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(locationIntent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }

        if (AGpsPermissionHelper.requestAGpsPermission1(fragmentActivity)) {
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setRequestCode(1);
            requireNavigationFragment().pushFragment(searchFragment, true);
        }
    }

    /**
     * Runs each time the screen becomes visible. It refreshes the units, rebuilds the map if its
     * source changed, and then after 1 second initializes the map, notifies the presenter and
     * handles any pending start or stop request.
     */
    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        refreshView();



        // When the map source changed, the old map is taken through pause, stop and destroy. A
        // fresh one is created and moved straight through create, start and resume, so it matches
        // the fragment's already-resumed state. The scale button listener has to be set again
        // because the map was re-initialized.
        if (mGpsMapView.updateMapSource()) {
            if (mMapViewCompat != null) {
                mMapViewCompat.onPause();
                mMapViewCompat.onStop();
                mMapViewCompat.onDestroy();
                mMapViewCompat = null;
            }
            mGpsMapView.initialize(mActivity, null);
            mGpsMapView.getScaleButton().setOnClickListener(this);

            mMapViewCompat = mGpsMapView.getMapViewCompat();
            mMapViewCompat.onCreate(null);
            mMapViewCompat.onStart();
            mMapViewCompat.onResume();
        }

        // The one-second delay runs the pending request after the map and presenter are ready.
        // getView() must be non-null at this point.
        getView().postDelayed(new Runnable() {

            @Override
            public void run() {
                mMapViewCompat.initialize();
                mAGpsPresenterNew.onViewAppeared();
                handleGpsRequest();
            }
        }, 1000);

    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        if (mAGpsPresenterNew != null) mAGpsPresenterNew.onViewDisappeared();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    @Override
    public boolean onBackPressed() {
        // While tracking is active, Back is consumed with a hint, so the user must end the
        // exercise first.
        if (flag == 1) {
            Toast.makeText(getContext(), R.string.end_exercise_back, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
        mConnectionDelegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAGpsPresenterNew != null) mAGpsPresenterNew.onDestroy();
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapViewCompat.onSaveInstanceState(outState);
    }


    /**
     * Lets the host hand in a start or stop request while the fragment already exists. With
     * immediately false, the request waits until the next onViewAppeared. The sport type is
     * replaced only for action 1.
     */
    public void setRequestAction(int action, int sportType, boolean immediately) {
        this.mRequestActionId = action;
        if (action == 1) this.mSportType = sportType;
        if (immediately) handleGpsRequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agps_btn_history:
                onHistoryAction();
                break;
            case R.id.agps_btn_recording:
                onRecordingAction((Integer) view.getTag());
                break;
            // Toggles the bottom panel with a slide animation, so the map can be shown at full
            // size.
            case R.id.agps_btn_scale:
                if (mBottomView.getVisibility() == View.VISIBLE) hideBottomView();
                else showBottomView();
                break;


            case R.id.agps_btn_settings: {
                AGpsSettingsFragment fragment = new AGpsSettingsFragment();
                requireNavigationFragment().pushFragment(fragment, true);
            }
            break;
            case R.id.agps_btn_voice: {
                view.setSelected(!view.isSelected());
                mAGpsPresenterNew.setVoiceEnable(view.isSelected());
            }
            break;
            default:
                break;
        }
    }

    private void onHistoryAction() {
        AGpsRecordsFragment fragment = new AGpsRecordsFragment();
        requireNavigationFragment().pushFragment(fragment, true);
    }


    /**
     * Tapping only starts tracking. In the stop state, a tap shows a toast, because stopping
     * requires the long press handled by RecordingTouchListener.
     */
    private void onRecordingAction(int actionFlag) {
        if (actionFlag == RECORDING_FLAG_START)
            startAGps(false);
        else if (actionFlag == RECORDING_FLAG_STOP)
            ToastUtils.toast(getContext(), R.string.agps_message_long_click_to_stop);
    }

    /**
     * 开始运动定位
     */
    private void startAGps(boolean isSelect) {
        if (isSelect) {
            mSportTypeTv.setText(SportTypeExtension.getAgpsSportName(mSportType,getContext()));
            mAGpsPresenterNew.startTracking(mSportType,true);
            return;
        }

        ProductConfig.isPermissionx = true;
        PermissionBuilder requestBuild = PermissionX.init(getActivity())
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The explain and go-to-settings dialogs are attached only when the stored GPS-permission
        // flag is true. onResult sets that flag after any denial, and the explain callback clears
        // it, so the reason dialog is shown once per denial.
        if (UserDefaults.isGpsPermission(getContext())) {
            requestBuild = requestBuild.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                @Override
                public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                    scope.showRequestReasonDialog(deniedList, getString(R.string.loaction_authority_sport_hint), getString(R.string.authority_allow), getString(R.string.authority_refuse));
                    UserDefaults.setGpsPermission(mActivity, false);
                }
            }).onForwardToSettings(new ForwardToSettingsCallback() {
                @Override
                public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                    scope.showForwardToSettingsDialog(deniedList, getString(R.string.again_obtain_location_hint), getString(R.string.authority_allow), getString(R.string.authority_refuse));
                }
            });
        }
        requestBuild.request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                // The sport choice dialog opens only when foreground location (fine or coarse) is
                // granted.
                if (deniedList.size() > 0)
                    UserDefaults.setGpsPermission(mActivity, true);
                if (!grantedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                        && !grantedList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) return;
                // Each successful request builds a new dialog that shares the same radioOnClick
                // listener, so the previous choice is preselected.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getContext().getText(R.string.motion_type))
                        .setSingleChoiceItems(areas, radioOnClick.getIndex(), radioOnClick)
                        .create();

                dialog.getListView();
                dialog.show();
            }
        });
    }

    @Override
    public void onConnected() {
        // Swaps the left title icon to reflect the band connection. Connecting leaves the icon
        // unchanged.
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_connect));
    }

    @Override
    public void onDisconnected() {
        titleBar.setLeftTitleDrawable(getDrawable(R.mipmap.ic_ble_break));
    }

    @Override
    public void onConnecting() {

    }

    /**
     * Listener for the sport choice dialog. It stores the chosen row, then finds the sport code
     * whose display name equals that row's label.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;

        public RadioOnClick(int index) {
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        // 参数which为选中项的索引值。
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setIndex(which);
            // When a code matches, the fragment marks tracking active, hides settings, starts the
            // presenter with false, sends the sport code to the device as a single byte, and shows
            // the label. If no name matches, the dialog closes and nothing starts.
            for(int sportype:sSportTypes){
                if(String.valueOf(SportTypeExtension.getAgpsSportName(
                        sportype,getContext())).equals(areas[index])){
                    flag = 1;
                    settingImgBt.setVisibility(View.GONE);

                    mSportType = sportype;
                    mAGpsPresenterNew.startTracking(mSportType, false);
                    BHDataManager.getInstance().writeAgpsOpen((byte) mSportType);
                    mSportTypeTv.setText(areas[index]);

                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Resets the active flag and the screen, then asks the presenter to stop. The presenter later
     * calls back through setFinish and, if needed, showAlertToSaveTracking.
     */
    private void stopAGps() {
        flag = 0;
        settingImgBt.setVisibility(View.VISIBLE);
        mSportTypeTv.setText("");
        mAGpsPresenterNew.stopTracking();
    }

    /**
     * Shows a 3-step countdown over the fragment's view. Only if it finishes does the fragment
     * tell the device to close GPS, wait 500 ms, and then stop tracking locally. Lifting the
     * finger earlier cancels it through dismissCountDownView.
     */
    private void popupCountDownView() {
        mCountdownView = new AGpsCountdownView(getContext());
        mCountdownView.startCountdown(3, new AGpsCountdownView.OnCountingListener() {
            @Override
            public void onCountingFinish() {
                BHDataManager.getInstance().writeAgpsClose((byte) mSportType);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stopAGps();
            }
        }, getView());
    }

    // 取消圆圈状态
    private void dismissCountDownView() {
        // Safe to call when no countdown exists. Clearing the field means a later release event
        // does nothing.
        if (mCountdownView != null && mCountdownView.isShowing()) mCountdownView.cancel();
        mCountdownView = null;
    }

    //隐藏底层界面
    private void hideBottomView() {
        mBottomView.setVisibility(View.GONE);
        mBottomView.setAnimation(moveToViewBottom());
    }
    //显示底层界面
    private void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
        mBottomView.setAnimation(moveToViewTop());
    }

    /**
     * 向下移动动画
     */
    public static TranslateAnimation moveToViewBottom() {
        // The slide is relative to the view's own height: Y moves from 0 to 1.0, which slides the
        // panel down by its full height over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 向上移动动画
     */
    public static TranslateAnimation moveToViewTop() {
        // The reverse slide, from one full height below back to its place, used when the panel is
        // shown again.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);// 动画持续时间
        return mHiddenAction;
    }

    /**
     * Temperatures outside -50 to 50 hide the label. For example, 60 hides it and -10 shows it. In
     * Fahrenheit mode the value is converted by Units before the unit symbol is added.
     */
    @Override
    public void updateWeather(int condition, int temp) {
        getWeatherImage(condition);
        if (Math.abs(temp) > 50) {
            mWeatherTempTv.setVisibility(View.GONE);
        } else {
            mWeatherTempTv.setVisibility(View.VISIBLE);
            boolean isFahDegree = getDataManager().userInfoExtension.isFahrenheit();
            //自定义单位处理摄氏 度 或华氏 度
            if (isFahDegree) mWeatherTempTv.setText(TextUtils.concat(Units.tempturnFahren(temp), Units.fahrenheit()));
            else mWeatherTempTv.setText(TextUtils.concat(Integer.toString(temp), Units.temperature()));
        }
    }

    /**
     * Maps a weather condition code to an icon. The checks run in order and the first match wins,
     * with single codes and ranges sharing icons; for example, any code from 300 to 321 shows
     * light rain. Codes not listed fall back to the unknown icon.
     */
    private void getWeatherImage(int condition) {
        if (condition == 800) mWeatherIconIv.setImageResource(R.mipmap.weather_fine_day);
        else if (condition == 801 || condition == 802) mWeatherIconIv.setImageResource(R.mipmap.weather_cloudy_fine);
        else if (condition == 804 || condition == 803) mWeatherIconIv.setImageResource(R.mipmap.weather_over_cast);
        else if (condition == 500 || condition == 520 || (condition >= 300 && condition <= 321))
            mWeatherIconIv.setImageResource(R.mipmap.weather_light_rain);
        else if (condition == 501) mWeatherIconIv.setImageResource(R.mipmap.weather_moderate_rain);
        else if (condition == 502 || condition == 503 || condition == 504 || condition == 511)
            mWeatherIconIv.setImageResource(R.mipmap.weather_heavy_rain);
        else if (condition == 521 || condition == 531 || condition == 522)
            mWeatherIconIv.setImageResource(R.mipmap.weather_shower);
        else if (condition >= 600 && condition <= 623) mWeatherIconIv.setImageResource(R.mipmap.weather_snow);
        else if (condition == 700 || condition == 701 || condition == 711 || condition == 721 || condition == 741 || condition == 762)
            mWeatherIconIv.setImageResource(R.mipmap.weather_haze);
        else if (condition == 731 || condition == 751 || condition == 761 || condition == 771 || condition == 781)
            mWeatherIconIv.setImageResource(R.mipmap.weather_sand_storm);
        else if (condition >= 200 && condition <= 233) mWeatherIconIv.setImageResource(R.mipmap.weather_thunder_storm);
        else mWeatherIconIv.setImageResource(R.mipmap.weather_unknown);
    }


    /**
     * With started true, the base is moved back by duration so the timer shows time already
     * elapsed. For example, a duration of 90000 ms sets the base 90 s in the past, and the timer
     * shows 00:01:30. With false, the base is reset to now, so the timer shows zero, and then the
     * timer stops.
     */
    public void setChronometerState(boolean started, long duration) {
        if (started) {
            mChronometer.setBase(SystemClock.elapsedRealtime() - duration);
            mChronometer.start();
        } else {
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.stop();
        }
    }

    /**
     * Called by the presenter when tracking begins or resumes. It stores the sport type, switches
     * the button to the stop state, and starts the timer from startTs. Wall-clock time gives the
     * elapsed duration, while the timer itself runs on elapsedRealtime.
     */
    @Override
    public void setStarted(long startTs, int sportType, boolean hasSignal) {
        mSportType = sportType;
        mRecordingButton.setSelected(true);
        mRecordingButton.setTag(RECORDING_FLAG_STOP);
        mRecordingButton.setVisibility(View.VISIBLE);
        if (hasSignal) showBottomMessage(null);
        else showBottomMessage(getText(R.string.agps_message_no_connection));
        long duration = System.currentTimeMillis() - startTs;
        setChronometerState(true, duration);
    }

    @Override
    public void setFinish() {
        setChronometerState(false, 0);
        mRecordingButton.setSelected(false);
        mRecordingButton.setTag(RECORDING_FLAG_START);
    }

    @Override
    public void showUserPosition(Location location) {
        mMapViewCompat.setCenter(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void updateGpsSignal(int level) {
        mGpsMapView.setGpsSignalDrawable(level);
    }

    @Override
    public void updateTrackingSpeed(String value, CharSequence unit) {
        mSpeedTv.setText(value);
        mUnitHourTv.setText(unit);
    }

    @Override
    public void updateTrackingDistance(String value, CharSequence unit, int interval) {
        mDistanceValueTv.setText(value);
        mDistanceUnitTv.setText(unit);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> points) {
        mMapViewCompat.updateTrackOverlay(points, false);

    }

    @Override
    public void showTrackingResult(AgpsResultData data) {
        AGpsResultFragment fragment = AGpsResultFragment.create(data);
        fragment.setHidesBottomBarWhenPushed(true);
        requireNavigationFragment().pushFragment(fragment, true);
    }

    @Override
    public void showBottomMessage(CharSequence text) {
        mMessageTv.setText(text);
    }

    @Override
    public void showToast(CharSequence text) {
        ToastUtils.toast(getContext(), text);
    }

    @Override
    public void showAlertToSaveTracking(CharSequence message) {
        // A cancel action discards the finished track through clear, and a save action stores it.
        // This sheet is local, so a stop-related request 3 cannot cancel it.
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(message);
        ActionHandler handler = new ActionHandler() {

            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction alertAction) {
                mAGpsPresenterNew.clear();
            }
        };

        AlertAction action = new AlertAction(2, R.string.btn_cancel, handler);
        actionSheet.addAlertAction(action);
        handler = new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction alertAction) {
                mAGpsPresenterNew.saveTrack();
            }
        };
        action = new AlertAction(0, R.string.btn_save, handler);
        actionSheet.addAlertAction(action);
        actionSheet.show(true);
    }

    /**
     * Chronometer shows MM:SS under an hour and H:MM:SS after, so these formats pad the text to a
     * steady HH:MM:SS. For example, 45 min becomes 00:45:00 and 2 h 5 min becomes 02:05:00. From
     * 10 hours on, the text is shown as is.
     */
    private class MyChronometerTickListener implements Chronometer.OnChronometerTickListener {
        private final String FORMAT_1 = "00:%s";

        private final String FORMAT_2 = "0:%s";

        private final String FORMAT_DEFAULT = "%s";

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            long duration = SystemClock.elapsedRealtime() - chronometer.getBase();
            if (duration < 3600 * 1000) {
                // The format is set only when it changes, so it is not rewritten on every tick.
                if (!FORMAT_1.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_1);
                }
            } else if (duration < 3600 * 10 * 1000) {
                if (!FORMAT_2.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_2);
                }
            } else {
                if (!FORMAT_DEFAULT.equals(chronometer.getFormat())) {
                    chronometer.setFormat(FORMAT_DEFAULT);
                }
            }
        }
    }

    /**
     * Detects the long press on the record button. The long press opens the stop countdown only
     * while the presenter is tracking.
     */
    private class RecordingTouchListener implements View.OnTouchListener {

        private GestureDetector mGestureDetector;

        RecordingTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public void onLongPress(MotionEvent e) {
                    if (mAGpsPresenterNew.isTracking()) {
                        popupCountDownView();
                    }
                }

            });
            mGestureDetector.setIsLongpressEnabled(true);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Release or cancel ends any running countdown before it finishes, so the stop is
            // aborted. Returning false on up and down lets the normal click still fire for short
            // taps.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                dismissCountDownView();
                mGestureDetector.onTouchEvent(event);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
            return mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Runs the pending request once and then resets it to 0. Action 1 asks the user to confirm a
     * start. Action 2 acknowledges the device's stop request and stops locally. Action 3 cancels
     * the start prompt if one is showing.
     */
    public void handleGpsRequest() {
        if (mRequestActionId == 0) return;

        if (mRequestActionId == 1) { // 请求开始GPS运动
            alertToStartGpx();
        } else if (mRequestActionId == 2) { // 请求结束GPS运动
            BHDataManager.getInstance().replyToStopGps();
            stopAGps();
        } else if (mRequestActionId == 3) {
            if (actionSheet != null) {
                actionSheet.cancel();
            }

        }
        mRequestActionId = 0;
    }

    /**
     * Shows the confirmation for a start requested by the device. Cancel just closes the sheet.
     * Confirm marks tracking active, replies to the device, and starts with isSelect true, which
     * skips the permission and sport dialogs and uses the sport type already stored in mSportType.
     */
    private void alertToStartGpx() {
        actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(R.string.agps_message_confirm_to_start_gps);
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.addAlertAction(new AlertAction(0, R.string.btn_sure,
                (sheet, action) -> {

                   flag = 1;
                    settingImgBt.setVisibility(View.GONE);

                    BHDataManager.getInstance().replyToOpenGps();
                    startAGps(true);
                }));

        actionSheet.show(true);
    }
}
