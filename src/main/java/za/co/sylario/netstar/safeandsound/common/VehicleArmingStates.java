package za.co.sylario.netstar.safeandsound.common;

/**
 * The declared order fixes each constant's ordinal(), so reordering changes any stored or compared
 * ordinal values.
 */
public class VehicleArmingStates
{
    /*
    * This is a set of states a vehicle can be in regarding arming and disarming
    *
    * */
    public enum ArmingState
    {
        Armed,
        Disarmed,
        WaitingToArm,//The arming status will give a sense of a waiting state ie: Still to be armed or disarm
        WaitingToDisarm
    }
}
