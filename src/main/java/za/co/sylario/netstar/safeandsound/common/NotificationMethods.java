package za.co.sylario.netstar.safeandsound.common;

public class NotificationMethods
{
    /**
     * The ways a code or account details can be sent. valueOf is called on the radio button
     * texts, so those texts must be exactly these names; the name is also what the server gets.
     */
    public enum NotificationMethod
    {
        SMS,
        Email
    }
}
