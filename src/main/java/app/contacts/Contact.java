/*
 * Holds one contact's four text fields. Each is trimmed on construction, so no argument may be
 * null.
 */
package app.contacts;

public class Contact {
    public String name;
    public String subject;
    public String email;
    public String comment;

    public Contact(String _name, String _subject, String _email, String _comment) {
        name = _name.trim();
        subject = _subject.trim();
        email = _email.trim();
        comment = _comment.trim();
    }
}
