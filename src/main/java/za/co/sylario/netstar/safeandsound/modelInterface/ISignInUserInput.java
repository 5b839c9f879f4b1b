/*
 * Declares the username and password a sign-in form supplies.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

public interface ISignInUserInput  {

    String getUsername();
    String getPassword();
}
