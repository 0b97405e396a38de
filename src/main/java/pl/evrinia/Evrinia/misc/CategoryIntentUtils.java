/*
 * Builds the Intent that signals a category change: its action is
 * "CategoryIntentUtils.ON_CATEGORY_CHANGED" and the category id rides along as a long extra under
 * CATEGORY_ID.
 */
package pl.evrinia.Evrinia.misc;

import android.content.Intent;

public class CategoryIntentUtils {

    private static final String TAG = "CategoryIntentUtils";
    public static final String ACTION = TAG + ".ON_CATEGORY_CHANGED";
    public static final String CATEGORY_ID = TAG + ".CATEGORY_ID";

    private CategoryIntentUtils() {}

    public static Intent getIntent(long categoryId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(CATEGORY_ID, categoryId);
        return intent;
    }

}
