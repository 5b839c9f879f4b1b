/*
 * Shows the FAQ list fetched through FaqPresenter. onCreateView sets the toolbar title, enables
 * the drawer indicator, hides the vehicle and search controls, and attaches an empty
 * FaqListAdapter before requesting data. The presenter answers through the IFaqFragment callbacks,
 * each of which first ends the main view's processing state. The success callback filters the list
 * into the adapter, and the failure callback builds a dialog whose Retry button calls retrieveFAQs
 * again.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.FaqListAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IFaqFragment;
import za.co.sylario.netstar.safeandsound.model.FAQ;
import za.co.sylario.netstar.safeandsound.presenter.FaqPresenter;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IFaqPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class FaqFragment extends Fragment implements IFaqFragment
{
    private static String TAG = FaqFragment.class.getSimpleName();
    RecyclerView mFaqRecyclerView;
    FaqListAdapter mFaqListAdapter;
    LinearLayout mFaqLayout;
    IFaqPresenter mFaqPresenter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        // Set the activity title.
        MainActivity.getToolbarHelper().getToolbar().setTitle(getActivity().getString(R.string.title_activity_faq));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_activity_faq));

        // Enable Left Navigation Menu.
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        getMainView().HideVehicleActionContainer();
        getMainView().HideSearchResultsButton();

        mFaqLayout = (LinearLayout)view.findViewById(R.id.faqLinearLayout);
        mFaqRecyclerView = (RecyclerView)view.findViewById(R.id.faqRecyclerView);
        LinearLayoutManager linearLayoutMgr = new LinearLayoutManager(getActivity().getApplicationContext());
        mFaqRecyclerView.setLayoutManager(linearLayoutMgr);
        mFaqListAdapter = new FaqListAdapter(new ArrayList<FAQ>());
        mFaqRecyclerView.setAdapter(mFaqListAdapter);
        // The presenter must exist before retrieveFAQs runs, because that method calls it
        // directly.
        mFaqPresenter = new FaqPresenter(this);
        retrieveFAQs();

        return view;
    }

    /**
     * When offline, a long snackbar is shown and the presenter is not called. In that case neither
     * callback runs and no dialog appears.
     */
    private void retrieveFAQs()
    {
        if (CheckConnectivity.isOnline(getActivity()) == false)
        {
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        }
        else
        {
            mFaqPresenter.RetrieveFAQs();
        }
    }

    private IMainView getMainView()
    {
        return MainPresenter.getMainView();
    }

    /**
     * The cast requires the hosting activity's application to be a SafeAndSoundApplication, and
     * the fragment must be attached so that getActivity is non-null.
     */
    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication()
    {
        return (SafeAndSoundApplication)getActivity().getApplication();
    }

    /**
     * Keeps an FAQ only when both its question and answer are non-empty, and TextUtils.isEmpty
     * treats null and "" alike. For example, five FAQs with one missing an answer show four rows.
     * The new list is sized to the input.
     */
    @Override
    public void RetrieveFAQSuccessful(ArrayList<FAQ> FAQs)
    {
        getMainView().SetFinishProcessing();

        // Remove FAQs without a Question or Answer.
        ArrayList<FAQ> updatedFAQList = new ArrayList<>(FAQs.size());
        for(FAQ faq : FAQs)
        {
            if (!TextUtils.isEmpty(faq.getQuestion()) && !TextUtils.isEmpty(faq.getAnswer()))
                updatedFAQList.add(faq);
        }

        mFaqListAdapter.refresh(updatedFAQList);
    }

    /**
     * Picks the dialog by status code. 408 gives the timeout title with Retry and Cancel. 400
     * keeps the server's errorMessage with a single OK button. Any other code gives the
     * network-error title with Retry and Cancel.
     */
    @Override
    public void RetrieveFAQUnsuccessful(String errorMessage, int StatusCode)
    {
        getMainView().SetFinishProcessing();
        // Appending "" turns a null message into the text "null", so the log call always gets a
        // string.
        if (DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage + "");

        String title = getString(R.string.title_retrieve_faq_error);
        String message = errorMessage;
        String positiveButtonText = getString(R.string.ok);
        // These defaults describe the 400 case: the caller's message and a single OK button, with
        // no negative text or listener.
        String negativeButtonText = null;

        // Clicking the positive button will dismiss the dialog.
        DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener negativeButtonClick = null;

        //make a judgement to decide the correct message
        if (StatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
        {
            title = getString(R.string.title_timeout_error);
            message = getString(R.string.message_failed_retrieving_faqs);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveButtonClick = new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int whichButton)
                {
                    // A retry passes through retrieveFAQs, so the connectivity check runs again
                    // before the presenter is called.
                    retrieveFAQs();
                    dialog.dismiss();
                }
            };
            // Clicking the negative button will dismiss the dialog.
            negativeButtonClick = new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int whichButton)
                {
                    dialog.dismiss();
                }
            };
        }
        else if (StatusCode != HttpURLConnection.HTTP_BAD_REQUEST)
        {
            title = getString(R.string.title_network_error);
            message = getString(R.string.message_failed_retrieving_faqs);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveButtonClick = new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        retrieveFAQs();
                        dialog.dismiss();
                    }
                };
            // Clicking the negative button will dismiss the dialog.
            negativeButtonClick = new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        dialog.dismiss();
                    }
                };
        }

        getMainView().ShowAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveButtonClick, negativeButtonClick);
    }
}
