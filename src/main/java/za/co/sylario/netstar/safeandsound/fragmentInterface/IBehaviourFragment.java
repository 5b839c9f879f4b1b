/*
 * Callbacks for a driver behaviour screen: driver score retrieval, goal retrieval and goal update,
 * each with a Successful method and an Unsuccessful one carrying the error body and status code,
 * plus triggers to retrieve scores and goals and a service-enabled setter.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.BehaviourGoal;
import za.co.sylario.netstar.safeandsound.model.DriverScore;

public interface IBehaviourFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    void RetrieveDriverScoreSuccessful(DriverScore driverScore);

    void RetrieveDriverScoreUnsuccessful(String errorBody, int statusCode);

    void RetrieveBehaviourGoalSuccessful(ArrayList<BehaviourGoal> behaviourGoals);

    void RetrieveBehaviourGoalUnsuccessful(String errorBody, int statusCode);

    void UpdateBehaviourGoalSuccessful();

    void UpdateBehaviourGoalUnsuccessful(String errorBody, int statusCode);

    void RetrieveDriverScores();

    void RetrieveDriverGoal();

    void ServiceEnabled(boolean enabled);
}
