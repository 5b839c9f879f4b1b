/*
 * Value holder handed around as ISignInUserInput; the constructor stores both strings and the
 * getters return them.
 */
package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.modelInterface.ISignInUserInput;

/**
 * Holds the sign-in username and password exactly as given.
 */
public class SignInUserInput implements ISignInUserInput {
    String mUsername;
    String mPassword;

    /**
     * These fields are set only here and have no setters, so another attempt needs a new object.
     */
    public SignInUserInput(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }
}
