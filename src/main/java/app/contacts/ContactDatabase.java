/*
 * Holds the contact list and keeps it in an XML file under the storage root, at
 * Domashka/Database_Domashka. load parses that file into the list and sorts it, and save writes
 * the whole list back, replacing the file. load and save work on
 * MainApplication.contacts.contacts, while sort orders this object's own list. renumberAttachments
 * renumbers MainApplication.selectedFiles after a reorder.
 */
package app.contacts;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

import app.contact.sort.ContactNameComparator;
import ru.mitabex.domashka.MainApplication;
import ru.mitabex.domashka.R;

public class ContactDatabase {
    public ArrayList<Contact> contacts;

    public ContactDatabase() {
        // Формируем список контактов:
        contacts = new ArrayList<>();
    }

    /**
     * Walks selectedFiles in list order with a separate counter per type. Each image, video and
     * other file gets a 1-based position matching its order among its own type. A name is replaced
     * only if it still equals the default for the old position, so a name the user typed is kept.
     * Example: an image named with the page text plus 2, followed by one named Cover, become
     * position 1 named with the page text plus 1, and position 2 still named Cover.
     */
    public void renumberAttachments() {
        int nPage = 1;
        int nFile = 1;
        int nVideo = 1;
        for (Attachment attachment : MainApplication.selectedFiles) {
            if (attachment.type == Attachment.IMAGE) {
                // The old position has to be read here, before the next line overwrites it.
                boolean bAutoRename = ((MainApplication.appContext.getResources().getText(R.string.text_page) + String.valueOf(attachment.position)).equals(attachment.name));
                attachment.position = nPage;
                if (bAutoRename) {
                    attachment.name = MainApplication.appContext.getResources().getText(R.string.text_page) + String.valueOf(nPage);
                }
                nPage++;
            } else if (attachment.type == Attachment.VIDEO) {
                boolean bAutoRename = ((MainApplication.appContext.getResources().getText(R.string.text_video) + String.valueOf(attachment.position)).equals(attachment.name));
                attachment.position = nVideo;
                if (bAutoRename) {
                    attachment.name = MainApplication.appContext.getResources().getText(R.string.text_video) + String.valueOf(nVideo);
                }
                nVideo++;
            } else {
                boolean bAutoRename = ((MainApplication.appContext.getResources().getText(R.string.text_file) + String.valueOf(attachment.position)).equals(attachment.name));
                attachment.position = nFile;
                if (bAutoRename) {
                    attachment.name = MainApplication.appContext.getResources().getText(R.string.text_file) + String.valueOf(nFile);
                }
                nFile++;
            }
        }
    }

    public void load() {
        File file;
        try {
            // With an empty storage root the path starts from the file-system root.
            file = new File(StorageUtils.getStorageRoot() + File.separator + "Domashka" + File.separator + "Database_Domashka");
        } catch (NullPointerException e) {
            // Не удалось определить путь к хранилищу — просто вернёмся
            e.printStackTrace();
            return;
        }

        // Files of 56 bytes or less are treated as holding no contacts and are skipped, leaving
        // the list as it was.
        if (file.exists() && file.length() > 56) // минимум, что может быть в файле там
        {
            // Надо заполнить список, читая его из файла:
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);

                StringBuilder buf = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String str;
                // Lines are joined without separators, so line breaks in the file are lost before
                // parsing.
                while ((str = reader.readLine()) != null) {
                    buf.append(str);
                }
                reader.close();
                is.close();

                InputSource source = new InputSource(new StringReader(buf.toString()));
                DocumentBuilderFactory brf = DocumentBuilderFactory.newInstance();
                DocumentBuilder b = brf.newDocumentBuilder();
                Document doc = b.parse(source);
                if (doc != null) {
                    // Only a document whose first child is an element named DB, in any letter
                    // case, is accepted. Otherwise the method returns before clearing or sorting
                    // the list.
                    boolean bCorrupted = true;
                    if (doc.hasChildNodes()) {
                        Node node = doc.getChildNodes().item(0);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            if (node.getNodeName().equalsIgnoreCase("DB")) {
                                bCorrupted = false;
                            }
                        }
                    }
                    if(bCorrupted) {
                        return;
                    }

                    Contact c;

                    // Clearing happens only after the file has parsed and passed the root check,
                    // so an unreadable file keeps the current contacts.
                    MainApplication.contacts.contacts.clear();
                    Node root = doc.getChildNodes().item(0);
                    NodeList list  = root.getChildNodes();
                    if (list.getLength() > 0) {
                        for (int nCount = 0;nCount < list.getLength();nCount++) {
                            Node node = list.item(nCount);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                if (node.getNodeName().equalsIgnoreCase("T")) {
                                    if (node.hasAttributes()) {
                                        // Each T element with attributes becomes a contact.
                                        // Attribute names are matched in any letter case, unknown
                                        // ones are ignored, and values are taken without trimming.
                                        c = new Contact("","","","");
                                        NamedNodeMap map = node.getAttributes();
                                        for (int i = 0;i < map.getLength();i++) {
                                            Node attr = map.item(i);
                                            if (attr.getNodeName().equalsIgnoreCase("NAME")) {
                                                c.name = attr.getNodeValue();
                                            } else if (attr.getNodeName().equalsIgnoreCase("EMAIL")) {
                                                c.email = attr.getNodeValue();
                                            } else if (attr.getNodeName().equalsIgnoreCase("SUBJECT")) {
                                                c.subject = attr.getNodeValue();
                                            } else if (attr.getNodeName().equalsIgnoreCase("COMMENT")) {
                                                c.comment = attr.getNodeValue();
                                            }
                                        }
                                        // An entry whose four fields are all empty is dropped.
                                        if (!c.name.isEmpty() || !c.email.isEmpty() || !c.subject.isEmpty() || !c.comment.isEmpty()) {
                                            MainApplication.contacts.contacts.add(c);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any read or parse error is only printed; the list is still sorted below.
                e.printStackTrace();
            }
            sort();
       }
    }

    public void save() {
        // The whole document is built in memory first, so the file is opened only once the XML is
        // complete.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Начинаем запись в XML-текст строки БД:
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(baos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "DB");
            // Writes version 1 on the root element; load does not read it.
            serializer.attribute(null, "ver", "1");

            for (Contact c : MainApplication.contacts.contacts) {
                serializer.startTag(null, "T");
                serializer.attribute(null, "NAME", c.name);
                serializer.attribute(null, "SUBJECT", c.subject);
                serializer.attribute(null, "EMAIL", c.email);
                serializer.attribute(null, "COMMENT", c.comment);
                serializer.endTag(null, "T");
            }
            serializer.endTag(null, "DB");
            serializer.endDocument();
            serializer.flush();

            String strPath = StorageUtils.getStorageRoot() + File.separator + "Domashka" + File.separator + "Database_Domashka";
            // Makes sure the folders exist. This does nothing without write permission, and
            // creating the file below then fails with an IOException that is only printed.
            StorageUtils.createAppDirectories(false);
            // Затем записываем данные в файл:
            File file = new File(strPath);
            file.createNewFile();
            // false means the file is truncated and fully replaced, not appended to.
            FileOutputStream os = new FileOutputStream(file, false);
            if(baos.toString() != null) {
                os.write(baos.toString().getBytes());
            }
            os.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Orders this object's list in place with ContactNameComparator. load calls this after filling
     * the list, and the copy action calls it after adding a contact.
     */
    public void sort() {
        ContactNameComparator nameComparator = new ContactNameComparator();
        Collections.sort(contacts, nameComparator);
    }
}
