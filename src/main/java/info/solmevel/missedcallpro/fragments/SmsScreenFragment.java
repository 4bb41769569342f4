/*
 * Shows one received-message reminder as a page: newInstance copies the screen's fields, including
 * the message body, into the argument bundle, and onActivityCreated reads them back to show body,
 * number and time, enable the reply buttons and load a picture. The two methods share nothing but
 * the bundle keys, so both must change together. The picture comes from a BitmapLoader passed to
 * the hosting activity along with the ImageView it is meant for.
 */
package info.solmevel.missedcallpro.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import info.solmevel.android.missedcallcore.database.dto.ReminderScreenDTO;
import info.solmevel.android.missedcallcore.fragments.base.BaseFragment;
import info.solmevel.android.missedcallcore.utils.DeviceUtil;
import info.solmevel.android.missedcallcore.utils.bitmap.BitmapLoader;
import info.solmevel.android.missedcallcore.utils.bitmap.BitmapUtil;
import info.solmevel.missedcallpro.R;
import info.solmevel.missedcallpro.activitys.ReminderScreenFragmentActivity;

/**
 * Fragment that represents a screen for a received sms message.
 *
 */
public class SmsScreenFragment extends BaseFragment {

    /**
     * Data goes into the argument bundle, not fields, so it is restored when the pager recreates
     * the fragment from saved state.
     */
    public static SmsScreenFragment newInstance(ReminderScreenDTO screen) {
        SmsScreenFragment fragment = new SmsScreenFragment();
        Bundle args = new Bundle();
        args.putLong("id", screen.getId());
        args.putString("number", screen.getNumber());
        args.putLong("date", screen.getDate());
        args.putBoolean("private_number", screen.isPrivateNumber());
        // The contact id is a nullable Long; leaving the key out when it is null is what later
        // tells the loader to use the placeholder image.
        if (screen.getContactId() != null) {
            args.putLong("contact_id", screen.getContactId());
        }
        args.putInt("type", screen.getType());
        // The body is the only field this fragment stores beyond what the call screen stores, and
        // it is read back into text4.
        args.putString("body", screen.getBody());
        args.putInt("resource", R.layout.sms_screen_fragment);
        args.putString("title", screen.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null activity or any host other than ReminderScreenFragmentActivity fails this check,
        // leaving the view as inflated.
        if (ReminderScreenFragmentActivity.class.isInstance(getActivity())) {
            final ReminderScreenFragmentActivity activity = (ReminderScreenFragmentActivity) getActivity();
            final ImageView imageView = (ImageView) getView().findViewById(android.R.id.background);

            TextView body = (TextView) getView().findViewById(R.id.text4);
            body.setText(getArguments().getString("body"));

            TextView number = (TextView) getView().findViewById(R.id.text3);
            number.setText(getArguments().getString("number"));

            TextView date = (TextView) getView().findViewById(android.R.id.text2);
            long timestamp = getArguments().getLong("date");
            // Date and time use the device locale's medium date and time formats, separated by a
            // space.
            date.setText(DateFormat.getMediumDateFormat(getActivity()).format(timestamp) + " " + DateFormat.getTimeFormat(getActivity()).format(timestamp));

            Button sms = (Button) getView().findViewById(android.R.id.button1);
            Button call = (Button) getView().findViewById(android.R.id.button2);
            // Enabling happens only here and nothing disables the buttons, so a private number
            // leaves them in their layout state.
            if (!getArguments().getBoolean("private_number")) {
                sms.setEnabled(true);
                call.setEnabled(true);
            }

            activity.loadBitmap(new BitmapLoader() {
                @Override
                public Bitmap load() {
                    Bitmap bitmap = null;
                    // A detached fragment would make getResources throw, so a load that runs after
                    // detaching yields null instead.
                    if (isAdded()) {
                        Point displaySize = DeviceUtil.getDisplaySize(imageView.getContext());
                        if (getArguments().containsKey("contact_id")) {
                            // Both branches decode to display width by 75% of display height; a
                            // 720x1280 screen gives 720 by Math.round(960.0f) = 960.
                            bitmap = BitmapUtil.decodeSampledBitmapFromInputStream(activity.loadContactPicture(getArguments().getLong("contact_id")), displaySize.x, Math.round(displaySize.y * 0.75f));
                        } else {
                            bitmap = BitmapUtil.decodeSampledBitmapFromResource(getResources(), R.mipmap.noimage_placeholder, displaySize.x, Math.round(displaySize.y * 0.75f));
                        }
                    }
                    return bitmap;
                }
            }, imageView);
        }
    }
}
