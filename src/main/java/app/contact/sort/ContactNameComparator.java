package app.contact.sort;

import app.contacts.Contact;

import java.util.Comparator;

public class ContactNameComparator implements Comparator{
    @Override
    public int compare(Object obj1,Object obj2){
        Contact o1=(Contact)obj1;
        Contact o2=(Contact)obj2;
        return o1.name.compareToIgnoreCase(o2.name);
    }
}
