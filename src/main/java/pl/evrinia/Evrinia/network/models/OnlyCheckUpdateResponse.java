/*
 * Response that says only whether an update is available, without carrying the update itself.
 */
package pl.evrinia.Evrinia.network.models;

public class OnlyCheckUpdateResponse extends BaseResponse {
    protected boolean update;

    public boolean updateAvailable() {
        return update;
    }
}
