/*
 * Pull-parses an XML stream and collects one Smile for each brow start tag, in document order and
 * at any depth. The name attribute is copied as is, or null when absent.
 */
package com.weldario.mark.yinjieditor.selectemoj;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads the emoji list: every &lt;brow name="..."/&gt; element, in order. */
public class ParserBrowXml {

    public static List<Smile> getInfo(InputStream inputStream) throws Exception {
        List<Smile> smiles = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        // The stream is decoded as UTF-8 whatever its own declaration says.
        parser.setInput(inputStream, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "brow".equals(parser.getName())) {
                Smile smile = new Smile();
                smile.setName(parser.getAttributeValue(null, "name"));
                smiles.add(smile);
            }
        }
        // The stream is closed here after a full read, so callers cannot reuse it.
        inputStream.close();
        return smiles;
    }
}
