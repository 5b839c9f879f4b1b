/*
 * Builds the feedback screen: on creation it sets up the shared toolbar, hides main-view controls,
 * wires the buttons and asks a FeedbackPresenter for the assistance types that fill the spinner.
 * The presenter answers through the IFeedbackFragment callbacks, each of which first ends the busy
 * state on the shared main view, reached through MainPresenter.getMainView(). Submitting packs the
 * chosen type, the typed message, the API token and a device description into a TraceInfo for the
 * presenter. Failures are shown as dialogs whose Retry buttons call back into the same loading or
 * submitting methods, and the paths that close the screen go through the activity's back handling.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IFeedbackFragment;
import za.co.sylario.netstar.safeandsound.model.TraceInfo;
import za.co.sylario.netstar.safeandsound.presenter.FeedbackPresenter;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IFeedbackPresenter;
import za.co.sylario.netstar.safeandsound.utility.DeviceUtility;
import za.co.sylario.netstar.safeandsound.utility.KeyboardUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class FeedbackFragment extends Fragment implements IFeedbackFragment {
    /**
     * Used as the log tag, and only when DebugConstants.showLogMessages is set.
     */
    private static String TAG = "FeedbackFragment";
    private Spinner mFeedbackSpinner;
    private EditText mFeedbackMessageEditText;

    private Button mCancelButton;
    private Button mSubmitButton;

    /**
     * Created anew in every onCreateView, so a recreated view gets a presenter bound to this
     * fragment instance.
     */
    IFeedbackPresenter mFeedbackPresenter;

    /**
     * Replaced on each successful load rather than updated, so a reload drops the previous list.
     */
    ArrayAdapter<String> mSpinnerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        MainActivity.getToolbarHelper().getToolbar().setTitle(getActivity().getString(R.string.title_activity_feedback));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_activity_feedback));
        // Shows the drawer toggle on this screen rather than a back arrow.
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        getMainView().HideVehicleActionContainer();
        getMainView().HideSearchResultsButton();
        // The views must be found before setHandlers and the load run, because both use these
        // fields.
        mFeedbackSpinner = (Spinner) rootView.findViewById(R.id.feedbackSpinner);
        mFeedbackMessageEditText = (EditText) rootView.findViewById(R.id.feedbackMessageEditText);
        mCancelButton = (Button) rootView.findViewById(R.id.CancelFeedbackButton);
        mSubmitButton = (Button) rootView.findViewById(R.id.SubmitFeedbackButton);

        // Must exist before retrieveFeedbackAssistanceTypes below, which calls the presenter
        // straight away when online.
        mFeedbackPresenter = new FeedbackPresenter(this);
        setHandlers();
        retrieveFeedbackAssistanceTypes();

        return rootView;
    }

    /**
     * Cancel leaves through the activity's back handling, Submit goes through submitButtonClick,
     * and a watcher ties the Submit button's enabled state to the message text.
     */
    public void setHandlers() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButtonClick();
            }
        });

        final TextWatcher textChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, so a single space enables Submit; deleting the last
                // character disables it again.
                if (s.toString().length() > 0) {
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                }
            }
        };
        // The watcher only reacts to edits, so the button keeps its layout state until the first
        // change.
        mFeedbackMessageEditText.addTextChangedListener(textChangedListener);
    }

    @Override
    public void SetFeedbackMessageError(String errorMessage) {
        getMainView().SetFinishProcessing();
        mFeedbackMessageEditText.setError(errorMessage);
    }

    @Override
    public void ClearAllErrors() {
        getMainView().SetFinishProcessing();
        mFeedbackMessageEditText.setError(null);
    }

    /**
     * Every callback reaches the main view through this static accessor rather than through the
     * hosting activity.
     */
    private IMainView getMainView() {
        return (MainPresenter.getMainView());
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        return (SafeAndSoundApplication) getActivity().getApplication();
    }

    @Override
    public void RetrieveFeedbackAssistanceTypesSuccessful(ArrayList<String> assitanceTypes) {
        getMainView().SetFinishProcessing();
        //Display a list of assistance types
        Collections.sort(assitanceTypes);
        // The adapter holds the sorted list itself, so its order is the order the user sees.
        mSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_detail_item, assitanceTypes);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_detail_dropdown_item);
        mFeedbackSpinner.setAdapter(mSpinnerAdapter);

        for (int index = 0; index < assitanceTypes.size(); index++) {
            if (assitanceTypes.get(index).equals(getActivity().getString(R.string.report_a_bug))) {
                //Set the ReportABug item to be selected by default
                mFeedbackSpinner.setSelection(index);
            }
        }
    }

    @Override
    public void RetrieveFeedbackAssistanceTypesUnsuccessful(String errorMessage, int statusCode) {
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }
        //Build Dialog here
        String dialogTitle = getSafeAndSoundApplication().getResources().getString(R.string.title_network_error);
        String dialogMessage = getSafeAndSoundApplication().getResources().getString(R.string.message_failed_retrieving_feedback_assistance_types);
        String okText = getSafeAndSoundApplication().getResources().getString(R.string.retry);
        String cancelText = getSafeAndSoundApplication().getResources().getString(R.string.cancel);

        // Retry reissues the load, which either sets busy again or, when offline, shows the
        // connectivity snackbar.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retrieveFeedbackAssistanceTypes();
                dialog.dismiss();

            }
        };
        // Cancel leaves the screen, since nothing can be submitted without types; the null check
        // covers a dialog answered after the fragment detached.
        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };
        // A timeout swaps only the title; the message and both buttons stay the same.
        if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            dialogTitle = getString(R.string.title_timeout_error);
        }
        getMainView().ShowAlertDialog(dialogTitle, dialogMessage, okText, cancelText, okListener, closeListener);
    }

    @Override
    public void SubmitFeedbackSuccessful(String successMessage) {
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, successMessage);
        }
        //Build Dialog here
        String dialogTitle = getSafeAndSoundApplication().getResources().getString(R.string.title_feedback_submission);
        String dialogMessage = successMessage;
        String okText = getSafeAndSoundApplication().getResources().getString(R.string.ok);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        };
        getMainView().ShowAlertDialog(dialogTitle, dialogMessage, okText, null, okListener, null);
    }

    @Override
    public void SubmitFeedbackUnsuccessful(String errorMessage, int statusCode) {
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }
        //Build Dialog here
        String dialogTitle = getSafeAndSoundApplication().getResources().getString(R.string.title_failed_feedback_submission);
        String dialogMessage = errorMessage;

        String positiveText = getSafeAndSoundApplication().getResources().getString(R.string.ok);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // These stay null for a 400, so that dialog gets no second button text or listener.
        String negativeText = null;
        DialogInterface.OnClickListener negativeListener = null;
        //check for error codes that are unknown and which is not a 400 exception
        if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            dialogTitle = getString(R.string.title_timeout_error);
            dialogMessage = getString(R.string.message_failed_feedback_submission);

            positiveText = getString(R.string.retry);
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitButtonClick();
                    dialog.dismiss();
                }
            };
            negativeText = getString(R.string.cancel);
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            //Status Code 400: Bad Request
        } else {
            dialogTitle = getSafeAndSoundApplication().getResources().getString(R.string.title_network_error);
            dialogMessage = getSafeAndSoundApplication().getResources().getString(R.string.message_failed_feedback_submission);
            positiveText = getSafeAndSoundApplication().getResources().getString(R.string.retry);
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitButtonClick();
                    dialog.dismiss();
                }
            };
            negativeText = getSafeAndSoundApplication().getResources().getString(R.string.cancel);
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(dialogTitle, dialogMessage, positiveText, negativeText, positiveListener, negativeListener);
    }



    /**
     * The offline branch shows a snackbar and sets no busy state, so no presenter callback is
     * needed to clear it.
     */
    private void retrieveFeedbackAssistanceTypes() {
        if (!CheckConnectivity.isOnline(getActivity())) {
            getMainView().ShowSnackbarMessage(
                    getSafeAndSoundApplication().getResources().getString(R.string.no_connectivity),
                    Snackbar.LENGTH_LONG);
        } else {
            //Retrieve the list of assistance types from the backend and load onto the spinner
            mFeedbackPresenter.RetrieveFeedbackAssistanceTypes();
            getMainView().SetBusyProcessing();
        }
    }

    /**
     * Reads the current spinner choice and message at call time, so both the Submit button and the
     * dialogs' Retry send what is on screen.
     */
    private void submitButtonClick() {
        //Hide the keyboard before submitting
        KeyboardUtility.hideKeyboard(getActivity());

        // Without loaded assistance types there is nothing to submit, so loading is attempted again.
        if (mFeedbackSpinner.getSelectedItem() == null) {
            retrieveFeedbackAssistanceTypes();
            return;
        }

        // Busy is set before the request is built. Each SubmitFeedback* callback clears it.
        getMainView().SetBusyProcessing();
        // The display size is read through the main view's application context rather than this
        // fragment's activity.
        WindowManager wm = (WindowManager) getMainView().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The TraceInfo carries the API token, the chosen type, an empty request, the message text
        // and the device description.
        TraceInfo traceInfo = new TraceInfo();
        traceInfo.setToken(SettingsConfiguration.getApiToken());
        traceInfo.setAssistanceType(mFeedbackSpinner.getSelectedItem().toString());
        traceInfo.setRequest("");
        traceInfo.setMessage(mFeedbackMessageEditText.getText().toString());
        // Example: with SDK_INT 34 and a 1080 by 2340 size this yields "...; Android OS Version:
        // 34; Screen Width: 1080; Screen Height: 2340; Device: " plus the device name. The app
        // version part is a fixed literal, not read from the package.
        String deviceSpecification = "App Version: 1.6.2408.0701; Android OS Version: " + Build.VERSION.SDK_INT + "; Screen Width: " + width + "; Screen Height: " + height + "; Device: " + DeviceUtility.getDeviceName();

        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Version Info: " + deviceSpecification);
        }

        traceInfo.setVersion(deviceSpecification);
        // The outcome arrives through SubmitFeedbackSuccessful or SubmitFeedbackUnsuccessful.
        mFeedbackPresenter.SubmitFeedback(traceInfo);
    }
}
