/*
 * Writes a User into a Parcel, rewinds to position 0 so that CREATOR reads from the start, and
 * expects an equal User back, which relies on User's equals.
 */
package pl.evrinia.Evrinia;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void userTravelsThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new User("anna@example.pl", "haslo123").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(new User("anna@example.pl", "haslo123"), User.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
