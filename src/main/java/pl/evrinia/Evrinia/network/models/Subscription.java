/*
 * Subscription state of expiry date, day count and status code, which the response classes copy
 * into the stored user.
 */
package pl.evrinia.Evrinia.network.models;

import java.util.Date;

public class Subscription {

    protected Date expire;
    protected Integer days;
    protected Integer status;

    public Integer getStatus() {
        return status;
    }
}
