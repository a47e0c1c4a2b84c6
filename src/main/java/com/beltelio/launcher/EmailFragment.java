/*
 * Lists a contact's email addresses and opens a send chooser when one is tapped. The root view is
 * inflated once and then reused on later onCreateView calls while the retained instance lives.
 * onActivityCreated reads VerContactoActivity's static emails list, filters it and binds it to the
 * ListView.
 */
package com.beltelio.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class EmailFragment extends Fragment {
    private View rootView;
    ArrayList<String> emails;

    public EmailFragment()
    {
        setRetainInstance(true);
    }

    private void populateList()
    {
        emails = VerContactoActivity.emails;
        // The filtered list replaces the field, so the click positions below index the same list
        // the adapter shows.
        emails = LauncherUtils.removeEmptyStrings(emails);
        PhoneMailAdapter adapter = new PhoneMailAdapter(getActivity(), emails, 1);
        ListView listview = (ListView) getView().findViewById(R.id.listamails);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // ACTION_SEND with text/plain and EXTRA_EMAIL as a one-element array prefills the
                // recipient, and createChooser lets the user pick the app each time.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{emails.get(position)});
                startActivity(Intent.createChooser(email,view.getResources().getText(R.string.enviarmail)));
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
            rootView = inflater.inflate(R.layout.fragment_mails, container, false);
        }
        else{
            // A tab switch has already taken the view out of its container
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // Detaching is required because adding a view that still has a parent throws
            // IllegalStateException when the new container attaches it.
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }
}
