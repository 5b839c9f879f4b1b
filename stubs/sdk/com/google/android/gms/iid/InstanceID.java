// Stand-in for Google Play services (not served to this host; the stand-in plays the Play services app): the app instance's push tokens.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives tokens that stay the same for one install: a random instance id, made once and kept in
 * SharedPreferences, joined with the package and the sender (authorized entity).
 */
public class InstanceID {

    private final SharedPreferences preferences;
    private final String packageName;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        packageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (InstanceID.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).commit();
            }
            return id + ":" + packageName + "/" + authorizedEntity;
        }
    }
}
