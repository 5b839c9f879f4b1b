/*
 * Declares calls to fetch and update the behaviour goal, and to fetch a vehicle's driver score.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.model.BehaviourGoal;

public interface IBehaviourPresenter {

    void RetrieveBehaviourGoal();

    void UpdateBehaviourGoal(BehaviourGoal behaviourGoal);

    void RetrieveDriverScore(Long vehicleId);
}
