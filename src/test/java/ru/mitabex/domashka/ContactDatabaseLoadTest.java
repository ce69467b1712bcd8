/*
 * Checks that ContactDatabase.load rejects short files and files whose root is not DB, keeping the
 * list already loaded. It also checks that load matches tag and attribute names in any case and
 * drops rows whose fields are all empty. One contact is loaded before each test, so a rejected
 * file shows up as that name still in place.
 */
package ru.mitabex.domashka;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The rules by which ContactDatabase.load reads the file, or leaves the list as it was. */
public class ContactDatabaseLoadTest extends AppTest {

    @Before
    public void loadOneContact() throws Exception {
        writeDatabase(new String[]{"Kept", "Math", "kept@school.org", ""});
        restartProcess();
    }

    private String loadedNames(String fileText) throws Exception {
        writeDatabaseText(fileText);
        MainApplication.contacts.load();
        return contactNames();
    }

    @Test
    public void fileOf56BytesOrLessLeavesTheList() throws Exception {
        // Six trailing spaces pad the file to exactly 56 bytes, the largest size still refused.
        assertEquals("Kept", loadedNames("<DB><T NAME=\"Lost\" EMAIL=\"lost@school.org\" /></DB>      "));
    }

    @Test
    public void rootOtherThanDbLeavesTheList() throws Exception {
        assertEquals("Kept", loadedNames("<LIST><T NAME=\"Lost\" SUBJECT=\"Math\" EMAIL=\"lost@school.org\" /></LIST>"));
    }

    @Test
    public void emptyRowsAreDroppedAndNamesMatchInAnyCase() throws Exception {
        // In plain char order 'Z' (90) sorts before 'a' (97), so the lowercase name coming first
        // shows that sorting ignores case.
        assertEquals("alpha,Zeta", loadedNames("<db ver=\"1\"><t name=\"Zeta\" Email=\"z@school.org\" />"
                + "<T NAME=\"\" SUBJECT=\"\" EMAIL=\"\" COMMENT=\"\" /><T Name=\"alpha\" comment=\"new\" /></db>"));
        assertEquals("z@school.org", MainApplication.contacts.contacts.get(1).email);
        assertEquals("new", MainApplication.contacts.contacts.get(0).comment);
    }
}
