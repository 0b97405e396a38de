/*
 * Login result holding the user's id, name, email, token and subscription; saveUser replaces the
 * locally stored user with one built from these fields.
 */
package pl.evrinia.Evrinia.network.models;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.User;

public class LoginResponse extends BaseResponse {

    protected Long id;
    protected String name;
    protected String email;
    protected String token;

    protected Subscription subscription;

    @Override
    public boolean getStatus() {
        return status;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public boolean isAnotherUser() {
        // With no stored user this returns false, so a first login is not reported as a switch to
        // a different account.
        User user = QueryUtils.getUser();
        if (user == null) {
            return false;
        }
        return !user.getId().equals(id);
    }

    public boolean saveUser() {
        // isAnotherUser runs before the new user is written, so it still compares against the
        // previously stored user.
        QueryUtils.dropUser(isAnotherUser());
        // Two of the constructor arguments are passed as null, so the new record does not get
        // those values from this response.
        QueryUtils.setUser(new User(
                id,
                name,
                email,
                token,
                null,
                subscription.expire,
                subscription.days,
                subscription.status,
                null
        ));
        return true;
    }

}
