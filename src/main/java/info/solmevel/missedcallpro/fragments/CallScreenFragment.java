/*
 * Shows one call reminder as a page: newInstance copies the screen's fields into the fragment's
 * argument bundle, and onActivityCreated later reads them back to fill in the number and time,
 * enable the reply buttons and load a picture. The bundle keys are the only link between the two
 * methods, so a key renamed in one must also be renamed in the other. The picture is produced by a
 * BitmapLoader handed to the hosting activity together with the target ImageView.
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
 * Fragment that represents a screen for a unanswered call.
 *
 */
public class CallScreenFragment extends BaseFragment {

    /**
     * Keeping the data in the argument bundle rather than in fields lets it survive the fragment
     * being destroyed and recreated by the pager's state saving.
     */
    public static CallScreenFragment newInstance(ReminderScreenDTO screen) {
        CallScreenFragment fragment = new CallScreenFragment();
        Bundle args = new Bundle();
        args.putLong("id", screen.getId());
        args.putString("number", screen.getNumber());
        args.putLong("date", screen.getDate());
        args.putBoolean("private_number", screen.isPrivateNumber());
        // getContactId is a boxed Long that may be null, so the key is written only for a known
        // contact; its absence later selects the placeholder picture.
        if (screen.getContactId() != null) {
            args.putLong("contact_id", screen.getContactId());
        }
        args.putInt("type", screen.getType());
        // The layout id and title travel with the data, so the same bundle also carries what the
        // page looks like and what it is called.
        args.putInt("resource", R.layout.call_screen_fragment);
        args.putString("title", screen.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // isInstance is false both for a null activity and for any other host, and then the
        // inflated view is left unfilled.
        if (ReminderScreenFragmentActivity.class.isInstance(getActivity())) {
            final ReminderScreenFragmentActivity activity = (ReminderScreenFragmentActivity) getActivity();
            final ImageView imageView = (ImageView) getView().findViewById(android.R.id.background);

            TextView number = (TextView) getView().findViewById(R.id.text3);
            number.setText(getArguments().getString("number"));

            TextView date = (TextView) getView().findViewById(android.R.id.text2);
            long timestamp = getArguments().getLong("date");
            // Medium date and short time are each formatted in the device's locale and joined by
            // one space.
            date.setText(DateFormat.getMediumDateFormat(getActivity()).format(timestamp) + " " + DateFormat.getTimeFormat(getActivity()).format(timestamp));

            Button sms = (Button) getView().findViewById(android.R.id.button1);
            Button call = (Button) getView().findViewById(android.R.id.button2);
            // The buttons are only ever switched on here, so for a private number they keep
            // whatever state the layout gives them.
            if (!getArguments().getBoolean("private_number")) {
                sms.setEnabled(true);
                call.setEnabled(true);
            }

            activity.loadBitmap(new BitmapLoader() {
                @Override
                public Bitmap load() {
                    Bitmap bitmap = null;
                    // If the fragment is no longer attached when load runs, it returns null
                    // instead of calling getResources, which throws on a detached fragment.
                    if (isAdded()) {
                        Point displaySize = DeviceUtil.getDisplaySize(imageView.getContext());
                        if (getArguments().containsKey("contact_id")) {
                            // The decode target is the full display width by three quarters of its
                            // height, e.g. a 1080x1920 display gives 1080 by Math.round(1440.0f) =
                            // 1440.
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
