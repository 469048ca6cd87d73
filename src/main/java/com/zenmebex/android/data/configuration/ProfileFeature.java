/*
 * The profile feature's settings: three flags that gate editing, hiding and importing a profile,
 * each false when the JSON omits it.
 */
package com.zenmebex.android.data.configuration;

public class ProfileFeature extends BasicFeature {
    boolean profiles_editable;
    boolean profile_hideable;
    boolean allow_linked_in_import;

    public boolean profilesEditable() {
        return profiles_editable;
    }

    public boolean profileHideable() {
        return profile_hideable;
    }

    public boolean allowLinkedInImport() {
        return allow_linked_in_import;
    }
}
