package com.beltelio.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Holds one contact: its id, a name, a photo or its URI, lists of phones, emails, email types
 * and addresses, and whether it is on the SIM. List setters keep the caller's list itself, so
 * later changes to that list show here.
 */
public class ContactItem implements Comparable {
	private String id = null;
	private String name = null;
	private ArrayList<String> phones = new ArrayList<String>();
	private Bitmap photo = null;
	private String photoUri = null;
	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> emailTypes = new ArrayList<String>();
	private ArrayList<String> addresses = new ArrayList<String>();
	private boolean onSim = false;

	public ArrayList<String> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<String> addresses) {
		this.addresses = addresses;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public String getId() {
		return id;
	}

	/**
	 * Orders by name, ignoring case. The argument must be a ContactItem and both names must be
	 * non-null, or this throws.
	 */
	public int compareTo(Object another) {
		return this.getName().compareToIgnoreCase(
				((ContactItem) another).getName());
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getEmailTypes() {
		return emailTypes;
	}

	public boolean isOnSim() {
		return onSim;
	}

	public void setOnSim(boolean onSim) {
		this.onSim = onSim;
	}

	public void setEmailTypes(ArrayList<String> emailTypes) {
		this.emailTypes = emailTypes;
	}

}
