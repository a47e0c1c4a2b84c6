/*
 * Reads a contact list from an XML stream with a pull parser and builds one ContactItem per
 * "contacto" element. Start tags open a new contact or a fresh list for phones, emails, addresses
 * or email types. Text events keep the latest trimmed text, and end tags write that text into the
 * current contact or the open list. Closing a list element attaches that list to the contact. The
 * contact and the lists are fields shared across events, so each child element must sit inside its
 * enclosing element for the setters and add calls to have a target.
 */
package com.beltelio.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactsXmlParser extends DefaultHandler {
	
	/**
	 * The contact being filled; a new one is created at each "contacto" start tag and appended to
	 * the result at its end tag.
	 */
	private ContactItem currentContact;
	/**
	 * Text of the most recent TEXT event, trimmed; leaf end tags such as "nombre" or "tel" read
	 * it, so whitespace between tags is reduced to an empty string.
	 */
	private String currentText;
	
	/**
	 * Initialised here so a document without a "contactsHL" element still returns a list.
	 */
	ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
	/**
	 * Each list is recreated when its container tag opens, so every contact gets its own list
	 * instance rather than sharing one.
	 */
	ArrayList<String> emails;
	ArrayList<String> emailTypes;
	ArrayList<String> phones;
	ArrayList<String> addresses;
	
	/**
	 * Returns the collected contacts; on an XmlPullParserException or IOException the error is
	 * printed and the contacts gathered before it are returned instead of throwing.
	 */
	public ArrayList<ContactItem> parse(InputStream in) {
		
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        // With namespaces on, getName() gives the local name, so prefixed tags still match the
	        // names compared below.
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();

	        // A null encoding lets the parser take the encoding from the stream or its XML
	        // declaration.
	        xpp.setInput( in , null );
	        int eventType = xpp.getEventType();
	        
	        while (eventType != XmlPullParser.END_DOCUMENT) {

	            // getName() is null for TEXT events, which is why only the START_TAG and END_TAG
	            // branches call methods on it.
	            String tagname = xpp.getName();
	            
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                if (tagname.equalsIgnoreCase("contacto")) {
	    				currentContact = new ContactItem();
	                } else if(tagname.equalsIgnoreCase("contactsHL")) {
	                	// Each "contactsHL" start tag replaces the list, so only contacts after
	                	// the last such tag are returned.
	                	contacts = new ArrayList<ContactItem>();
	    			} else if(tagname.equalsIgnoreCase("telefs")) {
	    			    phones = new ArrayList<String>();
	    			} else if(tagname.equalsIgnoreCase("emails")) {
	    				emails = new ArrayList<String>();
	    			} else if(tagname.equalsIgnoreCase("direccs")) {
	    				addresses = new ArrayList<String>();
	    			} else if(tagname.equalsIgnoreCase("tipoemail")) {
	    			    emailTypes = new ArrayList<String>();
	    			}
	                break;
	            case XmlPullParser.TEXT:
	            	currentText = xpp.getText().trim();
	                break;
	            case XmlPullParser.END_TAG:
	                if (tagname.equalsIgnoreCase("contacto")) {
	                    // add contact object to list
	                    contacts.add(currentContact);
	                } else if(tagname.equalsIgnoreCase("telefs")) {
	                	currentContact.setPhones(phones);
	                	
	                } else if(tagname.equalsIgnoreCase("emails")) {
	                	currentContact.setEmails(emails);
	                	
	            	} else if(tagname.equalsIgnoreCase("direccs")) {
	            	    	currentContact.setAddresses(addresses);
	            	    	
	            	} else if(tagname.equalsIgnoreCase("tipoemail")) {
	            	    	currentContact.setEmailTypes(emailTypes);
	            	    	
	            	} else if (tagname.equalsIgnoreCase("id")) {
	                    currentContact.setId(currentText);
	                } else if (tagname.equalsIgnoreCase("nombre")) {
	                    currentContact.setName(currentText);
	                } else if (tagname.equalsIgnoreCase("imagenuri")) {
	                	currentContact.setPhotoUri(currentText);
	                } else if (tagname.equalsIgnoreCase("essim")) {
	                	// Boolean.valueOf gives true only for "true" in any letter case; any other
	                	// text, including an empty one, gives false.
	                	currentContact.setOnSim(Boolean.valueOf(currentText));
	                	
	                } else if(tagname.equalsIgnoreCase("tel")) {
	                	phones.add(currentText);
	                	
	                } else if(tagname.equalsIgnoreCase("dir")) {
	                	addresses.add(currentText);
	                	
	                } else if(tagname.equalsIgnoreCase("email")) {
	                	emails.add(currentText);
	                	
	                } else if(tagname.equalsIgnoreCase("tem")) {
	                	emailTypes.add(currentText);
	                }
	                break;
	            default:
	                break;
	            }
	            eventType = xpp.next();
	        }

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contacts;
	}

}
