/*
 * Static helpers around the locally stored user: checking whether someone is logged in, logging
 * out, and choosing the current category, plus a field lookup by reflection.
 */
package pl.evrinia.Evrinia.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.User;

public class AppUtils {

    private AppUtils() {
    }

    public static boolean hasUser() {
        User user = QueryUtils.getUser();
        // A stored user whose token is null or empty counts as logged out, which is exactly the
        // state logoutUser leaves behind.
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public static void logoutUser() {
        User user = QueryUtils.getUser();
        if (user == null) {
            return;
        }
        // Only the token is cleared; the user record and its other fields stay in storage.
        user.setToken(null);
        QueryUtils.setUser(user);
    }

    public static Category getCurrentCategory() {
        User user = QueryUtils.getUser();
        if (user == null || user.getCategory() == null) {
            // When there is no user or no chosen category, this falls back to a fixed category id
            // read from storage.
            return QueryUtils.getCategory(69L);
        }
        return user.getCategory();
    }

    // Looks up a declared field in the class or any of its superclasses
    public static Field getField(Class theClass, String fieldName) {
        try {
            return theClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            // Example: looking up "message" from CheckResponse.class fails there and is then found
            // on BaseResponse; after Object the superclass is null, so null is returned.
            Class superClass = theClass.getSuperclass();
            if (superClass == null)
                return null;
            else
                return getField(superClass, fieldName);
        }
    }

}
