/*
 * Abstract base for managers that save and load themselves as XML through JDOM. readFile opens the
 * identifier's file, parses it with SAXBuilder, closes the reader and passes the resulting
 * Document to the subclass's loadDocument. saveDocument does the reverse for a Document a subclass
 * has built: it pretty-prints it to the file's writer and then closes the writer. saveDescription
 * and loadDescription turn the inherited description string into a Description element with one
 * desc child per line, and back again. Parse and write failures are printed to standard output and
 * returned as false.
 */
package hec.rss.model;

import hec.clientapp.model.Manager;
import hec.io.HecFile;
import hec.io.Identifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class XMLManager extends Manager {

    public XMLManager() {
    }

    public void init() {
        System.out.println("XMLManager.init TODO implement me");
    }

    /**
     * Adds nothing when the element or the description is null. For example, "a\nb" gives a
     * Description element with two children: desc cnt="0" value="a" and desc cnt="1" value="b".
     */
    protected void saveDescription(org.jdom.Element elt) {
        // do nothing as description is optional

        if (elt == null) {
            return;
        }

        String descStr = getDescription();

        if (descStr == null) {
            return;
        }

        org.jdom.Element descElt = new org.jdom.Element("Description");
        elt.addContent(descElt);

        org.jdom.Element desc;

        // StringTokenizer treats a run of newlines as a single delimiter, so blank lines are
        // dropped: "a\n\nb" still gives only two desc children.
        StringTokenizer strTok = new StringTokenizer(descStr, "\n");

        for (int cnt = 0; strTok.hasMoreTokens(); ++cnt) {
            desc = new org.jdom.Element("desc");
            desc.setAttribute("cnt", String.valueOf(cnt));
            desc.setAttribute("value", strTok.nextToken());
            descElt.addContent(desc);
        }
    }

    /**
     * Accepts either the Description element itself or a parent that contains it. When no element
     * or no children are found, the current description is left unchanged.
     */
    protected void loadDescription(org.jdom.Element elt) {
        // nothing to do as description is optional

        if (elt == null) {
            return;
        }

        // If a parent was passed, getChild looks up the Description child. It returns null when
        // there is none, and that case is handled just below.
        if (!"Description".equals(elt.getName())) {
            elt = elt.getChild("Description");
        }

        if (elt == null) {
            return;
        }

        List descList = elt.getChildren();

        if (descList.size() == 0) {
            return;
        }

        StringBuffer buf = new StringBuffer();

        org.jdom.Element desc;
        String descStr;
        int size = descList.size();

        // Joins the lines in document order. The cnt attribute written by saveDescription is not
        // read, so the order of the children alone decides the order of the lines.
        for (int cnt = 0; cnt < size; ++cnt) {
            desc = (org.jdom.Element) (descList.get(cnt));
            descStr = desc.getAttributeValue("value");

            // A child with no value attribute adds no text.
            if (descStr == null) {
                continue;
            }

            buf.append(descStr);

            if (cnt < size - 1) {
                buf.append("\n");
            }
        }

        setDescription(buf.toString());
    }

    /**
     * Returns false for a null file or document, or when no writer can be obtained. The writer is
     * closed in the finally block whether or not output succeeded, and errors on close are
     * ignored.
     */
    protected boolean saveDocument(Document doc, HecFile file) {
        if ((file == null) || (doc == null)) {
            return false;
        }

        BufferedWriter writer = file.getBufferedWriter();

        if (writer == null) {
            System.out.println("saveDocument:failed to get writer for " + file.getPath());
            return false;
        }

        System.out.println("saveDocument:writing " + file.getPath());

        XMLOutputter outputter = new XMLOutputter();
        outputter.setFormat(Format.getPrettyFormat());

        try {
            outputter.output(doc, writer);
        } catch (IOException ex) {
            System.out.println("saveDocument:IOException occurred writing to " + file.getPath() + " Error:" + ex);
            ex.printStackTrace(System.out);
            return false;
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                // do nothing
            }
        }

        return true;
    }

    /**
     * Returns false for a null source, a missing file or reader, or a parse failure; otherwise it
     * returns the result of loadDocument. The reader is closed in the finally block before
     * loadDocument runs, so loadDocument works only on the parsed, in-memory Document.
     */
    @Override
    public boolean readFile(Identifier source) {
        if (source == null) {
            return false;
        }

        HecFile file = source.getFile();

        if (file == null) {
            System.out.println("readFile:no File specified for " + source);
            return false;
        }

        BufferedReader reader = file.getBufferedReader();

        if (reader == null) {
            System.out.println("readFile:no BufferedReader for " + file);
            return false;
        }

        Document doc = null;

        try {
            SAXBuilder builder = new SAXBuilder();
            doc = builder.build(reader);
        } catch (JDOMException ex) {
            System.out.println("readFile:JDOMException occurred reading XML file. Error:" + ex);
            ex.printStackTrace();
            return false;
        } catch (NullPointerException ex) {
            System.out.println("readFile:NullPointerException occurred reading XLM file. Error:" + ex);
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            System.out.println("readFile:IOException occurred reading XML File. Error:" + ex);
            ex.printStackTrace(System.out);
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        if (doc == null) {
            System.out.println("readFile: failed to get Document for " + file);
            return false;
        }

        return loadDocument(doc);
    }

    /**
     * Subclasses rebuild their state from the parsed Document and report whether that succeeded.
     */
    protected abstract boolean loadDocument(Document doc);
}
