/*
 * Converts the editor's Spanned text to HTML and back. toHtml cuts the text at newlines into <p>
 * blocks. Inside each block it walks span transitions, wrapping runs in style tags or replacing
 * them with <img>. fromHtml parses the body with jsoup, rebuilds text recursively from each <p>,
 * turns each <img> back into its span and tags each paragraph's range. The single instance is
 * shared, and its context is replaced on every getInstance call.
 */
package com.weldario.mark.yinjieditor.html;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor's html: each line of a text block is a &lt;p&gt;; colour, size, bold, italic, underline
 * and strike are inline tags; emoji, voice icons and pictures are &lt;img&gt; tags told apart by their
 * imgType / audiosrc attributes. fromHtml reads it back, marking every paragraph with a PartSpan.
 */
public class EditorHtml {
    private static final String EMOJ = "emojpicture";
    private static final String BIG = "bigpicture";
    /**
     * Captures the pixel number of a font-size declaration, so "font-size: 18px" yields 18.
     */
    private static final Pattern FONT_SIZE = Pattern.compile("font-size:\\s*(\\d+)px");
    private static EditorHtml instance;
    private Context context;

    public static EditorHtml getInstance(Context context) {
        if (instance == null) {
            instance = new EditorHtml();
        }
        // Overwritten on each call, so fromHtml builds voice spans with the last caller's context.
        instance.context = context;
        return instance;
    }

    public String toHtml(Spanned text) {
        String s = text.toString();
        int len = s.length();
        // One trailing newline is dropped so the text does not end in an extra empty paragraph;
        // "ab\ncd\n" becomes <p>ab</p><p>cd</p>.
        if (len > 0 && s.charAt(len - 1) == '\n') {
            len--;
        }
        StringBuilder out = new StringBuilder();
        if (len == 0) {
            return "";
        }
        int start = 0;
        // The <= lets start reach len, so a final empty line still gets a paragraph: "ab\n\n" has
        // len cut to 3, and yields <p>ab</p> then, with start 3 and end 3, <p></p>.
        while (start <= len) {
            int end = s.indexOf('\n', start);
            if (end < 0 || end > len) {
                end = len;
            }
            out.append("<p>");
            inline(out, text, start, end);
            out.append("</p>");
            start = end + 1;
        }
        return out.toString();
    }

    private void inline(StringBuilder out, Spanned text, int start, int end) {
        for (int i = start; i < end; ) {
            // ImageSpan subclasses are CharacterStyles too, so each picture's replacement
            // character forms its own run.
            int next = text.nextSpanTransition(i, end, CharacterStyle.class);
            Object[] spans = text.getSpans(i, next, Object.class);
            StringBuilder close = new StringBuilder();
            String image = null;
            for (Object span : spans) {
                // getSpans also returns spans that merely touch the run at i or next; skipping
                // them keeps tags from opening around text they do not cover.
                if (text.getSpanStart(span) > i || text.getSpanEnd(span) < next) {
                    continue;
                }
                if (span instanceof ImageTypeSpan) {
                    ImageTypeSpan emoj = (ImageTypeSpan) span;
                    image = "<img src=\"" + emoj.getSource() + "\" imgType=\"" + EMOJ + "\" width=\"" + emoj.size
                            + "\" height=\"" + emoj.size + "\">";
                } else if (span instanceof VoiceTypeSpan) {
                    VoiceTypeSpan voice = (VoiceTypeSpan) span;
                    image = "<img src=\"" + voice.getSource() + "\" audiosrc=\"" + voice.voiceSrc + "\">";
                } else if (span instanceof BigImageTypeSpan) {
                    image = "<img src=\"file://" + ((BigImageTypeSpan) span).uri + "\" imgType=\"" + BIG + "\">";
                } else if (span instanceof ForegroundColorSpan) {
                    // Masks off alpha and prints six hex digits, so opaque red 0xFFFF0000 becomes
                    // #ff0000.
                    out.append(String.format("<font color=\"#%06x\">", ((ForegroundColorSpan) span).getForegroundColor() & 0xFFFFFF));
                    // Closing tags are prepended so they close in reverse order of opening,
                    // keeping the tags properly nested.
                    close.insert(0, "</font>");
                } else if (span instanceof AbsoluteSizeSpan) {
                    out.append("<span style=\"font-size:").append(((AbsoluteSizeSpan) span).getSize()).append("px\">");
                    close.insert(0, "</span>");
                } else if (span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD_ITALIC) {
                    out.append("<b><i>");
                    close.insert(0, "</i></b>");
                } else if (span instanceof StyleSpan) {
                    String tag = ((StyleSpan) span).getStyle() == Typeface.ITALIC ? "i" : "b";
                    out.append('<').append(tag).append('>');
                    close.insert(0, "</" + tag + ">");
                } else if (span instanceof UnderlineSpan) {
                    out.append("<u>");
                    close.insert(0, "</u>");
                } else if (span instanceof StrikethroughSpan) {
                    out.append("<strike>");
                    close.insert(0, "</strike>");
                }
            }
            // When a picture span covers the run, its tag replaces the run's text, while style
            // tags opened in the same run still wrap it.
            if (image != null) {
                out.append(image);
            } else {
                escape(out, text, i, next);
            }
            out.append(close);
            i = next;
        }
    }

    private void escape(StringBuilder out, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == ' ' && i + 1 < end && text.charAt(i + 1) == ' ') {
                out.append("&nbsp;");
            } else if (c != '\uFFFC') {
                out.append(c);
            }
        }
    }

    public Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        Html.ImageGetter getter = imageGetter != null ? imageGetter : new EditorImageGetter();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Only <p> elements are read; text outside them is ignored.
        Elements paragraphs = Jsoup.parseBodyFragment(html).body().select("p");
        for (int i = 0; i < paragraphs.size(); i++) {
            int start = sb.length();
            walk(paragraphs.get(i), sb, getter);
            if (i + 1 < paragraphs.size() && !isPicture(paragraphs.get(i)) && !isPicture(paragraphs.get(i + 1))) {
                sb.append('\n');
            }
            // An empty paragraph gets a zero-length SPAN_MARK_MARK span, because
            // SpannableStringBuilder rejects zero-length EXCLUSIVE_EXCLUSIVE spans; otherwise the
            // span includes any newline just appended.
            sb.setSpan(new PartSpan(), start, sb.length(),
                    start == sb.length() ? Spanned.SPAN_MARK_MARK : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /** A paragraph holding one picture and at most two other characters. */
    private boolean isPicture(Element p) {
        // Voice icons (audiosrc) and emoji do not count as pictures, so paragraphs holding them
        // keep their separating newlines.
        Elements images = p.select("img");
        return images.size() == 1 && images.first().attr("audiosrc").isEmpty()
                && !EMOJ.equals(images.first().attr("imgType")) && p.text().length() <= 2;
    }

    private void walk(Node parent, SpannableStringBuilder sb, Html.ImageGetter getter) {
        for (Node node : parent.childNodes()) {
            if (node instanceof TextNode) {
                // Non-breaking spaces written by toHtml come back as plain spaces.
                sb.append(((TextNode) node).getWholeText().replace('\u00a0', ' '));
                continue;
            }
            if (!(node instanceof Element)) {
                continue;
            }
            Element e = (Element) node;
            String tag = e.tagName();
            int start = sb.length();
            if ("br".equals(tag)) {
                sb.append('\n');
                continue;
            }
            if ("img".equals(tag)) {
                image(e, sb, getter);
                continue;
            }
            // Children are read first so this element's span covers exactly what they appended.
            walk(e, sb, getter);
            // Elements that produce no text get no span, which also avoids zero-length exclusive
            // spans.
            if (sb.length() == start) {
                continue;
            }
            if ("font".equals(tag) && !e.attr("color").isEmpty()) {
                // Color.parseColor accepts forms like "#ff0000" and throws
                // IllegalArgumentException on a value it cannot read.
                span(sb, new ForegroundColorSpan(Color.parseColor(e.attr("color"))), start);
            } else if ("span".equals(tag)) {
                Matcher m = FONT_SIZE.matcher(e.attr("style"));
                if (m.find()) {
                    // Only a px font-size becomes a size span; other styles on a span are dropped.
                    span(sb, new AbsoluteSizeSpan(Integer.parseInt(m.group(1))), start);
                }
            } else if ("b".equals(tag) || "strong".equals(tag)) {
                // Nested <b><i> from toHtml's BOLD_ITALIC comes back as two separate StyleSpans.
                span(sb, new StyleSpan(Typeface.BOLD), start);
            } else if ("i".equals(tag) || "em".equals(tag)) {
                span(sb, new StyleSpan(Typeface.ITALIC), start);
            } else if ("u".equals(tag)) {
                span(sb, new UnderlineSpan(), start);
            } else if ("strike".equals(tag) || "s".equals(tag) || "del".equals(tag)) {
                span(sb, new StrikethroughSpan(), start);
            }
        }
    }

    private void image(Element e, SpannableStringBuilder sb, Html.ImageGetter getter) {
        String src = e.attr("src");
        Object span;
        // A voice icon needs an Activity context; otherwise the element falls through to the emoji
        // or picture branch.
        if (!e.attr("audiosrc").isEmpty() && context instanceof Activity) {
            VoiceTypeSpan voice = new VoiceTypeSpan((Activity) context, Uri.parse(src));
            voice.voiceSrc = e.attr("audiosrc");
            span = voice;
        } else if (EMOJ.equals(e.attr("imgType"))) {
            android.graphics.drawable.Drawable drawable = getter.getDrawable(src);
            // The width attribute is used only when it is all digits, otherwise the drawable's
            // current width is used; either way, the drawable is made square.
            int size = e.attr("width").matches("\\d+") ? Integer.parseInt(e.attr("width")) : drawable.getBounds().width();
            drawable.setBounds(0, 0, size, size);
            ImageTypeSpan emoj = new ImageTypeSpan(drawable, src);
            emoj.size = size;
            span = emoj;
        } else {
            span = new BigImageTypeSpan(getter.getDrawable(src), src.replace("file://", ""));
        }
        int start = sb.length();
        // Each image takes one U+FFFC character, and its span covers exactly that character.
        sb.append('\uFFFC');
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void span(SpannableStringBuilder sb, Object span, int start) {
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
