/*
 * Shows a map on which the user picks an address: the finished map centre is passed to an
 * AddressListFragment, which lists addresses for that point. A pin over the map bounces when the
 * centre moves to new coordinates. The OK button puts the fragment's selected address into the
 * launching intent as "Address" and finishes with RESULT_OK. The screen title comes from the
 * "Title" extra, with a default used when it is empty.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.view.AddressListFragment;

public class SelectAddressActivity extends MapFragmentActivity {

    private static final String tag = "SelectAddressActivity";

    private ImageView mImgPin;
    private AddressListFragment mAddressListFragment;
    private Animation mAnimation;
    private LatLng mCenterLatLng;

    /**
     * Returns an intent with no extras, so callers add "Title" themselves if they want a custom
     * title.
     */
    public static Intent getStartIntent(Activity activity) {
        Intent intent = new Intent(activity, SelectAddressActivity.class);
        return intent;
    }

    @Override
    public void initialize() {
        super.initialize();

        showSendButton(true, getString(R.string.button_ok));
        base_button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // The result is sent on the intent that started the activity, so the caller's own
                // extras come back with the address.
                intent.putExtra("Address", mAddressListFragment.getSelectedAddress());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Bundle b = getIntent().getExtras();
        String title = b != null ? b.getString("Title") : null;
        if (StringUtil.isEmpty(title)) {
            title = "选取地址";
        }
        setTitle(title);

        mImgArrow.setVisibility(View.GONE);

        mImgPin = (ImageView) findViewById(R.id.img_pin);
        mImgPin.setVisibility(View.VISIBLE);
        // Moves the pin 50 pixels up over 250 ms and back once (repeat count 1, REVERSE), about
        // 500 ms in all. This one instance is reused for each bounce.
        mAnimation = new TranslateAnimation(0.0f, 0.0f, 0f, -50f);
        mAnimation.setDuration(250);
        mAnimation.setRepeatCount(1);
        mAnimation.setRepeatMode(Animation.REVERSE);

        // The fragment is created here but shown only in onStarted, on the first start.
        mAddressListFragment = new AddressListFragment(this, R.layout.fragment_list);
    }

    @Override
    protected void inflateNaviBar() {
        // do nothing;
    }

    /**
     * Runs its body once, guarded by mIsFirstStart. It shows the address list and seeds it with
     * the user's location when one is already known.
     */
    @Override
    protected void onStarted() {
        if (mIsFirstStart) {
            mIsFirstStart = false;
            replaceFragment(mAddressListFragment);
            if (mUserLatLng != null) {
                onCenterChange(mUserLatLng);
            }
            setFrameLayoutState(true);
            hideLoadingView();
        }
    }

    /**
     * A location fix moves the list to the user's position only after the first start, and only
     * once a centre exists. It does not animate the pin or move the map.
     */
    @Override
    protected void updateMyLocation(double lat, double lng) {
        super.updateMyLocation(lat, lng);
        if (!mIsFirstStart && mCenterLatLng != null) {
            mCenterLatLng = mUserLatLng;
            mAddressListFragment.setNewLocation(mCenterLatLng);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // do nothing;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        // do nothing;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // do nothing;
    }

    /**
     * Only the finished move updates the list. The start and in-progress callbacks do nothing, so
     * one drag gives one refresh.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        Log.i(mTag, "onMapStatusChangeFinish: " + mapStatus.target);
        if (mapStatus != null && mapStatus.target != null) {
            onCenterChange(mapStatus.target);
        }
    }

    @Override
    protected int getShowingFrameHeight() {
        return mFrameHeightHalfScreen;
    }

    /**
     * The first centre is recorded without a bounce. A later centre bounces the pin only if a
     * coordinate differs. The list is refreshed with the current centre in every non-null case,
     * including an unchanged one.
     */
    private void onCenterChange(LatLng latLng) {
        if (latLng != null) {
            if (mCenterLatLng == null) {
                mCenterLatLng = latLng;
            } else {
                // Doubles are compared exactly. Example: a drag that ends 0.000001 degrees away
                // still counts as a change and bounces the pin.
                if (mCenterLatLng.latitude != latLng.latitude || mCenterLatLng.longitude != latLng.longitude) {
                    mCenterLatLng = latLng;
                    mImgPin.setAnimation(mAnimation);
                    mAnimation.start();
                }
            }
            mAddressListFragment.setNewLocation(mCenterLatLng);
        }
    }

    private void pinAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0f, -50f);
        animation.setDuration(250);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        mImgPin.setAnimation(animation);
        animation.start();
    }
}
