/*
 * Gathers a subscriber's vehicles, their latest locations and their arm states for a wearable, and
 * forwards arm changes. GetVehicleList starts a chain: the subscriber reply requests vehicles, the
 * vehicles reply fills vehicleMap and requests locations, and the locations reply builds a sorted
 * list. Arm status is then queried one Early Warning vehicle at a time, and the wearable hears of
 * success only after the last reply. Instance fields carry the state between steps, so replies
 * must arrive in that order. setArmStatus saves the requested state for the reply handler, and arm
 * results are mirrored to the main presenter whenever one exists.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.common.VehicleArmingStates;
import za.co.sylario.netstar.safeandsound.infrastructure.ArmManager;
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.ArmStatus;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.modelInterface.IWearable;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IWearablePresenter;

public class WearablePresenter implements IWearablePresenter, IWebRequest {
    private static final String TAG = "WearablePresenter";
    /**
     * Static, so the most recently constructed presenter's wearable serves every instance and
     * getWearable.
     */
    private static IWearable mWearable;
    private Gson mGson;
    /**
     * Remembered by setArmStatus because the setarmstatus reply carries no vehicle id.
     */
    private long vehicleID;
    private String armState;
    private SafeAndSoundApplication safeAndSoundApplication;
    private Subscriber subscriber;
    /**
     * Holds the index in mVehicleList of the vehicle whose arm-status request is pending, not a
     * count of vehicles.
     */
    private int VehicleCount = 0;
    private LongSparseArray<Vehicle> vehicleMap;
    private ArrayList<Vehicle> mVehicleList;
    private ArrayList<VehicleLocation> vehicleLocations;

    public WearablePresenter(IWearable iWearable, SafeAndSoundApplication safeAndSoundApplication) {
        mGson = new GsonBuilder().create();
        mWearable = iWearable;
        this.safeAndSoundApplication = safeAndSoundApplication;
    }

    @Override
    public void SendArm(String arm) {
        mWearable.SendArmResponse(arm);
    }

    public static IWearable getWearable() {
        return mWearable;
    }

    @Override
    public void setArmStatus(Long VehicleID, String armState) {
        // Both values are stored before the request because the reply handlers read them. A second
        // call before the first reply overwrites them.
        this.armState = armState;
        this.vehicleID = VehicleID;
        ArmManager armManager = new ArmManager();
        armManager.SetArmStatus(SettingsConfiguration.getApiToken(), VehicleID, armState, this, safeAndSoundApplication);
    }

    @Override
    public void GetVehicleList() {
        SignInManager signInManager = new SignInManager();
        signInManager.GetSubscriberInformation(SettingsConfiguration.getApiToken(), this, safeAndSoundApplication);
    }

    @Override
    public void OnResponseCompleted(String requestURL, String response) {
        switch (requestURL) {
            case "SafeAndSound/subscriber":

                // Kept in the field because the vehicles and latestlocation steps reuse its
                // display ids and the final callback passes it on.
                subscriber = mGson.fromJson(response, Subscriber.class);
                VehicleManager vehicleManager = new VehicleManager();
                vehicleManager.GetVehicles(SettingsConfiguration.getApiToken(), subscriber.getVehicleDisplayIDs(), this, safeAndSoundApplication);
                break;


            case "SafeAndSound/vehicles":

                Type type = new TypeToken<List<Vehicle>>() {
                }.getType();

                ArrayList<Vehicle> vehicleList = mGson.fromJson(response, type);

                // LongSparseArray keeps its keys in ascending order. Vehicles sharing an id
                // collapse to the last one put.
                vehicleMap = new LongSparseArray<>(vehicleList.size());

                for (Vehicle v : vehicleList) {
                    vehicleMap.put(v.getId(), v);
                }

                vehicleManager = new VehicleManager();
                vehicleManager.GetLatestLocations(SettingsConfiguration.getApiToken(), null, subscriber.getVehicleDisplayIDs(), this, safeAndSoundApplication, false);
                break;

            case "SafeAndSound/latestlocation":

                Type vehicleLocationType = new TypeToken<List<VehicleLocation>>() {
                }.getType();
                vehicleLocations = mGson.fromJson(response, vehicleLocationType);

                // Walking keyAt by index yields vehicles in id order, and the sort below then
                // reorders them.
                mVehicleList = new ArrayList<>(vehicleMap.size());

                for (int i = 0; i < vehicleMap.size(); i++) {
                    Vehicle vehicle = vehicleMap.get(vehicleMap.keyAt(i));
                    mVehicleList.add(vehicle);
                }

                // String.compareTo is case-sensitive and character-by-character. "CA 123" sorts
                // before "CA 45" because '1' < '4', and a null registration throws.
                Collections.sort(mVehicleList, new Comparator<Vehicle>() {
                    @Override
                    public int compare(Vehicle o1, Vehicle o2) {
                        return o1.getRegistration().compareTo(o2.getRegistration());
                    }
                });

                // Only the first Early Warning vehicle is queried here. The return holds back the
                // success callback until the getarmstatus chain ends. With no such vehicle, the
                // wearable is told at once.
                for (int i = 0; i < mVehicleList.size(); i++) {
                    if (mVehicleList.get(i).getServiceDeal().equals("Early Warning")) {
                        VehicleCount = i;
                        ArmManager armManager = new ArmManager();
                        armManager.GetArmStatus(SettingsConfiguration.getApiToken(), mVehicleList.get(i).getId(), this, safeAndSoundApplication);
                        return;
                    }
                }
                mWearable.SuccessfulVehiclesReceived(mVehicleList, subscriber, vehicleLocations);
                break;

            case "SafeAndSound/getarmstatus":

                ArmStatus armStatus = mGson.fromJson(response, ArmStatus.class);
                // The reply is applied to the vehicle at VehicleCount, which is correct only
                // because a single arm-status request is outstanding at a time.
                mVehicleList.get(VehicleCount).setArmStatus(armStatus.getArmStatus());

                if (MainActivity.getMainPresenter() != null) {
                    MainActivity.getMainPresenter().UpdateArmStatus(mVehicleList.get(VehicleCount).getId(), armStatus.getArmStatus());

                }

                boolean hasFoundAnotherVehicle = false;
                // Scans onward from the next index. Example: four vehicles with Early Warning at 0
                // and 2. The first reply moves VehicleCount to 2 and queries it. The second reply
                // steps to 3, finds no match and reports success.
                while (VehicleCount < mVehicleList.size() - 1) {
                    VehicleCount++;
                    if (mVehicleList.get(VehicleCount).getServiceDeal().equals("Early Warning")) {
                        ArmManager armManager = new ArmManager();
                        armManager.GetArmStatus(SettingsConfiguration.getApiToken(), mVehicleList.get(VehicleCount).getId(), this, safeAndSoundApplication);
                        hasFoundAnotherVehicle = true;
                        break;
                    }
                }

                if (!hasFoundAnotherVehicle) {
                    mWearable.SuccessfulVehiclesReceived(mVehicleList, subscriber, vehicleLocations);
                }

                break;

            case "SafeAndSound/setarmstatus":
                String armStateResult;
                // Only an Armed request maps to WaitingToArm; every other requested state maps to
                // WaitingToDisarm.
                if (this.armState.equals(VehicleArmingStates.ArmingState.Armed.toString())) {
                    armStateResult = VehicleArmingStates.ArmingState.WaitingToArm.toString();
                } else {
                    armStateResult = VehicleArmingStates.ArmingState.WaitingToDisarm.toString();
                }
                mWearable.SendArmResponse(armStateResult);

                if (MainActivity.getMainPresenter() != null) {
                    MainActivity.getMainPresenter().UpdateArmStatus(vehicleID, armStateResult);
                }

                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestURL, String errorMsg, int statusCode) {
        switch (requestURL) {
            case "SafeAndSound/setarmstatus":

                // `this.` is required because the new local's name is already in scope in its own
                // initializer. The message embeds the requested state string.
                String armState = "Connection Problem.\nFailed to " + this.armState + " your vehicle.";
                mWearable.UnsuccessfulArmStatusReceived(armState, statusCode);
                break;
            // A failure on the subscriber, vehicles, latestlocation or getarmstatus step lands
            // here. The chain then stops and SuccessfulVehiclesReceived is never called.
            default:
                if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                    mWearable.UnsuccessfulVehiclesReceived(safeAndSoundApplication.getString(R.string.connection_timeout), statusCode);
                else
                    mWearable.UnsuccessfulVehiclesReceived(safeAndSoundApplication.getString(R.string.connection_problem), statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest requestPresenter, int queueCount) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + queueCount);

        // Skips the main view when none is set.
        if (queueCount <= 0 && MainPresenter.getMainView() != null)
            MainPresenter.getMainView().SetFinishProcessing();
    }

    @Override
    public String getRequestPresenter() {
        return MainPresenter.TAG;
    }
}
