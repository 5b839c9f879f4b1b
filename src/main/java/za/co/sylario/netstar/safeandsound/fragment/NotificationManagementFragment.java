/*
 * Shows the user's push notification settings as switches: on creation it asks a
 * NotificationManagementPresenter for the notification groups, then builds one section per group
 * with a group switch, a hidden disclaimer, an indented column of item switches and a divider.
 * Flipping an item switch sends its id and new state to the presenter at once, while turning a
 * group switch off hides its column and switches each item off, which sends one update per item
 * that was on. Load and update results come back through the INotificationManagementFragment
 * callbacks, which end the busy state on the shared main view and show error dialogs whose Retry
 * reloads the whole list.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.INotificationManagementFragment;
import za.co.sylario.netstar.safeandsound.model.Notification;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.NotificationManagementPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.INotificationManagementPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class NotificationManagementFragment extends Fragment implements INotificationManagementFragment {
    private static final String TAG = "NotificationManagementFragment";
    /**
     * Kept because createSwitch and notificationGroupLayout take their context from it, so they
     * only work after onCreateView has inflated it.
     */
    View rootView;
    LinearLayout mPushNotificationContainer;
    TextView mGeneralDisclaimerTextView;
    INotificationManagementPresenter mNotificationManagementPresenter;
    Long mNotificationId;
    boolean mIsActive;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_management, container, false);
        MainActivity.getToolbarHelper().getToolbar().setTitle(getActivity().getString(R.string.title_notification_management));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_notification_management));
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        getMainView().HideVehicleActionContainer();
        getMainView().HideSearchResultsButton();

        // Must run before the load, since retrievePushNotifications uses the presenter created
        // there.
        initialiseComponents(rootView);
        retrievePushNotifications();
        return rootView;
    }

    private void initialiseComponents(View rootView) {
        mPushNotificationContainer = rootView.findViewById(R.id.PushNotificationContainer);
        mGeneralDisclaimerTextView = rootView.findViewById(R.id.GeneralDisclaimerMessageTextView);
        mNotificationManagementPresenter = new NotificationManagementPresenter(this);
    }

    /**
     * When offline only a snackbar is shown and the container keeps whatever it already holds;
     * online, busy is set before the request goes out.
     */
    private void retrievePushNotifications() {
        if (!CheckConnectivity.isOnline(getActivity())) {
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity),
                    Snackbar.LENGTH_LONG);
        } else {
            getMainView().SetBusyProcessing();
            mNotificationManagementPresenter.RetrievePushNotifications(SettingsConfiguration.getApiToken());
        }
    }

    private IMainView getMainView() {
        return (MainPresenter.getMainView());
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        return (SafeAndSoundApplication) getActivity().getApplication();
    }

    @Override
    public void RetrievePushNotificationsSuccessful(ArrayList<Notification> notifications) {
        getMainView().SetFinishProcessing();
        mPushNotificationContainer.removeAllViews();

        for (Notification notification : notifications) {
            // The group switch always starts checked and gets a null id, so flipping it sends no
            // update by itself.
            SwitchCompat notificationGroupSwitch = createSwitch(notification.getName(), true, null, 16, R.style.GroupTitleText);
            mPushNotificationContainer.addView(notificationGroupSwitch);

            // Hidden again for every group, so any non-empty list hides it.
            mGeneralDisclaimerTextView.setVisibility(View.GONE);
            TextView childTextView = new TextView(getActivity());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins, padding and the divider height are raw pixels, so the spacing changes with
            // screen density.
            layoutParams.setMargins(10, 20, 10, 20);
            childTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_hint));
            childTextView.setTextSize(12);

            childTextView.setText(R.string.push_notifications_user_alert_disclaimer_message);
            childTextView.setLayoutParams(layoutParams);
            // Added hidden; nothing in this class makes it visible.
            childTextView.setVisibility(View.GONE);
            mPushNotificationContainer.addView(childTextView);
            LinearLayout notificationContainer = notificationGroupLayout();
            notificationContainer.setPadding(40, 20, 0, 20);

            // Each item switch starts from the server's active flag; createSwitch sets that state
            // before attaching its listener, so building the list sends no updates.
            for (Notification.PushNotification group : notification.getPushNotifications()) {
                SwitchCompat groupSwitch = createSwitch(group.getDescription(), group.getActive(), group.getId(), 12, R.style.GroupItemText);
                notificationContainer.addView(groupSwitch);
            }
            mPushNotificationContainer.addView(notificationContainer);
            View divider = new View(getActivity());

            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );
            dividerParams.setMargins(20, 40, 20, 40);

            divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray));
            divider.setLayoutParams(dividerParams);
            mPushNotificationContainer.addView(divider);
            // Attached last, replacing the listener createSwitch gave this group switch, which had
            // no id and did nothing. Turning it off hides the column and unchecks each item; a
            // switch only reports real changes, so a group with three items, two of them on,
            // triggers two UpdatePushNotification calls, each setting busy. Turning it back on
            // only shows the column, and the items stay off until flipped.
            notificationGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The listener captures this loop's column, so each group switch controls
                        // only its own items.
                        notificationContainer.setVisibility(View.VISIBLE);
                    } else {

                        notificationContainer.setVisibility(View.GONE);

                        for (int i = 0; i < notificationContainer.getChildCount(); i++) {
                            View child = notificationContainer.getChildAt(i);
                            if (child instanceof SwitchCompat) {
                                ((SwitchCompat) child).setChecked(false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void RetrievePushNotificationsUnsuccessful(String errorMessage, int statusCode) {
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        String dialogTitle = getString(R.string.title_failed_retrieve_notifications);
        String dialogMessage = errorMessage;

        String okText = getString(R.string.ok);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // These stay null for a 400, so that dialog gets no second button.
        String cancelText = null;
        DialogInterface.OnClickListener closeListener = null;
        //check for error codes that are unknown and which is not a 400 exception
        if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            dialogTitle = getString(R.string.title_timeout_error);
            dialogMessage = getString(R.string.message_failed_retrieving_notifications);
            okText = getString(R.string.retry);
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retrievePushNotifications();
                    dialog.dismiss();
                }
            };
            cancelText = getString(R.string.cancel);
            closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            //Status Code 400: Bad Request
        } else {
            dialogTitle = getString(R.string.title_network_error);
            dialogMessage = getString(R.string.message_failed_retrieving_notifications);
            okText = getString(R.string.retry);
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retrievePushNotifications();
                    dialog.dismiss();
                }
            };
            cancelText = getString(R.string.cancel);
            closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        getMainView().ShowAlertDialog(dialogTitle, dialogMessage, okText, cancelText, okListener, closeListener);
    }

    @Override
    public void UpdatePushNotificationSuccessful() {
        getMainView().SetFinishProcessing();

        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Push Notification update successfully completed");
        }
    }

    /**
     * The switch that triggered the update is not reverted here. Retry, or OK after a 400, reloads
     * the whole list, which redraws every switch from the server's state.
     */
    @Override
    public void UpdatePushNotificationsUnsuccessful(String errorMessage, int statusCode) {
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        String dialogTitle = getString(R.string.title_failed_update_notification);
        String dialogMessage = errorMessage;
        String okText = getString(R.string.ok);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String cancelText = null;
        DialogInterface.OnClickListener closeListener = null;

        // The failure dialogs reuse the retrieval message because their Retry reloads the list
        // rather than resending the single update.
        if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            dialogTitle = getString(R.string.title_timeout_error);
            dialogMessage = getString(R.string.message_failed_retrieving_notifications);
            okText = getString(R.string.retry);
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retrievePushNotifications();
                    dialog.dismiss();
                }
            };
            cancelText = getString(R.string.cancel);
            closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // A 400 keeps the update-failure title, the server message and the OK text, but OK now
            // also reloads so the switches match the server.
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retrievePushNotifications();
                    dialog.dismiss();
                }
            };
        } else {
            dialogTitle = getString(R.string.title_network_error);
            dialogMessage = getString(R.string.message_failed_retrieving_notifications);
            okText = getString(R.string.retry);
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retrievePushNotifications();
                    dialog.dismiss();
                }
            };
            cancelText = getString(R.string.cancel);
            closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        getMainView().ShowAlertDialog(dialogTitle, dialogMessage, okText, cancelText, okListener, closeListener);
    }

    /**
     * Builds one switch. The size passed is in scaled pixels, the default unit of
     * TextView.setTextSize(float), applied before the style. The checked state is set before the
     * listener is attached, so building never triggers an update; afterwards every flip of a
     * switch with an id reports immediately.
     */
    private SwitchCompat createSwitch(String text, boolean isChecked, Long groupId, int textSize, int textAppearance) {
        SwitchCompat switchCompat = new SwitchCompat(rootView.getContext());
        switchCompat.setText(text);
        switchCompat.setTextSize(textSize);
        switchCompat.setTextAppearance(getActivity(), textAppearance);
        switchCompat.setChecked(isChecked);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switches for individual notifications carry an id to update
                if (groupId != null) {
                    // Each flip sends its own request, so quickly toggling several switches issues
                    // one update per change, each setting busy first.
                    getMainView().SetBusyProcessing();
                    mNotificationManagementPresenter.UpdatePushNotification(SettingsConfiguration.getApiToken(), groupId, isChecked);
                }
            }
        });

        return switchCompat;
    }

    /**
     * Creates the vertical column that holds one group's item switches; the caller adds the
     * padding and the switches.
     */
    private LinearLayout notificationGroupLayout() {
        LinearLayout linearLayout = new LinearLayout(rootView.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        linearLayout.setLayoutParams(params);

        return linearLayout;
    }
}
