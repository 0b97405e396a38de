/*
 * Bottom-menu fragment whose tag is its class's simple name, for example "AccountFragment".
 */
package pl.evrinia.Evrinia.misc;

public abstract class BottomMenuFragment extends BaseFragment {

    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

}
