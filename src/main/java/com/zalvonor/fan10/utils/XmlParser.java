/*
 * Builds an RSSData tree of channels, items and media contents from RSS text, read from a stream
 * or a string with a pull parser that has namespace processing turned off. Each read method starts
 * on its element's START_TAG and returns with the parser on that element's END_TAG, which lets the
 * caller's loop continue with next(). Elements it does not recognize are passed over by skip,
 * including their whole subtree. With namespaces off, prefixed names such as "media:group" are
 * matched as literal strings. Items take embed_code from their link's query string, and media
 * contents take pcode from their url.
 */
package com.zalvonor.fan10.utils;

import android.net.Uri;
import android.util.Xml;

import com.zalvonor.fan10.entities.rss.RSSChannel;
import com.zalvonor.fan10.entities.rss.RSSContent;
import com.zalvonor.fan10.entities.rss.RSSData;
import com.zalvonor.fan10.entities.rss.RSSItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

    // We don't use namespaces
    private static final String namespace = null;

    /**
     * The stream is closed in the finally block even when parsing throws; a null encoding lets the
     * parser detect it from the document.
     */
    public RSSData parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the prolog and whitespace to the root start tag; if anything else comes
            // first, an exception is thrown.
            parser.nextTag();
            return readRss(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Same setup as the stream version, but there is nothing to close.
     */
    public RSSData parse(String str) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(str));
        parser.nextTag();
        return readRss(parser);
    }

    /**
     * The root must be "rss"; only its "channel" children are kept, in document order.
     */
    private RSSData readRss(XmlPullParser parser) throws XmlPullParserException, IOException {

        List<RSSChannel> channels = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, namespace, "rss");
        // Nested end tags are consumed by the readers and skip, so the first END_TAG this loop
        // sees is the root's own closing tag.
        while (parser.next() != XmlPullParser.END_TAG ) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("channel")) {
                RSSChannel channel = readChannel(parser);
                channels.add(channel);
            } else {
                skip(parser);
            }
        }

        RSSData rssData = new RSSData();

        rssData.setChannels(channels);

        return rssData;
    }


    /**
     * Any of title, description or link that is absent stays null, while the item list is empty
     * rather than null. A repeated element overwrites the earlier value.
     */
    private RSSChannel readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {

        RSSChannel rssChannel;

        parser.require(XmlPullParser.START_TAG, namespace, "channel");

        List<RSSItem> rssItems = new ArrayList<>();

        String title = null;
        String description = null;
        String link = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("title")) {
                title = readTitle(parser);
            } else if (name.equals("description")) {
                description = readDescription(parser);
            } else if (name.equals("link")) {
                link = readLink(parser);
            } else if (name.equals("item")) {
                RSSItem item = readItem(parser);
                rssItems.add(item);
            } else {
                skip(parser);
            }
        }

        rssChannel = new RSSChannel();

        rssChannel.setDescription(description);
        rssChannel.setLink(link);
        rssChannel.setTitle(title);
        rssChannel.setItems(rssItems);

        return rssChannel;
    }


    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Requiring the end tag checks that readText left the parser on the closing tag, as the
        // caller's loop expects.
        parser.require(XmlPullParser.START_TAG, namespace, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "title");
        return title;
    }

    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "link");
        String link = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "link");
        return link;
    }

    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "description");
        String description = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "description");
        return description;
    }

    // Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // For "<title>Hi</title>" the text is returned and nextTag lands on the END_TAG. For an
        // empty element, next() already returns END_TAG, so "" is returned with no further move.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    /**
     * Unlike the other fields, embed_code starts as "". media_contents stays null when there is no
     * media:group, and a second group replaces the first.
     */
    private RSSItem readItem(XmlPullParser parser) throws XmlPullParserException, IOException {

        RSSItem rssItem;

        parser.require(XmlPullParser.START_TAG, namespace, "item");
        String title = null;
        String description = null;
        String link = null;
        String embed_code = "";
        String pubDate = null;
        String media_thumbnail = null;
        List<RSSContent> media_contents = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("title")) {
                title = readTitle(parser);
            } else if (name.equals("description")) {
                description = readDescription(parser);
            } else if (name.equals("link")) {
                link = readLink(parser);
            } else if(name.equals("pubDate")){
                pubDate = readPubDate(parser);
            } else if (name.equals("media:thumbnail")) {
                media_thumbnail = readThumbnail(parser);
            } else if (name.equals("media:group")) {
                media_contents = readMediaGroup(parser);
            } else {
                skip(parser);
            }
        }

        if(link != null)
            try {
                Uri uri = Uri.parse(link);

                embed_code = uri.getQueryParameter("embed_code");
            } catch (Exception e){
                e.printStackTrace();
            }

        rssItem = new RSSItem();

        rssItem.setDescription(description);
        rssItem.setLink(link);
        rssItem.setTitle(title);
        rssItem.setMediaThumbnail(media_thumbnail);
        rssItem.setMediaContents(media_contents);
        rssItem.setEmbedCode(embed_code);
        rssItem.setPubDate(pubDate);

        return rssItem;
    }

    private String readPubDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "pubDate");
        String pubDate = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "pubDate");
        return pubDate;
    }

    /**
     * The attribute must be read while on the START_TAG. nextTag then expects the element to be
     * empty; text inside it makes nextTag throw.
     */
    private String readThumbnail(XmlPullParser parser) throws IOException, XmlPullParserException {
        String url = parser.getAttributeValue(null, "url");
        parser.nextTag();
        return url;
    }

    /**
     * Only media:content children are collected; the list is empty if the group has none.
     */
    private List<RSSContent> readMediaGroup(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, namespace, "media:group");

        List<RSSContent> media_contents = new ArrayList<>();

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals("media:content")){
                RSSContent content = readMediaContent(parser);
                media_contents.add(content);
            } else {
                skip(parser);
            }
        }

        return media_contents;
    }

    /**
     * Attributes are read before the parser moves off the START_TAG. pcode is "" when url is
     * absent and null when the url has no pcode parameter.
     */
    private RSSContent readMediaContent(XmlPullParser parser) throws XmlPullParserException, IOException {

        String url = parser.getAttributeValue(null, "url");
        String type = parser.getAttributeValue(null, "type");
        String duration = parser.getAttributeValue(null, "duration");
        String samplingRate = parser.getAttributeValue(null, "samplingrate");
        String lang  = parser.getAttributeValue(null, "lang");
        String pcode = "";

        if(url != null)
            try {
                Uri uri = Uri.parse(url);

                pcode = uri.getQueryParameter("pcode");
            } catch (Exception e){
                e.printStackTrace();
            }

        // Like readThumbnail, this expects an empty element and leaves the parser on its END_TAG.
        parser.nextTag();

        RSSContent rssContent = new RSSContent();
        rssContent.setDuration(duration);
        rssContent.setSamplingRate(samplingRate);
        rssContent.setType(type);
        rssContent.setUrl(url);
        rssContent.setLang(lang);
        rssContent.setPcode(pcode);

        return rssContent;
    }


    /**
     * Must start on a START_TAG. For "<a><b/></a>" starting at a: b's start makes depth 2, b's end
     * makes 1, a's end makes 0. The parser then stands on a's END_TAG, and text events are ignored
     * along the way.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
