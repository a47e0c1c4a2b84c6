/*
 * Shows a contact's addresses in a list inside a tab. onCreateView inflates one root view or
 * reuses it, and onActivityCreated then fills its ListView from the address list that
 * VerContactoActivity keeps in a static field. setRetainInstance keeps the instance, and so
 * rootView, alive across configuration changes.
 */
package com.beltelio.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ContactAddressFragment extends Fragment {
    private View rootView;
    ArrayList<String> addresses;
    public ContactAddressFragment()
    {
        setRetainInstance(true);
    }

    private void populateList()
    {
        addresses = VerContactoActivity.addresses;
        // The filtered list replaces the field, so the adapter and any later use of addresses see
        // the same entries.
        addresses = LauncherUtils.removeEmptyStrings(addresses);
        AddressAdapter adapter = new AddressAdapter(getActivity(), addresses);
        ListView listview = (ListView) getView().findViewById(R.id.listadirecciones);
        listview.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() only returns the view once onCreateView has finished.
        populateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuse the retained view, detaching it from its previous parent first.
        if ( rootView == null )
        {
            rootView = inflater.inflate(R.layout.fragment_direccion, container, false);
        }
        else{
            // A tab switch has already taken the view out of its container
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }
}
