/*
 * Status response that carries subscription details; verifyUser writes those details into the
 * locally stored user, but only when the status is true.
 */
package pl.evrinia.Evrinia.network.models;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.User;

public class CheckResponse extends BaseResponse {

    protected Subscription subscription;

    @Override
    public boolean getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public boolean verifyUser() {
        if (!getStatus()) {
            return false;
        }
        // The stored user is read, changed and written back, so its other fields stay as they
        // were; a false status returns before this and leaves it untouched.
        User user = QueryUtils.getUser();
        user.setSubscriptionExpire(subscription.expire);
        user.setSubscriptionDays(subscription.days);
        user.setSubscriptionStatus(subscription.status);
        QueryUtils.setUser(user);
        return true;
    }

}
