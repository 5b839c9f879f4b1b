/*
 * Fetches the FAQ list for a fragment through FaqManager and turns the JSON reply into FAQ objects
 * using Gson. As the IWebRequest callback, it sends parsed lists or errors for the
 * "SafeAndSound/getfaq" action to the fragment. The busy state is ended on MainPresenter's main
 * view rather than on the fragment, and the presenter reports MainPresenter.TAG as its request
 * presenter.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IFaqFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.FaqManager;
import za.co.sylario.netstar.safeandsound.model.FAQ;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IFaqPresenter;

public class FaqPresenter implements IFaqPresenter, IWebRequest {
    private static final String TAG = FaqPresenter.class.getSimpleName();

    /**
     * One Gson instance is shared by all replies this presenter handles.
     */
    private Gson mGson = new GsonBuilder().create();

    IFaqFragment mFaqFragment;

    public FaqPresenter(IFaqFragment surroundingsFragment) {
        mFaqFragment = surroundingsFragment;
    }

    @Override
    public void RetrieveFAQs() {
        FaqManager faqAlertPrivateManager = new FaqManager();
        // No busy state is set here. Completion is still signalled through onRequestFinished on
        // the main view.
        faqAlertPrivateManager.GetFAQs(this, mFaqFragment.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String action, String success) {
        switch (action) {
            case "SafeAndSound/getfaq":
                try {
                    // The anonymous subclass keeps the generic type List<FAQ> at runtime so Gson
                    // knows the element type to build.
                    TypeToken<List<FAQ>> type = new TypeToken<List<FAQ>>() {
                    };
                    // For a List target Gson builds an ArrayList, which lets the result be
                    // assigned here. Malformed JSON throws and falls into the catch below.
                    ArrayList<FAQ> faqArrayList = mGson.fromJson(success, type.getType());
                    mFaqFragment.RetrieveFAQSuccessful(faqArrayList);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages) {
                        ex.printStackTrace();
                    }

                    // A parse failure reaches the fragment as a generic message with
                    // HTTP_CLIENT_TIMEOUT as the code, just like a network error.
                    mFaqFragment.RetrieveFAQUnsuccessful(mFaqFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String action, String message, int responseCode) {
        switch (action) {
            case "SafeAndSound/getfaq":
                mFaqFragment.RetrieveFAQUnsuccessful(message, responseCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestPresenter, IWebRequest callBackView, int totalNumberOfRequests) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Request Queue Size: " + totalNumberOfRequests);
        }

        // The busy indicator belongs to the main view, so it is cleared there once no requests
        // remain.
        if (totalNumberOfRequests <= 0) {
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter's tag rather than this class's tag.
        return MainPresenter.TAG;
    }
}
