/*
 * When Firebase issues a new instance ID token, onTokenRefresh reads the current token and hands
 * it to ApiConnection's registerGCM call.
 */
package pl.evrinia.Evrinia.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import pl.evrinia.Evrinia.network.ApiConnection;

public class LFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ApiConnection.get().registerGCM(refreshedToken);
    }
}
