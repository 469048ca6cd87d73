/*
 * Creates the profile screen's view from the subclass's layout, binds its annotated views with
 * ButterKnife, then has the subclass build its field descriptors.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.descriptors.FieldDescriptor;

import java.util.List;

/**
 * Base of the profile screens: inflates the subclass's layout, binds its views and sets up its
 * field descriptors. The subclass starts its own profile loader.
 */
public abstract class ProfileFragment extends Fragment {

    /**
     * Static, so all instances of every subclass share one list, and whichever
     * setupFieldDescriptors ran last decides its contents.
     */
    static List<FieldDescriptor> fieldDescriptors;

    abstract void setupFieldDescriptors();

    abstract void initializeProfileLoader();

    abstract int getLayout();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        // Binding comes before setupFieldDescriptors, so the subclass can already use the bound
        // views there.
        ButterKnife.bind(this, view);
        setupFieldDescriptors();
        return view;
    }
}
