/*
 * Lists a contact's phone numbers and dials the tapped one through LauncherUtils.callNumber. It
 * follows the same retained-view pattern as the address and email tabs: onCreateView inflates or
 * reuses rootView, and onActivityCreated binds VerContactoActivity's static phoneNumbers, after
 * filtering, to the ListView.
 */
package com.beltelio.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PhoneFragment extends Fragment {
    private View rootView;
    ArrayList<String> phones;

    public PhoneFragment()
    {
        // Retaining the instance keeps rootView across configuration changes, which is what lets
        // onCreateView reuse it.
        setRetainInstance(true);
    }

    private void populateList()
    {
        phones = VerContactoActivity.phoneNumbers;
        // The click handler reads this filtered list, so position matches the row shown.
        phones = LauncherUtils.removeEmptyStrings(phones);
        PhoneMailAdapter adapter = new PhoneMailAdapter(getActivity(), phones, 0);
        ListView listview = (ListView) getView().findViewById(R.id.listatelefonos);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trimming drops surrounding spaces, so a stored " 555 1234 " reaches the dialer
                // as "555 1234".
                String phoneNumber = phones.get(position).trim();
                LauncherUtils.callNumber(view.getContext(), phoneNumber);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        populateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if ( rootView == null )
        {
            rootView = inflater.inflate(R.layout.fragment_telefonos, container, false);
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
