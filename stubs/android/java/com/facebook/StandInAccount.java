// Stand-in for the Facebook account behind the Facebook SDK 3.x stand-ins: the signed-in user and
// that user's friends, read from system properties (no Facebook server is asked); signing in
// and out of the active Session for widget.LoginButton.
//
// System properties (each optional; the default is used when a property is not set, and a
// property set to "" leaves that field out of the user):
//   facebook.user.id        the user's Facebook id            (default "100000000000001")
//   facebook.user.name      full name                         (default "Test User")
//   facebook.user.email     e-mail address                    (default "test.user@example.com")
//   facebook.user.birthday  birthday, MM/dd/yyyy              (default "01/15/1990")
//   facebook.user.gender    "male" or "female"                (default "male")
//   facebook.user.location  the name of the user's city       (default "Pune")
//   facebook.friends        friends as "id:Name,id:Name"      (default three friends; "" = none)
package com.facebook;

import android.content.Context;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StandInAccount {

    private StandInAccount() {
    }

    /**
     * Whether the active session of this application is open.
     */
    public static boolean isSignedIn(Context context) {
        return Session.activeSessionFor(context).isOpened();
    }

    /**
     * Opens the active session of this application with the read permissions (the user signs in)
     * and returns the user.
     */
    public static GraphUser signIn(Context context, List<String> readPermissions) {
        Session.activeSessionFor(context).open(readPermissions);
        return user();
    }

    /**
     * Closes the active session of this application when it is open; false when it was not.
     */
    public static boolean signOut(Context context) {
        Session session = Session.activeSessionFor(context);
        if (!session.isOpened()) {
            return false;
        }
        session.closeAndClearTokenInformation();
        return true;
    }

    /**
     * The signed-in user: id, name, email, birthday, gender and location ({"id", "name"}).
     */
    public static GraphUser user() {
        JSONObject json = new JSONObject();
        try {
            put(json, "id", System.getProperty("facebook.user.id", "100000000000001"));
            put(json, "name", System.getProperty("facebook.user.name", "Test User"));
            put(json, "email", System.getProperty("facebook.user.email", "test.user@example.com"));
            put(json, "birthday", System.getProperty("facebook.user.birthday", "01/15/1990"));
            put(json, "gender", System.getProperty("facebook.user.gender", "male"));
            String city = System.getProperty("facebook.user.location", "Pune");
            if (city.length() > 0) {
                JSONObject location = new JSONObject();
                location.put("id", String.valueOf(Math.abs(city.hashCode())));
                location.put("name", city);
                json.put("location", location);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return new GraphUser(json);
    }

    /**
     * The user's friends, each {"id", "name", "first_name", "picture": {"data": {"url"}}}.
     */
    static List<JSONObject> friends() {
        String value = System.getProperty("facebook.friends",
                "100000000000002:Asha Friend,100000000000003:Ravi Friend,100000000000004:Meera Friend");
        List<JSONObject> friends = new ArrayList<JSONObject>();
        for (String entry : value.split(",")) {
            int colon = entry.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String id = entry.substring(0, colon).trim();
            String name = entry.substring(colon + 1).trim();
            try {
                JSONObject friend = new JSONObject();
                friend.put("id", id);
                friend.put("name", name);
                friend.put("first_name", name.split(" ")[0]);
                JSONObject picture = new JSONObject();
                picture.put("data", new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture"));
                friend.put("picture", picture);
                friends.add(friend);
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        return friends;
    }

    private static void put(JSONObject json, String name, String value) throws JSONException {
        if (value.length() > 0) {
            json.put(name, value);
        }
    }
}
