/*
 * Orders two contacts by their name strings, compared without regard to letter case.
 */
package app.contact.sort;

import app.contacts.Contact;

import java.util.Comparator;

public class ContactNameComparator implements Comparator<Contact> {
    @Override
    public int compare(Contact o1,Contact o2){
        return o1.name.compareToIgnoreCase(o2.name);
    }
}
