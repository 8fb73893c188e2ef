// Stand-in written from its caller, replacing the showcase library.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /** A touch outside the message box closes the guide. */
    outside
}
