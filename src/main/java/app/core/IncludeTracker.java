/*
 * Tracks XML parsers seen during view inflation so it can tell when a layout's root tag is being
 * inflated from an include tag in another layout. trackInclude receives each AttributeSet. When
 * that set is a parser at depth 1, trackInclude first pops finished or garbage-collected parsers
 * off a stack of weak references. It then pushes the new parser and reports whether the remaining
 * live parser is a different one sitting on an include start tag.
 */
package app.core;

import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncludeTracker {
    public final Deque<WeakReference<XmlPullParser>> stack = new ArrayDeque<>();

    public static boolean isTerminal(XmlPullParser parser) {
        try {
            // A parser counts as finished when its weak reference was cleared (null), when it sits
            // on an end tag or the document end, or when reading its state throws.
            return parser == null || parser.getEventType() == XmlPullParser.END_TAG
                    || parser.getEventType() == XmlPullParser.END_DOCUMENT;
        } catch (XmlPullParserException e) {
            return true;
        }
    }

    public static XmlPullParser findActiveParser(
            Deque<WeakReference<XmlPullParser>> stack) {
        // Only the top entry is checked each round, so finished parsers buried under a live one
        // stay until they reach the top.
        while (!stack.isEmpty()) {
            XmlPullParser parser = stack.peek().get();
            if (!isTerminal(parser)) {
                return parser;
            }
            stack.pop();
        }
        return null;
    }

    public static boolean isIncludeStart(XmlPullParser isolatedParser, XmlPullParser activeParser) {
        try {
            return activeParser != null && isolatedParser != activeParser && activeParser.getEventType() == XmlPullParser.START_TAG
                    && "include".equals(activeParser.getName());
        } catch (XmlPullParserException e) {
            return false;
        }
    }

    boolean trackInclude(AttributeSet attributeSet) {
        // An AttributeSet that is not a parser cannot be tracked and yields false.
        if (attributeSet instanceof XmlPullParser) {
            XmlPullParser parser = (XmlPullParser) attributeSet;
            // Depth 1 means the parser is on its layout's root element. That is the only point at
            // which a layout can have come from an include.
            if (parser.getDepth() == 1) {
                // We are at the root, so pop the stack clean.
                XmlPullParser activeParser = findActiveParser(stack);

                // Store a weak reference.
                stack.push(new WeakReference<>(parser));

                // activeParser was looked up before the push, so it is the enclosing layout's
                // parser. The identity check returns false when the same parser was already on
                // top.
                return isIncludeStart(parser, activeParser);
            }
        }
        return false;
    }
}
